package com.galvolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩：按采样率缩小并重新编码为JPEG，写入目标目录。
 * Usage: Luban.with(context).setTargetDir(dir).load(list).ignoreBy(kb).get().
 */
public class Luban {

    /** The short side of a compressed image is kept at or below this many pixels. */
    private static final int MAX_SHORT_SIDE = 1280;
    /**
     * JPEG quality runs from 0 to 100; 60 gives up detail for a smaller file.
     */
    private static final int JPEG_QUALITY = 60;

    private final Context context;
    private String targetDir;
    /**
     * Defaults to 0, so without ignoreBy only 0-byte files skip compression.
     */
    private int ignoreSize;
    private final List<InputStreamProvider> providers = new ArrayList<>();

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    /**
     * Folder for the compressed files; without it the context's cache folder is used.
     */
    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    /**
     * Adds the sources; the app hands in its photos as Files.
     */
    public <T> Luban load(List<T> list) {
        for (T source : list) {
            // Throws on the first non-File. Sources added before it stay in the list.
            if (!(source instanceof File)) {
                throw new IllegalArgumentException("只能压缩图片文件(File): " + source);
            }
            providers.add(fileProvider((File) source));
        }
        return this;
    }

    /**
     * Files no larger than this many KB are returned as they are.
     */
    public Luban ignoreBy(int size) {
        this.ignoreSize = size;
        return this;
    }

    /**
     * Compresses every source in order on the calling thread.
     */
    public List<File> get() throws IOException {
        List<File> results = new ArrayList<>();
        // One failure throws and drops the results already produced. Their written files stay in
        // the folder.
        for (InputStreamProvider provider : providers) {
            results.add(compress(provider));
        }
        return results;
    }

    /**
     * A source that is a file of at most ignoreBy KB comes back unchanged; any other is written
     * anew.
     */
    private File compress(InputStreamProvider provider) throws IOException {
        File source = new File(provider.getPath());
        // ignoreSize is in KB: 100 gives 102400 bytes. The 1024L keeps the product in long range.
        if (source.isFile() && source.length() <= ignoreSize * 1024L) {
            // The original is returned, not a copy, even when a target folder is set.
            return source;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size. The stream cannot be rewound, so the file is opened
        // twice.
        options.inJustDecodeBounds = true;
        InputStream in = provider.open();
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // A size of 0 or -1 means the decoder did not recognise the data.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + provider.getPath());
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;

        Bitmap bitmap;
        in = provider.open();
        try {
            // With inSampleSize 4, each side is a quarter and the bitmap holds a sixteenth of the
            // pixels.
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode: " + provider.getPath());
        }

        File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
        // If the folder cannot be made, createTempFile below throws IOException.
        dir.mkdirs();
        // createTempFile gives a name no other output in the folder has.
        File target = File.createTempFile("img_", ".jpg", dir);
        OutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
            // Recycled even when writing fails, since the bitmap is not used after this.
            bitmap.recycle();
        }
        return target;
    }

    /**
     * The smallest power of two that brings the short side down to MAX_SHORT_SIDE or less.
     */
    private static int sampleSize(int width, int height) {
        int shortSide = Math.min(width, height);
        int sample = 1;
        // For 4000x3000, the short side is 3000. 3000/2 = 1500 is still above 1280, and 3000/4 =
        // 750, so the sample is 4.
        while (shortSide / sample > MAX_SHORT_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static InputStreamProvider fileProvider(final File file) {
        return new InputStreamProvider() {
            @Override
            public String getPath() {
                return file.getAbsolutePath();
            }

            @Override
            public InputStream open() throws IOException {
                return new FileInputStream(file);
            }
        };
    }
}
