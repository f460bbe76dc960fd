/*
 * Plays the served ad through PlayerTestSupport and checks the player dialog, the floating tooltip
 * icons, the status sequence and the tracking requests as the clock moves on in 250 ms ticks. The
 * later tests end a session in each way the player offers: a tap during the ad, no recognizer, the
 * close button, the floating close icon and destory. They also check pause and resume.
 */
package kr.co.renrilio.lib.maap.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.renrilio.lib.maap.DAAST;
import kr.co.renrilio.lib.maap.DaastStatus;
import kr.co.renrilio.lib.maap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayAdTest extends PlayerTestSupport {

    @Test
    public void playsTheAdThenTheGuideThenListens() throws Exception {
        startServer();
        DAAST daast = startAd(true);
        // Holds the status at the start; two more are added, after the ad and after the guide.
        List<Integer> statuses = new ArrayList<>(List.of(DaastStatus.currentStatus));

        assertTrue(dialog().isShowing());
        assertEquals("Sample audio ad", ((TextView) dialog().findViewById(R.id.title_text)).getText().toString());
        // The 6000 ms length shown as mm:ss is 00:06.
        assertEquals("00:06", ((TextView) dialog().findViewById(R.id.end_time)).getText().toString());
        // The close countdown starts at 5, and the close button stays hidden until it runs out.
        assertEquals("5", ((TextView) dialog().findViewById(R.id.close_count_text)).getText().toString());
        assertEquals(View.GONE, dialog().findViewById(R.id.close).getVisibility());
        // Apps may draw over others only in an overlay window.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) Tooltip.tooltipView.getLayoutParams()).type);
        assertEquals(AUDIO_MS, daast.getTotalTime());
        assertSame(dialog().findViewById(R.id.ad_image), daast.getAdImageView());
        // stubs/ad/banner.png is 32x32.
        assertEquals(List.of(32, 32), List.of(daast.getAdImageView().getDrawable().getIntrinsicWidth(),
                daast.getAdImageView().getDrawable().getIntrinsicHeight()));

        // 3000 ms is twelve 250 ms ticks, so the countdown drops from 5 to 2 and the elapsed time
        // shows 00:03.
        playFor(3000);
        assertTrue(daast.getCurrentTime() >= 3000);
        assertEquals("00:03", ((TextView) dialog().findViewById(R.id.start_time)).getText().toString());
        assertEquals("2", ((TextView) dialog().findViewById(R.id.close_count_text)).getText().toString());
        // At 5500 ms the countdown is over and both close controls are visible.
        playFor(2500);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.close).getVisibility());
        assertEquals(View.VISIBLE, Tooltip.tooltipCloseView.getVisibility());

        // At 6000 ms the ad has ended and the guide plays, shown by the volume icon. After another
        // 6000 ms listening starts and the icon becomes the microphone.
        playFor(500);
        statuses.add(DaastStatus.currentStatus);
        assertEquals(R.drawable.ic_volume_up_white_36dp, drawableOf(Tooltip.tooltipView));
        playFor(AUDIO_MS);
        statuses.add(DaastStatus.currentStatus);

        assertEquals(List.of(3, 4, 5), statuses);
        assertEquals(List.of("loading", "loaded:1001", "playingAd", "playingGuide", "speakReceive"), events);
        assertEquals(R.drawable.ic_mic_white_36dp, drawableOf(Tooltip.tooltipView));
        waitForRequest("/track/complete");
        List<String> tracking = new ArrayList<>();
        for (String request : server.requests) {
            if (request.startsWith("GET /track/")) tracking.add(request.substring(4));
        }
        // The impression carries uid followed by the user id, and the quartile calls go out in
        // playback order up to complete.
        assertEquals(List.of("/track/impression?ad=1001&user=uiduser-7&seq=1", "/track/start?ad=1001",
                "/track/firstQuartile?ad=1001", "/track/midpoint?ad=1001", "/track/thirdQuartile?ad=1001",
                "/track/complete?ad=1001"), tracking);
    }

    @Test
    public void anImpressionEndingInTheUidMarkerGetsTheUserId() throws Exception {
        // Moves the uid marker to the end of the query to check that the user id is filled in
        // there too.
        startServer("&user=uid&seq=1", "&seq=1&user=uid");
        startAd(true);

        waitForRequest("GET /track/impression?ad=1001&seq=1&user=uiduser-7");
    }

    @Test
    public void anActionTakenDuringTheAdSkipsTheGuide() throws Exception {
        startServer();
        startAd(true);
        // A tap during the ad means that when the ad ends, the guide is skipped, onError is
        // reported and the dialog closes.
        dialog().findViewById(R.id.ad_image).performClick();
        playFor(AUDIO_MS + 500);

        assertEquals(List.of("loading", "loaded:1001", "playingAd", "error"), events);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void withoutARecognizerTheSessionEndsWithOnError() throws Exception {
        startServer();
        // Started with false, the session ends with onError after the ad and the status returns to
        // READY.
        startAd(false);
        playFor(AUDIO_MS + 500);

        assertEquals(List.of("loading", "loaded:1001", "playingAd", "error"), events);
        assertFalse(dialog().isShowing());
        assertEquals(DaastStatus.READY, DaastStatus.currentStatus);
    }

    @Test
    public void playPauseSendsPauseAndResumeAndSwapsItsIcon() throws Exception {
        startServer();
        DAAST daast = startAd(true);
        ImageView playPause = dialog().findViewById(R.id.play_pause);

        playPause.performClick();
        // While paused, the position stays the same through 1000 ms of ticks, the icon becomes
        // play and a pause call is tracked; the second click reverses each of these.
        int pausedAt = daast.getCurrentTime();
        playFor(1000);
        assertEquals(pausedAt, daast.getCurrentTime());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, drawableOf(playPause));
        waitForRequest("/track/pause");

        playPause.performClick();
        playFor(1000);
        assertTrue(daast.getCurrentTime() > pausedAt);
        assertEquals(R.drawable.ic_pause_white_24dp, drawableOf(playPause));
        waitForRequest("/track/resume");
    }

    @Test
    public void theCloseButtonEndsTheSession() throws Exception {
        startServer();
        startAd(true);
        playFor(5000);
        dialog().findViewById(R.id.close).performClick();

        assertFalse(dialog().isShowing());
        assertEquals(List.of("loading", "loaded:1001", "playingAd", "ready"), events);
        assertEquals(DaastStatus.READY, DaastStatus.currentStatus);
        waitForRequest("/track/stop");
        // Closing also stops a service from the app's own package and reports stop, with ready as
        // the last event.
        assertEquals(activity.getPackageName(), shadowOf(activity).getNextStoppedService().getComponent().getPackageName());
    }

    @Test
    public void theFloatingCloseIconEndsTheSession() throws Exception {
        startServer();
        DAAST daast = startAd(true);
        // The floating close works at once, before the countdown ends, and leaves the ad unloaded.
        Tooltip.tooltipCloseView.performClick();

        assertFalse(dialog().isShowing());
        assertEquals(List.of("loading", "loaded:1001", "playingAd", "ready"), events);
        assertFalse(daast.isLoaded());
    }

    @Test
    public void destoryStopsThePlayerReportsStopAndClearsTheCache() throws Exception {
        startServer();
        DAAST daast = startAd(true);
        daast.destory();

        assertFalse(dialog().isShowing());
        // destory resets the position to 0, removes the cached media file and reports stop.
        assertEquals(0, daast.getCurrentTime());
        assertFalse(new File(activity.getCacheDir(), "ad.wav").exists());
        waitForRequest("/track/stop");
    }
}
