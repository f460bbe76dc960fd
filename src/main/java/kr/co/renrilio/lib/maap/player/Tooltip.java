package kr.co.renrilio.lib.maap.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import kr.co.renrilio.lib.maap.R;
import kr.co.renrilio.lib.maap.log.DevLog;

/**
 * A floating icon drawn as a system window above other apps while the ad plays.
 */
public class Tooltip {

    final String TAG = getClass().getName();

    WindowManager wm;
    WindowManager.LayoutParams params;

    protected ImageView tooltipView;
    protected boolean isShowing = false;

    public Tooltip(Context context) {
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // With TOP|RIGHT gravity, x and y are offsets from the top-right corner.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.x = context.getResources().getDimensionPixelOffset(R.dimen.base_margin);
        params.y = context.getResources().getDimensionPixelOffset(R.dimen.base_margin);

        tooltipView = new ImageView(context);
        tooltipView.setImageResource(R.drawable.ic_volume_up_white_36dp);
    }

    protected void onShow() {
        // isShowing stops the view being added twice or removed when it is not attached.
        if (!isShowing) {
            DevLog.Logging(TAG, "onShow");
            isShowing = true;
            wm.addView(tooltipView, params);
        }
    }

    protected void onDestory() {
        if (isShowing) {
            DevLog.Logging(TAG, "onDestory");
            isShowing = false;
            wm.removeView(tooltipView);
        }
    }
}
