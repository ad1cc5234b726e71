package jp.obnotia.vamp.mediation.adnw;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import jp.obnotia.vamp.AdEvent;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.log.Logger;

/**
 * An ad network adapter for rewarded video. An adapter overrides the package-private hooks; the
 * mediation reaches them through the public final methods. The events an adapter notifies, on
 * any thread, reach the EventListener on the main thread.
 */
public abstract class RewardedAd {

    public interface EventListener {
        void onEvent(RewardedAd ad, AdEvent event);
    }

    /**
     * forAdNetwork appends the network name and "Mediation" to this, so an adapter class must sit
     * in this package under that name.
     */
    private static final String ADAPTER_PACKAGE = "jp.obnotia.vamp.mediation.adnw.";

    Activity activity;
    boolean debugEnabled;
    /**
     * Set before each show; an adapter clears them on the first video start and complete.
     */
    boolean initialVideoStart;
    boolean initialVideoComplete;

    /**
     * Posts every event to the main thread, whatever thread the adapter notified on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener eventListener;
    /**
     * volatile: set on the caller's thread and cleared in notifyEvent, which an adapter may call
     * on any thread.
     */
    private volatile boolean showing;

    abstract void initialize(String sdkKey, JSONObject metaJSON);

    abstract boolean isSdkAvailable();

    abstract boolean isSupportedOsVersion();

    abstract boolean load() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException;

    abstract boolean isReady() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException;

    abstract void show() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException;

    abstract void destroy();

    public abstract String getAdNetworkName();

    public abstract String getAdNetworkVersion();

    /**
     * The adapter for the ad network the ad server names, for example "Tapjoy" for
     * TapjoyMediation; null when this app carries none.
     */
    public static RewardedAd forAdNetwork(String adNetwork, Activity activity, boolean debugEnabled,
                                          EventListener listener) {
        try {
            // Needs a no-argument constructor; a missing class ends in
            // ReflectiveOperationException, a class that is not a RewardedAd in
            // ClassCastException.
            RewardedAd ad = (RewardedAd) Class.forName(ADAPTER_PACKAGE + adNetwork + "Mediation")
                    .getDeclaredConstructor().newInstance();
            // Set only after construction, so an adapter's constructor sees them unset.
            ad.activity = activity;
            ad.debugEnabled = debugEnabled;
            ad.eventListener = listener;
            return ad;
        } catch (ReflectiveOperationException | ClassCastException e) {
            Logger.error("No adapter for the ad network " + adNetwork, e);
            return null;
        }
    }

    /**
     * Checks the OS version and the ad network's SDK, then initializes the adapter. Returns the
     * error that keeps it from loading, or null.
     */
    public final VAMPError prepare(String sdkKey, JSONObject metaJSON) {
        // The OS check comes first, so an unsupported OS reports NOT_SUPPORTED_OS_VERSION even
        // when the SDK is missing; initialize runs only when both pass.
        if (!isSupportedOsVersion()) {
            return VAMPError.NOT_SUPPORTED_OS_VERSION;
        }
        if (!isSdkAvailable()) {
            return VAMPError.NO_ADNETWORK;
        }
        initialize(sdkKey, metaJSON);
        return null;
    }

    /**
     * Starts loading; the result comes as an event, LOADED or FAILED_TO_LOAD.
     */
    public final void startLoading() {
        try {
            // true means loading has started and its outcome comes later as an event; false or a
            // throw reports FAILED_TO_LOAD at once.
            if (load()) {
                return;
            }
            reportError("load", VAMPError.ADNETWORK_ERROR, "", "load returned false.");
        } catch (Exception e) {
            reportError("load", VAMPError.ADNETWORK_ERROR, "", e.toString());
        }
        notifyEvent(new AdEvent(AdEvent.FAILED_TO_LOAD, getAdNetworkName(), VAMPError.ADNETWORK_ERROR));
    }

    /**
     * Shows the loaded ad; its events follow (VIDEO_START, COMPLETE, CLOSED, FAILED_TO_SHOW).
     * Returns the error that keeps it from showing, or null.
     */
    public final VAMPError startShowing() {
        try {
            // NOT_LOADED_AD returns before any flag is set.
            if (!isReady()) {
                return VAMPError.NOT_LOADED_AD;
            }
            // Set before show, so events the adapter notifies during show already see them.
            initialVideoStart = true;
            initialVideoComplete = true;
            showing = true;
            show();
            return null;
        } catch (Exception e) {
            // A throwing show sends no FAILED_TO_SHOW event; the caller has only the returned
            // error.
            showing = false;
            reportError("show", VAMPError.ADNETWORK_ERROR, "", e.toString());
            return VAMPError.ADNETWORK_ERROR;
        }
    }

    /**
     * Lets the adapter free its ad; its later events are not heard.
     */
    public final void release() {
        // Cleared before destroy, so events notified during destroy, or posted but not yet run,
        // find no listener.
        eventListener = null;
        destroy();
    }

    final boolean isShowing() {
        return showing;
    }

    final void notifyEvent(final AdEvent event) {
        // showing is cleared on the notifying thread, not when the listener runs.
        if (event.getType() == AdEvent.CLOSED || event.getType() == AdEvent.FAILED_TO_SHOW) {
            showing = false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read when the post runs, not when it was posted, so a release in between drops
                // the event.
                EventListener listener = eventListener;
                if (listener != null) {
                    listener.onEvent(RewardedAd.this, event);
                }
            }
        });
    }

    /**
     * The message with the ad network's name in front and the arguments, if any, behind.
     */
    final String formatMessage(String message, Object[] args) {
        // With network "Tapjoy", message "load" and args {1, "x"}: "[Tapjoy] load [1, x]"; null
        // args add nothing.
        return "[" + getAdNetworkName() + "] " + message + (args != null ? " " + Arrays.toString(args) : "");
    }

    final void reportError(String methodName, VAMPError error, String code, String message) {
        Logger.error(formatMessage(methodName + " " + error + " code:" + code + " message:" + message, null));
    }

    /**
     * Implements the listener interface of an ad network's SDK, which is reached by reflection.
     */
    final Object createProxy(Class<?> listenerClass, InvocationHandler handler) {
        // Uses the listener interface's own class loader, so the proxy matches the interface as
        // the ad network's SDK loaded it.
        return Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, handler);
    }
}
