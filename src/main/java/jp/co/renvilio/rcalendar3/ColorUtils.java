package jp.co.renvilio.rcalendar3;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

class ColorUtils {
    /**
     * Shows the colour as a solid swatch filling the ImageView; the alpha byte is set, so a
     * colour passed without one still shows.
     */
    static void setColorViewValue(ImageView imageView, int color) {
        // ORing with 0xff000000 makes the swatch fully opaque, and any alpha that was passed in is
        // overwritten rather than kept.
        imageView.setImageDrawable(new ColorDrawable(color | 0xff000000));
    }
}
