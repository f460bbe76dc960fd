package kr.co.renrilio.lib.maap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kr.co.renrilio.lib.maap.net.PreDownloadResource;
import kr.co.renrilio.lib.maap.object.AdBannerFileObject;
import kr.co.renrilio.lib.maap.object.AdPoint;
import kr.co.renrilio.lib.maap.object.AdSystem;
import kr.co.renrilio.lib.maap.object.AdTitle;
import kr.co.renrilio.lib.maap.object.DaastObject;
import kr.co.renrilio.lib.maap.object.InLineObject;
import kr.co.renrilio.lib.maap.object.LinearObject;
import kr.co.renrilio.lib.maap.object.TrackingEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadAdTest extends AdTestSupport {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each ResponseListener callback appends one line here, so a test can count how many answers a
     * load produced.
     */
    final List<String> responses = new ArrayList<>();

    /**
     * The listeners are set on the shared instance that DAAST.with hands out, so a later
     * DAAST.with call in the same test, as in load, still reports to them.
     */
    DaastManager withResponseListener() {
        return DAAST.with(context).setStatusListener(statusListener).setResponseListener(new DaastManager.ResponseListener() {
            @Override
            public void onComplete(AdSystem adSystem, AdTitle adTitle, LinearObject linear) {
                // A successful load is written as ad system / title / click-through, so one
                // assertion checks three parsed values.
                responses.add(adSystem.getContent() + " / " + adTitle.getContent() + " / " + linear.getClickThrough());
            }

            @Override
            public void onError(String message) {
                responses.add("error: " + message);
            }
        });
    }

    @Test
    public void loadsTheServedAdAndCachesItsFiles() throws Exception {
        startServer();
        // Registers the response listener before load fetches the same instance again, so the
        // single response of this load is recorded.
        withResponseListener();
        DAAST daast = load(context);

        // A load alone produces only loading and then loaded with the ad id; no playback events
        // fire.
        assertEquals(List.of("loading", "loaded:1001"), events);
        // The click-through ends at actioncharge= with no value. The package part has been split
        // off into getPackageName, and this no-argument getter leaves the charge empty, unlike the
        // typed getter in LinearObjectTest.
        assertEquals(List.of("MAAP stand-in / Sample audio ad / " + server.base() + "/click?ad=1001&actioncharge="), responses);
        assertTrue(daast.isLoaded());
        // Each downloaded file is cached under the last part of its address, so these names match
        // ad.wav, guide.wav and banner.png in the served document.
        for (String name : new String[] {"ad.wav", "guide.wav", "banner.png"}) {
            assertTrue(name, new File(context.getCacheDir(), name).length() > 0);
        }

        DaastObject ad = daast.getDaastObject();
        assertEquals("1001", ad.getAdObject().getId());
        assertEquals("CPMC", ad.getAdObject().getType());
        InLineObject inLine = ad.getAdObject().getInLineObject();
        assertEquals("MAAP stand-in", inLine.getAdSystem());
        assertEquals("A short sample ad that asks for a spoken answer.", inLine.getDescription());
        assertEquals("sample", inLine.getCategory());
        // getContent puts its argument right after the uid marker: with "u7" the query becomes
        // user=uidu7&seq=1, whatever user id was set on DAAST.
        assertEquals(server.base() + "/track/impression?ad=1001&user=uidu7&seq=1", inLine.getImpressionObject().getContent("u7"));

        LinearObject linear = inLine.getCreativeObject(0).getLinear();
        // The package parameter keeps its leading & when it is split from the click-through.
        assertEquals("&package=com.example.sampleapp", linear.getPackageName());
        assertEquals(server.base() + "/ad/ad.wav", linear.getMediaFile(0).getStreamUrl());
        // Text and Action go to the element one level above them.
        assertEquals(1, linear.getAdAction().get(0).getType());
        assertEquals(server.base() + "/ad/guide.wav", linear.getAdAction().get(0).getText());
        assertEquals(server.base() + "/landing?ad=1001", linear.getAdAction().get(0).getAction());
        // The first AdPoint pairs a listening point and an action point, each with its own text
        // and action.
        AdPoint point = linear.getAdPoints().get(0);
        assertEquals("listen-10", point.getListeningPoint().getText());
        assertEquals("listen", point.getListeningPoint().getAction());
        assertEquals("action-100", point.getActionPoint().getText());
        assertEquals("install", point.getActionPoint().getAction());
        // A Resource attribute that is not given is "".
        AdBannerFileObject banner = linear.getBannerFile(0);
        assertEquals("300", banner.getWidth());
        assertEquals("_blank", banner.getTarget());
        assertEquals("", banner.getAlt());
        assertEquals(server.base() + "/ad/banner.png", banner.getUrl());
        // Tracking texts pair with their events in document order.
        List<String> tracking = new ArrayList<>();
        for (TrackingEvent event : linear.getTrackingEvents()) {
            tracking.add(event.getEvent() + " " + event.getContent().replace(server.base(), ""));
        }
        // Sixteen tracking entries are parsed. The last, AudioTracking, keeps its empty event,
        // status, listencharge and time parameters, which are filled when the address is asked
        // for.
        assertEquals(16, tracking.size());
        assertEquals("start /track/start?ad=1001", tracking.get(0));
        assertEquals("midpoint /track/midpoint?ad=1001", tracking.get(2));
        assertEquals("installcomplete /track/installcomplete?ad=1001", tracking.get(14));
        assertEquals("AudioTracking /track/audio?ad=1001&event=&status=&listencharge=&time=", tracking.get(15));
    }

    @Test
    public void eachMediaFileAndBannerKeepsItsOwnAddress() throws Exception {
        // Adds a second MediaFile right after the first, and a second AdBannerFile whose Resource
        // gives only a width, so each entry must keep its own address and width rather than
        // sharing one.
        startServer("ad.wav]]></MediaFile>", "ad.wav]]></MediaFile>\n<MediaFile type=\"audio/wav\"><![CDATA[${server}/ad/ad-32.wav]]></MediaFile>",
                "</AdBannerFile>", "</AdBannerFile>\n<AdBannerFile><Resource width=\"320\"><![CDATA[${server}/ad/banner-320.png]]></Resource></AdBannerFile>");
        DAAST daast = DAAST.with(context);
        daast.load(server.base() + "/ad/sample.xml");
        // Waits only for parsing, since the addresses can be read without the added files being
        // downloaded.
        waitFor(() -> daast.getDaastObject() != null);

        LinearObject linear = daast.getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear();
        assertEquals(List.of(server.base() + "/ad/ad.wav", server.base() + "/ad/ad-32.wav"),
                List.of(linear.getMediaFile(0).getStreamUrl(), linear.getMediaFile(1).getStreamUrl()));
        assertEquals(List.of(server.base() + "/ad/banner.png 300", server.base() + "/ad/banner-320.png 320"),
                List.of(linear.getBannerFile(0).getUrl() + " " + linear.getBannerFile(0).getWidth(),
                        linear.getBannerFile(1).getUrl() + " " + linear.getBannerFile(1).getWidth()));
    }

    @Test
    public void aFileThatFailsToDownloadIsNotTakenAsCached() throws Exception {
        List<String> results = new ArrayList<>();
        PreDownloadResource.FileDownLoadEventListener listener = new PreDownloadResource.FileDownLoadEventListener() {
            @Override
            public void onError() {
                results.add("error");
            }

            @Override
            public void onComplete(PreDownloadResource.FileDownLoadEvent event) {
                results.add("complete");
            }
        };
        // A bare file name instead of an address must end in onError, never onComplete.
        new PreDownloadResource(context, "ad.wav", listener);
        waitFor(() -> !results.isEmpty());
        assertFalse(results.contains("complete"));

        // A download cut off after its first chunk fails, and the next try downloads again.
        results.clear();
        String url;
        // Port 0 picks a free loopback port. The thread accepts one connection, reads the request,
        // sends headers and a single 10-byte chunk (hex a), then closes without the final
        // zero-length chunk, so the body is cut short.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                }
            }).start();
            url = "http://127.0.0.1:" + cut.getLocalPort() + "/ad/cut.wav";
            new PreDownloadResource(context, url, listener);
            waitFor(() -> results.size() == 1);
        }
        // The second call must also end in error, so the ten bytes left from the cut download are
        // not taken as a finished cached file.
        new PreDownloadResource(context, url, listener);
        waitFor(() -> results.size() == 2);
        assertEquals(List.of("error", "error"), results);
    }

    @Test
    public void anAdThatCannotBeLoadedReachesOnError() throws Exception {
        // Renaming the closing InLine tag makes sample.xml malformed, so both loads below fail:
        // the first on a missing document, the second on a parse error.
        startServer("</InLine>", "</Broken>");
        DaastManager daast = withResponseListener();

        daast.load(server.base() + "/ad/nothere.xml");
        waitFor(() -> responses.size() == 1);
        // A failed fetch reports a message naming the address it tried.
        assertTrue(responses.get(0), responses.get(0).startsWith("error: ") && responses.get(0).contains("nothere.xml"));

        daast.load(server.base() + "/ad/sample.xml");
        waitFor(() -> responses.size() == 2);
        assertTrue(responses.get(1), responses.get(1).startsWith("error: "));
        assertFalse(daast.isLoaded());
        // Each failed load emits loading and then error, and the status ends back at READY.
        assertEquals(List.of("loading", "error", "loading", "error"), events);
        assertEquals(DaastStatus.READY, DaastStatus.currentStatus);
    }

    @Test
    public void aFileThatFailsToDownloadLeavesTheAdUnloaded() throws Exception {
        // Only the media address is broken; the guide and the banner still download.
        startServer("/ad/ad.wav", "/ad/nothere.wav");
        DAAST daast = DAAST.with(context);
        daast.setStatusListener(statusListener).load(server.base() + "/ad/sample.xml");
        waitFor(() -> daast.getDaastObject() != null && daast.getDaastObject().isAdImageFileLoaded());

        // onLoaded fires once the document is parsed, even though the media file later fails, so
        // isLoaded rather than the event tells whether all files are ready.
        assertTrue(events.contains("loaded:1001"));
        assertFalse(daast.getDaastObject().isAdMediaFileLoaded());
        assertFalse(daast.isLoaded());
    }

    @Test
    public void theReadTimeoutSettingEndsALoadThatGetsNoAnswer() throws Exception {
        // The socket is bound but never accepted, so the connection waits in the backlog and no
        // answer ever comes; only the read timeout can end the load.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            DaastManager daast = withResponseListener().setConnectTimeOut(1000).setReadTimeOut(200);
            long start = System.currentTimeMillis();
            daast.load("http://127.0.0.1:" + silent.getLocalPort() + "/ad/sample.xml");
            waitFor(() -> responses.size() == 1);

            assertTrue(responses.get(0), responses.get(0).contains("timed out"));
            // Finishing in under 3000 ms, the READ_TIMEOUT that resetLibrary restores, shows that
            // the 200 ms setting is the one applied.
            assertTrue(System.currentTimeMillis() - start < 3000);
        }
    }
}
