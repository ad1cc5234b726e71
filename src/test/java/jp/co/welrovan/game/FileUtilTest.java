/*
 * Robolectric tests for the file and device helpers. The first checks that the UUID stored in
 * shared preferences is reused, and is regenerated once its stored value is blanked. The second
 * uses a launched main activity to cover storage paths, directory creation, gallery scanning,
 * display and view sizes, the package name and the clipboard.
 */
package jp.co.welrovan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void createUUIDKeepsOneIdAndMakesANewOneWhenTheStoredValueIsEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // createUUID works through this context, so the context must be set before the first call.
        FileUtil.setContext(activity);

        String first = FileUtil.createUUID();
        assertFalse(first.isEmpty());
        assertEquals(first, FileUtil.createUUID());

        // Writes an empty string under the preference file and key the helper is expected to use.
        // The next call must then produce a fresh id, and the call after that must return the same
        // id unchanged.
        activity.getSharedPreferences("user_info_pref", Context.MODE_PRIVATE)
                .edit().putString("appli_user_uuid", "").commit();
        String second = FileUtil.createUUID();
        assertNotEquals(first, second);
        assertEquals(second, FileUtil.createUUID());
    }

    @Test
    public void storageGallerySizesPackageAndClipboard() {
        // Several helpers below take no context, so this test launches MainActivity rather than
        // the bare Activity used above.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String pictures = FileUtil.getExternalStorageDirectory();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), pictures);
        File dir = new File(activity.getCacheDir(), "a/b");
        // The path is nested two levels deep under the cache directory, so the call has to create
        // both "a" and "b".
        FileUtil.mkdirs(dir.getPath());
        assertTrue(dir.isDirectory());
        FileUtil.updateGallery(pictures + "/shot.png");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(pictures + "/shot.png"));

        Point display = FileUtil.getDisplaySize(activity);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, display.x);
        // Only a lower bound is checked, because the real size may include system decoration that
        // the display size leaves out.
        assertTrue(FileUtil.getRealSize(activity).y >= display.y);
        View view = new View(activity);
        // Laying the view out at 0,0 to 30,40 gives it a width of 30 and a height of 40 without
        // attaching it to a window.
        view.layout(0, 0, 30, 40);
        assertEquals(new Point(30, 40), FileUtil.getViewSize(view));
        assertEquals("jp.co.welrovan.otome.games.lamentglobal", FileUtil.getPackageName());

        FileUtil.copyToClipboard("copied");
        // The looper is drained so any clipboard write posted to the main thread has run before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
