package kr.co.renrilio.lib.maap.player;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kr.co.renrilio.lib.maap.DAAST;
import kr.co.renrilio.lib.maap.DaastManager;
import kr.co.renrilio.lib.maap.DaastStatus;
import kr.co.renrilio.lib.maap.R;
import kr.co.renrilio.lib.maap.log.DevLog;
import kr.co.renrilio.lib.maap.net.UrlConnection;
import kr.co.renrilio.lib.maap.object.AdAction;
import kr.co.renrilio.lib.maap.object.LinearObject;
import kr.co.renrilio.lib.maap.object.MediaFile;
import kr.co.renrilio.lib.maap.player.speechrecognizer.DaastSpeechRecognizer;
import kr.co.renrilio.lib.maap.player.view.DaastPlayerDialog;
import kr.co.renrilio.lib.maap.util.Util;

/**
 * Drives one ad: the ad audio, then the guide audio, then speech recognition. It steps through the
 * shared DaastStatus.currentStatus; 2 is ad pending, 3 is ad playing, 4 is guide playing and 5 is
 * listening.
 */
public class DaastPlayer {

    final String TAG = getClass().getName();

    MediaPlayer mediaPlayer;
    Context context;

    PlayerStatusListener listener;
    public interface PlayerStatusListener {
        void onPlayingAd();
        void onPlayingGuide();
        void onSpeakReceive();
        void onComplete();
        void onError();
    }

    Tooltip tooltip;
    public DaastPlayerDialog dialog;

    /**
     * This is set only in onPrepared and cleared on completion, so the time getters never query a
     * player that is not prepared.
     */
    boolean isMediaPlayerPrepared = false;
    public DaastSpeechRecognizer speechRecognizer;

    /**
     * Returns 0 until onPrepared has run and again after completion.
     */
    public int getTotalTime()
    {
        if(mediaPlayer != null && isMediaPlayerPrepared)
            return mediaPlayer.getDuration();
        return 0;
    }

    public int getCurrentTime()
    {
        if(mediaPlayer != null && isMediaPlayerPrepared)
            return mediaPlayer.getCurrentPosition();
        return 0;
    }

    public DaastPlayer(Context context, PlayerStatusListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Must run before playAd, which uses mediaPlayer and tooltip. stop() tears down any earlier
     * player state before the new MediaPlayer replaces it.
     */
    public void init() {
        initRecognizer(context);
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isMediaPlayerPrepared = true;
                // Status 2 means the ad audio was just prepared. Send the impression and "start"
                // tracking, size the progress bar and begin progress polling.
                if (DaastStatus.currentStatus == 2) {
                    UrlConnection.init()
                            .setReturnValue("tagImpression")
                            .connect(DAAST.with(context).getDaastObject()
                                    .getAdObject()
                                    .getInLineObject()
                                    .getImpressionObject()
                                    .getContent(DAAST.with(context).getUserId()));

                    UrlConnection.init()
                            .setReturnValue("start")
                            .connect(DAAST.with(context).getDaastObject()
                                    .getAdObject()
                                    .getInLineObject()
                                    .getCreativeObject(0)
                                    .getLinear()
                                    .getTrackingContent("start", DAAST.with(context).getUserId()));
                    listener.onPlayingAd();
                    // Moves the status from 2 to 3, so the next completion is handled as the end
                    // of the ad.
                    DaastStatus.currentStatus++;
                    dialog.progress.setMax(mediaPlayer.getDuration());
                    dialog.endTime.setText(Util.getTime(mediaPlayer.getDuration()));
                    DevLog.Logging(TAG, "<<< start handler");
                    changeProgressHandler.sendEmptyMessage(checkProgress);
                } else if (DaastStatus.currentStatus == 3) {
                    DaastStatus.currentStatus++;
                }
                mediaPlayer.start();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isMediaPlayerPrepared = false;
                // This resets the quartile counter and stops polling before the player is reused
                // for the guide.
                removehandleMessage();
                reset();
                if(DaastStatus.currentStatus == 3) {
                    dialog.progress.setProgress(mediaPlayer.getDuration());
                    // The "complete" tracking is sent even when the guide file cannot be loaded.
                    if (setAdGuide()) {
                        mediaPlayer.prepareAsync();
                        listener.onPlayingGuide();
                    } else {
                        listener.onError();
                    }
                    UrlConnection.init()
                            .setReturnValue("complete")
                            .connect(DAAST.with(context).getDaastObject()
                                    .getAdObject()
                                    .getInLineObject()
                                    .getCreativeObject(0)
                                    .getLinear()
                                    .getTrackingContent("complete", DAAST.with(context).getUserId()));
                } else if(DaastStatus.currentStatus == 4) {
                    if(tooltip != null) {
                        tooltip.tooltipView.setImageResource(R.drawable.ic_mic_white_36dp);
                    }
                    speechRecognizer.start();
                    listener.onSpeakReceive();
                    DaastStatus.currentStatus = 5;
                }
            }
        });

        tooltip = new Tooltip(context);
        tooltip.tooltipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearObject linearObject = DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear();
                // Action type 6 makes the overlay icon ignore clicks.
                if (linearObject.getAdAction().get(0).getType() == 6) {
                    return;
                }
                if (context != null && linearObject.getClickThrough() != null && linearObject.getClickThrough().length() != 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(linearObject.getClickThrough());
                    intent.setData(uri);
                    DevLog.Logging(TAG, context.getPackageName());
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * The player is reset but not released, so it can take a new data source. Any failure is
     * reported as onError.
     */
    public void stop() {
        if (mediaPlayer != null) {
            if (tooltip != null) {
                tooltip.onDestory();
            }
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
            } catch (Throwable e) {
                listener.onError();
            }
        }
    }

    public void playAd() {
        // setAdData runs twice here. Each run resets the player first, so only the data source
        // from the second call is prepared.
        DevLog.Logging(TAG, "setAdData : " + setAdData());
        if (setAdData()) {
            // The prepared callback is posted to the creating thread's looper. When this runs on
            // the main thread, dialog is assigned before onPrepared uses it.
            mediaPlayer.prepareAsync();
            dialog = new DaastPlayerDialog(context, new DaastPlayerDialog.PlayerUiListener() {
                @Override
                public void onClose() {
                    stop();
                    dialog.dismiss();
                    UrlConnection.init()
                            .setReturnValue("stop")
                            .connect(DAAST.with(context).getDaastObject()
                                    .getAdObject()
                                    .getInLineObject()
                                    .getCreativeObject(0)
                                    .getLinear()
                                    .getTrackingContent("stop", DAAST.with(context).getUserId()));
                }

                @Override
                public void onClickAdImage() {
                    LinearObject linearObject = DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear();
                    // This matches the overlay click: with type 6 the ad image does nothing.
                    if (linearObject.getAdAction().get(0).getType() == 6) {
                        return;
                    }
                    if (context != null && linearObject.getClickThrough() != null && linearObject.getClickThrough().length() != 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(linearObject.getClickThrough());
                        intent.setData(uri);
                        DevLog.Logging(TAG, context.getPackageName());
                        context.startActivity(intent);
                    }
                }

                @Override
                public void onPlayPause(View v) {
                    if (mediaPlayer != null) {
                        ImageView imageView = (ImageView) v;
                        LinearObject linearObject = DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear();
                        // Pause and resume each send their own tracking event before the player
                        // state changes.
                        if (mediaPlayer.isPlaying()) {
                            UrlConnection.init()
                                    .setReturnValue("pause")
                                    .connect(linearObject.getTrackingContent("pause", DAAST.with(context).getUserId()));
                            imageView.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                            mediaPlayer.pause();
                        } else {
                            UrlConnection.init()
                                    .setReturnValue("resume")
                                    .connect(linearObject.getTrackingContent("resume", DAAST.with(context).getUserId()));
                            imageView.setImageResource(R.drawable.ic_pause_white_24dp);
                            mediaPlayer.start();
                        }
                    }
                }
            });
            dialog.show();
            if(tooltip != null) {
                tooltip.onShow();
            }
        }
    }

    public void reset() {
        mediaPlayer.reset();
    }

    /**
     * Loads the cached ad audio. The cache file name is the last path segment of the stream URL,
     * so ".../x/ad.mp3" looks up cacheDir/ad.mp3. Returns false when the first action has no text,
     * the file is missing, or opening it fails.
     */
    boolean setAdData() {
        mediaPlayer.reset();
        if(DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdAction().get(0).getText() != null) {
            String[] searchFileName = DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getMediaFiles().get(0).getStreamUrl().split("/");
            if (Util.search(context.getCacheDir(), searchFileName[searchFileName.length - 1])) {
                File cacheFile = new File(context.getCacheDir() + "/" + searchFileName[searchFileName.length - 1]);
                try {
                    FileInputStream fis = new FileInputStream(cacheFile);
                    mediaPlayer.setDataSource(fis.getFD());
                    return true;
                } catch (FileNotFoundException e) {
                    return false;
                } catch (IOException e) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same lookup as setAdData, but the path comes from the first action's text, which names the
     * guide audio.
     */
    boolean setAdGuide() {
        mediaPlayer.reset();
        if(DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdAction().get(0).getText() != null) {
            String[] searchFileName = DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdAction().get(0).getText().split("/");
            if (Util.search(context.getCacheDir(), searchFileName[searchFileName.length - 1])) {
                File cacheFile = new File(context.getCacheDir() + "/" + searchFileName[searchFileName.length - 1]);
                try {
                    FileInputStream fis = new FileInputStream(cacheFile);
                    mediaPlayer.setDataSource(fis.getFD());
                    return true;
                } catch (FileNotFoundException e) {
                    return false;
                } catch (IOException e) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    void initRecognizer(final Context context) {
        speechRecognizer = new DaastSpeechRecognizer(context);
        speechRecognizer.setEventListener(new DaastSpeechRecognizer.SpeakReceiveEventListener() {
            @Override
            public void onSpeakReceive(DaastSpeechRecognizer.SpeakReceiveEvent event) {
                final LinearObject linearObject = DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear();
                DaastManager.trackingInfo.getInfo(event.getResult().toString());

                for (int i = 0; i < event.getResult().size(); i++) {
                    DevLog.Logging(TAG, " type : " + linearObject.getAdAction().get(0).getType() + " : " + linearObject.getAdAction().get(0).getAction());

                    if(checkSpeak(event.getResult().get(i))) {
                        switch (linearObject.getAdAction().get(0).getType()) {
                            case 6:
                                break;
                            default:
                                Util.connectURLAD(context, linearObject.getAdAction().get(0).getAction());
                                break;
                        }

                        // callActioned limits the action tracking to one event per ad object. Type
                        // 6 opens no URL but still sends "listening".
                        if (!DAAST.with(context).getDaastObject().getCallActioned()) {
                            switch (linearObject.getAdAction().get(0).getType()) {
                                case 1:
                                    DAAST.with(context).getDaastObject().setCallActioned();
                                    UrlConnection.init()
                                            .setReturnValue("download")
                                            .connect(linearObject.getTrackingContent("download", DAAST.with(context).getUserId()));
                                    break;
                                case 2:
                                    DAAST.with(context).getDaastObject().setCallActioned();
                                    UrlConnection.init()
                                            .setReturnValue("more")
                                            .connect(linearObject.getTrackingContent("more", DAAST.with(context).getUserId()));
                                    break;
                                case 3:
                                    DAAST.with(context).getDaastObject().setCallActioned();
                                    UrlConnection.init()
                                            .setReturnValue("email")
                                            .connect(linearObject.getTrackingContent("email", DAAST.with(context).getUserId()));
                                    break;
                                case 4:
                                    DAAST.with(context).getDaastObject().setCallActioned();
                                    UrlConnection.init()
                                            .setReturnValue("coupon")
                                            .connect(linearObject.getTrackingContent("coupon", DAAST.with(context).getUserId()));
                                    break;
                                case 5:
                                    DAAST.with(context).getDaastObject().setCallActioned();
                                    UrlConnection.init()
                                            .setReturnValue("phone")
                                            .connect(linearObject.getTrackingContent("phone", DAAST.with(context).getUserId()));
                                    break;
                                case 6:
                                    DAAST.with(context).getDaastObject().setCallActioned();
                                    UrlConnection.init()
                                            .setReturnValue("listening")
                                            .connect(linearObject.getTrackingContent("listening", DAAST.with(context).getUserId()));
                                    break;
                            }
                        }//end 패킷 전송 체크
                        break;
                    }
                }
                // Teardown runs whether or not any candidate matched. The flow always ends in
                // onComplete.
                if(speechRecognizer != null) {
                    speechRecognizer.cancel();
                }
                speechRecognizer.isStop = true;
                dialog.dismiss();
                if(tooltip != null) {
                    tooltip.onDestory();
                }
                listener.onComplete();
            }

            @Override
            public void onError(int ErrorType) {
                if(speechRecognizer != null) {
                    speechRecognizer.cancel();
                }
                speechRecognizer.isStop = true;
                dialog.dismiss();
                if(tooltip != null) {
                    tooltip.onDestory();
                }
                listener.onComplete();
            }
        });
    }

    /**
     * This must equal ChangeProgressHandler.checkProgress, because messages are sent with this
     * value and matched against the handler's.
     */
    final int checkProgress = 1;
    /**
     * The handler is static and holds a WeakReference, so delayed messages do not keep the player
     * alive. Handler() binds to the constructing thread's looper, so DaastPlayer must be created
     * on a thread with a Looper.
     */
    static class ChangeProgressHandler extends Handler {
        final int stopProgress = 0;
        final int checkProgress = 1;
        private final WeakReference<DaastPlayer> daastPlayerWeakReference;

        ChangeProgressHandler(DaastPlayer daastPlayer) {
            daastPlayerWeakReference = new WeakReference<>(daastPlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            DaastPlayer daastPlayer = daastPlayerWeakReference.get();
            if(daastPlayer != null) {
                if (msg.what == checkProgress) {
                    daastPlayer.handleMessage();
                } else if (msg.what == stopProgress) {
                    daastPlayer.removehandleMessage();
                }
            }
        }
    }

    /**
     * This is the quartile progress (0 to 3), separate from DaastStatus.currentStatus.
     */
    int currentStatus = 0;
    /**
     * Polls every 250 ms. Polling continues while paused, because the else branch reschedules too.
     */
    private void handleMessage() {
        if(mediaPlayer.isPlaying()) {
            int currentTime = mediaPlayer.getCurrentPosition();
            dialog.progress.setProgress(currentTime);
            dialog.startTime.setText(Util.getTime(currentTime));
            changeProgressHandler.sendEmptyMessageDelayed(checkProgress, 250);
            // Each tick fires at most one quartile, in order. For a 20000 ms ad they fire after
            // 5000, 10000 and 15000 ms. A skipped one fires on a following tick.
            if (currentTime > mediaPlayer.getDuration() * 0.25 && currentStatus == 0) {
                currentStatus = 1;
                DevLog.Logging(TAG, "1/4, currentStatus : " + currentStatus);
                UrlConnection.init()
                        .setReturnValue("firstQuartile")
                        .connect(DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getTrackingContent("firstQuartile", DAAST.with(context).getUserId()));
            } else if (currentTime > mediaPlayer.getDuration() * 0.50 && currentStatus == 1) {
                currentStatus = 2;
                DevLog.Logging(TAG, "2/4, currentStatus : " + currentStatus);
                UrlConnection.init()
                        .setReturnValue("midpoint")
                        .connect(DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getTrackingContent("midpoint", DAAST.with(context).getUserId()));
            } else if (currentTime > mediaPlayer.getDuration() * 0.75 && currentStatus == 2) {
                currentStatus = 3;
                DevLog.Logging(TAG, "3/4, currentStatus : " + currentStatus);
                UrlConnection.init()
                        .setReturnValue("thirdQuartile")
                        .connect(DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getTrackingContent("thirdQuartile", DAAST.with(context).getUserId()));
            }
        }else {
            changeProgressHandler.sendEmptyMessageDelayed(checkProgress, 250);
        }
    }

    /**
     * Resets the quartile counter so the next playback reports every quartile again.
     */
    public void removehandleMessage() {
        currentStatus = 0;
        if(changeProgressHandler != null) {
            changeProgressHandler.removeMessages(checkProgress);
        }
    }

    /**
     * Only an exact, whole-string match against the fixed list counts. There is no trimming and no
     * substring search.
     */
    boolean checkSpeak(final String speech) {
        ArrayList<String> checkMaapList = new ArrayList<>();
        checkMaapList.add("맙");
        checkMaapList.add("맛");
        checkMaapList.add("밥");
        checkMaapList.add("앞");
        checkMaapList.add("압");
        checkMaapList.add("합");
        checkMaapList.add("납");
        checkMaapList.add("맞");
        checkMaapList.add("막");
        checkMaapList.add("마");
        checkMaapList.add("");

        for (int i = 0; i < checkMaapList.size(); i++) {
            if (checkMaapList.get(i).equals(speech)) {
                return true;
            }
        }
        return false;
    }

    final ChangeProgressHandler changeProgressHandler = new ChangeProgressHandler(this);
}
