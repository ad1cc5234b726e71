/*
 * Builds VAST 3.0 XML strings whose tracking, click and media addresses all start with the given
 * base. A test server at that base can then answer them and record which were requested. inline
 * gives a complete ad with a linear creative and a companion creative. wrapper points to another
 * tag at base plus a path, and adds its own impression and start tracking.
 */
package jp.obnotia.vamp;

/**
 * VAST documents for tests and the example; urls point at base (a TestServer's url).
 */
public final class Vasts {

    /**
     * Private, because the class holds only static builders.
     */
    private Vasts() {
    }

    /**
     * The linear creative is 10 s long and skippable after 2 s. It has quartile and complete
     * tracking, plus progress events at 5 s and at 60%, which is 6 s of 10. Of the two media
     * files, only the mp4 gives bitrate and size. The impression is wrapped in CDATA while the
     * other addresses are plain text.
     */
    public static String inline(String base) {
        return "<VAST version=\"3.0\"><Ad id=\"ad-1\"><InLine>"
                + "<AdSystem>TestSystem</AdSystem><AdTitle>Test ad</AdTitle>"
                + "<Impression><![CDATA[" + base + "/imp]]></Impression>"
                + "<Error>" + base + "/error</Error>"
                + "<Creatives><Creative><Linear skipoffset=\"00:00:02\">"
                + "<Duration>00:00:10</Duration><TrackingEvents>"
                + "<Tracking event=\"start\">" + base + "/start</Tracking>"
                + "<Tracking event=\"firstQuartile\">" + base + "/q1</Tracking>"
                + "<Tracking event=\"midpoint\">" + base + "/mid</Tracking>"
                + "<Tracking event=\"thirdQuartile\">" + base + "/q3</Tracking>"
                + "<Tracking event=\"complete\">" + base + "/complete</Tracking>"
                + "<Tracking event=\"progress\" offset=\"00:00:05\">" + base + "/p5s</Tracking>"
                + "<Tracking event=\"progress\" offset=\"60%\">" + base + "/p60</Tracking>"
                + "</TrackingEvents><VideoClicks>"
                + "<ClickThrough>" + base + "/landing</ClickThrough>"
                + "<ClickTracking>" + base + "/click</ClickTracking></VideoClicks>"
                + "<Icons><Icon program=\"AdChoices\"><IconClicks><IconClickThrough>" + base
                + "/privacy</IconClickThrough></IconClicks></Icon></Icons>"
                + "<MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/x-flv\">" + base + "/video.flv</MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"300\" width=\"320\" height=\"180\">"
                + base + "/video.mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative><Creative><CompanionAds><Companion width=\"320\" height=\"180\">"
                + "<StaticResource creativeType=\"image/png\">" + base + "/image.png</StaticResource>"
                + "<CompanionClickThrough>" + base + "/landing</CompanionClickThrough>"
                + "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
    }

    public static String wrapper(String base, String tagPath) {
        return "<VAST version=\"3.0\"><Ad id=\"w-1\"><Wrapper><AdSystem>WrapperSystem</AdSystem>"
                + "<VASTAdTagURI><![CDATA[" + base + tagPath + "]]></VASTAdTagURI>"
                + "<Impression>" + base + "/wimp</Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">" + base + "/wstart</Tracking>"
                + "</TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
    }
}
