/*
 * Stand-in for the Cocos2d-x engine and the game's native side (not rebuilt here): the start. It
 * runs Robolectric, launches MainActivity as Android would, and then does the game's part: it
 * reads one call a line on stdin, "Class.method arg ..." for the static methods of jp.co.welrovan.*
 * (as JNI reaches them, public or not), calls it, idles the main looper, and prints the return
 * value ("= ..."), the native callbacks that came back ("native: ..."), the activities started and
 * the dialogs shown. Arguments are converted by the parameter types ("a,b,c" for a String[], the
 * text's bytes for a byte[], a view's id name for a View, "..." for text with spaces); a Context or
 * Activity parameter takes the activity and no argument. Host actions besides: back, pause, stop,
 * start, resume, destroy, "dialog positive|negative|neutral", "dialog item N", "tap ID_NAME",
 * "result REQUEST_CODE RESULT_CODE", "video [prepared|end|seek MS]" (what the device's player
 * does; alone it shows the player's state), "wait SECONDS" (the time passes, in 100 ms steps, with
 * the main looper idled, so answers from other threads and delayed posts arrive), "grant PERMISSION"
 * (the user allows it) and "screen FILE.png". It ends at the end of input. "null" gives null to an
 * object parameter, and an enum parameter takes a constant by its name.
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.welrovan.game.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

public final class GameConsole {

    private static final String[] PACKAGES = {
            "jp.co.welrovan.game.", "jp.co.welrovan.ad.", "jp.co.welrovan.privacysettings.", "jp.co.welrovan.tracking."};

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("console failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        private ActivityController<MainActivity> controller;
        private Dialog lastDialog;

        @Test
        public void run() throws Exception {
            System.out.println("launch MainActivity");
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            report();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    String value = execute(tokens(line));
                    if (value != null) System.out.println("= " + value);
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                report();
            }
        }

        private static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        private MainActivity activity() {
            return controller.get();
        }

        private String execute(List<String> words) throws Exception {
            String command = words.get(0);
            List<String> args = words.subList(1, words.size());
            switch (command) {
                case "back":
                    activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    return null;
                case "pause":
                    controller.pause();
                    return null;
                case "stop":
                    controller.stop();
                    return null;
                case "start":
                    controller.restart();
                    return null;
                case "resume":
                    controller.resume();
                    return null;
                case "destroy":
                    controller.destroy();
                    return null;
                case "dialog":
                    return dialog(args);
                case "tap":
                    return String.valueOf(view(args.get(0)).performClick());
                case "result":
                    // A returning activity on a device can hand back a data Intent with extras;
                    // this command always passes null data, so code that reads the returned Intent
                    // gets null here.
                    shadowOf(activity()).callOnActivityResult(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)), null);
                    return null;
                case "video":
                    return video(args);
                case "grant":
                    // On a device the user sees a system prompt before a permission is granted;
                    // here the permission is granted at once with no dialog, and no result
                    // callback is made for it.
                    shadowOf(activity().getApplication()).grantPermissions(args.get(0));
                    return null;
                case "wait":
                    // Real time and looper time pass together in whole 100 ms steps, rounded up.
                    // For example, "wait 0.25" runs the loop for ms = 0, 100 and 200, which is
                    // three steps, so 300 ms pass and not 250.
                    for (long ms = 0; ms < Double.parseDouble(args.get(0)) * 1000; ms += 100) {
                        Thread.sleep(100);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    }
                    return null;
                case "screen":
                    return screen(args.get(0));
                default:
                    return call(command, args);
            }
        }

        private String call(String target, List<String> args) throws Exception {
            int dot = target.lastIndexOf('.');
            if (dot < 0) throw new IllegalArgumentException("unknown command " + target);
            Class<?> type = findClass(target.substring(0, dot));
            String name = target.substring(dot + 1);
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) continue;
                Class<?>[] parameters = method.getParameterTypes();
                int needed = 0;
                for (Class<?> parameter : parameters) if (!Context.class.isAssignableFrom(parameter)) needed++;
                if (needed != args.size()) continue;
                Object[] values = new Object[parameters.length];
                for (int i = 0, a = 0; i < parameters.length; i++) {
                    values[i] = Context.class.isAssignableFrom(parameters[i]) ? activity() : convert(parameters[i], args.get(a++));
                }
                method.setAccessible(true);
                Object value = method.invoke(null, values);
                idle();
                if (method.getReturnType() == void.class) return null;
                return text(value);
            }
            throw new IllegalArgumentException("no static method " + name + " with " + args.size() + " arguments in " + type.getName());
        }

        private Class<?> findClass(String name) throws ClassNotFoundException {
            // The billing stand-in answers unpaid: only a test's own call may make a paid purchase.
            if (name.startsWith("jp.co.moregames.")) throw new IllegalArgumentException("not callable from the console: " + name);
            for (String pkg : PACKAGES) {
                try {
                    return Class.forName(name.contains(".") ? name : pkg + name);
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            throw new ClassNotFoundException(name);
        }

        private Object convert(Class<?> type, String arg) {
            if (arg.equals("null") && !type.isPrimitive()) return null;
            if (type == int.class || type == Integer.class) return Integer.parseInt(arg);
            if (type == long.class || type == Long.class) return Long.parseLong(arg);
            if (type == float.class || type == Float.class) return Float.parseFloat(arg);
            if (type == double.class || type == Double.class) return Double.parseDouble(arg);
            if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(arg) || arg.equals("1");
            if (type == String[].class) return arg.split(",", -1);
            if (type == byte[].class) return arg.getBytes(StandardCharsets.UTF_8);
            if (View.class.isAssignableFrom(type)) return view(arg);
            if (type == String.class) return arg;
            if (type.isEnum()) return Enum.valueOf(type.asSubclass(Enum.class), arg);
            throw new IllegalArgumentException("no conversion to " + type.getName());
        }

        private View view(String idName) {
            int id = activity().getResources().getIdentifier(idName, "id", activity().getPackageName());
            View view = id == 0 ? null : activity().findViewById(id);
            if (view == null) throw new IllegalArgumentException("no view " + idName + " on screen");
            return view;
        }

        private String dialog(List<String> args) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) throw new IllegalStateException("no dialog shown");
            AlertDialog alert = (AlertDialog) dialog;
            if (args.get(0).equals("item")) {
                shadowOf(alert).clickOnItem(Integer.parseInt(args.get(1)));
                return null;
            }
            int which = args.get(0).equals("positive") ? AlertDialog.BUTTON_POSITIVE
                    : args.get(0).equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
            alert.getButton(which).performClick();
            return null;
        }

        private String video(List<String> args) {
            VideoView video = find(activity().getWindow().getDecorView(), VideoView.class);
            if (video == null) throw new IllegalStateException("no video on screen");
            ShadowVideoView player = shadowOf(video);
            switch (args.isEmpty() ? "" : args.get(0)) {
                case "prepared":
                    // The device's player passes its MediaPlayer to onPrepared and onCompletion;
                    // this command passes null, so a listener that uses its argument fails here
                    // with a NullPointerException.
                    player.getOnPreparedListener().onPrepared(null);
                    break;
                case "end":
                    // Completion is only reported when the "video end" command asks for it;
                    // nothing reaches it as time passes, even over a long "wait".
                    player.getOnCompletionListener().onCompletion(null);
                    break;
                case "seek":
                    video.seekTo(Integer.parseInt(args.get(1)));
                    break;
                default:
                    break;
            }
            return "video " + player.getVideoPath() + " state " + player.getCurrentVideoState() + " at " + video.getCurrentPosition() + " ms";
        }

        private static String text(Object value) {
            return value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
        }

        private static <T> T find(View view, Class<T> type) {
            if (type.isInstance(view)) return type.cast(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    T found = find(group.getChildAt(i), type);
                    if (found != null) return found;
                }
            }
            return null;
        }

        private String screen(String file) throws Exception {
            View root = activity().getWindow().getDecorView();
            int width = root.getResources().getDisplayMetrics().widthPixels;
            int height = root.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return "saved " + file + " (" + width + "x" + height + ")";
        }

        /** Idles the main looper, then prints the activities started and a dialog newly shown. */
        private void report() {
            idle();
            for (Intent intent; (intent = shadowOf(activity()).getNextStartedActivity()) != null; ) {
                StringBuilder line = new StringBuilder("started: ").append(intent.getAction()).append(' ').append(intent.getData());
                Bundle extras = intent.getExtras();
                if (extras != null) for (String key : extras.keySet()) line.append(' ').append(key).append('=').append(text(extras.get(key)));
                System.out.println(line);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                StringBuilder line = new StringBuilder("dialog: ").append(shadowOf(dialog).getTitle());
                if (dialog instanceof AlertDialog) {
                    CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
                    if (message != null && message.length() > 0) line.append(" | ").append(message);
                    if (((AlertDialog) dialog).getListView() != null) {
                        line.append(" | ").append(Arrays.toString(shadowOf((AlertDialog) dialog).getItems()));
                    }
                    for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                        if (((AlertDialog) dialog).getButton(which) != null && ((AlertDialog) dialog).getButton(which).getText().length() > 0) {
                            line.append(" | [").append(((AlertDialog) dialog).getButton(which).getText()).append(']');
                        }
                    }
                }
                System.out.println(line);
            }
        }

        private static List<String> tokens(String line) {
            List<String> words = new ArrayList<String>();
            Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
            while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
            return words;
        }
    }
}
