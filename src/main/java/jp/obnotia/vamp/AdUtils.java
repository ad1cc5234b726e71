package jp.obnotia.vamp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

import jp.obnotia.vamp.log.Logger;
import jp.obnotia.vamp.player.support.AsyncTaskExecutor;

/**
 * Helpers shared across the SDK: logging, argument and thread checks, reflection, tasks, views
 * and opening links.
 */
public final class AdUtils {

    private AdUtils() {
    }

    public static void log(String message) {
        Logger.log(message);
    }

    public static void logDebug(String message) {
        Logger.debug(message);
    }

    public static void logError(String message) {
        Logger.error(message);
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkMainThread(String message) {
        // Compares loopers, so a background thread with a looper of its own still throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Finds a method by name and exact parameter types in the class or its superclasses, whatever
     * its visibility, and makes it callable.
     */
    public static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        // Walks up from type toward Object. getDeclaredMethod sees only the class's own methods,
        // so this loop is what reaches inherited private ones.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                // Needed to invoke a private or protected method from outside its class.
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        // Thrown only when no class up the chain declares the method.
        throw new NoSuchMethodException(type.getName() + "#" + name);
    }

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        AsyncTaskExecutor.executeTask(task, params);
    }

    public static void removeFromParent(View view) {
        // A view with no parent, or with a parent that is not a ViewGroup, is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Opens the url in another app; with useChooser the user picks the app. Returns false when
     * the url is empty or no app can open it.
     */
    public static boolean openUrl(Context context, String url, boolean useChooser) {
        if (url == null || url.length() == 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (useChooser) {
            // The chooser has no title. The flag below goes on the chooser intent, not on the
            // inner one.
            intent = Intent.createChooser(intent, null);
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.error(e.getMessage());
            return false;
        }
    }

    /**
     * Reads an end card's app info, a JSON object of strings (see EndCard); what is not one
     * gives an empty map.
     */
    public static java.util.HashMap<String, String> parseAppInfo(Context context, String appInfo) {
        java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
        try {
            org.json.JSONObject json = new org.json.JSONObject(appInfo);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns a non-string value, such as a number, into its text form.
                map.put(key, json.optString(key));
            }
        } catch (Exception e) {
            // Null or non-JSON input ends here, and the map stays empty.
            Logger.error("Invalid end card info: " + appInfo);
        }
        return map;
    }

    /**
     * @return WEBVIEW when the app info names a page ("url"), else IMAGE
     */
    public static jp.obnotia.vamp.player.support.EndCardType getEndCardType(
            java.util.HashMap<String, String> appInfo) {
        String url = appInfo.get("url");
        // An empty url counts as none and gives IMAGE.
        return url != null && url.length() > 0
                ? jp.obnotia.vamp.player.support.EndCardType.WEBVIEW
                : jp.obnotia.vamp.player.support.EndCardType.IMAGE;
    }
}
