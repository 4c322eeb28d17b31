package com.belritix.smartmansions.utils.typeface;

import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceUtils {

    // applies the app's typeface with the style (Typeface.NORMAL, BOLD, ...)
    public static void setTypeFace(TextView textView, int style) {
        // A null view is ignored, so callers may pass a view that may be absent.
        if (textView != null) {
            textView.setTypeface(Typeface.SANS_SERIF, style);
        }
    }
}
