/*
 * Process-wide holder for an activity used by static wrappers that start the AppLovin SDK and
 * record the user's privacy consent. The caller must call shared() and then setActivity before
 * initialize or either consent method. Until then the static instance, or its activity, is unset.
 * After reset, shared() and setActivity must be called again.
 */
package jp.co.welrovan.ad;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinHelper {
    
    private Activity activity_;
    
    private static final String LOG_PREFIX = "[hozukiforeign] AppLovinHelper::";
    
    private static AppLovinHelper appLovinHelper_;
    
    public static void initialize() {
        final String METHOD_NAME = LOG_PREFIX + "initialize";
        Log.d(METHOD_NAME, "in");
        
        // Reads the activity through the static instance, so calling this before shared() throws a
        // NullPointerException.
        AppLovinSdk.initializeSdk(appLovinHelper_.activity_);
        
        Log.d(METHOD_NAME, "out");
    }
    
    public static void consentPrivacyPolicy() {
        final String METHOD_NAME = LOG_PREFIX + "consentPrivacyPolicy";
        Log.d(METHOD_NAME, "in");
        
        // Both consent methods mark the user as not age-restricted and differ only in the consent
        // flag.
        AppLovinPrivacySettings.setHasUserConsent(true, appLovinHelper_.activity_);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, appLovinHelper_.activity_);
        
        Log.d(METHOD_NAME, "out");
    }
    
    public static void dissentPrivacyPolicy() {
        final String METHOD_NAME = LOG_PREFIX + "dissentPrivacyPolicy";
        Log.d(METHOD_NAME, "in");
        
        AppLovinPrivacySettings.setHasUserConsent(false, appLovinHelper_.activity_);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, appLovinHelper_.activity_);
        
        Log.d(METHOD_NAME, "out");
    }
    
    /**
     * Lazily creates the single instance; later calls return the same one until reset clears it.
     */
    public static AppLovinHelper shared() {
        if(appLovinHelper_ == null) {
            String method = LOG_PREFIX + "shared";
            Log.d(method, "in");
            
            appLovinHelper_ = new AppLovinHelper();
            Log.d(method, "create instane.");
            
            Log.d(method, "out");
        }
        
        return appLovinHelper_;
    }
    
    public static void reset() {
        String method = LOG_PREFIX + "reset";
        Log.d(method, "in");
        
        // Drops the instance together with its activity reference; the static methods need
        // shared() and setActivity again afterwards.
        appLovinHelper_ = null;
        
        Log.d(method, "out");
    }
    
    private AppLovinHelper() {
        String method = LOG_PREFIX + "AppLovinHelper";
        Log.d(method, "in");
        
        activity_ = null;
        
        Log.d(method, "out");
    }
    
    public void setActivity(Activity activity) {
        String method = LOG_PREFIX + "setActivity";
        Log.d(method, "in");
        
        activity_ = activity;
        
        Log.d(method, "out");
    }
}
