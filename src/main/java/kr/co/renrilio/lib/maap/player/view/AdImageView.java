/*
 * Image view for the ad that routes a tap to a no-argument listener. setOnExecuteListener stores
 * that listener and installs a View click listener that calls it.
 */
package kr.co.renrilio.lib.maap.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The ad image of the player dialog. A tap on it calls the execute listener.
 */
public class AdImageView extends ImageView {

    public interface onClickListener {
        void onClick();
    }

    onClickListener onClickListener;

    public AdImageView(Context context) {
        super(context);
    }

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExecuteListener(onClickListener listener) {
        onClickListener = listener;
        // This replaces any click listener set earlier on the view, so the execute listener is the
        // only tap handler.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick();
            }
        });
    }
}
