/*
 * Runs the mCPI install flow against the local ad server. tapTheAd plays the ad with a recognizer,
 * records each reward callback in rewards and taps the ad image. install then broadcasts
 * PACKAGE_ADDED to the receiver the manifest declares. The tests expect one reward for a matching
 * package, the server's refusal on a repeat, and no report for an unrelated package.
 */
package kr.co.renrilio.lib.maap.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import kr.co.renrilio.lib.maap.DAAST;
import kr.co.renrilio.lib.maap.R;
import kr.co.renrilio.lib.maap.player.PlayerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest extends PlayerTestSupport {

    /**
     * Each entry is "reward <userId> <actionPoint>" or "error <message>", in callback order.
     */
    final List<String> rewards = new ArrayList<>();

    /** Plays the served mCPI ad and taps it, so that its package is kept for the receiver. */
    void tapTheAd() throws Exception {
        startServer();
        DAAST daast = startAd(true);
        daast.setRewardCPIListener(new DAAST.RewardCPIListener() {
            @Override
            public void onReward(String userId, String actionPoint) {
                rewards.add("reward " + userId + " " + actionPoint);
            }

            @Override
            public void onRewardError(String message) {
                rewards.add("error " + message);
            }
        });
        dialog().findViewById(R.id.ad_image).performClick();
    }

    /** The host's part: Android delivers PACKAGE_ADDED to the receiver that the manifest declares. */
    void install(String packageName) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // Takes the first receiver that resolves for the intent, which throws if none is declared.
        // Setting it as the explicit component makes the broadcast go to that one receiver.
        ActivityInfo receiver = activity.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo;
        intent.setComponent(new ComponentName(receiver.packageName, receiver.name));
        activity.sendBroadcast(intent);
        // Idling the main looper runs the receiver before install returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anInstalledAppIsReportedAndRewardedOnce() throws Exception {
        tapTheAd();
        install("com.example.sampleapp");
        waitFor(() -> rewards.size() == 1);
        assertEquals("reward user-7 action-100", rewards.get(0));

        install("com.example.sampleapp");
        waitFor(() -> rewards.size() == 2);
        assertEquals("error install already rewarded", rewards.get(1));
        // The server keys rewards on the full request URI. The identical second report therefore
        // gets success false with the message "install already rewarded".
        assertEquals(2, requestsWith("GET /track/installcomplete?ad=1001"));
    }

    @Test
    public void anotherPackageIsIgnored() throws Exception {
        tapTheAd();
        install("com.example.other");
        install("com.example.sampleapp");
        // The unrelated package sends no report, so this single reward comes from the sample app's
        // install.
        waitFor(() -> rewards.size() == 1);

        assertEquals(1, requestsWith("installcomplete"));
    }
}
