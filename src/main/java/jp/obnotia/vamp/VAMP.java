package jp.obnotia.vamp;

import android.app.Activity;
import android.content.Context;

/**
 * Rewarded-video mediation for one placement. (Interface only; the mediation itself comes with
 * the issue "VAMP: rewarded-video mediation".)
 */
public final class VAMP {

    private VAMP() {
    }

    public static VAMP getVampInstance(Activity activity, String placementId) {
        throw new UnsupportedOperationException();
    }

    public void setVAMPListener(VAMPListener listener) {
        throw new UnsupportedOperationException();
    }

    public void setAdvancedListener(AdvancedListener listener) {
        throw new UnsupportedOperationException();
    }

    public void load() {
        throw new UnsupportedOperationException();
    }

    public boolean show() {
        throw new UnsupportedOperationException();
    }

    public static void setMediationTimeout(int seconds) {
        throw new UnsupportedOperationException();
    }

    public static void setTestMode(boolean enabled) {
        throw new UnsupportedOperationException();
    }

    public static void setDebugMode(boolean enabled) {
        throw new UnsupportedOperationException();
    }

    public static void setUserConsent(VAMPPrivacySettings.ConsentStatus status) {
        VAMPPrivacySettings.setConsentStatus(status);
    }

    public static void setUnderAgeOfConsent(VAMPPrivacySettings.UnderAgeOfConsent underAge) {
        VAMPPrivacySettings.setUnderAgeOfConsent(underAge);
    }

    public static void setChildDirected(boolean childDirected) {
        VAMPPrivacySettings.setChildDirected(childDirected);
    }

    public static void isEUAccess(Context context, VAMPPrivacySettings.UserConsentListener listener) {
        throw new UnsupportedOperationException();
    }

    public static String SDKVersion() {
        throw new UnsupportedOperationException();
    }
}
