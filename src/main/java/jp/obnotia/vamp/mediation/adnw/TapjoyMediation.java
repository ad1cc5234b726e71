/*
 * Connects the Tapjoy SDK to the mediation's RewardedAd contract without a compile-time
 * dependency. Every SDK call is made through reflection on class names, and SDK callbacks arrive
 * through dynamic proxies backed by three inner InvocationHandlers. initialize stores the trimmed
 * key and placement name. load sets the activity and privacy flags, then either requests content
 * on an already connected SDK or connects first, and the connect handler requests content on
 * success. One placement object is created lazily, cached in a field shared by load, isReady and
 * show, and its callbacks are filtered by placement name and turned into AdEvent notifications and
 * error reports.
 */
package jp.obnotia.vamp.mediation.adnw;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.AdEvent;
import jp.obnotia.vamp.log.Logger;
import jp.obnotia.vamp.log.QueryBuilder;

import org.json.JSONObject;

/**
 * Tapjoy
 * <p>
 * The implementation of third party ad network "Tapjoy".
 */
public class TapjoyMediation extends RewardedAd {

    /**
     * Passed to Tapjoy.limitedConnect in load when the SDK is not yet connected.
     */
    private String sdkKey;
    /**
     * Used both to obtain the placement and to drop callbacks whose placement has another name.
     */
    private String placementName;
    /**
     * Cached TJPlacement instance; null until the first getPlacement call, then reused for the
     * life of this object.
     */
    private Object placement;

    /**
     * Static reflective call to Tapjoy.isLimitedConnected; any reflection failure propagates to
     * the caller instead of being treated as not connected.
     */
    private static boolean isTapjoyConnected() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName("com.tapjoy.Tapjoy");
        Method m = clazz.getMethod("isLimitedConnected");
        return (boolean) m.invoke(null);
    }

    /**
     * Calling this creates and caches the placement through getPlacement if none exists yet, so it
     * has that side effect even when it returns false.
     */
    private boolean isPlacementContentAvailable() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Object placement = getPlacement();
        if (placement != null) {
            Class<?> clazz = Class.forName("com.tapjoy.TJPlacement");
            Method m = clazz.getMethod("isContentAvailable");
            return (boolean) m.invoke(placement);
        } else {
            Logger.debug(formatMessage("current placement is null.", null));
            return false;
        }
    }

    /**
     * First call asks Tapjoy.getLimitedPlacement for placementName with a
     * TJPlacementListenerHandler proxy as listener, then tags the result with a mediation name and
     * the VAMP SDK version. Later calls return the cached object without touching the SDK, so the
     * listener is attached once per adapter instance.
     */
    private Object getPlacement() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName("com.tapjoy.Tapjoy");
        if (placement == null) {
            final Class<?> tjPlacementListenerClass = Class.forName("com.tapjoy.TJPlacementListener");

            Method m = clazz.getMethod("getLimitedPlacement",
                    String.class, tjPlacementListenerClass);
            placement = m.invoke(null, placementName,
                    createProxy(tjPlacementListenerClass, new TJPlacementListenerHandler()));

            // The setters below are instance methods of TJPlacement, so the class is looked up
            // again and invoked on the new placement.
            clazz = Class.forName("com.tapjoy.TJPlacement");

            m = clazz.getMethod("setMediationName", String.class);
            m.invoke(placement, "ad-generation");


            m = clazz.getMethod("setAdapterVersion", String.class);
            m.invoke(placement, VAMP.SDKVersion());
        }
        return placement;
    }

    /**
     * Results of this request come back through the listener proxy attached in getPlacement, which
     * decides between LOADED, FAILED_TO_LOAD and no event.
     */
    private void requestPlacementContent() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Object placement = getPlacement();
        if (placement != null) {
            Class<?> clazz = Class.forName("com.tapjoy.TJPlacement");
            Method m = clazz.getMethod("requestContent");
            m.invoke(placement);
        } else {
            Logger.error(formatMessage("request error. placement is null.", null));
        }
    }

    /**
     * org.json optString returns an empty string when "placement" is absent, so a missing key
     * leaves placementName empty rather than null.
     */
    @Override
    final void initialize(final String sdkKey, final JSONObject metaJSON) {
        this.sdkKey = sdkKey;
        this.placementName = metaJSON.optString("placement");

        if (this.sdkKey != null) {
            // Trimming matters because callbacks compare this exact string with the name the SDK
            // reports for the placement.
            this.sdkKey = this.sdkKey.trim();
        }

        if (this.placementName != null) {
            this.placementName = this.placementName.trim();
        }

        // getAdNetworkVersion yields an empty string here if the SDK cannot be queried.
        Logger.debug("Tapjoy SDK ver." + getAdNetworkVersion());
    }

    @Override
    final boolean isSdkAvailable() {
        // Returns true only when all six classes load; one missing class is enough to return
        // false.
        try {
            // Check required classes.
            Class.forName("com.tapjoy.Tapjoy");
            Class.forName("com.tapjoy.TJPlacementVideoListener");
            Class.forName("com.tapjoy.TJConnectListener");
            Class.forName("com.tapjoy.TJPlacement");
            Class.forName("com.tapjoy.TJPlacementListener");
            Class.forName("com.tapjoy.TJError");
            return true;
        } catch (final ClassNotFoundException ignored) {
            return false;
        }
    }

    @Override
    final boolean isSupportedOsVersion() {
        // Requires API level 14 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Order matters: the activity and privacy flags are pushed to the SDK before connecting or
     * requesting content. Failures in the privacy steps are only logged, while reflection failures
     * in setActivity, the connection check, the request or the connect call propagate to the
     * caller. Returns true whenever no exception escapes.
     */
    @Override
    final boolean load() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName("com.tapjoy.Tapjoy");

        Method m = clazz.getMethod("setActivity", Activity.class);
        m.invoke(null, activity);

        // Tapjoy needs to set the consent status.
        if (VAMPPrivacySettings.getConsentStatus() != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
            try {
                m = clazz.getMethod("setUserConsent", String.class);
                if (VAMPPrivacySettings.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.ACCEPTED) {
                    m.invoke(null, "1");
                } else {
                    m.invoke(null, "0");
                }
            } catch (Exception e) {
                Logger.error(formatMessage(e.getMessage(), null));
            }
        }

        // Tapjoy needs to set the childDirected status.
        if (VAMPPrivacySettings.underAgeOfConsent() != VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN) {
            // Maps UnderAgeOfConsent.TRUE to true and any other known value to false.
            try {
                m = clazz.getMethod("belowConsentAge", boolean.class);
                boolean isChildDirected =
                        VAMPPrivacySettings.underAgeOfConsent() == VAMPPrivacySettings.UnderAgeOfConsent.TRUE;
                m.invoke(null, isChildDirected);
            } catch (Exception e) {
                Logger.error(formatMessage(e.getMessage(), null));
            }
        } else {
            // 年齢が未設定の場合はCoppa
            try {
                // belowConsentAge is invoked in both branches, so the SDK always receives a child
                // flag unless the reflective lookup fails.
                m = clazz.getMethod("belowConsentAge", boolean.class);
                boolean isChildDirected =
                        VAMPPrivacySettings.isChildDirected();
                m.invoke(null, isChildDirected);
            } catch (Exception e) {
                Logger.error(formatMessage(e.getMessage(), null));
            }
        }

        // On a connected SDK, a new request is made only when the placement has no available
        // content yet.
        if (isTapjoyConnected()) {
            if (!isPlacementContentAvailable()) {
                requestPlacementContent();
            }
        } else {
            // Not connected: the content request is deferred to
            // TJConnectListenerHandler.onConnectSuccess.
            final Class<?> tjConnectListenerClass = Class
                    .forName("com.tapjoy.TJConnectListener");

            // Debug mode is only switched on, never explicitly off, since the call is skipped when
            // debugEnabled is false.
            if (debugEnabled) {
                m = clazz.getMethod("setDebugEnabled", boolean.class);
                m.invoke(null, debugEnabled);
            }

            m = clazz.getMethod("limitedConnect", Context.class, String.class,
                    tjConnectListenerClass);
            m.invoke(null, activity, sdkKey,
                    createProxy(tjConnectListenerClass, new TJConnectListenerHandler()));
        }

        return true;
    }

    @Override
    final boolean isReady() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // All three checks must pass: connected, content available, then content ready; the
        // short-circuit avoids querying readiness on an unconnected SDK.
        if (isTapjoyConnected() && isPlacementContentAvailable()) {
            // Returns the same cached placement that isPlacementContentAvailable just used.
            Object placement = getPlacement();
            if (placement != null) {
                Class<?> clazz = Class.forName("com.tapjoy.TJPlacement");
                Method m = clazz.getMethod("isContentReady");
                return (boolean) m.invoke(placement);
            } else {
                Logger.debug(formatMessage("current placement is null.", null));
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Works on the placement field directly instead of getPlacement, so it relies on the placement
     * already cached by an earlier load or isReady call.
     */
    @Override
    final void show() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {

        // Set video listener and Show video
        Class<?> clazz = Class.forName("com.tapjoy.TJPlacement");

        final Class<?> tjPlacementVideoListenerClass = Class
                .forName("com.tapjoy.TJPlacementVideoListener");

        // The video listener is set right before showContent so the start, error and complete
        // callbacks of this showing reach a fresh handler.
        Method m = clazz
                .getMethod("setVideoListener", tjPlacementVideoListenerClass);
        m.invoke(placement,
                createProxy(tjPlacementVideoListenerClass, new TJPlacementVideoListenerHandler()));

        m = clazz.getMethod("showContent");
        m.invoke(placement);

    }

    @Override
    final void destroy() {
        // Do nothing
    }

    @Override
    public final String getAdNetworkName() {
        return "Tapjoy";
    }

    @Override
    public final String getAdNetworkVersion() {
        // Returns an empty string when the SDK is missing or the reflective call fails.
        String version = "";
        try {
            Class<?> clazz = Class.forName("com.tapjoy.Tapjoy");
            Method m = clazz.getMethod("getVersion");
            version = (String) m.invoke(null);
        } catch (Exception ignored) {
        }

        return version;
    }

    /**
     * Backs the TJPlacementVideoListener proxy created in show and turns video callbacks into
     * start, failure and complete events.
     */
    class TJPlacementVideoListenerHandler implements
            InvocationHandler {

        /**
         * Mediation instance which use this
         */
        private TapjoyMediation mediation;

        private TJPlacementVideoListenerHandler() {
            mediation = TapjoyMediation.this;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {

            // The proxy routes every listener method here, so dispatch is by method name; unknown
            // names fall through and return null, which suits void listener methods.
            final String methodName = method.getName();
            Logger.debug(mediation.formatMessage(String.format("%s called.", methodName),
                    args));

            switch (methodName) {
                case "onVideoStart": {
                    try {
                        // Get a placement name
                        final Object placement = args[0];
                        final Class<?> tjPlacementClass = Class
                                .forName("com.tapjoy.TJPlacement");
                        Method m = tjPlacementClass.getMethod("getName");
                        final String pName = (String) m.invoke(placement);

                        if (!pName.equals(mediation.placementName)) {
                            return null;
                        }
                    } catch (final Exception e) {
                        // A failure while reading the name is reported as ADNETWORK_ERROR and no
                        // video event is sent.
                        mediation.reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.formatMessage(e.getMessage(), null));
                        return null;
                    }

                    // The start is notified only while the inherited initialVideoStart flag is
                    // true; clearing it makes a repeated onVideoStart report an error instead of a
                    // second VIDEO_START.
                    if (!mediation.initialVideoStart) {
                        mediation.reportError(methodName, VAMPError.ADNETWORK_ERROR, "", "initialVideoStart is false.");
                        return null;
                    }

                    mediation.initialVideoStart = false;
                    mediation
                            .notifyEvent(new AdEvent(AdEvent.VIDEO_START, "Tapjoy"));
                }
                break;

                case "onVideoError": {
                    try {
                        final Object placement = args[0];
                        final Class<?> tjPlacementClass = Class
                                .forName("com.tapjoy.TJPlacement");
                        Method m = tjPlacementClass.getMethod("getName");
                        final String pName = (String) m.invoke(placement);
                        if (!pName.equals(mediation.placementName)) {
                            return null;
                        }
                    } catch (final Exception e) {
                        mediation.reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.formatMessage(e.getMessage(), null));
                        return null;
                    }

                    // Every video error maps to ADNETWORK_ERROR regardless of the SDK's message.
                    VAMPError adPresentationError = VAMPError.ADNETWORK_ERROR;

                    String errorMsg = (String) args[1];
                    // The message is concatenated without a separator, so "timeout" with both
                    // flags true reports "timeoutinitialVideoStart:true
                    // initialVideoComplete:true".
                    mediation.reportError(methodName, adPresentationError, "", errorMsg + "initialVideoStart:" + mediation.initialVideoStart + " initialVideoComplete:" + mediation.initialVideoComplete);

                    // The same callback becomes FAILED_TO_SHOW while the ad is showing and
                    // FAILED_TO_LOAD otherwise.
                    int eventType = mediation.isShowing() ? AdEvent.FAILED_TO_SHOW : AdEvent.FAILED_TO_LOAD;
                    mediation.notifyEvent(
                            new AdEvent(eventType, "Tapjoy",
                                    adPresentationError));
                }
                break;

                case "onVideoComplete": {
                    try {
                        final Object placement = args[0];
                        final Class<?> tjPlacementClass = Class
                                .forName("com.tapjoy.TJPlacement");
                        Method m = tjPlacementClass.getMethod("getName");
                        final String pName = (String) m.invoke(placement);

                        if (!pName.equals(mediation.placementName)) {
                            return null;
                        }
                    } catch (final Exception e) {
                        mediation.reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.formatMessage(e.getMessage(), null));
                        return null;
                    }

                    // Like the start flag, initialVideoComplete lets COMPLETE be notified at most
                    // once until it is set again; a repeat only reports an error.
                    if (!mediation.initialVideoComplete) {
                        mediation.reportError(methodName, VAMPError.ADNETWORK_ERROR, "", "initialVideoComplete is false.");
                        return null;
                    }

                    mediation.initialVideoComplete = false;
                    mediation
                            .notifyEvent(new AdEvent(AdEvent.COMPLETE, "Tapjoy"));
                }
                break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Backs the TJPlacementListener proxy attached once in getPlacement, so it receives request
     * and content callbacks for the cached placement.
     */
    class TJPlacementListenerHandler implements InvocationHandler {

        /**
         * Mediation instance which use this
         */
        private TapjoyMediation mediation;

        private TJPlacementListenerHandler() {
            mediation = TapjoyMediation.this;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            final String methodName = method.getName();
            Logger.debug(mediation.formatMessage(String.format("%s called.", methodName),
                    args));

            switch (methodName) {
                // Success alone sends no LOADED event; that comes from onContentReady. Here only
                // the case with no content available is turned into NO_ADSTOCK and FAILED_TO_LOAD.
                case "onRequestSuccess":
                    try {
                        final Object placement = args[0];
                        final Class<?> placementClass = Class
                                .forName("com.tapjoy.TJPlacement");
                        Method m = placementClass.getMethod("getName");
                        final String pName = (String) m.invoke(placement);

                        if (!pName.equals(mediation.placementName)) {
                            return null;
                        }
                    } catch (final Exception e) {
                        mediation.reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.formatMessage(e.getMessage(), null));
                        return null;
                    }

                    // Success to request, re-check whether the placement content is available
                    if (!mediation.isPlacementContentAvailable()) {
                        mediation.reportError(methodName, VAMPError.NO_ADSTOCK, "", "isContentAvailable is false.");
                        mediation
                                .notifyEvent(new AdEvent(AdEvent.FAILED_TO_LOAD,
                                        "Tapjoy",
                                        VAMPError.NO_ADSTOCK));
                    }
                    break;

                case "onRequestFailure": {
                    try {
                        final Object placement = args[0];
                        final Class<?> tjPlacementClass = Class
                                .forName("com.tapjoy.TJPlacement");
                        Method m = tjPlacementClass.getMethod("getName");
                        final String pName = (String) m.invoke(placement);
                        if (!pName.equals(mediation.placementName)) {
                            return null;
                        }
                    } catch (final Exception e) {
                        mediation.reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.formatMessage(e.getMessage(), null));
                        return null;
                    }

                    // If it fails to request, notify an error event
                    int errorCode = 0;
                    String errorMsg = "";
                    try {
                        final Class<?> tjErrorClass = Class.forName("com.tapjoy.TJError");
                        final Object error = args[1];

                        // The code and message fields are read only when this isAssignableFrom
                        // check passes; reflection errors are logged and the defaults are still
                        // reported.
                        if (error.getClass().isAssignableFrom(tjErrorClass)) {
                            Field codeField = tjErrorClass.getField("code");
                            Field messageField = tjErrorClass.getField("message");
                            errorCode = codeField.getInt(error);
                            errorMsg = (String) messageField.get(error);
                        }
                    } catch (Exception e) {
                        Logger.error(mediation.formatMessage(e.getMessage(), null));
                    }

                    Logger.debug(mediation.formatMessage("Tapjoy error code:" + errorCode + " error message:" + errorMsg, null));
                    mediation.reportError(methodName, VAMPError.ADNETWORK_ERROR, String.valueOf(errorCode), errorMsg);
                    // The detail parameter combines both values, e.g. code 5 with message
                    // "timeout" gives "(5)timeout".
                    mediation.notifyEvent(new AdEvent(AdEvent.FAILED_TO_LOAD, "Tapjoy",
                            VAMPError.ADNETWORK_ERROR,
                            new QueryBuilder().addParam("(" + errorCode + ")" + errorMsg)));
                }
                break;

                // Content ready is the point at which the mediation is told the ad is loaded.
                case "onContentReady":
                    try {
                        final Object placement = args[0];
                        final Class<?> tjPlacementClass = Class
                                .forName("com.tapjoy.TJPlacement");
                        Method m = tjPlacementClass.getMethod("getName");
                        final String pName = (String) m.invoke(placement);
                        if (!pName.equals(mediation.placementName)) {
                            return null;
                        }
                    } catch (final Exception e) {
                        mediation.reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.formatMessage(e.getMessage(), null));
                        return null;
                    }

                    // If content is ready, notify a loaded event
                    mediation
                            .notifyEvent(new AdEvent(AdEvent.LOADED, "Tapjoy"));
                    break;

                // Show, purchase and reward callbacks produce nothing beyond the debug log above.
                case "onContentShow":
                    break;

                // Dismissal of a matching placement becomes CLOSED; no name check means no event
                // for other placements.
                case "onContentDismiss":
                    try {
                        final Object placement = args[0];
                        final Class<?> tjPlacementClass = Class
                                .forName("com.tapjoy.TJPlacement");
                        Method m = tjPlacementClass.getMethod("getName");
                        final String pName = (String) m.invoke(placement);
                        if (!pName.equals(mediation.placementName)) {
                            return null;
                        }
                    } catch (final Exception e) {
                        mediation.reportError(methodName, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.formatMessage(e.getMessage(), null));
                        return null;
                    }

                    mediation.notifyEvent(new AdEvent(AdEvent.CLOSED, "Tapjoy"));
                    break;

                case "onPurchaseRequest":
                    break;

                case "onRewardRequest":
                    break;

                default: {
                    break;
                }
            }
            return null;
        }
    }

    /**
     * Backs the TJConnectListener proxy passed to limitedConnect in load, finishing the load once
     * the connection result is known.
     */
    class TJConnectListenerHandler implements InvocationHandler {
        private TapjoyMediation mediation;

        private TJConnectListenerHandler() {
            mediation = TapjoyMediation.this;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {

            final String methodName = method.getName();
            Logger.debug(mediation.formatMessage(String.format("%s called.", methodName),
                    args));

            switch (methodName) {

                // Continues load by requesting content, creating the placement first if needed;
                // reflection failures escape from invoke.
                case "onConnectSuccess":
                    mediation.requestPlacementContent();
                    break;

                case "onConnectFailure":
                    // Chooses FAILED_TO_SHOW or FAILED_TO_LOAD from isShowing, as the video error
                    // path does, and reports with an empty code and message.
                    int eventType = mediation.isShowing() ? AdEvent.FAILED_TO_SHOW : AdEvent.FAILED_TO_LOAD;
                    VAMPError adPresentationError = VAMPError.ADNETWORK_ERROR;
                    mediation.reportError(methodName, adPresentationError, "", "");
                    mediation
                            .notifyEvent(new AdEvent(eventType, "Tapjoy",
                                    adPresentationError));
                    break;

                default:
                    // Unknown method
                    break;
            }
            return null;
        }
    }

}
