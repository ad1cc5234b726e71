/*
 * Shows one ARObject full screen, either as a 3D model in a SceneViewContainer or placed in the
 * camera feed by an ArView, with close, mode-toggle, link and photo controls overlaid. onCreate
 * reads the configuration, broadcast identifier and object from saved state or the launching
 * intent, builds the view tree and starts in "3D" mode. onResume checks permissions and then
 * either requests them with code 1002 or builds an AR session by reflection and gives it to the
 * ArView. The started flag pairs onResume with pauseSession, and releaseSessions tears both views
 * down. Close, link and failure outcomes go to the caller through ArBroadcastReceiver, keyed by
 * broadcastIdentifier.
 */
package jp.obnotia.vamp.ar;

import android.Manifest.permission;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.obnotia.vamp.AdUtils;
import jp.obnotia.vamp.broadcast.ArBroadcastReceiver;
import jp.obnotia.vamp.core.broadcast.UrlUtil;
import jp.obnotia.vamp.log.Logger;
import jp.obnotia.vamp.ar.sceneview.ArButton;
import jp.obnotia.vamp.ar.sceneview.ArView;
import jp.obnotia.vamp.ar.sceneview.CircleIconView;
import jp.obnotia.vamp.ar.sceneview.LargeCircleIconView;
import jp.obnotia.vamp.ar.sceneview.ModeToggleView;
import jp.obnotia.vamp.ar.sceneview.SceneViewContainer;

/**
 * AR Activity.
 */
@TargetApi(24)
public class ARActivity extends Activity implements View.OnClickListener {
    /**
     * Comes from the intent or saved state; onCreate reports UNKNOWN and closes when it is still
     * null after the views are built.
     */
    private ARConfiguration configuration;
    private ARObject arObject;
    /**
     * Passed to every ArBroadcastReceiver.send so the caller can match results; -1 when the intent
     * lacks the extra, 0 when a saved bundle lacks the key.
     */
    private long broadcastIdentifier;
    /**
     * True from the first onResume until pauseSession, so the active view is resumed and paused at
     * most once per cycle.
     */
    private boolean started = false;
    /**
     * Once true, onResume stops trying to build a session; set when session setup or the AR resume
     * throws, and kept across recreation through the saved bundle.
     */
    private boolean sessionFailed = false;
    /**
     * Static, so it outlives this activity instance within the process; onResume passes its
     * negation to NetworkChecker.check, so only the first check in the process may ask for a
     * permission request.
     */
    private static boolean permissionRequested = false;

    ArView arView;
    SceneViewContainer modelView;
    FrameLayout rootLayout;
    private FrameLayout controlsLayout;
    private FrameLayout bottomLayout;
    ModeToggleView modeSwitch;
    LargeCircleIconView photoButton;
    /**
     * Replaced by a new saver for each screenshot taken.
     */
    ScreenshotSaver screenshotCapturer;

    /**
     * Pauses first so started is cleared and the active view is paused before destruction. Each
     * destroy sits in its own try, so a failure in one still releases the other. Nulling the
     * fields turns later calls, such as onDestroy after closeActivity, into no-ops.
     */
    private void releaseSessions() {
        pauseSession();
        if (arView != null) {
            try {
                arView.destroy();
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
            arView = null;
        }
        if (modelView != null) {
            try {
                modelView.destroyScene();
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
            modelView = null;
        }
    }

    /**
     * Converts dp to pixels with the screen density; at density 2.0, 5dp gives 10px and 18dp gives
     * 36px. Landscape gets 18dp at the top of the controls bar and the bottom of the bottom bar,
     * portrait 5dp. It returns early when the bars do not exist yet or onCreate stopped before
     * building them.
     */
    private void applyPadding(int orientation) {
        if (controlsLayout == null || bottomLayout == null) {
            return;
        }
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float density = metrics.density;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            controlsLayout.setPadding(
                    (int) (5f * density), (int) (5f * density), (int) (5f * density), 0);
            bottomLayout.setPadding(
                    (int) (5f * density), 0, (int) (5f * density), (int) (5f * density));
        } else {
            controlsLayout.setPadding(
                    (int) (5f * density), (int) (18f * density), (int) (5f * density), 0);
            bottomLayout.setPadding(
                    (int) (5f * density), 0, (int) (5f * density), (int) (18f * density));
        }
    }

    /**
     * "AR" clears the model-view node, loads the object into the ArView and resumes it. "3D"
     * pauses and hides the AR model and loads the object into the model view. Any other string
     * does nothing, and exceptions are only logged.
     */
    void setMode(String mode) {
        try {
            if (mode.equals("AR")) {
                modelView.removeNode();
                arView.loadModel(arObject);
                arView.resume();

            } else if (mode.equals("3D")) {
                arView.pause();
                arView.hideModel();
                modelView.loadModel(arObject);
            }

        } catch (Exception e) {
            Logger.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Releases before finish so the views are torn down at once; the later onDestroy call finds
     * null fields.
     */
    private void closeActivity() {
        releaseSessions();
        finish();
    }

    /**
     * Only a read-write mount counts; read-only and every other state give false, which keeps the
     * photo button hidden.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Clears started before pausing, so a pause that throws still leaves the flag reset. It pauses
     * only the view for the current mode, matching what onResume resumed.
     */
    private void pauseSession() {
        if (started) {
            started = false;
            try {
                if (modeSwitch.getMode().equals("3D") && modelView != null) {
                    modelView.pauseScene();
                }
                if (modeSwitch.getMode().equals("AR") && arView != null) {
                    arView.pause();
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void takeScreenshot() {
        // Delete all saved file.
        final String directoryPath = Environment.getExternalStorageDirectory() + File.separator + "vamp_ar";
        // Screenshots go to a "vamp_ar" folder under the external storage root; without it the
        // method stops with a toast.
        File directory = new File(directoryPath);
        if (!directory.exists() && !directory.mkdirs()) {
            Logger.error("Failed to make directory to save screenshot.");
            Toast.makeText(ARActivity.this, "Failed to make directory.", Toast.LENGTH_LONG).show();
            return;
        }
        // Empties the folder before each capture, so earlier shots are removed.
        for (File file : directory.listFiles()) {
            file.delete();
        }
        // A full-screen black overlay fades from 0.9 to 0 alpha over 100 ms as a shutter flash.
        final View view = new View(this);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.BLACK);
        rootLayout.addView(view);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.9f, 0f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Capture starts only after the flash ends and its overlay is removed.
                if (rootLayout != null) {
                    rootLayout.removeView(view);
                }
                // The listener is set before takeScreenshot is called, so the saver can report
                // back.
                screenshotCapturer = new ScreenshotSaver(directoryPath);
                screenshotCapturer.setListener(new ScreenshotSaver.ScreenshotListener() {
                    @Override
                    public void onSaved(final File file) {
                        // Posts to the main looper so the view work below runs on the UI thread,
                        // whatever thread calls onSaved.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the file is missing, the failure is logged and a toast is
                                // shown instead of the preview.
                                if (file.exists()) {
                                    if (file.exists()) { // double check.
                                        // The saved image is decoded into a full-screen preview
                                        // laid over the scene.
                                        final ImageView view = new ImageView(ARActivity.this);
                                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                        view.setImageBitmap(bitmap);
                                        GradientDrawable shape = new GradientDrawable();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            view.setBackground(shape);
                                        } else {
                                            view.setBackgroundDrawable(shape);
                                        }
                                        rootLayout.addView(view,
                                                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                        view.setPivotX(0.5f);
                                        view.setPivotY(0.5f);
                                        // The offset is the button's window position minus the
                                        // preview's; with the button at (40, 1800) and the preview
                                        // at (0, 0), the preview moves by (40, 1800) while scaling
                                        // to 0 over 500 ms, so it shrinks toward the photo button.
                                        int[] photoButtonLocation = new int[2];
                                        int[] viewLocation = new int[2];

                                        photoButton.getLocationInWindow(photoButtonLocation);
                                        view.getLocationInWindow(viewLocation);
                                        AnimatorSet animatorSet = new AnimatorSet();
                                        animatorSet.setDuration(500);
                                        animatorSet.play(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, photoButtonLocation[0] - viewLocation[0])).with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, photoButtonLocation[1] - viewLocation[1])).with(ObjectAnimator.ofFloat(view, View.SCALE_X, 0f)).with(ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f));

                                        // Runs after the animation and shares the file as a
                                        // content URI. The authority is the package name plus
                                        // ".provider", which must match a FileProvider the app
                                        // registers. The read-grant flag lets the chosen app open
                                        // the file.
                                        final Callback callback = new Callback() {
                                            @Override
                                            public void onComplete() {
                                                Uri uri = FileProvider.getUriForFile(
                                                        ARActivity.this,
                                                        getApplicationContext().getPackageName() + ".provider",
                                                        file);

                                                Intent shareIntent = new Intent();
                                                shareIntent.setAction(Intent.ACTION_SEND);
                                                shareIntent.setType("image/*");
                                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                                // If no app can handle the share, a toast is shown
                                                // instead of a crash.
                                                try {
                                                    startActivity(Intent.createChooser(shareIntent, "Share Screenshot"));
                                                } catch (ActivityNotFoundException e) {
                                                    Logger.error("No Application Available.");
                                                    Toast.makeText(getApplicationContext(), "No Application Available", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        };
                                        // Only a normal end removes the preview and starts the
                                        // share; cancel and repeat do nothing.
                                        animatorSet.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                if (view != null && rootLayout != null) {
                                                    rootLayout.removeView(view);
                                                }
                                                if (callback != null) {
                                                    callback.onComplete();
                                                }
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {
                                            }
                                        });
                                        animatorSet.start();

                                    } else {
                                        Logger.error("file not exists.");
                                    }
                                } else {
                                    Logger.error("File not exists.");
                                    Toast.makeText(getApplicationContext(), "Failed to save screenshot", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(getApplicationContext(), "Failed to save screenshot", Toast.LENGTH_LONG).show();
                    }
                });
                // Captures the SurfaceView of whichever mode is showing.
                SurfaceView surfaceView = modeSwitch.getMode().equals("3D") ? modelView.getSceneView() : arView.getSceneView();
                screenshotCapturer.takeScreenshot(surfaceView);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        view.startAnimation(alphaAnimation);
    }


    @Override
    public void onClick(View view) {
        // Ignores clicks without a String tag; the tags are set on the buttons in onCreate.
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof String)) {
            return;
        }
        String tagStr = (String) tag;
        switch (tagStr) {
            case "photo_button":
                takeScreenshot();
                break;
            case "close_button":
                // Reports CLOSE to the caller before the views are released.
                ArBroadcastReceiver.send(this, broadcastIdentifier, LoadResult.ErrorCode.CLOSE.getInt(), "CLOSE");
                closeActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys must match onSaveInstanceState and the intent extras read in onCreate. Unlike
        // onCreate, this also restores sessionFailed; started stays false, as the views are new.
        configuration = (ARConfiguration) savedInstanceState.getSerializable("jp.obnotia.vamp.ar.ARConfigurationKey");
        broadcastIdentifier = savedInstanceState.getLong("jp.obnotia.vamp.ar.ARBroadcastIdentifier");
        arObject = (ARObject) savedInstanceState.getSerializable("jp.obnotia.vamp.ar.ARObjectKey");
        sessionFailed = savedInstanceState.getBoolean("jp.obnotia.vamp.ar.SessionInitializationFailedKey");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys are read back in onCreate and onRestoreInstanceState.
        outState.putSerializable("jp.obnotia.vamp.ar.ARConfigurationKey", configuration);
        outState.putLong("jp.obnotia.vamp.ar.ARBroadcastIdentifier", broadcastIdentifier);
        outState.putSerializable("jp.obnotia.vamp.ar.ARObjectKey", arObject);
        outState.putBoolean("jp.obnotia.vamp.ar.IsStartedKey", started);
        outState.putBoolean("jp.obnotia.vamp.ar.SessionInitializationFailedKey", sessionFailed);
    }


    /**
     * Only padding follows the new orientation here; the views and their sessions stay in place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        applyPadding(newConfig.orientation);
    }


    @Override
    @TargetApi(24)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags and requestWindowFeature are applied before setContentView, which
        // requestWindowFeature requires.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        final float density = metrics.density;

        // Saved state wins over the intent, so recreation keeps the original object and
        // identifier.
        if (savedInstanceState != null) {
            configuration = (ARConfiguration) savedInstanceState.getSerializable("jp.obnotia.vamp.ar.ARConfigurationKey");
            broadcastIdentifier = savedInstanceState.getLong("jp.obnotia.vamp.ar.ARBroadcastIdentifier");
            arObject = (ARObject) savedInstanceState.getSerializable("jp.obnotia.vamp.ar.ARObjectKey");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                configuration = (ARConfiguration) intent.getSerializableExtra("jp.obnotia.vamp.ar.ARConfigurationKey");
                broadcastIdentifier = intent.getLongExtra("jp.obnotia.vamp.ar.ARBroadcastIdentifier", -1L);
                arObject = (ARObject) intent.getSerializableExtra("jp.obnotia.vamp.ar.ARObjectKey");
            }
        }

        rootLayout = new FrameLayout(this);
        // With splitting off, a multi-touch gesture goes to one child only, not across overlapping
        // layers.
        rootLayout.setMotionEventSplittingEnabled(false);
        rootLayout.setBackgroundColor(Color.WHITE);
        setContentView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // 3D model view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // If the model view cannot be built, UNKNOWN is reported and the activity closes. At that
        // point modeSwitch is still null, but started is false, so pauseSession skips the block
        // that reads it.
        try {
            modelView = new SceneViewContainer(this, arObject);
        } catch (Exception e) {
            Logger.error(e.getMessage());
            ArBroadcastReceiver.send(this, broadcastIdentifier, LoadResult.ErrorCode.UNKNOWN.getInt(), "ARConfiguration is null.");
            closeActivity();
            return;
        }
        rootLayout.addView(modelView, layoutParams);

        // AR mode view.
        arView = new ArView(this, arObject);
        // Added after the model view, so the AR view stacks above it in the frame.
        rootLayout.addView(arView, layoutParams);
        // Starts in 3D mode: the AR view is paused and hidden and the model view shows the object.
        setMode("3D");

        // Overlay layout for the controls.
        LinearLayout layout = new LinearLayout(this);
        // A vertical column lays the top bar, a stretching spacer and the bottom bar over both
        // scene views.
        layout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.gravity = Gravity.CENTER;
        rootLayout.addView(layout, layoutParams2);

        // top layout with a close button.
        controlsLayout = new FrameLayout(this);
        controlsLayout.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(controlsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Reads its layout params right after construction, so the view must create them itself;
        // only the gravity is changed here.
        CircleIconView circleIconView = new CircleIconView(this, density);
        circleIconView.setTag("close_button");
        circleIconView.setOnClickListener(this);
        circleIconView.setVisibility(View.VISIBLE); // Close button always show.
        FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) circleIconView.getLayoutParams();
        layoutParams3.gravity = Gravity.START | Gravity.TOP;
        controlsLayout.addView(circleIconView);

        // Hidden until onResume or onRequestPermissionsResult finds the camera permission granted.
        modeSwitch = new ModeToggleView(this, density);
        modeSwitch.setListener(new NetworkChecker(this));
        modeSwitch.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams layoutParams4 = (FrameLayout.LayoutParams) modeSwitch.getLayoutParams();
        layoutParams4.gravity = Gravity.END | Gravity.TOP;
        controlsLayout.addView(modeSwitch);

        // Empty layout.
        FrameLayout spaceLayout = new FrameLayout(this);
        // Zero height with weight 1 makes the spacer take the leftover height, pushing the bottom
        // bar to the screen bottom.
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams5.weight = 1f;
        layout.addView(spaceLayout, layoutParams5);

        // bottom layout with a link button.
        bottomLayout = new FrameLayout(this);
        bottomLayout.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(bottomLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final ARActivity activity = this;
        ArButton arButton = new ArButton(this, arObject.getLabel());
        // Always reports OPEN_LINK with the URL to the caller, but opens the URL only when UrlUtil
        // accepts it.
        arButton.setListener(new ArButton.ActionListener() {
            @Override
            public void onAction() {
                ArBroadcastReceiver.send(activity, broadcastIdentifier, LoadResult.ErrorCode.OPEN_LINK.getInt(), arObject.getUrl());
                if (UrlUtil.isValidUrl(arObject.getUrl())) {
                    AdUtils.openUrl(activity, arObject.getUrl(), false);
                }
            }
        });
        FrameLayout.LayoutParams layoutParams6 = (FrameLayout.LayoutParams) arButton.getLayoutParams();
        layoutParams6.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        bottomLayout.addView(arButton);

        // Hidden until storage is mounted and write and read access are granted.
        photoButton = new LargeCircleIconView(this, density);
        photoButton.setTag("photo_button");
        photoButton.setOnClickListener(this);
        photoButton.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams layoutParams7 = (FrameLayout.LayoutParams) photoButton.getLayoutParams();
        layoutParams7.gravity = Gravity.BOTTOM;
        bottomLayout.addView(photoButton);

        // Checked after the views exist, so closeActivity has views to release.
        if (configuration == null) {
            Logger.info("initialization failed.");
            ArBroadcastReceiver.send(this, broadcastIdentifier, LoadResult.ErrorCode.UNKNOWN.getInt(), "ARConfiguration is null.");
            closeActivity();
            return;
        }

        int orientation = getResources().getConfiguration().orientation;
        // Sets the initial padding; later orientation changes go through onConfigurationChanged.
        applyPadding(orientation);
    }

    @Override
    public void onDestroy() {
        // Releases before super.onDestroy, while the views are still attached.
        releaseSessions();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after super.onPause and pauses only if onResume set started.
        pauseSession();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (arView != null) {
            try {
                // Builds a session only while the ArView has none and no earlier attempt failed,
                // so a failure is not retried on every resume.
                if (!arView.hasSession()) {
                    if (!sessionFailed) {
                        try {
                            // REQUEST_PERMISSION marks the request as made and skips session setup
                            // for this resume; every other result goes on to the permission checks
                            // below.
                            NetworkChecker.Result result = NetworkChecker.check(this, !permissionRequested);

                            List<String> permissions = new ArrayList<>();
                            // Decides between requesting permissions and building the session.
                            // With the camera granted it starts true; a denied storage permission
                            // without a rationale turns it false. Camera, write and read all
                            // granted keeps it true, so the session is built. Write denied without
                            // a rationale gives false, so the denied permissions are requested.
                            boolean shouldShowRequest = false;
                            switch (result) {
                                case REQUEST_PERMISSION:
                                    permissionRequested = true;
                                    break;
                                case NOT_REQUEST:
                                default:
                                    if (ContextCompat.checkSelfPermission(this, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        permissions.add(permission.CAMERA);
                                        shouldShowRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, permission.CAMERA);
                                        modeSwitch.setVisibility(View.INVISIBLE);
                                    } else {
                                        modeSwitch.setVisibility(View.VISIBLE);
                                        shouldShowRequest = true;
                                    }
                                    if (isExternalStorageMounted()) {
                                        if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            permissions.add(permission.WRITE_EXTERNAL_STORAGE);
                                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
                                                shouldShowRequest = false;
                                            }
                                            photoButton.setVisibility(View.INVISIBLE);
                                        } else {
                                            photoButton.setVisibility(View.VISIBLE);
                                        }
                                        if (ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            permissions.add(permission.READ_EXTERNAL_STORAGE);
                                            photoButton.setVisibility(View.INVISIBLE);
                                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission.READ_EXTERNAL_STORAGE)) {
                                                shouldShowRequest = false;
                                            }
                                        }
                                    } else {
                                        photoButton.setVisibility(View.INVISIBLE);
                                    }
                                    if (!shouldShowRequest) {
                                        // The answer arrives in onRequestPermissionsResult, which
                                        // only updates button visibility; hasSession stays false,
                                        // so a later onResume tries the session again.
                                        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1002);
                                    } else {
                                        // The session classes are loaded by name at runtime; a
                                        // ClassNotFoundException lands in the catch below and sets
                                        // sessionFailed.
                                        Class<?> sessionClass = Class.forName("com.google.ar.core.Session");
                                        Class<?> configClass = Class.forName("com.google.ar.core.Config");
                                        Class<?> updateModeEnumClass = Class.forName("com.google.ar.core.Config$UpdateMode");

                                        Object session = sessionClass.getConstructor(Context.class).newInstance(this);
                                        Object config = configClass.getConstructor(sessionClass).newInstance(session);
                                        Method setUpdateMode = configClass.getMethod("setUpdateMode", updateModeEnumClass);
                                        // Picks the update mode by its constant name; if no
                                        // constant matches, the config keeps its default mode.
                                        for (Object mode : updateModeEnumClass.getEnumConstants()) {
                                            if (mode.toString().toUpperCase().equals("LATEST_CAMERA_IMAGE")) {
                                                setUpdateMode.invoke(config, mode);
                                            }
                                        }
                                        Method configure = sessionClass.getMethod("configure", configClass);
                                        configure.invoke(session, config);
                                        arView.setupSession(session);
                                        // A new session would otherwise run while the 3D view is
                                        // showing.
                                        if (modeSwitch.getMode().equals("3D")) {
                                            // Keep the AR view paused in 3D mode.
                                            arView.pause();
                                        }
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                            sessionFailed = true;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
                e.printStackTrace();
            }
        }
        // Resumes only the view for the current mode. A failed AR resume sets sessionFailed; a
        // failed 3D resume is only logged.
        if (!started) {
            started = true;
            if (modeSwitch.getMode().equals("AR") && arView != null) {
                try {
                    arView.resume();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    sessionFailed = true;
                }
            } else if (modeSwitch.getMode().equals("3D") && modelView != null) {
                try {
                    modelView.resumeScene();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only code 1002 and reads the real grant state again instead of grantResults. The
        // photo button needs mounted storage plus both write and read access.
        if (requestCode == 1002) {
            if (ContextCompat.checkSelfPermission(this, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Logger.error("Camera permission is required to use ArCore.");
                modeSwitch.setVisibility(View.INVISIBLE);
            } else {
                modeSwitch.setVisibility(View.VISIBLE);
            }
            if (isExternalStorageMounted()) {
                if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    photoButton.setVisibility(View.INVISIBLE);
                } else {
                    photoButton.setVisibility(View.VISIBLE);
                }
            } else {
                photoButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports the same CLOSE code as the close button, with the message "Close".
        ArBroadcastReceiver.send(this, broadcastIdentifier, LoadResult.ErrorCode.CLOSE.getInt(), "Close");
        closeActivity();
    }

    /**
     * One-method hook that takeScreenshot runs after the preview animation ends, to start the
     * share.
     */
    interface Callback {
        void onComplete();
    }
}
