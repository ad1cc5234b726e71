/*
 * Stand-in for the game's native side (not rebuilt here): the Robolectric shadow of the native
 * methods of MainActivity. Each call is recorded as one line (NativeCalls).
 */
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Extending ShadowActivity keeps Robolectric's Activity shadowing for the rest of MainActivity.
 */
@Implements(jp.co.welrovan.game.MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {

    /**
     * The calling instance is not recorded, so calls from two activities look alike.
     */
    @Implementation
    protected void openingMovieEnd() {
        NativeCalls.record("MainActivity", "openingMovieEnd");
    }

    @Implementation
    protected void cocosEnd() {
        NativeCalls.record("MainActivity", "cocosEnd");
    }

    @Implementation
    protected void keyBackEvent() {
        NativeCalls.record("MainActivity", "keyBackEvent");
    }

    @Implementation
    protected void addTicket(int add_ticket) {
        NativeCalls.record("MainActivity", "addTicket", add_ticket);
    }

    @Implementation
    protected void showAfterBanner(boolean enbable) {
        NativeCalls.record("MainActivity", "showAfterBanner", enbable);
    }

    @Implementation
    protected static void onSuccessGetProductId(String[] productIds, String[] titles, String[] descs, String[] prices) {
        NativeCalls.record("MainActivity", "onSuccessGetProductId", productIds, titles, descs, prices);
    }

    @Implementation
    protected static void onSuccessGetSideStoryProductId(String[] productIds, String[] titles, String[] descs, String[] prices) {
        NativeCalls.record("MainActivity", "onSuccessGetSideStoryProductId", productIds, titles, descs, prices);
    }

    @Implementation
    protected static void onSuccessGetBonusStoryProductId(String[] productIds, String[] titles, String[] descs, String[] prices) {
        NativeCalls.record("MainActivity", "onSuccessGetBonusStoryProductId", productIds, titles, descs, prices);
    }

    @Implementation
    protected static void setTimezoneOffset(int min) {
        NativeCalls.record("MainActivity", "setTimezoneOffset", min);
    }

    @Implementation
    protected static void onSelectedLanguage(int select_lang_type) {
        NativeCalls.record("MainActivity", "onSelectedLanguage", select_lang_type);
    }

    @Implementation
    protected static void enableBGMSound(boolean enable_bgm) {
        NativeCalls.record("MainActivity", "enableBGMSound", enable_bgm);
    }

    @Implementation
    protected static void onSendMailResult(boolean sussesc) {
        NativeCalls.record("MainActivity", "onSendMailResult", sussesc);
    }

    @Implementation
    protected static void onPurchase(String productID) {
        NativeCalls.record("MainActivity", "onPurchase", productID);
    }

    @Implementation
    protected static void onSideStoryPurchase(String productID) {
        NativeCalls.record("MainActivity", "onSideStoryPurchase", productID);
    }

    @Implementation
    protected static void onBonusStoryPurchase(String productID) {
        NativeCalls.record("MainActivity", "onBonusStoryPurchase", productID);
    }

    @Implementation
    protected static void onFinishedPurchase(Boolean success, String productID) {
        NativeCalls.record("MainActivity", "onFinishedPurchase", success, productID);
    }

    @Implementation
    protected static void onFinishedSideStoryPurchase(Boolean success, String productID) {
        NativeCalls.record("MainActivity", "onFinishedSideStoryPurchase", success, productID);
    }

    @Implementation
    protected static void onFinishedBonusStoryPurchase(Boolean success, String productID) {
        NativeCalls.record("MainActivity", "onFinishedBonusStoryPurchase", success, productID);
    }
}
