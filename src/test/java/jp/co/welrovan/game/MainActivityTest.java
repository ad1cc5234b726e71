/*
 * Robolectric tests for the static MainActivity entry points the native game calls: launch layout
 * and timezone reporting, positioned local web pages and their link handling, and the exit dialog.
 * They also cover device queries and URL opening, saving stills, the opening movie, mail, the
 * language list and the recommendation web view. Each test starts from a freshly launched activity
 * with RecmWebView's static state reset and the launch's native calls captured. It then checks
 * views, started intents and NativeCalls in order. Helpers find views by position: the engine view
 * sits inside the first content child, and the web pages sit in a LinearLayout inside the second.
 */
package jp.co.welrovan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import jp.co.welrovan.otome.games.lamentglobal.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private List<String> launchCalls;

    @Before
    public void launch() {
        // RecmWebView keeps its root view and showing flag in static fields, which outlive any
        // activity. Clearing them stops one test's page from leaking into the next.
        RecmWebView.mRootView = null;
        RecmWebView.is_show = false;
        // Drops calls left over from earlier tests, so launchCalls holds only what this launch
        // sends.
        NativeCalls.take();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        launchCalls = NativeCalls.take();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsTheEngineViewUnderItsOverlaysAndSendsTheTimezoneOnEachResume() {
        TimeZone saved = TimeZone.getDefault();
        // The offset is sent in minutes as the raw offset in milliseconds divided by 60000; for
        // example, GMT+9 is 32,400,000 ms, which gives 540.
        assertEquals(Arrays.asList("MainActivity.setTimezoneOffset(" + saved.getRawOffset() / 60000 + ")"), launchCalls);
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
            // Pausing and resuming sends the offset again from the changed default zone. The
            // finally block restores the default so later tests keep the JVM's zone.
            controller.pause().resume();
        } finally {
            TimeZone.setDefault(saved);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // Besides the engine container there are overlays, including the web-page frame at index 1
        // that webRoot reads.
        assertTrue(content.getChildCount() > 2);
        assertEquals(Arrays.asList("MainActivity.setTimezoneOffset(540)"), NativeCalls.take());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void webPagesArePlacedByTheirRulesAndRemovedByTag() {
        Point window = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(window);
        // Sizes and x offsets are given on a 320-wide grid and multiplied by this rate; for a
        // 640-pixel-wide window the rate is 2, so a width of 100 becomes 200.
        float rate = window.x / 320.0f;
        MainActivity.ServiceRequestLocalLeft("left", 10, 20, 100, 50, 1);
        WebView left = (WebView) webRoot().getChildAt(0);
        MainActivity.ServiceRequestLocalCenter("center", 0, -50, 300, 100, 2);
        WebView center = (WebView) webRoot().getChildAt(1);
        assertEquals("file:///android_asset/left.html", shadowOf(left).getLastLoadedUrl());
        assertEquals("file:///android_asset/center.html", shadowOf(center).getLastLoadedUrl());
        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) left.getLayoutParams();
        LinearLayout.LayoutParams c = (LinearLayout.LayoutParams) center.getLayoutParams();
        // Left pages scale width, height and the x offset (left margin) but use y, here 20,
        // unscaled as the top margin.
        assertEquals(Arrays.asList((int) (100 * rate), (int) (50 * rate), 20, (int) (10 * rate)),
                Arrays.asList(l.width, l.height, l.topMargin, l.leftMargin));
        // Center pages are centred: the top margin is half the window height plus y times rate, so
        // y = -50 moves the page up by 50·rate. The left margin equals rate × (320 − 300) / 2 =
        // rate × 10, whatever x is passed.
        assertEquals(Arrays.asList((int) (300 * rate), (int) (100 * rate), (int) (window.y / 2.0f - 50 * rate), (int) (rate * 10)),
                Arrays.asList(c.width, c.height, c.topMargin, c.leftMargin));
        // The last argument is the tag that ServiceExist and ServiceRemove look up; 1 means a page
        // with that tag exists.
        assertEquals(1, MainActivity.ServiceExist(2));

        // Removing tag 2 takes out only the center page, and the left page with tag 1 stays.
        MainActivity.ServiceRemove(2);
        assertEquals(0, MainActivity.ServiceExist(2));
        assertEquals(1, webRoot().getChildCount());
        assertEquals(1, MainActivity.ServiceExist(1));
    }

    private LinearLayout webRoot() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The second content child is a FrameLayout whose first child is the LinearLayout holding
        // the pages.
        return (LinearLayout) ((FrameLayout) content.getChildAt(1)).getChildAt(0);
    }

    @Test
    public void leftPagesOpenNativeLinksOutsideAndCenterPagesOpenEveryLink() {
        MainActivity.ServiceRequestLocalLeft("left", 0, 0, 10, 10, 1);
        MainActivity.ServiceRequestLocalCenter("center", 0, 0, 10, 10, 2);
        WebView left = (WebView) webRoot().getChildAt(0);
        WebView center = (WebView) webRoot().getChildAt(1);
        assertTrue(shadowOf(left).getWebViewClient().shouldOverrideUrlLoading(left, "native://a.example/x"));
        assertTrue(shadowOf(left).getWebViewClient().shouldOverrideUrlLoading(left, "natives://b.example/y"));
        assertFalse(shadowOf(left).getWebViewClient().shouldOverrideUrlLoading(left, "https://c.example/"));
        assertFalse(shadowOf(left).getWebViewClient().shouldOverrideUrlLoading(left, "native:"));
        assertTrue(shadowOf(center).getWebViewClient().shouldOverrideUrlLoading(center, "https://d.example/"));
        assertTrue(shadowOf(center).getWebViewClient().shouldOverrideUrlLoading(center, "native://e.example/"));
        assertEquals(Arrays.asList("http://a.example/x", "https://b.example/y", "https://d.example/", "http://e.example/"),
                startedViews());
    }

    private List<String> startedViews() {
        List<String> urls = new java.util.ArrayList<String>();
        // Started intents are returned newest first, so the list is collected in reverse and
        // flipped back into start order.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            urls.add(intent.getDataString());
        }
        Collections.reverse(urls);
        return urls;
    }

    @Test
    public void exitDialogEndsTheGameOnYesOnly() {
        MainActivity.showAidExit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button sends nothing; only the positive button ends the game through
        // cocosEnd.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList(), NativeCalls.take());
        MainActivity.showAidExit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("MainActivity.cocosEnd()"), NativeCalls.take());
    }

    @Test
    public void deviceQueriesUrlsAndStills() throws Exception {
        assertFalse(MainActivity.isTablet());
        // Adding the sw600dp qualifier is what turns isTablet true.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        assertTrue(MainActivity.isTablet());
        assertEquals(1, MainActivity.getVersionCode());
        assertEquals(Build.MANUFACTURER, MainActivity.getDeviceManufacturer());
        // goURL with 0 as its second argument and launchUrl each start a VIEW intent for their
        // URL.
        MainActivity.goURL("https://a.example/", 0);
        MainActivity.launchUrl("https://b.example/");
        assertEquals(Arrays.asList("https://a.example/", "https://b.example/"), startedViews());
        File still = new File(activity.getCacheDir(), "still.png");
        // The bytes must reach the given path unchanged.
        MainActivity.saveStill(new byte[] {1, 2, 3}, still.getPath());
        assertEquals(Arrays.toString(new byte[] {1, 2, 3}), Arrays.toString(Files.readAllBytes(still.toPath())));
    }

    @Test
    public void openingMoviePlaysTheLanguagesClipScalesTheVolumeAndEndsOnATap() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        // With music volume at 10 and a factor of 0.5, playback lowers it to 5 and the end of the
        // movie restores 10. Language 4 selects the German clip, and flag 1 makes the frame end
        // the movie on a tap.
        MainActivity.playOpeningMovie(1, 0.5f, 4);
        VideoView video = activity.findViewById(R.id.movie_videoView);
        assertTrue(shadowOf(video).getVideoPath().endsWith("/" + R.raw.opening_movie_de));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Playback starts only once the prepared listener fires.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());

        // The position at pause (1500) is restored on resume, even though the video was moved to 0
        // while paused.
        video.seekTo(1500);
        controller.pause();
        video.seekTo(0);
        controller.resume();
        assertEquals(1500, video.getCurrentPosition());

        NativeCalls.take();
        // The tap sends openingMovieEnd, restores the volume and removes the video view.
        activity.findViewById(R.id.movie_frame).performClick();
        idle();
        assertEquals(Arrays.asList("MainActivity.openingMovieEnd()"), NativeCalls.take());
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(activity.findViewById(R.id.movie_videoView));
    }

    @Test
    public void openingMovieOfEachLanguageEndsWithItsClipWhenNotSkippable() {
        // The clip for each language index: 0 en, 1 to 3 fr, 4 de, 5 en.
        int[] clips = {R.raw.opening_movie_en, R.raw.opening_movie_fr, R.raw.opening_movie_fr, R.raw.opening_movie_fr,
                R.raw.opening_movie_de, R.raw.opening_movie_en};
        for (int lang = 0; lang < clips.length; lang++) {
            MainActivity.playOpeningMovie(0, 1.0f, lang);
            VideoView video = activity.findViewById(R.id.movie_videoView);
            assertTrue(shadowOf(video).getVideoPath().endsWith("/" + clips[lang]));
            // With flag 0 the frame is not clickable, so only the completion listener can end the
            // movie.
            assertFalse(activity.findViewById(R.id.movie_frame).isClickable());
            NativeCalls.take();
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            idle();
            assertEquals(Arrays.asList("MainActivity.openingMovieEnd()"), NativeCalls.take());
            assertNull(activity.findViewById(R.id.movie_videoView));
        }
    }

    @Test
    public void mailIsSentToTheAddressAndTheReviewMailsResultReachesTheGame() {
        // Opens an ACTION_SENDTO mailto intent carrying the subject and body as extras.
        MainActivity.sendMail("team@example.org", "Hello", "Body");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:team@example.org", mail.getDataString());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
        MainActivity.sendMailForReview("team@example.org", "Review", "Stars");
        // The review mail is started for a result with request code 10001, and even a cancelled
        // result reports true to the game.
        assertEquals(10001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).callOnActivityResult(10001, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("MainActivity.onSendMailResult(true)"), NativeCalls.take());
    }

    @Test
    public void languageListIsTitledForTheTypeAndAnswersTheChosenLanguage() {
        // Each list type has its own title, and clicking item position `type` answers a language
        // code: type 0 gives "0", 1 gives "3", 2 gives "4" and 3 gives "6". Positions therefore do
        // not equal codes for types 1 to 3.
        int[] titles = {R.string.lang_select_list_title_1, R.string.lang_select_list_title_4,
                R.string.lang_select_list_title_5, R.string.lang_select_list_title_7};
        String[] answers = {"0", "3", "4", "6"};
        for (int type = 0; type < 4; type++) {
            MainActivity.showSelectLangListView(type);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(titles[type]), shadowOf(dialog).getTitle().toString());
            assertEquals(4, shadowOf(dialog).getItems().length);
            shadowOf(dialog).clickOnItem(type);
            assertEquals(Arrays.asList("MainActivity.onSelectedLanguage(" + answers[type] + ")"), NativeCalls.take());
        }
    }

    @Test
    public void recommendationPageLoadsWithTheAppsUserAgentAndClosesOnTheButton() {
        MainActivity.showRecmWebView("https://a.example/recm");
        WebView web = activity.findViewById(R.id.view_recm_web_view);
        assertEquals("https://a.example/recm", shadowOf(web).getLastLoadedUrl());
        // The page's user agent is the default one with ";StoryApp" appended.
        assertTrue(web.getSettings().getUserAgentString().endsWith(";StoryApp"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "natives://b.example/"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://c.example/"));
        assertEquals(Arrays.asList("https://b.example/"), startedViews());

        activity.findViewById(R.id.btn_recm_web_view_close).performClick();
        assertNull(activity.findViewById(R.id.view_recm_web_view));
        // Showing the page mutes the game's BGM and closing it turns the BGM back on.
        assertEquals(Arrays.asList("MainActivity.enableBGMSound(false)", "MainActivity.enableBGMSound(true)"),
                NativeCalls.take());
    }

    @Test
    public void backKeyGoesBackInTheRecommendationPageThenClosesIt() {
        MainActivity.showRecmWebView("https://a.example/one");
        WebView web = activity.findViewById(R.id.view_recm_web_view);
        // Two history entries give the page one step to go back.
        shadowOf(web).pushEntryToHistory("https://a.example/one");
        shadowOf(web).pushEntryToHistory("https://a.example/two");
        // The first press only goes back in history and the page stays shown.
        pressBack();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(RecmWebView.is_show);
        // The page's progress is dismissed before the second press. With history used up, that
        // press closes the page and leaves the activity running.
        RecmWebView.dismissProgress();
        pressBack();
        assertNull(activity.findViewById(R.id.view_recm_web_view));
        assertEquals(Arrays.asList("MainActivity.enableBGMSound(false)", "MainActivity.enableBGMSound(true)"),
                NativeCalls.take());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recommendationPageShowsAgainInARecreatedActivity() {
        MainActivity.showRecmWebView("https://a.example/one");
        activity.findViewById(R.id.btn_recm_web_view_close).performClick();
        // The recreated instance must receive the new page, which checks that RecmWebView's static
        // state no longer refers to the old activity.
        activity = controller.recreate().get();
        MainActivity.showRecmWebView("https://a.example/two");
        assertEquals("https://a.example/two",
                shadowOf((WebView) activity.findViewById(R.id.view_recm_web_view)).getLastLoadedUrl());
    }

    private void pressBack() {
        // Both key-down and key-up are dispatched and the looper drained, so handling on either
        // event has run before the checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
