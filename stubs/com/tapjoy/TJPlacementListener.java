/*
 * Stand-in for the Tapjoy SDK's placement listener (not rebuilt here), with the callbacks the
 * stand-in placement makes.
 */
package com.tapjoy;

public interface TJPlacementListener {

    void onRequestSuccess(TJPlacement placement);

    void onRequestFailure(TJPlacement placement, TJError error);

    void onContentReady(TJPlacement placement);

    void onContentShow(TJPlacement placement);

    void onContentDismiss(TJPlacement placement);
}
