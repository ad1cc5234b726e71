/*
 * Builds a larger round icon in the same way as CircleIconView: a square of 35 × scale pixels with
 * 7 × scale padding on all sides, an image decoded from an embedded Base64 string, and a white
 * GradientDrawable background whose corner radius is half the side, which turns the background
 * into a circle.
 */
package jp.obnotia.vamp.ar.sceneview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class LargeCircleIconView extends ImageView {

    public LargeCircleIconView(Context context, float scale) {
        super(context);

        super.setLayoutParams(new FrameLayout.LayoutParams((int)(35.0F * scale), (int)(35.0F * scale)));
        super.setPadding((int)(7.0D * scale), (int)(7.0D * scale), (int)(7.0D * scale), (int)(7.0D * scale));

        byte[] decodedString = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAACXBIWXMAAAsTAAALEwEAmpwYAAACxklEQVRoge2YzWsTURTFf0msUAttFypRMUsXVnRhbfsfqCgIhSoo6t8hLgSruPOLgi5dqAvduMzWjQtBqGK6kYpgjV9JaCVNU6WNi3uHDNE0k7lvklTnwGXC5N0z57z35s19D2LEiBHjf8MI8ABYAH4BtYDxE/gIPAL2dVp0I8aAMsHFN4sfwGhUIl8DJY33QKrh/wTw1oEJL15FZaTxQUMN/190aMKLU1GZaYYdwBcHwhvjA392WGQGJoE3EZjw4iVwAtjZrrh+4C6QB9YjFBhF5IHb6oF7PSDIGjcTwDdkymxmLCQQR72I78AakA7QdgXcD3MJmAFOAhmgT2Mv8hLPAMUWHEVgGBhAKoYgz3VmoAJcVwF+DKMvow9DwDXNaWUk30kj88ABFbkFOAc8A5Z8bUp676y2QXPmm3AWgK9taDCbeEd9Hk8AuQA5OWBcc9LKYdVhnk4jKmgKqLaRW9UcgP3AcjeNTPtGYjVE/qpvZC51y0gBGETm+5yBZ045+pFvWseN3NGevGDsyRpwXrluheVIEh5ZvU5t2CoYPI7shq1aIGwv7tH8RQOHF4vKtTssh6VE6QO2IquNC2xDXv61MMmWqQVixBVMXBYjaWRKlC0CFGWkCtgVlsBi5JBeXxg4PHgcB8MSWIwc1+tDA4cHj+OohSTsSlNCqtgUweqrZpFTjgFkDxKWx7Rs3tDOGCNcrbSsuQCXjVpMySvUa6VJmu8v/hYVzQE40maucyM1ZAeXUUGjwGyAnFngsOZkkDNgqw4zQQ3ZxU2osCRwBngKfEaOmNb19xPgNPVFZhz45EiDExJvmk0jFbEf3p7dj0HgquY4eX4UpyhLyGhkkSlU0PvbkW/PMWRUnB6N9vJxUFuw1lo9g3/FSCWJbC83O4pJ3NRK3cbjFPAc2fynkT2Byz1GlKgiH9L7wJUua4kRI0aMNvEbAJmNf81DMOkAAAAASUVORK5CYII=", 0);
        super.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
        super.setBackgroundColor(0xFFFFFFFF);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // 17.5 × scale × 2 × 0.5 reduces to 17.5 × scale, half of 35 × scale; at scale 2 the view
        // is 70 px across with a 35 px radius, and 14 px of padding on each side leaves 42 px for
        // the image.
        gradientDrawable.setCornerRadius(17.5F * scale * 2.0F * 0.5F);
        gradientDrawable.setColor(0xFFFFFFFF);
        // View.setBackground exists from API 16 (Jelly Bean); older versions take the same
        // drawable through setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackground(gradientDrawable);
        } else {
            super.setBackgroundDrawable(gradientDrawable);
        }
    }
}
