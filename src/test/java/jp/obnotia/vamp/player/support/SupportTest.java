/*
 * Unit checks for the player's support helpers: fetching and waiting for the advertising id, a GET
 * task that reports the body and headers or an error, query-string joining, calling a method by
 * name, SHA-1 hex, and a line reader limited to the supported encodings. The asynchronous cases
 * poll with waitFor, and shared state such as the test ad-id info is reset in finally.
 */
package jp.obnotia.vamp.player.support;

import static jp.obnotia.vamp.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.obnotia.vamp.AdUtils;
import jp.obnotia.vamp.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void advertisingIdIsFetchedAndWaitedFor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The test info is cleared in finally so later tests do not see it, even if an assertion
        // fails.
        AdvertisingIdClient.setTestInfo(new AdvertisingIdClient.Info("test-ad-id", false));
        try {
            AdvertisingIds.fetchAdId(context);
            boolean[] called = new boolean[1];
            // A one-element array lets the lambda set a flag that the wait can read.
            AdvertisingIds.waitUntilReady(() -> called[0] = true);
            // Waits both for the ready callback and for the id, since either could come first.
            waitFor(() -> called[0] && "test-ad-id".equals(AdvertisingIds.getAdId()));
            assertTrue(AdvertisingIds.isReady());
            assertFalse(AdvertisingIds.isLimitAdTracking());
        } finally {
            AdvertisingIdClient.setTestInfo(null);
        }
    }

    @Test
    public void httpRequestTaskGivesTheBodyOrTheError() throws Exception {
        TestServer server = new TestServer().serve("/vast.xml", "<VAST/>");
        // A thread-safe list, as the listener adds results while waitFor reads them.
        List<String> results = new CopyOnWriteArrayList<>();
        HttpRequestTask.ResultListener listener = new HttpRequestTask.ResultListener() {
            @Override
            public void onSuccess(Map headers, String body) {
                // The expected "[text/xml]" shows that each header value is a list.
                results.add(body + " " + headers.get("Content-type"));
            }

            @Override
            public void onError(Exception error) {
                results.add(error.getMessage());
            }
        };
        AdUtils.execute(new HttpRequestTask(new URL(server.url("/vast.xml")), listener));
        waitFor(() -> results.size() == 1);
        AdUtils.execute(new HttpRequestTask(new URL(server.url("/none.xml")), listener));
        waitFor(() -> results.size() == 2);
        // Stopped before the assertion so a failing assertion does not leave the server running.
        server.stop();
        assertEquals(Arrays.asList("<VAST/> [text/xml]", "Failed response code:404"), results);
    }

    @Test
    public void queryBuilderJoinsItsPairs() {
        assertEquals("", new QueryBuilder().toString());
        HashMap<String, String> more = new HashMap<>();
        more.put("b", "2");
        // put and putAll chain, and the pairs are joined with "&" in the order they were added
        // here.
        assertEquals("a=1&b=2", new QueryBuilder().put("a", "1").putAll(more).toString());
    }

    @Test
    public void methodInvokerCallsAMethodByName() throws Exception {
        // invoke returns the method's result, so "abc".length() gives 3.
        assertEquals(3, new MethodInvoker("abc", "length").invoke());
        try {
            // An unknown method name throws NoSuchMethodException rather than returning null.
            new MethodInvoker("abc", "noSuchMethod").invoke();
            fail();
        } catch (NoSuchMethodException expected) {
            // expected
        }
    }

    @Test
    public void sha1HasherGivesLowercaseHex() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Sha1Hasher.sha1Hex("abc"));
        // null gives an empty string instead of throwing.
        assertEquals("", Sha1Hasher.sha1Hex(null));
    }

    @Test
    public void lineReaderSplitsLinesAcrossItsBuffer() throws Exception {
        // A 9000-character line is meant to cross the reader's buffer boundary and must still come
        // back whole.
        char[] longLine = new char[9000];
        Arrays.fill(longLine, 'x');
        // Both CRLF and LF end a line, and the line break is stripped from each result.
        String text = "a\r\nb\n" + new String(longLine) + "\r\ntail";
        LineReader reader = new LineReader(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), Encodings.SUPPORTED);
        assertEquals("a", reader.readLine());
        assertEquals("b", reader.readLine());
        assertEquals(new String(longLine), reader.readLine());
        try {
            reader.readLine();
            fail();
        } catch (EOFException expected) {
            // a last line without its line break is not a line
        }
        reader.close();
        try {
            // A charset outside the supported set is rejected when the reader is built, before
            // anything is read.
            new LineReader(new ByteArrayInputStream(new byte[0]), StandardCharsets.US_ASCII);
            fail();
        } catch (IllegalArgumentException expected) {
            // only Encodings.SUPPORTED is read
        }
    }
}
