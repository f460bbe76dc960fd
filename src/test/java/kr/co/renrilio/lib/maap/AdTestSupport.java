package kr.co.renrilio.lib.maap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import kr.co.renrilio.lib.maap.object.DaastObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.AdServer;

/**
 * Starts the ad server's stand-in, clears the library's process-wide state between tests, and
 * records what the app's status listener hears.
 */
public abstract class AdTestSupport {

    /** The length the media player reports for the ad and for the guide audio. */
    public static final int AUDIO_MS = 6000;

    public AdServer server;

    public final List<String> events = new ArrayList<>();

    public final DaastStatusListenerAdapter statusListener = new DaastStatusListenerAdapter() {
        @Override public void onReady() { events.add("ready"); }
        @Override public void onLoading() { events.add("loading"); }
        @Override public void onLoaded(int adObjectId) { events.add("loaded:" + adObjectId); }
        @Override public void onPlayingAd() { events.add("playingAd"); }
        @Override public void onPlayingGuide() { events.add("playingGuide"); }
        @Override public void onComplete() { events.add("complete"); }
        @Override public void onError() { events.add("error"); }
        @Override public void onSpeakReceive() { events.add("speakReceive"); }
    };

    @Before
    public void resetLibrary() throws Exception {
        Field instance = DAAST.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DaastStatus.currentStatus = DaastStatus.READY;
        DaastStatus.CpiObject.executePackageName = "";
        DaastManager.trackingInfo = null;
        DaastManager.READ_TIMEOUT = 3000;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(AUDIO_MS, 10));
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Serves the sample ad, or a copy of it with texts replaced: old, new, old, new... */
    public void startServer(String... replace) throws IOException {
        Path dir = Paths.get("stubs/ad");
        if (replace.length > 0) {
            Path copy = Files.createTempDirectory("ad");
            try (Stream<Path> files = Files.list(dir)) {
                for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, copy.resolve(file.getFileName()));
            }
            Path xml = copy.resolve("sample.xml");
            String text = Files.readString(xml);
            for (int i = 0; i < replace.length; i += 2) text = text.replace(replace[i], replace[i + 1]);
            Files.writeString(xml, text);
            dir = copy;
        }
        server = new AdServer(0, dir);
    }

    /** Runs the main looper, and lets background tasks work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the clock on in progress ticks, as the player's handler sees them. */
    public static void playFor(int ms) {
        for (int i = 0; i < ms; i += 250) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    public void waitForRequest(String part) {
        waitFor(() -> requestsWith(part) > 0);
    }

    public int requestsWith(String part) {
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(r -> r.contains(part)).count();
        }
    }

    /** Loads the served ad through DAAST as an app does, and waits for its three files. */
    public DAAST load(Context context) {
        DAAST daast = DAAST.with(context);
        daast.setUserId("user-7").setStatusListener(statusListener).load(server.base() + "/ad/sample.xml");
        waitFor(() -> daast.getDaastObject() != null);
        DaastObject ad = daast.getDaastObject();
        waitFor(() -> ad.isAdMediaFileLoaded() && ad.isAdActionFileLoaded() && ad.isAdImageFileLoaded());
        return daast;
    }
}
