/*
 * Stand-in for Google Mobile Ads' AdRequest (not rebuilt here): the request a load is made with,
 * and the SDK's error codes. A test's own call to setTestFailure makes the loads that follow fail
 * with that code; by default every load succeeds with a placeholder.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private static Integer testFailure;

    /** For tests: the error code that the loads from now on fail with (null: they succeed). */
    public static void setTestFailure(Integer errorCode) {
        testFailure = errorCode;
    }

    /** Read by the stand-in's loads. */
    public static Integer testFailure() {
        return testFailure;
    }

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
