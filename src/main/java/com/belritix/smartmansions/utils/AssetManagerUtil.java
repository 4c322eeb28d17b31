package com.belritix.smartmansions.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

/**
 * Finds and reads media and data paths: an asset path, a file:///android_asset/ URI or a file.
 */
public class AssetManagerUtil {
    public static final String ANDROID_ASSET_URI = "file:///android_asset/";
    private static final String FILE_URI = "file://";

    private final Context mContext;

    @Inject
    public AssetManagerUtil(Context context) {
        mContext = context;
    }

    public boolean exists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The stream is opened and closed only as a test; any IOException, such as a missing
        // asset, gives false.
        try (InputStream in = open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String readText(String path) throws IOException {
        try (InputStream in = open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // All bytes are decoded at once, so a UTF-8 character split across two buffers still
            // comes out whole.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private InputStream open(String path) throws IOException {
        if (path.startsWith(ANDROID_ASSET_URI)) {
            return mContext.getAssets().open(path.substring(ANDROID_ASSET_URI.length()));
        }
        if (path.startsWith(FILE_URI)) {
            return new FileInputStream(path.substring(FILE_URI.length()));
        }
        if (new File(path).exists()) {
            return new FileInputStream(path);
        }
        // A missing asset makes this throw, which readText passes on.
        return mContext.getAssets().open(path);
    }
}
