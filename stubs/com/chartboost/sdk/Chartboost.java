/*
 * Stand-in for the Chartboost SDK (not rebuilt here): keeps the data use consent it was told.
 */
package com.chartboost.sdk;

import android.content.Context;

public final class Chartboost {

    public enum CBPIDataUseConsent {
        UNKNOWN, NO_BEHAVIORAL, YES_BEHAVIORAL
    }

    private static CBPIDataUseConsent piDataUseConsent = CBPIDataUseConsent.UNKNOWN;

    private Chartboost() {
    }

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
        piDataUseConsent = consent;
    }

    public static CBPIDataUseConsent getPIDataUseConsent(Context context) {
        return piDataUseConsent;
    }
}
