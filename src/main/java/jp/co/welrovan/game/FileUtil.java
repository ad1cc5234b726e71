/*
 * Static helpers for the game's native side: storage paths, gallery registration, a persistent
 * per-install ID, screen and view sizes, the package name and clipboard copy. Several methods read
 * the Activity stored by setContext, so setContext must be called before them. updateGallery
 * returns quietly if it was never set, while the others use the field directly.
 */
package jp.co.welrovan.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;

import java.io.File;
import java.lang.reflect.Method;
import java.util.UUID;

public class FileUtil
{
  /**
   * Shared by every method that needs a Context. It holds the last Activity passed to setContext.
   */
  private static Activity mActivity = null;
  public static void setContext(Activity ac_)
  {
    mActivity = ac_;
  }
  /**
   * Returns the public Pictures directory path, not the storage root, so files saved under it can
   * be registered with updateGallery.
   */
  public static String getExternalStorageDirectory()
  {
    File outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    return outputDir.getPath();
  }
  /**
   * The boolean result of File.mkdirs is dropped, so a path that already exists and a failed
   * create look the same to the caller.
   */
  public static void mkdirs(String lc_path_)
  {
    File file = new File(lc_path_);
    file.mkdirs();
  }
  public static void updateGallery(String filename) {
    if (mActivity == null) return;
    // ギャラリーに追加
    String files[] = { filename } ;
    // The single file is always declared as PNG, whatever its extension, so the media scanner
    // indexes it as a PNG image.
    String mimeTypes[] = { "image/png" };

    // Scanning adds the file to the media store so gallery apps can list it. The callback only
    // logs the scanned path and content URI.
    MediaScannerConnection.scanFile(mActivity.getApplicationContext(),
            files, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
              public void onScanCompleted(String path, Uri uri) {
                Log.d("スキャンしたファイルのパス", "-> path="+path);
                Log.d("ContentProviderのURI", "-> uri="+uri);
              }
            }
    );
  }

  /**
   * The ID is generated once, stored in private preferences and returned unchanged on later calls.
   * An empty stored value triggers generation, so a cleared preference yields a new ID.
   */
  public static String createUUID()
  {
    SharedPreferences pref = mActivity.getSharedPreferences("user_info_pref", Context.MODE_PRIVATE);
    String lc_uuid = pref.getString("appli_user_uuid", "");
    if(lc_uuid.isEmpty()) {
      UUID uuid = UUID.randomUUID();
      lc_uuid = uuid.toString();
      SharedPreferences.Editor edit = pref.edit();
      edit.putString("appli_user_uuid", lc_uuid);
      // commit writes synchronously, so the ID is on disk before it is returned.
      edit.commit();
    }
    return lc_uuid;
  }

  /**
   * Display.getSize reports the area available to the app, which can be smaller than the physical
   * screen when system bars take space.
   */
  public static Point getDisplaySize(Activity activity_)
  {
    Display display = activity_.getWindowManager().getDefaultDisplay();
    Point display_size = new Point();
    display.getSize(display_size);
    return display_size;
  }
  /**
   * Returns the full physical resolution. On API 17 and later it uses getRealSize, and on 13 to 16
   * it calls the hidden getRawWidth and getRawHeight by reflection. Below 13, or if reflection
   * throws, the point stays (0, 0).
   */
  @SuppressLint("NewApi")
    public static Point getRealSize(Activity activity_) {
      Display display = activity_.getWindowManager().getDefaultDisplay();
      Point point = new Point(0, 0);

      if (Build.VERSION.SDK_INT >= 17) {
        display.getRealSize(point);
      } else if (Build.VERSION.SDK_INT >= 13) {
        try {
          Method getRawW = android.view.Display.class.getMethod("getRawWidth");
          Method getRawH = Display.class.getMethod("getRawHeight");
          point.set(
                  (Integer) getRawW.invoke(display),
                  (Integer) getRawH.invoke(display));
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      return point;
    }
  /**
   * A view that has not been laid out yet reports 0 width and height, so this returns (0, 0) until
   * layout has run.
   */
  public static Point getViewSize(View target_view_)
  {
    Point view_size = new Point(0,0);
    view_size.set( target_view_.getWidth(), target_view_.getHeight() );
    return view_size;
  }
  public static String getPackageName()
  {
    return mActivity.getPackageName();
  }
  public static void copyToClipboard(final String copy_text)
  {
    // The work is posted to the UI thread, so the copy happens after this method returns.
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // システムのバージョンによって書き込みメソッドが異なるので判定する
        if( Build.VERSION.SDK_INT >= 11 ){
          // クリップボードに格納する為のClipDataオブジェクトを生成
          ClipData clip = ClipData.newPlainText( "LABEL", copy_text ) ;
          // クリップボードにセット
          clipboard.setPrimaryClip( clip );
        }
        // 3.0前の処理（コピー＆ペーストはsetText() / getText()で実装）
        else{
          // クリップボード保存
          clipboard.setText( copy_text );
        }
      }
    });

  }
}
