package kr.co.renrilio.lib.maap.net;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import kr.co.renrilio.lib.maap.AdTestSupport;
import kr.co.renrilio.lib.maap.DaastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlConnectionTest extends AdTestSupport {

    final List<String> info = new ArrayList<>();

    @Before
    public void start() throws Exception {
        startServer();
        DaastManager.trackingInfo = info::add;
    }

    @Test
    public void aTrackingCallIsSentAndReported() {
        // The empty address produces no request and no report, so the first report is the one for
        // the start call.
        UrlConnection.init().setReturnValue("nothing").connect("");
        UrlConnection.init().setReturnValue("start").connect(server.base() + "/track/start?ad=1001");
        waitFor(() -> info.size() == 1);

        assertEquals("start : " + server.base() + "/track/start?ad=1001 : 200", info.get(0));
        assertEquals(List.of("GET /track/start?ad=1001"), server.requests);
    }

    @Test
    public void aFailedCallIsRetriedThreeTimesThenGivenUp() throws Exception {
        UrlConnection.init().setReturnValue("banner").connect(server.base() + "/ad/nothere.png");
        // After each report the main looper's clock moves on 500 ms, which lets the next retry go
        // out; the four reports are the first call plus three retries.
        for (int i = 1; i <= 4; i++) {
            int reports = i;
            waitFor(() -> info.size() == reports);
            playFor(500);
        }
        // Leaves time for a fifth request to arrive if one were sent.
        Thread.sleep(300);

        assertEquals(4, requestsWith("GET /ad/nothere.png"));
        assertEquals(4, info.size());
        assertEquals("banner : " + server.base() + "/ad/nothere.png : 404", info.get(3));
    }

    @Test
    public void aPostSendsItsFormBodyAsEucKr() {
        // A second argument makes the call a POST with that form body, and the Korean text reaches
        // the log unchanged.
        UrlConnection.init().setReturnValue("sendLog").connect(server.base() + "/sv/side/iruserror/", "ed1=MAAP id : 사용자&ed2=error");
        waitFor(() -> info.size() == 1);

        assertEquals(List.of("POST /sv/side/iruserror/ ed1=MAAP id : 사용자&ed2=error"), server.requests);
    }
}
