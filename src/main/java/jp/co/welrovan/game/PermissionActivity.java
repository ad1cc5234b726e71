/*
 * Checks and requests the external storage write permission for an Activity stored by setContext.
 * The result of showStoragePermissionDialog reaches that Activity's onRequestPermissionsResult
 * with request code REQUEST_WRITE_PERMISSION.
 */
package jp.co.welrovan.game;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionActivity extends AppCompatActivity
{
  /**
   * Holds the last answer of getStoragePermission and is false until a check sets it.
   */
  private static boolean permisson_f ;
  private static final String TAG = "hozukiforeign" + "::";
  static final public int REQUEST_WRITE_PERMISSION = 1;
  private static Activity mActivity = null;
  public static void setContext(Activity ac_)
  {
    mActivity = ac_;
  }
  public static boolean getStoragePermission() {
    if (mActivity == null) {
      Log.i(TAG,"Activity null return");return false;
    }
    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // Permission is not granted
      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // When a rationale should be shown, the flag is left unchanged, so the method returns the
        // value from an earlier call, or false if there was none.
        ;
      } else {
        permisson_f = false;
      }
    } else {
      permisson_f = true;
      // Permission has already been granted
    }
    return permisson_f;
  }
  public static void showStoragePermissionDialog()
  {
    String[] permission_request = {Manifest.permission.WRITE_EXTERNAL_STORAGE };
    // This uses mActivity without a null check, so setContext must have run first.
    ActivityCompat.requestPermissions(mActivity,
            permission_request,
            REQUEST_WRITE_PERMISSION);
  }

}
