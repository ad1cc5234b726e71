/*
 * Handles the HTTP fetch of an ad's tag URL and turns each outcome into exactly one AdCallback
 * result, either the newly parsed ad or a VastError. On success the parsed ad is linked into the
 * original ad through parentAd before the callback runs, so the callback can already reach it from
 * there.
 */
package jp.obnotia.vamp.vast;

import java.net.HttpURLConnection;

import jp.obnotia.vamp.net.HttpRequestTask;
import jp.obnotia.vamp.net.HttpResponse;

// Parses the VAST document fetched from an ad's tag URL and stores it as that ad's parent
final class AdTagLoadListener implements HttpRequestTask.Callback {

    private VastAd ad;
    private VastAd.AdCallback callback;

    AdTagLoadListener(VastAd vastObject, VastAd.AdCallback callback) {
        this.ad = vastObject;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(HttpResponse httpResponse) {
        int statusCode = httpResponse.getStatusCode();
        String xml = httpResponse.getBody();
        // Any status other than 200, or an empty body, counts as a network failure; each failure
        // path in this class passes its own number as the VastError's third argument.
        if (statusCode != HttpURLConnection.HTTP_OK || xml.length() <= 0) {
            if (this.callback != null) {
                String message = httpResponse != null ? httpResponse.getMessage() : "";
                this.callback.onResult(
                        null, new VastError(VastError.ErrorType.NETWORK_ERROR, message,
                                2));
            }
            return;
        }
        try {
            // Any exception thrown while parsing, not only a parse error, is reported as
            // XML_PARSE_ERROR, and parentAd then keeps its earlier value.
            VastAd parsed = new VastParser().parse(new VastAd(xml));
            this.ad.parentAd = parsed;
            if (this.callback != null) {
                this.callback.onResult(parsed, null);
            }
        } catch (Exception e) {
            if (this.callback != null) {
                this.callback.onResult(
                        null, new VastError(VastError.ErrorType.XML_PARSE_ERROR, e.getMessage(), 1));
            }
        }
    }

    @Override
    public final void onCancelled() {
        if (this.callback != null) {
            this.callback.onResult(
                    null, new VastError(VastError.ErrorType.NETWORK_ERROR, "cancelled", 4));
        }
    }

    @Override
    public final void onError(Exception e) {
        if (this.callback != null) {
            this.callback.onResult(
                    null, new VastError(VastError.ErrorType.NETWORK_ERROR, e.getMessage(), 3));
        }
    }
}
