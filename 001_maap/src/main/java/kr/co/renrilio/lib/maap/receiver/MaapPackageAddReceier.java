package kr.co.renrilio.lib.maap.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.renrilio.lib.maap.DAAST;
import kr.co.renrilio.lib.maap.DaastStatus;
import kr.co.renrilio.lib.maap.net.UrlConnection;

public class MaapPackageAddReceier extends BroadcastReceiver {
    final   String  TAG = getClass().getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data is a "package:" URI, so the stored name must match that full string exactly.
        if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && DaastStatus.executePackageName.equals(intent.getData().toString())){
            // Reports install completion through the first creative's "installcomplete" tracking
            // URL for the ad's type.
            UrlConnection.init()
                    .setReturnValue("installcomplete")
                    .connect(DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getTrackingContent("installcomplete", DAAST.with(context).getDaastObject().getAdObject().getType()));
        }
    }
}
