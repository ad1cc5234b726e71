/*
 * Runs the AR viewer end to end under Robolectric with native graphics and prints what it
 * observes. It serves the model bytes from an in-process HTTP server. It registers a broadcast
 * receiver under identifier 42 and starts ARActivity with an intent carrying that same identifier.
 * It waits for the model to appear in the 3D scene, draws the screen to a PNG, switches to AR mode
 * and back, then presses the photo, link and close controls and reads the intents they start.
 * Last, it starts the activity without an ARObject and reports whether it finishes.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.SceneView;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.obnotia.vamp.ar.ARActivity;
import jp.obnotia.vamp.ar.ARConfiguration;
import jp.obnotia.vamp.ar.ARObject;
import jp.obnotia.vamp.ar.sceneview.ArButton;
import jp.obnotia.vamp.ar.sceneview.ModeToggleView;
import jp.obnotia.vamp.broadcast.ArBroadcastReceiver;

/**
 * README example of the VAMP AR viewer: registers an ArBroadcastReceiver under an identifier,
 * starts ARActivity with an ARObject whose model is served from this machine, uses its controls
 * and prints what it hears; saves the viewer, drawn in native graphics, as a PNG.
 * Input: -DmodelFile (served on 127.0.0.1; default a minimal glTF) or -Dmodel (a url), -Dlabel,
 * -Dlink, -Dscale, -Dscreen (the PNG).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArExample {

    @Test
    public void run() throws Exception {
        String modelFile = System.getProperty("modelFile");
        // Without -DmodelFile, the body is a minimal glTF JSON holding only the asset version.
        byte[] model = modelFile != null ? Files.readAllBytes(new File(modelFile).toPath())
                : "{\"asset\":{\"version\":\"2.0\"}}".getBytes();
        // Port 0 lets the system pick a free port, which is read back below to build the default
        // model URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same bytes, so the path in the model URL does not select anything;
        // each request is printed.
        server.createContext("/", exchange -> {
            System.out.println("server: GET " + exchange.getRequestURI());
            // The declared length equals the body size, so the client reads exactly the model
            // bytes.
            exchange.sendResponseHeaders(200, model.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(model);
            }
        });
        server.start();
        String modelUrl = System.getProperty("model",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/model.gltf");
        Application app = RuntimeEnvironment.getApplication();

        // The same identifier, 42, is put into the intent below as ARBroadcastIdentifier.
        ArBroadcastReceiver receiver = new ArBroadcastReceiver(42, (code, message) ->
                System.out.println("broadcast: code=" + code + " message=" + message));
        receiver.register(app);

        // Permissions are granted and external storage is mounted up front; the photo step later
        // lists the vamp_ar folder on that storage.
        shadowOf(app).grantPermissions(permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The scale comes from -Dscale as a float, 0.5 by default; a value that is not a number
        // fails here with NumberFormatException.
        ARObject arObject = new ARObject(modelUrl, System.getProperty("label", "Shop now"),
                System.getProperty("link", "https://example.com/item"),
                Float.parseFloat(System.getProperty("scale", "0.5")));
        Intent intent = new Intent(app, ARActivity.class)
                .putExtra("jp.obnotia.vamp.ar.ARObjectKey", arObject)
                .putExtra("jp.obnotia.vamp.ar.ARConfigurationKey", new ARConfiguration())
                .putExtra("jp.obnotia.vamp.ar.ARBroadcastIdentifier", 42L);
        // setup takes the activity through create, start, resume and a visible window, so its
        // views can be searched and drawn.
        ARActivity activity = Robolectric.buildActivity(ARActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("started " + modelUrl);

        // find matches the exact class, so this returns the SceneView itself and not an
        // ArSceneView, which is looked up separately below.
        Scene scene = find(root, SceneView.class).getScene();
        // The model loads over HTTP asynchronously, so the scene's first child is awaited before
        // it is read.
        waitFor(() -> !scene.getChildren().isEmpty());
        Node node = scene.getChildren().get(0);
        System.out.println("3D: model placed at " + text(node.getWorldPosition()) + ", scale "
                + text(node.getWorldScale()) + ", rotation " + text(node.getWorldRotation()));
        // Two seconds of main-looper time pass so the printed rotation can be compared with the
        // one before.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        System.out.println("3D: turned, rotation " + text(node.getWorldRotation()));

        File screen = new File(System.getProperty("screen", "target/ar-viewer.png"));
        // The bitmap is sized to the decor view, and draw renders the whole window into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(screen)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen + " (" + root.getWidth() + "x" + root.getHeight() + ")");

        ModeToggleView modeSwitch = find(root, ModeToggleView.class);
        // The toggle switches to AR mode, whose scene is read from the ArSceneView rather than the
        // 3D SceneView.
        modeSwitch.performClick();
        com.google.ar.sceneform.ArSceneView arSceneView = find(root, com.google.ar.sceneform.ArSceneView.class);
        Scene arScene = arSceneView.getScene();
        // The model is placed on a tracked frame once it has loaded; the stand-in runs a frame on
        // each resume, a device on every display frame.
        waitFor(() -> find(root, ProgressBar.class) == null);
        arSceneView.resume();
        waitFor(() -> !arScene.getChildren().isEmpty());
        System.out.println("mode " + modeSwitch.getMode() + ": model placed at "
                + text(arScene.getChildren().get(0).getWorldPosition()));
        // The second click switches back, and the number of children in the first scene is
        // printed.
        modeSwitch.performClick();
        System.out.println("mode " + modeSwitch.getMode() + ": models " + scene.getChildren().size());

        // The photo button is found by its tag. The chooser intent it starts is awaited, and its
        // EXTRA_INTENT holds the share intent whose EXTRA_STREAM is printed.
        root.findViewWithTag("photo_button").performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("photo: saved " + Arrays.toString(new File(Environment.getExternalStorageDirectory(), "vamp_ar").list())
                + ", " + chooser.getAction() + " of " + share.getAction() + " " + share.getParcelableExtra(Intent.EXTRA_STREAM));

        find(root, ArButton.class).performClick();
        // The click's posted work runs before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("link: opened " + opened.getAction() + " " + opened.getData());

        root.findViewWithTag("close_button").performClick();
        // isFinishing is printed to show whether the close button ended the activity.
        ShadowLooper.idleMainLooper();
        System.out.println("close: finishing " + activity.isFinishing());

        Intent noObject = new Intent(app, ARActivity.class)
                .putExtra("jp.obnotia.vamp.ar.ARConfigurationKey", new ARConfiguration())
                .putExtra("jp.obnotia.vamp.ar.ARBroadcastIdentifier", 42L);
        // Only create is run here, and then the looper is idled, so anything the activity posts
        // about the missing ARObject has run before isFinishing is read.
        ARActivity failed = Robolectric.buildActivity(ARActivity.class, noObject).create().get();
        ShadowLooper.idleMainLooper();
        System.out.println("without an ARObject: finishing " + failed.isFinishing());

        // The receiver is unregistered and the server is stopped with no delay.
        receiver.unregister();
        server.stop(0);
    }

    /**
     * Runs up to 1000 rounds, each advancing the main looper by 10 ms and sleeping 5 ms of real
     * time, so the wait covers about 10 s of looper time. It returns without error when the
     * condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** The first view of exactly this class, depth first. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first and matches the exact class only, so subclasses of type do not
        // match.
        if (view.getClass() == type) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Formats with three decimals, e.g. (0.000, -0.500, 1.250).
     */
    private static String text(Vector3 v) {
        return String.format("(%.3f, %.3f, %.3f)", v.x, v.y, v.z);
    }

    private static String text(Quaternion q) {
        return String.format("(%.3f, %.3f, %.3f, %.3f)", q.x, q.y, q.z, q.w);
    }
}
