/*
 * Builds a fixed-size round icon: a square of 30 × scale pixels with 3 × scale padding on each
 * side, showing a bitmap decoded from an embedded Base64 string on a white GradientDrawable whose
 * corner radius is half the side, so the white background is a circle.
 */
package jp.obnotia.vamp.ar.sceneview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CircleIconView extends ImageView {
    public CircleIconView(Context context, float scale) {
        super(context);

        super.setLayoutParams(new FrameLayout.LayoutParams((int)(30.0F * scale), (int)(30.0F * scale)));
        super.setPadding((int)(3.0D * scale), (int)(3.0D * scale), (int)(3.0D * scale), (int)(3.0D * scale));

        byte[] decodedString = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACYAAAAmCAYAAACoPemuAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAMtJREFUeNrsmMEJwCAMRY0TuP/JUTqCG1kDHoqIWPIDn1ZBelB/njQmUam1BsYWA2k7YDAwEUnexlc24mLB1b7ZESp3G3M4PZVjb63oUO95NsfSVfOhX6ZzNhZC4Xa1zQIeUEswNNxbLbggSsNN2LrWd9eWDbk5r9EFXJwY4pfoE4Y6ydCYBA0v4IAJC8geKQaSJWjrse/9SkrnpwwXlAGWMiVRJnHKsoeyUKQsrSkvI7TXN+YLb+pwcKgBTm2k2bich7sD9lewW4ABADkQhuIp13tnAAAAAElFTkSuQmCC", 0);
        super.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
        super.setBackgroundColor(0xFFFFFFFF);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // 15 × scale × 2 × 0.5 reduces to 15 × scale, half of the 30 × scale side; at scale 2 the
        // view is 60 px across with a 30 px radius and 6 px padding.
        gradientDrawable.setCornerRadius(15.0F * scale * 2.0F * 0.5F);
        gradientDrawable.setColor(0xFFFFFFFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackground(gradientDrawable);
        } else {
            super.setBackgroundDrawable(gradientDrawable);
        }
    }
}
