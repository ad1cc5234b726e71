package jp.co.welrovan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void createUUIDKeepsOneIdAndMakesANewOneWhenTheStoredValueIsEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileUtil.setContext(activity);

        String first = FileUtil.createUUID();
        assertFalse(first.isEmpty());
        assertEquals(first, FileUtil.createUUID());

        activity.getSharedPreferences("user_info_pref", Context.MODE_PRIVATE)
                .edit().putString("appli_user_uuid", "").commit();
        String second = FileUtil.createUUID();
        assertNotEquals(first, second);
        assertEquals(second, FileUtil.createUUID());
    }
}
