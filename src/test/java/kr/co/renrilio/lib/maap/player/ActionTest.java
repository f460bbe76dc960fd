/*
 * Plays the served ad to the listening state, feeds answers through Robolectric's speech
 * recognizer shadow, and checks which intent the activity starts, the status events and the
 * tracking requests that follow. actionOf rewrites the AdAction type and its Action text in
 * sample.xml, so one answer exercises each action kind. The last two tests cover taps on the ad
 * image and on the floating icon.
 */
package kr.co.renrilio.lib.maap.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.co.renrilio.lib.maap.DaastManager;
import kr.co.renrilio.lib.maap.DaastStatus;
import kr.co.renrilio.lib.maap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class ActionTest extends PlayerTestSupport {

    /**
     * The full event sequence of a session that reaches listening and ends normally, with or
     * without an action.
     */
    static final List<String> COMPLETED = List.of("loading", "loaded:1001", "playingAd", "playingGuide", "speakReceive", "complete", "ready");

    final List<String> trackingInfo = new ArrayList<>();

    /** Plays the served ad, with texts replaced as startServer takes them, up to listening. */
    void listen(String... replace) throws IOException {
        startServer(replace);
        startAd(true);
        // Two AUDIO_MS spans cover the ad and then the guide, each reported as 6000 ms long.
        playFor(2 * AUDIO_MS);
        assertEquals(DaastStatus.SPEAKINGRECEIVING, DaastStatus.currentStatus);
    }

    void answer(String... words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(words)));
        // Idles the main looper so that work posted from the result callback has run before the
        // test checks the outcome.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent started() {
        // Returns null when nothing was started since the last call, which the no-action tests
        // rely on.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent that a matching answer starts for an action of this type and target. */
    Intent actionOf(String type, String action) throws IOException {
        listen("<AdAction type=\"1\">", "<AdAction type=\"" + type + "\">",
                "<Action><![CDATA[${server}/landing?ad=1001]]></Action>", "<Action>" + action + "</Action>");
        // 맛 is the answer that matches in the served ad, so the session is expected to run the
        // rewritten action and complete.
        answer("맛");
        assertEquals(COMPLETED, events);
        return started();
    }

    @Test
    public void aMatchingAnswerRunsTheActionAndCompletes() throws Exception {
        DaastManager.trackingInfo = trackingInfo::add;
        listen();
        // One matching candidate among several results is enough, and the whole list is reported
        // to trackingInfo as text.
        answer("hello", "맛");

        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.base() + "/landing?ad=1001", intent.getDataString());
        assertEquals(COMPLETED, events);
        assertFalse(dialog().isShowing());
        assertTrue(trackingInfo.contains("[hello, 맛]"));
        waitForRequest("/track/download?ad=1001&actioncharge=Y");
        // The download tracking call is sent exactly once, with charge Y.
        assertEquals(1, requestsWith("/track/download"));
    }

    @Test
    public void anAnswerThatMatchesNoWordCompletesWithoutAction() throws Exception {
        listen();
        // 맛있다 contains the matching word but is not equal to it, so no action follows.
        answer("hello", "맛있다");

        assertNull(started());
        assertEquals(COMPLETED, events);
        assertEquals(0, requestsWith("/track/download"));
    }

    @Test
    public void aRecognizerErrorCompletesTheSession() throws Exception {
        listen();
        // A recognizer error ends the session with the same events as an answer and closes the
        // dialog.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(COMPLETED, events);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aMarketActionOpensTheStore() throws Exception {
        Intent intent = actionOf("100", "market://details?id=com.example.sampleapp");
        assertEquals("market://details?id=com.example.sampleapp", intent.getDataString());
        waitForRequest("/track/download?ad=1001&actioncharge=Y");
    }

    @Test
    public void aPhoneActionDials() throws Exception {
        // Type 104 dials the action text as a tel: address and is tracked as phone.
        Intent intent = actionOf("104", "0212345678");
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:0212345678", intent.getDataString());
        waitForRequest("/track/phone?ad=1001&actioncharge=Y");
    }

    @Test
    public void anAppActionOpensTheStorePageOfAnAppThatIsNotInstalled() throws Exception {
        // With type 105 the store page that opens is not built from the action text, and the call
        // is tracked as listening.
        Intent intent = actionOf("105", "app");
        assertEquals("market://details?id=com.ancor.renrilio&referrer=maap_test", intent.getDataString());
        waitForRequest("/track/listening?ad=1001&actioncharge=Y");
    }

    @Test
    public void aListeningActionOpensNothing() throws Exception {
        // Type 6 starts no activity but is still tracked as listening with charge Y.
        assertNull(actionOf("6", "nothing"));
        waitForRequest("/track/listening?ad=1001&actioncharge=Y");
    }

    @Test
    public void aTapOnTheAdImageOrTheFloatingIconOpensTheClickThrough() throws Exception {
        startServer();
        startAd(true);
        dialog().findViewById(R.id.ad_image).performClick();

        // The first tap opens the click-through with Y, sets CALL_ACTIONED, and records both the
        // package, as package:<name>, and the action point text.
        assertEquals(server.base() + "/click?ad=1001&actioncharge=Y", started().getDataString());
        assertTrue(DaastStatus.CALL_ACTIONED);
        assertEquals("package:com.example.sampleapp", DaastStatus.CpiObject.executePackageName);
        assertEquals("action-100", DaastStatus.actionPoint);

        Tooltip.tooltipView.performClick();
        // With CALL_ACTIONED already set, the floating icon opens the same link with N.
        assertEquals(server.base() + "/click?ad=1001&actioncharge=N", started().getDataString());
    }

    @Test
    public void aListeningAdIgnoresTaps() throws Exception {
        // Switching the action to type 6 makes both taps start nothing and leaves the flags as
        // they were.
        startServer("<AdAction type=\"1\">", "<AdAction type=\"6\">");
        startAd(true);
        dialog().findViewById(R.id.ad_image).performClick();
        Tooltip.tooltipView.performClick();

        assertNull(started());
        assertFalse(DaastStatus.CALL_ACTIONED);
        assertEquals("", DaastStatus.CpiObject.executePackageName);
    }
}
