package com.belritix.smartmansions.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

/**
 * Tells whether a media or data path exists: an asset path, a file:///android_asset/ URI or a file.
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
        if (path.startsWith(ANDROID_ASSET_URI)) {
            return assetExists(path.substring(ANDROID_ASSET_URI.length()));
        }
        if (path.startsWith(FILE_URI)) {
            return new File(path.substring(FILE_URI.length())).exists();
        }
        return assetExists(path) || new File(path).exists();
    }

    private boolean assetExists(String assetPath) {
        try (InputStream in = mContext.getAssets().open(assetPath)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
