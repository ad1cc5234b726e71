/*
 * Process-wide holder for an activity that static wrappers pass to Chartboost when recording
 * whether the user allows behavioral use of personal data. The caller must call shared() and then
 * setActivity before either consent method, because both read the activity through the static
 * instance. reset clears that instance, so setup has to be repeated after it.
 */
package jp.co.welrovan.ad;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;

public class ChartboostHelper {
    
    private Activity activity_;
    
    private static final String LOG_PREFIX = "[hozukiforeign] ChartboostHelper::";
    
    private static ChartboostHelper chartboostHelper_;
    
    public static void consentPrivacyPolicy() {
        final String METHOD_NAME = LOG_PREFIX + "consentPrivacyPolicy";
        Log.d(METHOD_NAME, "in");
        
        // Throws a NullPointerException if shared() has not been called since startup or the last
        // reset.
        Chartboost.setPIDataUseConsent(
                chartboostHelper_.activity_, Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL);
        
        Log.d(METHOD_NAME, "out");
    }
    
    public static void dissentPrivacyPolicy() {
        final String METHOD_NAME = LOG_PREFIX + "dissentPrivacyPolicy";
        Log.d(METHOD_NAME, "in");
        
        // Same precondition as consent; only the consent value passed to Chartboost differs.
        Chartboost.setPIDataUseConsent(
                chartboostHelper_.activity_, Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);
        
        Log.d(METHOD_NAME, "out");
    }
    
    /**
     * Lazily creates the single instance; later calls return it until reset sets it back to null.
     */
    public static ChartboostHelper shared() {
        if(chartboostHelper_ == null) {
            String method = LOG_PREFIX + "shared";
            Log.d(method, "in");
            
            chartboostHelper_ = new ChartboostHelper();
            Log.d(method, "create instane.");
            
            Log.d(method, "out");
        }
        
        return chartboostHelper_;
    }
    
    public static void reset() {
        String method = LOG_PREFIX + "reset";
        Log.d(method, "in");
        
        chartboostHelper_ = null;
        
        Log.d(method, "out");
    }
    
    private ChartboostHelper() {
        String method = LOG_PREFIX + "ChartboostHelper";
        Log.d(method, "in");
        
        activity_ = null;
        
        Log.d(method, "out");
    }
    
    /**
     * Stores the activity that the static consent methods hand to Chartboost.
     */
    public void setActivity(Activity activity) {
        String method = LOG_PREFIX + "setActivity";
        Log.d(method, "in");
        
        activity_ = activity;
        
        Log.d(method, "out");
    }
}
