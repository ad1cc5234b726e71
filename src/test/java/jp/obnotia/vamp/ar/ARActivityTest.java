/*
 * Robolectric tests of the AR viewer activity. Each test starts it from an intent carrying a model
 * object, a configuration and a broadcast id, then checks views, scenes, gestures, permissions,
 * screenshots and the broadcasts the receiver hears. A local server holds each model request on a
 * latch, so tests can see the loading state before the model arrives. tearDown releases the latch
 * before stopping the server. Scene changes come from other threads through the main looper, so
 * waitFor idles the looper in small steps until a condition holds.
 */
package jp.obnotia.vamp.ar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ar.core.Config;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.SceneView;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.obnotia.vamp.ar.sceneview.ArButton;
import jp.obnotia.vamp.ar.sceneview.ArView;
import jp.obnotia.vamp.broadcast.ArBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class ARActivityTest {
    /**
     * Broadcast id put into every intent and given to the receiver registered in setUp.
     */
    private static final long ID = 7;
    /**
     * Plain bytes served as the model; tests compare the built renderable's data with them.
     */
    private static final byte[] MODEL = "glTF model".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    /**
     * Holds each model response until counted down, or for at most 10 seconds.
     */
    private final CountDownLatch served = new CountDownLatch(1);
    private HttpServer server;
    private ArBroadcastReceiver receiver;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/model.glb", exchange -> {
            try {
                // Blocks this handler thread. The cached pool set below keeps other requests from
                // queuing behind it.
                served.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, MODEL.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(MODEL);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Each broadcast becomes "code message" in heard, for example "3 CLOSE".
        receiver = new ArBroadcastReceiver(ID, (code, message) -> heard.add(code + " " + message));
        receiver.register(app);
    }

    @After
    public void tearDown() {
        // Released first so a handler thread still held on the latch can finish.
        served.countDown();
        receiver.unregister();
        server.stop(0);
    }

    private ARObject arObject() {
        // The last argument matches the 0.5 world scale asserted for the placed model.
        return new ARObject("http://127.0.0.1:" + server.getAddress().getPort() + "/model.glb",
                "Buy now", "https://example.com/item", 0.5f);
    }

    private ARActivity start(ARObject object, ARConfiguration configuration, boolean granted) {
        // Without this grant, the activity is expected to request camera and storage permissions
        // itself.
        if (granted) {
            shadowOf(app).grantPermissions(permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE,
                    permission.READ_EXTERNAL_STORAGE);
        }
        // Mounted storage is one of the conditions for showing the photo button.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(app, ARActivity.class)
                .putExtra("jp.obnotia.vamp.ar.ARObjectKey", object)
                .putExtra("jp.obnotia.vamp.ar.ARConfigurationKey", configuration)
                .putExtra("jp.obnotia.vamp.ar.ARBroadcastIdentifier", ID);
        // setup runs create, start and resume, so the model scene is already resumed on return.
        return Robolectric.buildActivity(ARActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds, each advancing looper time 10 ms and sleeping 5 ms. assertTrue then
        // fails the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<Node> nodes(View sceneView) {
        // Top-level nodes of the scene; once built, the model node is expected as the first child.
        return ((SceneView) sceneView).getScene().getChildren();
    }

    private static boolean has(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static View tagged(ARActivity activity, String tag) {
        return activity.rootLayout.findViewWithTag(tag);
    }

    /** Waits for the AR view's model to load, then runs a frame (the stand-in runs one each resume). */
    private static void arFrameOnceLoaded(ARActivity activity) throws InterruptedException {
        // A progress bar leaving the AR view marks the download as done. Resuming the scene and
        // idling after that lets a frame place the model.
        waitFor(() -> !has(activity.arView, ProgressBar.class));
        ((ArSceneView) activity.arView.getSceneView()).resume();
        ShadowLooper.idleMainLooper();
    }

    /** The signed angle in degrees of a rotation about the right axis. */
    private static double tilt(Quaternion q) {
        // For q = (sin(θ/2) on x, cos(θ/2)), 2·atan2(x, w) gives θ. Negating x when w < 0 picks
        // the equivalent quaternion with w ≥ 0. For example, x ≈ 0.0785 and w ≈ 0.9969 return 9.
        return Math.toDegrees(2 * Math.atan2(q.w < 0 ? -q.x : q.x, Math.abs(q.w)));
    }

    private static void assertVector(float x, float y, float z, Vector3 v) {
        // A tolerance of 1e-4 absorbs float rounding in the scene's transforms.
        assertEquals(x, v.x, 1e-4);
        assertEquals(y, v.y, 1e-4);
        assertEquals(z, v.z, 1e-4);
    }

    @Test
    public void startShowsTheViewerAndPlacesAndTurnsTheModelOnceBuilt() throws Exception {
        // Permissions are granted, so the mode switch and photo button are visible straight away.
        ARActivity activity = start(arObject(), new ARConfiguration(), true);

        assertEquals(View.VISIBLE, tagged(activity, "close_button").getVisibility());
        assertEquals(View.VISIBLE, activity.modeSwitch.getVisibility());
        assertEquals(View.VISIBLE, activity.photoButton.getVisibility());
        ArButton button = findButton((ViewGroup) activity.photoButton.getParent());
        assertEquals("Buy now", ((TextView) button.getChildAt(0)).getText().toString());
        ArSceneView arSceneView = (ArSceneView) activity.arView.getSceneView();
        // The AR session already exists with the latest-camera-image update mode, but the AR scene
        // stays paused, hidden and without plane rendering until the mode switches.
        assertEquals(Config.UpdateMode.LATEST_CAMERA_IMAGE, arSceneView.getSession().getConfig().getUpdateMode());
        assertFalse(arSceneView.isResumed());
        assertFalse(arSceneView.getPlaneRenderer().isEnabled());
        assertEquals(View.GONE, arSceneView.getVisibility());

        SceneView sceneView = (SceneView) activity.modelView.getSceneView();
        assertTrue(sceneView.isResumed());
        assertEquals(View.VISIBLE, sceneView.getVisibility());
        // The model is still held by the server latch, so a progress bar is showing.
        assertTrue(has(activity.modelView, ProgressBar.class));

        served.countDown();
        waitFor(() -> !nodes(sceneView).isEmpty());
        assertFalse(has(activity.modelView, ProgressBar.class));
        Node node = nodes(sceneView).get(0);
        assertArrayEquals(MODEL, ((ModelRenderable) node.getRenderable()).getModel());
        // The model sits 0.15 below and 0.5 in front of the origin, is scaled by the object's 0.5,
        // and is unrotated (w = 1).
        assertVector(0, -0.15f, -0.5f, node.getWorldPosition());
        assertVector(0.5f, 0.5f, 0.5f, node.getWorldScale());
        assertEquals(1, node.getWorldRotation().w, 1e-4);

        // After two seconds of looper time, w = cos(θ/2) = -1, so the model has turned through θ =
        // 360°.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Quaternion turned = node.getWorldRotation();
        assertEquals(-1, turned.w, 1e-4);
        // Opening the viewer and building the model sends no broadcast.
        assertTrue(heard.isEmpty());
    }

    /**
     * Returns the first ArButton child or null; the call-to-action button is expected beside the
     * photo button.
     */
    private static ArButton findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ArButton) {
                return (ArButton) group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void modelThatFailsToDownloadShowsADownloadErrorAndNoModel() throws Exception {
        // No server context matches this path, so the request gets a 404 and the download fails.
        ARActivity activity = start(new ARObject("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.glb",
                "Buy now", "https://example.com/item", 0.5f), new ARConfiguration(), true);
        waitFor(() -> !has(activity.modelView, ProgressBar.class));
        assertEquals("Download Error", ShadowToast.getTextOfLatestToast());
        // A further second of looper time confirms that no model node appears later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(nodes(activity.modelView.getSceneView()).isEmpty());
    }

    @Test
    public void startWithoutObjectOrConfigurationReportsUnknownAndFinishes() {
        // Each intent lacks one extra, and create alone must already finish the activity.
        Intent noObject = new Intent(app, ARActivity.class)
                .putExtra("jp.obnotia.vamp.ar.ARConfigurationKey", new ARConfiguration())
                .putExtra("jp.obnotia.vamp.ar.ARBroadcastIdentifier", ID);
        assertTrue(Robolectric.buildActivity(ARActivity.class, noObject).create().get().isFinishing());
        Intent noConfiguration = new Intent(app, ARActivity.class)
                .putExtra("jp.obnotia.vamp.ar.ARObjectKey", arObject())
                .putExtra("jp.obnotia.vamp.ar.ARBroadcastIdentifier", ID);
        // modelView stays null, so the activity stops before building its views.
        ARActivity activity = Robolectric.buildActivity(ARActivity.class, noConfiguration).create().get();
        assertTrue(activity.isFinishing());
        assertNull(activity.modelView);
        ShadowLooper.idleMainLooper();
        // One broadcast per failed start, each with code 1 and the same message text.
        assertEquals(Arrays.asList("1 ARConfiguration is null.", "1 ARConfiguration is null."), heard);
    }

    @Test
    public void modeSwitchAndPhotoButtonWaitForTheirPermissionsAndStorage() {
        ARActivity activity = start(arObject(), new ARConfiguration(), false);
        assertEquals(View.INVISIBLE, activity.modeSwitch.getVisibility());
        assertEquals(View.INVISIBLE, activity.photoButton.getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code under which the result is fed back below.
        assertEquals(1002, request.requestCode);
        assertEquals(Arrays.asList(permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // No AR session is created without the camera permission.
        assertNull(((ArSceneView) activity.arView.getSceneView()).getSession());

        shadowOf(app).grantPermissions(permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE);
        // new int[3] is all PERMISSION_GRANTED (0). With camera and write granted, the switch
        // shows, while the photo button still waits for read permission.
        activity.onRequestPermissionsResult(1002, request.requestedPermissions, new int[3]);
        assertEquals(View.VISIBLE, activity.modeSwitch.getVisibility());
        assertEquals(View.INVISIBLE, activity.photoButton.getVisibility());

        shadowOf(app).grantPermissions(permission.READ_EXTERNAL_STORAGE);
        // With read granted but storage read-only, the photo button stays hidden; once storage is
        // mounted again, the button shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        activity.onRequestPermissionsResult(1002, request.requestedPermissions, new int[3]);
        assertEquals(View.INVISIBLE, activity.photoButton.getVisibility());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.onRequestPermissionsResult(1002, request.requestedPermissions, new int[3]);
        assertEquals(View.VISIBLE, activity.photoButton.getVisibility());
    }

    private static void drag(View view, float dx, float dy) {
        // Down at (100, 100), two moves of (dx, dy) each, then up, for a total displacement of
        // (2·dx, 2·dy).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + 2 * dx, 100 + 2 * dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100 + 2 * dx, 100 + 2 * dy, 0));
    }

    /** Two fingers spread from 200 px apart to 300 (the pinch starts) and 360 (scaled by 1.2). */
    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 200, 0));
        // The second pointer, index 1, goes down; its index is packed into the action bits.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(fingers(t, t + 10, pointerDown, 100));
        view.dispatchTouchEvent(fingers(t, t + 20, MotionEvent.ACTION_MOVE, 150));
        view.dispatchTouchEvent(fingers(t, t + 30, MotionEvent.ACTION_MOVE, 180));
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(fingers(t, t + 40, pointerUp, 180));
        // The last remaining finger lifts, ending the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 30, 200, 0));
    }

    /**
     * Two fingers mirrored about x = 160 at y = 200, 2·half apart. For example, half 150 puts them
     * at x 10 and 310.
     */
    private static MotionEvent fingers(long down, long time, int action, float half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -half : half);
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Two pointers; meta and button state 0, x and y precision 1, then device, edge flags,
        // source and flags all 0.
        return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragRotatesAndPinchScalesTheModelIn3DAndAr() throws Exception {
        // Released up front, so the model arrives without waiting.
        served.countDown();
        ARActivity activity = start(arObject(), new ARConfiguration(), true);
        View sceneView = activity.modelView.getSceneView();
        waitFor(() -> !nodes(sceneView).isEmpty());
        // Lets the opening turn run out before gestures are measured.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Node node = nodes(sceneView).get(0);

        // 3D: a horizontal drag turns about the up axis by 0.3 degrees a pixel, after the first
        // move only picked the axis; a vertical one tilts about the right axis, 55 degrees at most.
        drag(sceneView, 30, 0);
        Quaternion turned = node.getWorldRotation();
        // The second 30 px move turns 30 × 0.3 = 9°, so the quaternion holds half of that: w = cos
        // 4.5° and y = sin 4.5°, compared by magnitude.
        assertEquals(Math.cos(Math.toRadians(4.5)), Math.abs(turned.w), 1e-4);
        assertEquals(Math.sin(Math.toRadians(4.5)), Math.abs(turned.y), 1e-4);
        assertEquals(0, turned.x, 1e-6);
        // The second 30 px move tilts by 9°.
        drag(sceneView, 0, 30);
        assertEquals(9, tilt(node.getWorldRotation()), 1e-3);
        // A further 300 px would add 90° (99° in all), clamped to 55. The -400 px drag that
        // follows would reach 55 - 120 = -65, clamped to -55.
        drag(sceneView, 0, 300);
        assertEquals(55, tilt(node.getWorldRotation()), 1e-3);
        drag(sceneView, 0, -400);
        assertEquals(-55, tilt(node.getWorldRotation()), 1e-3);
        // The pinch scales by 1.2, so 0.5 becomes 0.6.
        pinch(sceneView);
        assertVector(0.6f, 0.6f, 0.6f, node.getWorldScale());

        // AR: horizontal drags turn, vertical ones do nothing, pinches scale.
        activity.modeSwitch.performClick();
        View arSceneView = activity.arView.getSceneView();
        arFrameOnceLoaded(activity);
        Node arNode = nodes(arSceneView).get(0);
        drag(arSceneView, -30, 0);
        Quaternion arTurned = arNode.getLocalRotation();
        // A -30 px drag turns -9° about the up axis here, with no tilt, so w = cos 4.5° and y =
        // -sin 4.5° on the local rotation.
        assertEquals(Math.cos(Math.toRadians(4.5)), arTurned.w, 1e-4);
        assertEquals(-Math.sin(Math.toRadians(4.5)), arTurned.y, 1e-4);
        drag(arSceneView, 0, 30);
        // A zero delta proves the vertical drag left the AR rotation exactly unchanged.
        assertEquals(arTurned.y, arNode.getLocalRotation().y, 0);
        assertEquals(arTurned.x, arNode.getLocalRotation().x, 0);
        pinch(arSceneView);
        // 0.5 × 1.2 = 0.6, the same as in the 3D view.
        assertVector(0.6f, 0.6f, 0.6f, arNode.getWorldScale());
    }

    @Test
    public void modeSwitchFlipsBetweenTheModelViewAndTheArView() throws Exception {
        served.countDown();
        ARActivity activity = start(arObject(), new ARConfiguration(), true);
        SceneView sceneView = (SceneView) activity.modelView.getSceneView();
        ArSceneView arSceneView = (ArSceneView) activity.arView.getSceneView();
        waitFor(() -> !nodes(sceneView).isEmpty());

        activity.modeSwitch.performClick();
        assertEquals("AR", activity.modeSwitch.getMode());
        // Entering AR hides and empties the 3D scene and resumes the AR scene.
        assertEquals(View.GONE, sceneView.getVisibility());
        assertTrue(nodes(sceneView).isEmpty());
        assertEquals(View.VISIBLE, arSceneView.getVisibility());
        assertTrue(arSceneView.isResumed());
        // The first frame tracks before the model has downloaded; a frame after places it.
        arFrameOnceLoaded(activity);
        assertEquals(1, nodes(arSceneView).size());
        assertArrayEquals(MODEL, ((ModelRenderable) nodes(arSceneView).get(0).getRenderable()).getModel());
        // In AR the model is placed 0.7 in front, against 0.5 in the 3D view, at the same 0.5
        // scale.
        assertVector(0, -0.15f, -0.7f, nodes(arSceneView).get(0).getWorldPosition());
        assertVector(0.5f, 0.5f, 0.5f, nodes(arSceneView).get(0).getWorldScale());

        activity.modeSwitch.performClick();
        assertEquals("3D", activity.modeSwitch.getMode());
        // Switching back pauses, hides and empties the AR scene, and puts the model back into the
        // 3D scene.
        assertFalse(arSceneView.isResumed());
        assertEquals(View.GONE, arSceneView.getVisibility());
        assertTrue(nodes(arSceneView).isEmpty());
        assertEquals(View.VISIBLE, sceneView.getVisibility());
        assertEquals(1, nodes(sceneView).size());
    }

    @Test
    public void viewerRecreatedFromStateSavedWhileRunningResumesItsNewScene() {
        ARActivity activity = start(arObject(), new ARConfiguration(), true);
        Bundle state = new Bundle();
        // The state is saved from a running activity, and the activity rebuilt from it must resume
        // its own new model scene.
        activity.onSaveInstanceState(state);
        ARActivity recreated = Robolectric.buildActivity(ARActivity.class, activity.getIntent()).setup(state).get();
        assertTrue(((SceneView) recreated.modelView.getSceneView()).isResumed());
    }

    @Test
    public void arViewWithoutASceneViewResumesAndHidesAsNoOps() throws Exception {
        // Null attribute set; with no scene view, resume and hideModel must return without
        // throwing.
        ArView arView = new ArView(app, null);
        assertNull(arView.getSceneView());
        arView.resume();
        arView.hideModel();
    }

    /**
     * Native graphics mode makes the screenshot real pixels, so the saved file decodes back into a
     * bitmap below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoButtonSavesTheScreenshotAndSharesIt() throws Exception {
        ARActivity activity = start(arObject(), new ARConfiguration(), true);
        File storage = Environment.getExternalStorageDirectory();
        // A plain file used as the parent of the storage directory makes directory creation fail.
        File blocker = new File(storage, "blocker");
        assertTrue(blocker.createNewFile());
        ShadowEnvironment.setExternalStorageDirectory(blocker.toPath().resolve("storage"));
        activity.photoButton.performClick();
        // 200 ms of looper time lets the save attempt run and post its toast.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("Failed to make directory.", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // A file already in the folder. After the save, the folder holds exactly one file, and it
        // matches screenshot_<digits>.png.
        File directory = new File(storage, "vamp_ar");
        assertTrue(directory.mkdirs());
        File old = new File(directory, "screenshot_1.png");
        assertTrue(old.createNewFile());
        activity.photoButton.performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File[] files = directory.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("screenshot_\\d+\\.png"));
        assertNotNull(BitmapFactory.decodeFile(files[0].getPath()));
        assertEquals(Uri.parse("content://jp.co.welrovan.otome.games.lamentglobal.provider/vamp_ar/" + files[0].getName()),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void callToActionBroadcastsTheLinkAndOpensItWhenValid() {
        ARActivity activity = start(arObject(), new ARConfiguration(), true);
        findButton((ViewGroup) activity.photoButton.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        // Code 2 carries the link text, and a valid address also starts ACTION_VIEW on it.
        assertEquals(Arrays.asList("2 https://example.com/item"), heard);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/item"), view.getData());

        // A null model address and a text that is not a link: the broadcast still goes out, but no
        // activity is started.
        ARActivity other = start(new ARObject(null, "Buy now", "not a link", 1f), new ARConfiguration(), true);
        findButton((ViewGroup) other.photoButton.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2 not a link", heard.get(1));
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void closeIconAndBackKeyBroadcastCloseReleaseTheScenesAndFinish() {
        ARActivity activity = start(arObject(), new ARConfiguration(), true);
        SceneView sceneView = (SceneView) activity.modelView.getSceneView();
        ArSceneView arSceneView = (ArSceneView) activity.arView.getSceneView();
        // The close icon broadcasts code 3 with "CLOSE", destroys both scenes and nulls both view
        // fields.
        tagged(activity, "close_button").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("3 CLOSE"), heard);
        assertTrue(activity.isFinishing());
        assertFalse(sceneView.isResumed());
        assertTrue(sceneView.isDestroyed());
        assertTrue(arSceneView.isDestroyed());
        assertNull(activity.modelView);
        assertNull(activity.arView);

        ARActivity other = start(arObject(), new ARConfiguration(), true);
        SceneView otherSceneView = (SceneView) other.modelView.getSceneView();
        // The back key broadcasts code 3 with "Close", a different text from the icon's.
        other.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("3 Close", heard.get(1));
        assertTrue(other.isFinishing());
        assertTrue(otherSceneView.isDestroyed());
    }
}
