package jp.obnotia.vamp;

/**
 * The privacy choices an app passes to VAMP, read by the ad network adapters.
 */
public final class VAMPPrivacySettings {

    public enum ConsentStatus {
        ACCEPTED, DENIED, UNKNOWN
    }

    public enum UnderAgeOfConsent {
        TRUE, FALSE, UNKNOWN
    }

    /**
     * Hears whether the user is where consent is required (the EU).
     */
    public interface UserConsentListener {
        void onRequired(boolean isRequired);
    }

    /**
     * Both start UNKNOWN, and childDirected starts false, until the app sets them.
     */
    private static ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private static UnderAgeOfConsent underAgeOfConsent = UnderAgeOfConsent.UNKNOWN;
    private static boolean childDirected;

    private VAMPPrivacySettings() {
    }

    /**
     * Package-private, so apps change these only through VAMP's static setters.
     */
    static void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }

    static void setUnderAgeOfConsent(UnderAgeOfConsent underAge) {
        underAgeOfConsent = underAge;
    }

    static void setChildDirected(boolean directed) {
        childDirected = directed;
    }

    public static ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public static UnderAgeOfConsent underAgeOfConsent() {
        return underAgeOfConsent;
    }

    public static boolean isChildDirected() {
        return childDirected;
    }
}
