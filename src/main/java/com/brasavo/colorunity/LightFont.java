/*
 * Offers one regular-weight font path through an enum and hands it to BoldFont's package-level
 * helper, which loads the asset and sets it on each view.
 */
package com.brasavo.colorunity;

import android.content.Context;
import android.widget.TextView;

public class LightFont {
    public enum Font {
        FONT("fonts/DejaVuSans.ttf");

        private final String path;

        Font(String path) {
            this.path = path;
        }
    }

    public static void setTypeface(Context context, TextView[] views, Font font) {
        BoldFont.setTypeface(context, views, font.path);
    }
}
