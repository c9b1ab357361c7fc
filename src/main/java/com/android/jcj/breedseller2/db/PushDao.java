/*
 * Keeps push badge records in a local SQLite table and maps rows to and from ConversationEntity.
 * getInstance hands out one helper tied to the current application object. Each data method is
 * synchronized on it, so calls from different threads run one at a time. A record found by
 * queryByPushType carries its _id, and insert writes the new row id back into the entity, so
 * update, which matches on _id, works on either.
 */
package com.android.jcj.breedseller2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.entitys.ConversationEntity;

/**
 * 推送角标记录 (ConversationEntity) 的数据库
 */
public class PushDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "push.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "conversation";

    private static PushDao instance;
    private final Context context;

    private PushDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static synchronized PushDao getInstance() {
        //Application 重建后(如测试中)换用新的
        if (instance == null || instance.context != MyApplication.getAppInstance()) {
            // The old helper is closed before it is replaced, so its open database connection is
            // not left behind.
            if (instance != null) {
                instance.close();
            }
            instance = new PushDao(MyApplication.getAppInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when push.db does not exist yet; _id is assigned by SQLite and is the key that
        // update matches on.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userID TEXT, pushType INTEGER, badgeNumber INTEGER, loginAccount TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 按推送类型和用户查询, 没有返回 null
     */
    public synchronized ConversationEntity queryByPushType(int type, String userId) {
        // SQL's = never matches NULL, so a null user needs IS NULL and one bound argument; e.g.
        // type 2 with userId null gives pushType = ? AND userID IS NULL with args {"2"}.
        String selection = userId == null ? "pushType = ? AND userID IS NULL" : "pushType = ? AND userID = ?";
        String[] args = userId == null ? new String[]{String.valueOf(type)} : new String[]{String.valueOf(type), userId};
        // Ordered by _id with limit "1", so when several rows share type and user, the oldest one
        // is returned.
        Cursor cursor = getWritableDatabase().query(TABLE, null, selection, args, null, null, "_id", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new ConversationEntity(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("userID")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("pushType")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("badgeNumber")),
                    cursor.getString(cursor.getColumnIndexOrThrow("loginAccount")));
        } finally {
            cursor.close();
        }
    }

    public synchronized void insert(ConversationEntity entity) {
        // SQLiteDatabase.insert returns -1 on failure; the entity then keeps whatever id it had.
        long id = getWritableDatabase().insert(TABLE, null, toValues(entity));
        if (id != -1) {
            entity.set_id(id);
        }
    }

    /**
     * Rewrites every stored column of the row with the entity's _id; if no row has that id,
     * nothing changes and no error is raised.
     */
    public synchronized void update(ConversationEntity entity) {
        getWritableDatabase().update(TABLE, toValues(entity), "_id = ?",
                new String[]{String.valueOf(entity.get_id())});
    }

    /**
     * 关闭数据库, 下次使用时自动重新打开
     */
    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Leaves _id out, so on insert SQLite assigns it and an update never changes it.
     */
    private ContentValues toValues(ConversationEntity entity) {
        ContentValues values = new ContentValues();
        values.put("userID", entity.getUserID());
        values.put("pushType", entity.getPushType());
        values.put("badgeNumber", entity.getBadgeNumber());
        values.put("loginAccount", entity.getLoginAccount());
        return values;
    }
}
