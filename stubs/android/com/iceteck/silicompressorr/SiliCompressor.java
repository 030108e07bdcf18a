/*
 * Stand-in for SiliCompressor (com.iceteck.silicompressorr), because no registry here serves it.
 * getCompressBitmap reads the picked image (a content:// or file:// uri, or a plain file path), scales it
 * so its longer side is at most 1024 px (keeping the aspect), writes it as JPEG quality 80 to a new file
 * in the context's cache dir, and returns the scaled Bitmap.
 */
package com.iceteck.silicompressorr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SiliCompressor {
    private static final int MAX_SIDE = 1024;
    private static final int JPEG_QUALITY = 80;

    private final Context context;

    private SiliCompressor(Context context) {
        this.context = context;
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor(context);
    }

    public Bitmap getCompressBitmap(String imageUri) throws IOException {
        Bitmap picked;
        InputStream in = open(imageUri);
        try {
            picked = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (picked == null) {
            throw new IOException("Not an image: " + imageUri);
        }

        int width = picked.getWidth();
        int height = picked.getHeight();
        Bitmap scaled = picked;
        int longer = Math.max(width, height);
        if (longer > MAX_SIDE) {
            int newWidth = Math.max(1, Math.round(width * (float) MAX_SIDE / longer));
            int newHeight = Math.max(1, Math.round(height * (float) MAX_SIDE / longer));
            scaled = Bitmap.createScaledBitmap(picked, newWidth, newHeight, true);
        }

        File out = File.createTempFile("compressed_", ".jpg", context.getCacheDir());
        OutputStream stream = new FileOutputStream(out);
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        } finally {
            stream.close();
        }
        return scaled;
    }

    private InputStream open(String imageUri) throws IOException {
        if (imageUri == null || imageUri.isEmpty()) {
            throw new IOException("No image uri");
        }
        Uri uri = Uri.parse(imageUri);
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        if (scheme == null) {
            return new FileInputStream(imageUri);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + imageUri);
        }
        return in;
    }
}
