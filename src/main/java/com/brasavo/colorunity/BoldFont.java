package com.brasavo.colorunity;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class BoldFont {
    public enum Font {
        FONT("fonts/DejaVuSans-Bold.ttf");

        private final String path;

        Font(String path) {
            this.path = path;
        }
    }

    public static void setTypeface(Context context, TextView[] views, Font font) {
        setTypeface(context, views, font.path);
    }

    /** Sets the typeface of the font file at path in the app's assets on each view. */
    static void setTypeface(Context context, TextView[] views, String path) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);
        for (TextView view : views) {
            view.setTypeface(typeface);
        }
    }
}
