/*
 * Shows an audio ad in a non-cancelable popup whose content area is a square as wide as the
 * screen's shorter side. The title bar and controller heights are added to that square's height.
 * The title and banner come from the already-loaded DAAST ad. Taps on play/pause, close and the
 * banner are passed to a PlayerUiListener. The caller updates the public seek bar and time labels
 * during playback, and calls setCloseTimeText with an elapsed count to run a 5-to-1 countdown
 * before the close button appears.
 */
package kr.co.renrilio.lib.maap.player.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import kr.co.renrilio.lib.maap.DAAST;
import kr.co.renrilio.lib.maap.R;

/**
 * SDK Plyer Dialog
 */
public class DaastPlayerDialog extends Dialog {

    /**
     * Callbacks for the dialog's three controls: play/pause receives the tapped view, while close
     * and the banner tap carry no arguments.
     */
    public interface PlayerUiListener {
        void onPlayPause(View v);
        void onClose();
        void onExecute();
    }

    PlayerUiListener listener;

    public SeekBar progress;
    public TextView  startTime;
    public TextView  endTime;
    public TextView  titleText;
    protected TextView closeTimeText;

    ImageView closeBtn;

    public AdImageView adImage;

    /**
     * The listener must be non-null because every button callback calls it. The DAAST ad must
     * already be loaded before construction, since the title and the cached banner are read from
     * it here.
     */
    public DaastPlayerDialog(Context context, final PlayerUiListener listener) {
        super(context);
        this.listener = listener;
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.renrilio_maap_popup_layout);
        // The back key cannot dismiss the dialog, so closing depends on the listener's onClose.
        setCancelable(false);

        // Screen metrics decide the dialog size, which is written back to the window attributes
        // further down.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        //landsccape
        if(metrics.widthPixels> metrics.heightPixels) {

            // On a 1920x1080 landscape screen the width is 1080 and the height is 1080 plus the
            // title bar and controller heights.
            layoutParams.width = metrics.heightPixels;
            layoutParams.height = metrics.heightPixels
                    + context.getResources().getDimensionPixelOffset(R.dimen.titlebar_height)
                    + context.getResources().getDimensionPixelOffset(R.dimen.controller_height);

        //portraite
        } else {

            layoutParams.width = metrics.widthPixels;
            layoutParams.height = metrics.widthPixels
                    + context.getResources().getDimensionPixelOffset(R.dimen.titlebar_height)
                    + context.getResources().getDimensionPixelOffset(R.dimen.controller_height);

        }

        adImage = findViewById(R.id.ad_image);
        adImage.setOnExecuteListener(new AdImageView.onClickListener() {
            @Override
            public void onClick() {
                listener.onExecute();
            }
        });

        // The size computed above takes effect only once the attributes are set back on the
        // window.
        this.getWindow().setAttributes(layoutParams);



        startTime = findViewById(R.id.start_time);
        endTime   = findViewById(R.id.end_time  );

        titleText = findViewById(R.id.title_text);

        titleText.setText(DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getAdTitle());

        // The banner is cached under the last path segment of its URL, as the ad audio is.
        String[] bannerParts = DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getBannerFile(0).getUrl().split("/");
        // BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded, and
        // the image view then shows no bitmap.
        adImage.setImageBitmap(BitmapFactory.decodeFile(context.getCacheDir() + "/" + bannerParts[bannerParts.length-1]));


        closeTimeText = findViewById(R.id.close_count_text);
        closeBtn = findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
        // The initial state is countdown visible and close hidden, as in case 0, but the label
        // text comes from the layout.
        closeTimeText.setVisibility(View.VISIBLE);
        closeBtn.setVisibility(View.GONE);

        ImageView playpause = findViewById(R.id.play_pause);

        playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayPause(v);
            }
        });

        // The seek bar gets no listener or range here; the caller owns its updates.
        progress = findViewById(R.id.progress);
    }

    /**
     * Maps an elapsed count of 0 to 4 to a label of 5 minus that count, so 2 shows "3". Any other
     * value, including negatives and 5 or more, hides the label and shows the close button.
     */
    public void setCloseTimeText(int timeText){

        switch (timeText){

            case 0:
                closeTimeText.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.GONE);
                closeTimeText.setText("5");
                break;

            case 1:
                closeTimeText.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.GONE);
                closeTimeText.setText("4");
                break;

            case 2:
                closeTimeText.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.GONE);
                closeTimeText.setText("3");
                break;

            case 3:
                closeTimeText.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.GONE);
                closeTimeText.setText("2");
                break;

            case 4:
                closeTimeText.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.GONE);
                closeTimeText.setText("1");
                break;

            default:
                closeTimeText.setVisibility(View.GONE);
                closeBtn.setVisibility(View.VISIBLE);
                break;

        }
    }



}
