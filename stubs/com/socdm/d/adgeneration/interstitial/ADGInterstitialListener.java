/*
 * Stand-in for the Ad Generation SDK's ADGInterstitialListener (not rebuilt here).
 */
package com.socdm.d.adgeneration.interstitial;

import com.socdm.d.adgeneration.ADGListener;

public abstract class ADGInterstitialListener extends ADGListener {

    public void onCloseInterstitial() {
    }
}
