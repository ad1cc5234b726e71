/*
 * Holds one parsed VAST ad with its impression, click and event tracking URLs, media files and
 * companions, and sends its tracking requests over HTTP. load hands a new VastAd to VastParser and
 * works with the ad it returns; if that ad has a tag URL, load fetches it through
 * AdTagLoadListener, which parses the response and links it as parentAd before load reports. Each
 * send method starts one GET HttpRequestTask per URL through AdUtils.execute and reports every
 * request separately to the same TrackingCallback. Progress trackings are marked done as they are
 * sent, so repeated calls with later playback times send each one at most once.
 */
package jp.obnotia.vamp.vast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import jp.obnotia.vamp.AdUtils;
import jp.obnotia.vamp.net.HttpRequestTask;
import jp.obnotia.vamp.net.HttpResponse;

public class VastAd {
    public interface AdCallback {
        void onResult(VastAd ad, VastError error);
    }

    public interface TrackingCallback {
        void onResult(URL url, VastError error);
    }

    /**
     * Package-private so AdTagLoadListener can link the ad parsed from tagUrl; null until that
     * fetch and parse succeed.
     */
    VastAd parentAd;

    private String adId;

    private ArrayList<URL> impressionUrls;

    private ArrayList<URL> clickTrackingUrls;

    private ArrayList<URL> errorUrls;

    private ArrayList<VastMediaFile> mediaFiles;

    private ArrayList<VastCompanion> companions;

    private ArrayList<Tracking> progressTrackings;

    private ArrayList<Tracking> startTrackings;

    private ArrayList<Tracking> firstQuartileTrackings;

    private ArrayList<Tracking> midpointTrackings;

    private ArrayList<Tracking> thirdQuartileTrackings;

    private ArrayList<Tracking> completeTrackings;

    private String adSystem;

    /**
     * Read by load right after parsing: when it is non-null, load fetches this URL before
     * reporting the ad.
     */
    URL tagUrl;

    private String xml;

    /**
     * Every list starts empty rather than null, so the send methods and getters work on an ad that
     * was never filled; the XML is only stored here, not parsed.
     */
    public VastAd(String xml) {
        this.xml = xml;

        this.impressionUrls = new ArrayList<>();
        this.clickTrackingUrls = new ArrayList<>();
        this.errorUrls = new ArrayList<>();
        this.mediaFiles = new ArrayList<>();
        this.companions = new ArrayList<>();
        this.progressTrackings = new ArrayList<>();
        this.startTrackings = new ArrayList<>();
        this.firstQuartileTrackings = new ArrayList<>();
        this.midpointTrackings = new ArrayList<>();
        this.thirdQuartileTrackings = new ArrayList<>();
        this.completeTrackings = new ArrayList<>();
    }

    public final String getXml() {
        return this.xml;
    }

    public final void setAdId(String adId) {
        this.adId = adId;
    }

    public final void setTagUrl(URL tagUrl) {
        this.tagUrl = tagUrl;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to it show up here; it must
     * not be null, since sendImpressions iterates it directly.
     */
    public final void setImpressionUrls(ArrayList<URL> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    /**
     * Sends one GET per impression URL, each with the same headers; the callback gets (url, null)
     * for a 200 response and (url, error) for anything else, once per URL. An empty list sends
     * nothing and never calls the callback.
     */
    public void sendImpressions(Map headers, final TrackingCallback callback) {

        for (final URL url : this.impressionUrls) {
            HttpRequestTask task = new HttpRequestTask(url, "GET", new HttpRequestTask.Callback() {

                @Override
                public final void onSuccess(HttpResponse response) {
                    // Only 200 counts as success; a 204 reply, for example, is reported as an
                    // error whose message ends in " statusCode:204".
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        if (callback != null) {
                            callback.onResult(url, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(
                                    url,
                                    new VastError(VastError.ErrorType.NETWORK_ERROR,
                                            response.getMessage() + " statusCode:" + response.getStatusCode(), 11));
                        }
                    }
                }

                @Override
                public final void onCancelled() {
                    if (callback != null) {
                        callback.onResult(
                                url,
                                new VastError(VastError.ErrorType.NETWORK_ERROR, "Cancelled", 13));
                    }
                }

                @Override
                public final void onError(Exception e) {
                    if (callback != null) {
                        callback.onResult(
                                url,
                                new VastError(VastError.ErrorType.NETWORK_ERROR, e.getMessage(), 12));
                    }
                }
            });

            task.setHeaders(headers);
            AdUtils.execute(task,new String[0]);
        }
    }

    /**
     * Sends only progress trackings that are not yet done and that Tracking.isReached accepts for
     * the playback time in milliseconds and the duration in seconds. A later call with a later
     * time sends just the trackings reached since, each with its own request and callback result.
     */
    public void sendProgressTrackings(
            Map headers, final TrackingCallback callback, long curMilliTime,
            float durationSeconds) {
        for (final Tracking tracking : this.progressTrackings) {
            if (tracking.isDone()) {
                continue;
            }
            if (!tracking.isReached(curMilliTime, durationSeconds)) {
                continue;
            }
            // Marked done before the request starts, so a failed or cancelled request is not sent
            // again, and a second call before the response arrives does not send a duplicate.
            tracking.markDone();

            final URL url = tracking.getUrl();
            HttpRequestTask task = new HttpRequestTask(url, "GET", new HttpRequestTask.Callback() {

                @Override
                public final void onSuccess(HttpResponse httpResponse) {
                    if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        if (callback != null) {
                            callback.onResult(url, null);
                        }
                    } else {
                        if (callback != null) {
                            String message = httpResponse != null ? httpResponse.getMessage() : "";
                            callback.onResult(
                                    url,
                                    new VastError(VastError.ErrorType.NETWORK_ERROR, message,
                                            5));
                        }
                    }
                }

                @Override
                public final void onCancelled() {
                    if (callback != null) {
                        callback.onResult(url, new VastError(VastError.ErrorType.NETWORK_ERROR,
                                "cancelled", 7));
                    }
                }

                @Override
                public final void onError(Exception e) {
                    if (callback != null) {
                        String message = e != null ? e.getMessage() : "";
                        callback.onResult(
                                url, new VastError(VastError.ErrorType.NETWORK_ERROR, message, 6));
                    }
                }
            });
            task.setHeaders(headers);
            AdUtils.execute(task,new String[0]);
        }
    }

    /**
     * Picks the tracking list for the event; an event outside the five cases leaves matchList
     * null, and the method returns without any request or callback.
     */
    public void sendTrackingEvent(final TrackingEvent event, Map headers, final TrackingCallback callback) {
        ArrayList<Tracking> matchList = null;
        switch (event) {
            case START:
                matchList = this.startTrackings;
                break;
            case FIRST_QUARTILE:
                matchList = this.firstQuartileTrackings;
                break;
            case MIDPOINT:
                matchList = this.midpointTrackings;
                break;
            case THIRD_QUARTILE:
                matchList = this.thirdQuartileTrackings;
                break;
            case COMPLETE:
                matchList = this.completeTrackings;
                break;
        }

        if (matchList == null) {
            return;
        }

        // This loop skips trackings already marked done but never calls markDone itself, so a
        // second call for the same event requests the same URLs again.
        for (final Tracking tracking : matchList) {
            if (tracking.isDone()) {
                continue;
            }
            final URL url = tracking.getUrl();
            HttpRequestTask task = new HttpRequestTask(url, "GET", new HttpRequestTask.Callback() {

                @Override
                public final void onSuccess(HttpResponse httpResponse) {
                    if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        if (callback != null) {
                            callback.onResult(url, null);
                        }
                    } else if (callback != null) {
                        callback.onResult(
                                url,
                                new VastError(VastError.ErrorType.NETWORK_ERROR,
                                        httpResponse.getMessage() + " statusCode:" + httpResponse.getStatusCode(), 14));
                    }
                }

                @Override
                public final void onCancelled() {
                    if (callback != null) {
                        callback.onResult(url, new VastError(VastError.ErrorType.NETWORK_ERROR,
                                "Cancelled", 16));
                    }
                }

                @Override
                public final void onError(Exception e) {
                    if (callback != null) {
                        callback.onResult(url, new VastError(VastError.ErrorType.NETWORK_ERROR,
                                e.getMessage(), 15));
                    }
                }
            });
            task.setHeaders(headers);
            AdUtils.execute(task,new String[0]);
        }
    }

    public final String getAdId() {
        return this.adId;
    }

    public final void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    /**
     * Stores the caller's list itself; sendProgressTrackings marks entries in it done, so the
     * caller's Tracking objects see that state as well.
     */
    public final void setProgressTrackings(ArrayList<Tracking> progressTrackings) {
        this.progressTrackings = progressTrackings;
    }

    /**
     * Sends one GET per click tracking URL with the given headers and reports each one to the
     * callback. The list has no setter, so it can only be filled through the live list that
     * getClickTrackingUrls returns. Unlike impressions, a non-200 reply is reported with only the
     * response message, not the status code.
     */
    public void sendClickTrackings(Map headers, final TrackingCallback callback) {
        for (final URL url : this.clickTrackingUrls) {
            HttpRequestTask task = new HttpRequestTask(url, "GET", new HttpRequestTask.Callback() {

                @Override
                public final void onSuccess(HttpResponse httpResponse) {
                    if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        if (callback != null) {
                            callback.onResult(url, null);
                        }
                    } else {
                        if (callback != null) {
                            String message = httpResponse != null ? httpResponse.getMessage() : "";
                            callback.onResult(
                                    url,
                                    new VastError(VastError.ErrorType.NETWORK_ERROR, message,
                                            8));
                        }
                    }
                }

                @Override
                public final void onCancelled() {
                    if (callback != null) {
                        callback.onResult(url, new VastError(VastError.ErrorType.NETWORK_ERROR,
                                "cancelled", 10));
                    }
                }

                @Override
                public final void onError(Exception e) {
                    if (callback != null) {
                        String message = e != null ? e.getMessage() : "";
                        callback.onResult(url, new VastError(VastError.ErrorType.NETWORK_ERROR,
                                message, 9));
                    }
                }
            });
            task.setHeaders(headers);
            AdUtils.execute(task,new String[0]);
        }
    }

    /**
     * The list getters return the live lists, not copies, so adding to a returned list changes
     * what the send methods iterate.
     */
    public final ArrayList<URL> getImpressionUrls() {
        return this.impressionUrls;
    }

    public final void setStartTrackings(ArrayList<Tracking> startTrackings) {
        this.startTrackings = startTrackings;
    }

    public final String getAdSystem() {
        return this.adSystem;
    }

    public final void setFirstQuartileTrackings(ArrayList<Tracking> firstQuartileTrackings) {
        this.firstQuartileTrackings = firstQuartileTrackings;
    }

    public final ArrayList<URL> getClickTrackingUrls() {
        return this.clickTrackingUrls;
    }

    public final void setMidpointTrackings(ArrayList<Tracking> midpointTrackings) {
        this.midpointTrackings = midpointTrackings;
    }

    public final ArrayList<URL> getErrorUrls() {
        return this.errorUrls;
    }

    public final void setThirdQuartileTrackings(ArrayList<Tracking> thirdQuartileTrackings) {
        this.thirdQuartileTrackings = thirdQuartileTrackings;
    }

    public final ArrayList<VastMediaFile> getMediaFiles() {
        return this.mediaFiles;
    }

    public final void setCompleteTrackings(ArrayList<Tracking> completeTrackings) {
        this.completeTrackings = completeTrackings;
    }

    public final ArrayList<VastCompanion> getCompanions() {
        return this.companions;
    }

    public final ArrayList<Tracking> getProgressTrackings() {
        return this.progressTrackings;
    }

    public final ArrayList<Tracking> getStartTrackings() {
        return this.startTrackings;
    }

    public final ArrayList<Tracking> getFirstQuartileTrackings() {
        return this.firstQuartileTrackings;
    }

    public final ArrayList<Tracking> getMidpointTrackings() {
        return this.midpointTrackings;
    }

    public final ArrayList<Tracking> getThirdQuartileTrackings() {
        return this.thirdQuartileTrackings;
    }

    public final ArrayList<Tracking> getCompleteTrackings() {
        return this.completeTrackings;
    }

    public final VastAd getParentAd() {
        return this.parentAd;
    }

    /**
     * A parse failure is reported at once with a null ad; otherwise the callback always gets the
     * top-level ad. With no tag URL that happens at once with a null error; with one it happens
     * when the tag fetch ends, carrying that fetch's error or null. After a successful fetch the
     * wrapped ad is reachable through getParentAd. Only VastParseException is caught here; any
     * other exception from the parser reaches the caller.
     */
    public static void load(String xml, final AdCallback callback) {

        try {
            final VastAd ad = new VastParser().parse(new VastAd(xml));
            // Always reports the top-level ad, whatever the wrapped tag load produced
            AdCallback cb = new AdCallback() {

                @Override
                public final void onResult(VastAd result, VastError error) {
                    if (callback != null) {
                        callback.onResult(ad, error);
                    }
                }
            };
            if (ad.tagUrl != null) {
                HttpRequestTask task = new HttpRequestTask(ad.tagUrl, "GET",
                        new AdTagLoadListener(ad, cb));
                AdUtils.execute(task,new String[0]);
            } else {
                // Passing nulls through cb yields callback(ad, null): the ad has no tag URL to
                // follow and there is no error.
                cb.onResult(null, null);
            }
        } catch (VastParser.VastParseException e) {
            if (callback != null) {
                callback.onResult(null, new VastError(VastError.ErrorType.XML_PARSE_ERROR, e.getMessage(), 0));
            }
        }
    }

    // Set by VastParser from the InLine ad.
    String adTitle;

    String duration;

    public final String getAdTitle() {
        return this.adTitle;
    }

    /**
     * @return the Linear creative's duration as the VAST writes it, "HH:MM:SS(.mmm)"
     */
    public final String getDuration() {
        return this.duration;
    }

    // Set by VastParser: the Linear creative's ClickThrough, its (AdChoices) icon's
    // IconClickThrough and its skipoffset.
    String clickThroughUrl;

    String privacyUrl;

    String skipOffset;

    public final String getClickThroughUrl() {
        return this.clickThroughUrl;
    }

    public final String getPrivacyUrl() {
        return this.privacyUrl;
    }

    /**
     * @return when the ad may be skipped, "HH:MM:SS(.mmm)" or "n%"; null when it may not
     */
    public final String getSkipOffset() {
        return this.skipOffset;
    }

}
