package com.belritix.smartmansions.displayingbitmaps.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads room and map images (asset URIs or files) into image views with Glide.
 */
public class GlideHelper {
    private final Context mContext;

    public GlideHelper(Context context) {
        mContext = context;
    }

    public void loadLocalThumbnailBitmap(String path, ImageView imageView, int width, int height, int placeholderRes,
                                         RequestListener<Drawable> listener) {
        // the placeholder is handed as a drawable: Glide's resource id path needs appcompat
        Drawable placeholder = ContextCompat.getDrawable(mContext, placeholderRes);
        // The same placeholder is shown while loading and when the load fails.
        RequestBuilder<Drawable> request = Glide.with(mContext).load(path).placeholder(placeholder).error(placeholder);
        // Unless both sizes are positive, Glide sizes the image to the view. A 0 on either side
        // keeps that behaviour.
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        // The listener may be null, as the floor map passes it.
        request.listener(listener).into(imageView);
    }

    public void clear(ImageView imageView) {
        Glide.with(mContext).clear(imageView);
    }
}
