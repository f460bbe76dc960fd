/*
 * Gives player tests one Robolectric Activity and a startAd helper. The helper can register a
 * speech recognition service, then loads the served ad into that Activity, starts playback,
 * creates the Tooltip service and plays on for 250. Static helpers read back what the ad put on
 * screen: the drawable resource of an ImageView and the latest dialog.
 */
package kr.co.renrilio.lib.maap.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.speech.RecognitionService;
import android.widget.ImageView;

import kr.co.renrilio.lib.maap.AdTestSupport;
import kr.co.renrilio.lib.maap.DAAST;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plays the served ad in an Activity, doing only the host's part.
 */
public abstract class PlayerTestSupport extends AdTestSupport {

    /**
     * Built and set up once for each test instance, so the helpers and the inherited load all
     * share this Activity.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    void addRecognitionService() {
        ComponentName service = new ComponentName("com.example.recognizer", "com.example.recognizer.Service");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addServiceIfNotPresent(service);
        // The filter on RecognitionService.SERVICE_INTERFACE lets intent queries for that action
        // resolve to the added component.
        packageManager.addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /** Loads the served ad and starts it; the host's part is creating the Tooltip service. */
    public DAAST startAd(boolean recognizer) {
        if (recognizer) addRecognitionService();
        DAAST daast = load(activity);
        daast.playerInit().adStart();
        Robolectric.buildService(Tooltip.class).create();
        playFor(250);
        return daast;
    }

    public static int drawableOf(ImageView view) {
        // Gives the resource id that the view's drawable was created from, so tests can compare it
        // with R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
