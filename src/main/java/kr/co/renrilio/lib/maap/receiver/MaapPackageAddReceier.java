/*
 * Reacts to app-install broadcasts. When the installed package matches the CPI target kept in
 * DaastStatus, it requests the first creative's "installcomplete" tracking URL, with its
 * actioncharge filled in for the ad type. It then passes the JSON reply to the registered reward
 * listener as a reward or an error.
 */
package kr.co.renrilio.lib.maap.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import kr.co.renrilio.lib.maap.DAAST;
import kr.co.renrilio.lib.maap.DaastStatus;
import kr.co.renrilio.lib.maap.log.DevLog;
import kr.co.renrilio.lib.maap.net.UrlConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mCPI 설치 완료을 확인 receiver
 */
public class MaapPackageAddReceier extends BroadcastReceiver {

    final String TAG = getClass().getName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
            Uri data = intent.getData();
            String packageName = data.toString();
            // For ACTION_PACKAGE_ADDED, the data is a "package:" URI, so this match needs
            // executePackageName to hold that full URI string.
            if(DaastStatus.CpiObject.executePackageName.equals(packageName)){

                // If the linear has no "installcomplete" event, getTrackingContent returns an
                // empty string, and that empty string is what gets passed to connect.
                UrlConnection.init().setReturnValue("installcomplete")
                        .setJsonListener(new UrlConnection.JSONListener() {
                    @Override
                    public void onGetJson(JSONObject value) {
                        DevLog.Logging(TAG, "json : "+value);
                        try{
                            // A missing "success" or "msg" key throws JSONException. It is caught
                            // below, so the listener is never called.
                            Boolean result = (Boolean)value.get("success");
                            String message = (String)value.get("msg");
                            if((DAAST.with(context).getRewardCPIListener()) == null){
                                Log.i(TAG, "rewardCPIListener is null");
                                return;
                            }
                            if(result==true){
                                // The reward values come from DaastStatus.userId and
                                // DaastStatus.actionPoint, not from the response.
                                DAAST.with(context).getRewardCPIListener().onReward(DaastStatus.userId, DaastStatus.actionPoint);
                            }else{
                                Log.e(TAG, "error : "+message);
                                DAAST.with(context).getRewardCPIListener().onRewardError(message);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }).connect(DAAST.with(context).getDaastObject().getAdObject().getInLineObject()
                        .getCreativeObject(0).getLinear().getTrackingContent("installcomplete",
                                DAAST.with(context).getDaastObject().getAdObject().getType()));
            }
        }
    }
}
