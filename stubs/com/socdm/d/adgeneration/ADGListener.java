/*
 * Stand-in for the Ad Generation SDK's ADGListener (not rebuilt here): the ad callbacks; those
 * besides receive and failure are no-ops until overridden.
 */
package com.socdm.d.adgeneration;

public abstract class ADGListener {

    public abstract void onReceiveAd();

    public abstract void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode);

    public void onReceiveAd(Object mediationNativeAd) {
    }

    public void onClickAd() {
    }

    public void onOpenUrl() {
    }
}
