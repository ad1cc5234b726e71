/*
 * Tests the VAST layer without the player. VastParser turns XML into a VastAd with its URLs, media
 * files, companions and trackings. Tracking.isReached decides when a time or percentage offset is
 * due. VastAd.load follows wrapper tags over the TestServer and reports failures as VastError
 * codes. The send methods request each tracking URL and report every result through a callback.
 * Those callbacks are gathered in a ConcurrentHashMap or a synchronized TreeMap, and the tests
 * wait for them with waitFor.
 */
package jp.obnotia.vamp.vast;

import static jp.obnotia.vamp.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import jp.obnotia.vamp.TestServer;
import jp.obnotia.vamp.Vasts;

@RunWith(RobolectricTestRunner.class)
public class VastAdTest {

    private TestServer server;
    /**
     * Server root, given to Vasts so the expected URLs in the assertions share the tag's base.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        base = server.url("");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Lets assertions build URLs inline; the URL constructor throws a checked exception.
     */
    private static URL url(String spec) throws Exception {
        return new URL(spec);
    }

    /**
     * An inline ad exposes its fields and has no parent ad. A wrapper exposes its tag URL and its
     * own trackings. Each XML in the loop must throw VastParseException: unterminated XML, a
     * non-VAST root, VAST with no Ad, and an empty Wrapper.
     */
    @Test
    public void parsesAnInlineAdAndRejectsWhatIsNoVastAd() throws Exception {
        VastAd ad = new VastParser().parse(new VastAd(Vasts.inline(base)));
        assertEquals("ad-1", ad.getAdId());
        assertEquals("TestSystem", ad.getAdSystem());
        assertEquals("Test ad", ad.getAdTitle());
        assertEquals("00:00:10", ad.getDuration());
        assertEquals(Arrays.asList(url(base + "/imp")), ad.getImpressionUrls());
        assertEquals(Arrays.asList(url(base + "/error")), ad.getErrorUrls());
        assertEquals(Arrays.asList(url(base + "/click")), ad.getClickTrackingUrls());
        // Two media files, the second of type video/mp4.
        assertEquals(2, ad.getMediaFiles().size());
        assertEquals("video/mp4", ad.getMediaFiles().get(1).getType());
        assertEquals(base + "/image.png", ad.getCompanions().get(0).getResourceUrl());
        assertEquals(url(base + "/mid"), ad.getMidpointTrackings().get(0).getUrl());
        assertEquals(2, ad.getProgressTrackings().size());
        assertNull(ad.getParentAd());

        VastAd wrapper = new VastParser().parse(new VastAd(Vasts.wrapper(base, "/inline.xml")));
        // tagUrl is read as a field, which this same-package test can reach.
        assertEquals(url(base + "/inline.xml"), wrapper.tagUrl);
        assertEquals(url(base + "/wstart"), wrapper.getStartTrackings().get(0).getUrl());

        for (String xml : new String[] {"<VAST><Ad>", "<html/>", "<VAST version=\"3.0\"/>",
                "<VAST><Ad><Wrapper/></Ad></VAST>"}) {
            try {
                new VastParser().parse(new VastAd(xml));
                fail(xml);
            } catch (VastParser.VastParseException expected) {
                // expected
            }
        }
    }

    /**
     * The first argument is the position in ms, the second the duration in s. A start tracking
     * with no offset is reached at 0. 00:01:02.500 counts its milliseconds, so it is due at 62500.
     * 25% of 10 s is 2500 ms, so 2499 is short and 2500 reaches it. An unparseable offset such as
     * soon is never reached.
     */
    @Test
    public void trackingOffsetsAreReachedByTimeOrShareOfTheDuration() throws Exception {
        URL url = url(base + "/t");
        assertTrue(new Tracking("start", null, url).isReached(0, 10));
        assertFalse(new Tracking("progress", "00:00:05", url).isReached(4999, 10));
        assertTrue(new Tracking("progress", "00:00:05", url).isReached(5000, 10));
        assertFalse(new Tracking("progress", "00:01:02.500", url).isReached(62499, 100));
        assertTrue(new Tracking("progress", "00:01:02.500", url).isReached(62500, 100));
        assertFalse(new Tracking("progress", "25%", url).isReached(2499, 10));
        assertTrue(new Tracking("progress", "25%", url).isReached(2500, 10));
        // Duration 0 leaves no base for a share, so a percentage offset stays unreached.
        assertFalse(new Tracking("progress", "25%", url).isReached(2500, 0));
        assertFalse(new Tracking("progress", "soon", url).isReached(99999, 10));
    }

    /**
     * Four loads run at once: a wrapper to the served inline tag, one to an unserved path, one to
     * a malformed tag, and malformed XML given directly. Each result is stored under its case
     * name.
     */
    @Test
    public void loadFollowsAWrapperAndReportsEachFailureWithItsCode() throws Exception {
        server.serve("/inline.xml", Vasts.inline(base)).serve("/broken.xml", "<VAST>");
        Map<String, Object[]> results = new ConcurrentHashMap<>();
        String[][] cases = {
                {"wrapped", Vasts.wrapper(base, "/inline.xml")},
                {"missing tag", Vasts.wrapper(base, "/missing.xml")},
                {"broken tag", Vasts.wrapper(base, "/broken.xml")},
                {"broken", "<VAST>"},
        };
        for (String[] c : cases) {
            VastAd.load(c[1], (ad, error) -> results.put(c[0], new Object[] {ad, error}));
        }
        // Waits until all four callbacks have stored a result.
        waitFor(() -> results.size() == cases.length);

        VastAd wrapped = (VastAd) results.get("wrapped")[0];
        assertNull(results.get("wrapped")[1]);
        assertEquals("WrapperSystem", wrapped.getAdSystem());
        // The returned ad is the wrapper, with the fetched inline ad as its parent.
        assertEquals("TestSystem", wrapped.getParentAd().getAdSystem());
        // An unserved wrapped tag gives code 3 and NETWORK_ERROR. A malformed wrapped tag gives
        // code 1 and XML_PARSE_ERROR. Malformed top-level XML gives code 0 and no ad.
        assertEquals(3, ((VastError) results.get("missing tag")[1]).getCode());
        assertEquals(VastError.ErrorType.NETWORK_ERROR, ((VastError) results.get("missing tag")[1]).getType());
        assertEquals(1, ((VastError) results.get("broken tag")[1]).getCode());
        assertEquals(VastError.ErrorType.XML_PARSE_ERROR, ((VastError) results.get("broken tag")[1]).getType());
        assertNull(results.get("broken")[0]);
        assertEquals(0, ((VastError) results.get("broken")[1]).getCode());
    }

    @Test
    public void sendsEachTrackingOnceAndReportsFailuresWithTheirCodes() throws Exception {
        server.serve("/imp", "").serve("/q1", "").serve("/p5s", "");
        // Inserts /gone as an extra Impression ahead of /imp, so one impression send reports both
        // a success and a failure.
        String xml = Vasts.inline(base).replace("<Impression>", "<Impression>" + base + "/gone</Impression><Impression>");
        VastAd ad = new VastParser().parse(new VastAd(xml));
        Map<String, String> results = new TreeMap<>();
        // Keyed by path, so each tracking appears once. Synchronized because the callbacks may
        // come from several threads.
        VastAd.TrackingCallback record = (url, error) -> {
            synchronized (results) {
                results.put(url.getPath(), error == null ? "ok" : String.valueOf(error.getCode()));
            }
        };
        // Expects six results. /gone, /mid and /click are not served, and each failure carries its
        // event's code: 12 for impression, 15 for midpoint, 9 for click.
        ad.sendImpressions(null, record);
        ad.sendTrackingEvent(TrackingEvent.FIRST_QUARTILE, null, record);
        ad.sendTrackingEvent(TrackingEvent.MIDPOINT, null, record);
        ad.sendClickTrackings(null, record);
        // At 5000 ms of a 10 s ad, only the first progress tracking is reached.
        ad.sendProgressTrackings(null, record, 5000, 10);
        waitFor(() -> { synchronized (results) { return results.size() == 6; } });
        // At 5500 ms the first progress tracking is already done and is not sent again, as the
        // single /p5s request below shows; the second is still not reached.
        ad.sendProgressTrackings(null, record, 5500, 10);

        Map<String, String> expected = new TreeMap<>();
        expected.put("/imp", "ok");
        expected.put("/gone", "12");
        expected.put("/q1", "ok");
        expected.put("/mid", "15");
        expected.put("/click", "9");
        expected.put("/p5s", "ok");
        assertEquals(expected, results);
        assertTrue(ad.getProgressTrackings().get(0).isDone());
        assertFalse(ad.getProgressTrackings().get(1).isDone());
        assertEquals(1, server.requests.stream().filter("/p5s"::equals).count());
    }
}
