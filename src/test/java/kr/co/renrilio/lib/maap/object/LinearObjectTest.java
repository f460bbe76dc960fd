/*
 * Checks LinearObject's click-through and tracking addresses without a server, and how the static
 * DaastStatus flags CALL_ACTIONED and LISTEN_ACTIONED decide whether actioncharge gets Y or N.
 */
package kr.co.renrilio.lib.maap.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import kr.co.renrilio.lib.maap.DaastStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinearObjectTest {

    final LinearObject linear = new LinearObject();

    /**
     * The tests change these static flags, so each test starts with both flags false and a fresh
     * tracking list.
     */
    @Before
    public void clearFlags() {
        DaastStatus.CALL_ACTIONED = false;
        DaastStatus.LISTEN_ACTIONED = false;
        linear.initTrackingEvents();
    }

    void addTracking(String event, String content) {
        TrackingEvent trackingEvent = new TrackingEvent(event);
        trackingEvent.setContent(content);
        linear.addTrackingEvent(trackingEvent);
    }

    @Test
    public void theClickThroughIsDecodedAndSplitAtItsPackage() {
        // The encoded link is decoded first and then cut at &package=, and that part goes to
        // getPackageName with its leading &.
        linear.initClickThrough("http%3A%2F%2Fad.test%2Fclick%3Fad%3D1%26actioncharge%3D%26package%3Dcom.example.app");

        assertEquals("http://ad.test/click?ad=1&actioncharge=", linear.getClickThrough());
        assertEquals("&package=com.example.app", linear.getPackageName());
    }

    @Test
    public void onlyTheFirstOpeningOfACpmcAdIsCharged() {
        linear.initClickThrough("http://ad.test/click?actioncharge=");

        // For CPMC the first call appends Y and sets CALL_ACTIONED, and the next call gets N. CPLC
        // gets N even with the flag cleared.
        assertEquals("http://ad.test/click?actioncharge=Y", linear.getClickThrough("CPMC"));
        assertTrue(DaastStatus.CALL_ACTIONED);
        assertEquals("http://ad.test/click?actioncharge=N", linear.getClickThrough("CPMC"));
        DaastStatus.CALL_ACTIONED = false;
        assertEquals("http://ad.test/click?actioncharge=N", linear.getClickThrough("CPLC"));
    }

    @Test
    public void trackingIsChargedUntilAnActionIsRecorded() {
        addTracking("download", "http://ad.test/t?actioncharge=");

        // CPLC is charged until LISTEN_ACTIONED is set and CPMC until CALL_ACTIONED is set, and
        // each type ignores the other's flag. An event that was never added gives an empty string.
        assertEquals("http://ad.test/t?actioncharge=Y", linear.getTrackingContent("download", "CPLC"));
        DaastStatus.LISTEN_ACTIONED = true;
        assertEquals("http://ad.test/t?actioncharge=N", linear.getTrackingContent("download", "CPLC"));
        assertEquals("http://ad.test/t?actioncharge=Y", linear.getTrackingContent("download", "CPMC"));
        DaastStatus.CALL_ACTIONED = true;
        assertEquals("http://ad.test/t?actioncharge=N", linear.getTrackingContent("download", "CPMC"));
        assertEquals("", linear.getTrackingContent("stop", "CPMC"));
    }

    @Test
    public void audioTrackingFillsItsPlaceholders() {
        addTracking("AudioTracking", "http://ad.test/a?event=&status=&listencharge=&time=");
        addTracking("listening", "http://ad.test/l?time=");

        // The four values fill event, listencharge, status and time: listen, Y, done and 1200 give
        // event=listen&status=done&listencharge=Y&time=1200. Other events are returned as stored.
        assertEquals("http://ad.test/a?event=listen&status=done&listencharge=Y&time=1200",
                linear.getTrackingContent("AudioTracking", "listen", "Y", "done", 1200L));
        assertEquals("http://ad.test/l?time=", linear.getTrackingContent("listening", "listen", "Y", "done", 1200L));
    }
}
