package kr.co.renrilio.lib.maap.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import kr.co.renrilio.lib.maap.R;
import kr.co.renrilio.lib.maap.log.DevLog;

/**
 * A floating icon drawn as a system window above other apps while the ad plays, with a close icon
 * below it. The player starts and stops this service.
 */
public class Tooltip extends Service {

    final String TAG = getClass().getName();

    WindowManager wm;
    WindowManager.LayoutParams params;
    WindowManager.LayoutParams closeParams;

    /**
     * Static, so the player can change the icon and the close icon's visibility while the service
     * runs.
     */
    protected static ImageView tooltipView;
    protected static ImageView tooltipCloseView;
    protected boolean isShowing = false;

    /**
     * Told of taps on the icon and on the close icon; the player sets it in init().
     */
    public interface ExecuteListener {
        void onClick();

        void onCloseClick();
    }

    public static ExecuteListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = this;

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                // Since Android 8 an app may draw over others only in an overlay window.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // With TOP|RIGHT gravity, x and y are offsets from the top-right corner.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.x = context.getResources().getDimensionPixelOffset(R.dimen.base_margin);
        params.y = context.getResources().getDimensionPixelOffset(R.dimen.base_margin);

        tooltipView = new ImageView(context);
        tooltipView.setImageResource(R.drawable.ic_volume_up_white_36dp);
        tooltipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick();
            }
        });

        // The close icon sits under the floating icon and stays hidden until the player shows it.
        closeParams = new WindowManager.LayoutParams();
        closeParams.copyFrom(params);
        closeParams.y = params.y + tooltipView.getDrawable().getIntrinsicHeight();

        tooltipCloseView = new ImageView(context);
        tooltipCloseView.setImageResource(R.drawable.ic_close_white_24dp);
        tooltipCloseView.setVisibility(View.GONE);
        tooltipCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCloseClick();
            }
        });

        onShow();
    }

    @Override
    public void onDestroy() {
        onDestory();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void onShow() {
        // isShowing stops the view being added twice or removed when it is not attached.
        if (!isShowing) {
            DevLog.Logging(TAG, "onShow");
            isShowing = true;
            wm.addView(tooltipView, params);
            wm.addView(tooltipCloseView, closeParams);
        }
    }

    protected void onDestory() {
        if (isShowing) {
            DevLog.Logging(TAG, "onDestory");
            isShowing = false;
            wm.removeView(tooltipView);
            wm.removeView(tooltipCloseView);
        }
    }
}
