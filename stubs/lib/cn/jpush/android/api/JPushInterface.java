/*
 * Plain stand-in for the JPush Android SDK's JPushInterface (cn.jpush.android.api), a push service
 * that can't be had here: it records that the app started it and the alias the app registers under.
 * Nothing is pushed; push intents reach PushReceiver only when something sends them.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public final class JPushInterface {

    private static boolean initialized;
    private static String currentAlias;

    private JPushInterface() {
    }

    public static void init(Context context) {
        initialized = true;
    }

    /** Like the SDK, an alias is taken only once init has run. */
    public static void setAlias(Context context, int sequence, String alias) {
        if (!initialized) {
            Log.w("JPushInterface", "setAlias before init: alias " + alias + " not set");
            return;
        }
        currentAlias = alias;
    }

    /** The alias last set, or null. */
    public static String getCurrentAlias() {
        return currentAlias;
    }
}
