/*
 * Plays one cached ad clip and then one cached guide clip through a single MediaPlayer, with a
 * progress dialog and a floating Tooltip service on screen, and ends by handing over to a
 * DaastSpeechRecognizer whose result may run the ad's action. Callers construct it, call init() to
 * build the recognizer, the player and its listeners, then call playAd(), which loads the ad from
 * the cache dir and calls prepareAsync. The MediaPlayer callbacks advance the shared static
 * DaastStatus, and ChangeProgressHandler polls the player every 250 ms for progress and quartiles.
 * Tracking URLs go out through UrlConnection, and every outcome leaves through
 * PlayerStatusListener.
 */
package kr.co.renrilio.lib.maap.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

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
 * Plays a cached ad, then a cached guide clip, then listens for a spoken reply. The static
 * DaastStatus.currentStatus drives the steps handled here: LOADCOMPLETE while the ad prepares,
 * then PLAYINGAD, PLAYINGGUIDE and SPEAKINGRECEIVING.
 */
public class DaastPlayer {

    final String TAG = getClass().getName();
    Context context;
    MediaPlayer mediaPlayer;
    /**
     * Built only by initDialog() inside playAd(), so the callbacks and onClose() that dismiss it
     * expect playAd() to have run first.
     */
    public DaastPlayerDialog dialog;

    /**
     * Gets every outcome of the session; most calls below use it without a null check, so a null
     * listener is only tolerated in the close and execute paths.
     */
    PlayerStatusListener listener;
    /**
     * True from onPrepared until onCompletion; the duration and position getters read the player
     * only while it is set, so an idle or reset player reports 0.
     */
    boolean isMediaPlayerPrepared = false;

    /**
     * Created with the player, so polling can start as soon as the ad is prepared.
     */
    final ChangeProgressHandler changeProgressHandler = new ChangeProgressHandler(this);

    /**
     * Reads the duration while the player is prepared and caches it in totalTime; once ISCOMPLETE
     * is set it returns the cache, because the player has been reset by then. For a 30000 ms ad it
     * returns 30000 during and after playback, and 0 before prepare.
     */
    public int getTotalTime(){
        if(DaastStatus.ISCOMPLETE){
            return totalTime;
        }
        if(mediaPlayer != null && isMediaPlayerPrepared){
            totalTime = mediaPlayer.getDuration();
            return mediaPlayer.getDuration();
        }else{
            return 0;
        }
    }

    /**
     * Filled only as a side effect of getTotalTime(); it stays 0 if that was never called while
     * prepared.
     */
    int totalTime = 0;

    /**
     * Returns 0 when there is no player or it is not prepared, so the UI can call it at any time.
     */
    public int getCurrentTime()
    {
        if(mediaPlayer != null && isMediaPlayerPrepared)
            return mediaPlayer.getCurrentPosition();
        return 0;
    }

    /**
     * Only stores its arguments; init() must run before playAd(), since the MediaPlayer is created
     * there.
     */
    public DaastPlayer(Context context, PlayerStatusListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // 음성 인식기와 MediaPlayer를 초기화한다.
    public void init(){
        // MediaPlayer에 prepared가 되고 complete가 되었을 때의 콜백이 들어오면
        // 음성 명령어를 받을 수 있는 부분이다 initRecognizer 에서 해당 부분을 꾸며준다.
        initRecognizer(context);

        // Stops the Tooltip service and resets any earlier player before a new one replaces it; on
        // the first call mediaPlayer is null and nothing happens.
        stop();
        mediaPlayer = new MediaPlayer();

        // The same player plays both the ad and the guide, so this callback tells them apart by
        // the current status.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isMediaPlayerPrepared = true;

                // The ad is ready: the impression, with the user id, and "start" are tracked once
                // here, then status moves from LOADCOMPLETE to PLAYINGAD.
                if(DaastStatus.currentStatus == DaastStatus.LOADCOMPLETE){
                    // The impression URL is built with the user id, so one impression is sent for
                    // each ad prepare.
                    UrlConnection.init()
                            .setReturnValue("tagImpression")
                            .connect(DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getImpressionObject().getContent(DAAST.with(context).getUserId()));

                    UrlConnection.init()
                            .setReturnValue("start")
                            .connect(DAAST.with(context).getDaastObject()
                                    .getAdObject()
                                    .getInLineObject()
                                    .getCreativeObject(0)
                                    .getLinear()
                                    .getTrackingContent("start", DAAST.with(context).getDaastObject().getAdObject().getType()));
                    // Tells the listener the ad is about to start, before the status changes.
                    listener.onPlayingAd();

                    DaastStatus.currentStatus++;

                    // getTotalTime() here also caches the duration that the completion path reads
                    // after the player is reset.
                    dialog.progress.setMax(getTotalTime());
                    dialog.endTime.setText(Util.getTime(mediaPlayer.getDuration()));

                    // Only the ad branch starts the polling loop, so guide playback gets no
                    // progress updates or quartile tracking.
                    changeProgressHandler.sendEmptyMessage(checkProgress);

                    // 여기가 플로팅 버튼을 띄우는 부분
                    context.startService(new Intent(context, Tooltip.class));
                }
                else if(DaastStatus.currentStatus == DaastStatus.PLAYINGAD){

                    // 안내 음성이 준비되면 상태만 증가시킨다.
                    DaastStatus.currentStatus++;
                }

                // MediaPlayer start
                mediaPlayer.start();
            }
        });

        // 미디어플레이어의 상태를 컨트롤 한다.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Order matters here: the prepared flag is cleared first so the getters return 0,
                // polling stops and quartile goes back to 0, and reset() frees the player to take
                // the guide's data source.
                isMediaPlayerPrepared = false;
                removehandleMessage();
                reset();

                if(DaastStatus.currentStatus == DaastStatus.PLAYINGAD){
                    // completion 발생
                    DaastStatus.ISCOMPLETE = true;

                    // If an action already ran (CALL_ACTIONED), the session ends here with onError
                    // and no guide is played.
                    if(DaastStatus.CALL_ACTIONED){
                        stop();
                        dialog.dismiss();
                        listener.onError();
                    }


                    else{
                        // Without recognizer support there is no point in the guide, so the
                        // session ends with onError.
                        if(DaastSpeechRecognizer.IS_RECONIZER_SUPPORT){
                            // The player is reset by now, so the duration cached while it played is used.
                            dialog.progress.setProgress(getTotalTime());

                            // Loads the guide clip. Its onPrepared moves status to PLAYINGGUIDE.
                            if(setAdGuide()){
                                // onPrepared를 실행 시킨다.
                                mediaPlayer.prepareAsync();
                                // Called right after prepareAsync, so the listener hears of the
                                // guide before it is prepared or audible.
                                listener.onPlayingGuide();
                            }else{
                                // A guide missing from the cache, or one that fails to open, ends
                                // the session the same way as an unsupported recognizer.
                                stop();
                                dialog.dismiss();
                                listener.onError();
                            }
                        }else{
                            stop();
                            dialog.dismiss();

                            listener.onError();
                        }
                    }

                    // The "complete" tracking is sent whichever way the session goes on.
                    UrlConnection.init()
                            .setReturnValue("complete")
                            .connect(DAAST.with(context).getDaastObject()
                                    .getAdObject()
                                    .getInLineObject()
                                    .getCreativeObject(0)
                                    .getLinear()
                                    .getTrackingContent("complete", DAAST.with(context).getDaastObject().getAdObject().getType()));
                }
                else if(DaastStatus.currentStatus == DaastStatus.PLAYINGGUIDE){

                    // Tooltip.tooltipView is static and may not exist yet, so the icon is switched
                    // to the mic only when the view is there.
                    if(Tooltip.tooltipView != null){
                        Tooltip.tooltipView.setImageResource(R.drawable.ic_mic_white_36dp);
                    }

                    // The guide has finished. Status becomes SPEAKINGRECEIVING, and from here only
                    // the recognizer callbacks end the session.
                    speechRecognizer.start();
                    // The listener is told after the recognizer starts, then the status is set
                    // directly rather than incremented.
                    listener.onSpeakReceive();
                    DaastStatus.currentStatus = DaastStatus.SPEAKINGRECEIVING;
                }
            }
        });

        // Tooltip.listener is static, so the last DaastPlayer to run init() receives every
        // floating-button tap.
        Tooltip.listener = new Tooltip.ExecuteListener() {
            @Override
            public void onClick() {
                onClickAdImage();
            }

            @Override
            public void onCloseClick() {
                // Closing from the floating button tears down the same way as the dialog, but it
                // sends no "stop" tracking.
                stop();
                dialog.dismiss();
                speechRecognizer.cancel();

                if(listener != null)
                    listener.onClose();
            }
        };

    }

    /**
     * Builds a new dialog on each playAd(); its listener wires close, play/pause and execute to
     * this player.
     */
    void initDialog(){
        dialog = new DaastPlayerDialog(context,
                new DaastPlayerDialog.PlayerUiListener() {
                    @Override
                    public void onClose() {
                        stop();

                        dialog.dismiss();
                        speechRecognizer.cancel();

                        // The "stop" tracking is sent only when the user closes from the dialog.
                        UrlConnection.init()
                                .setReturnValue("stop")
                                .connect(DAAST.with(context).getDaastObject()
                                        .getAdObject()
                                        .getInLineObject()
                                        .getCreativeObject(0)
                                        .getLinear()
                                        .getTrackingContent("stop", DAAST.with(context).getDaastObject().getAdObject().getType()));

                        if(listener != null)
                            listener.onClose();
                    }

                    @Override
                    public void onPlayPause(View view) {
                        // Chooses by isPlaying(): a playing clip is paused and tracked as "pause",
                        // otherwise it is started and tracked as "resume". The button is then set
                        // to show the opposite action.
                        if(mediaPlayer != null){
                            ImageView imageView = (ImageView)view;
                            LinearObject linearObject = DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear();

                            if(mediaPlayer.isPlaying()){
                                UrlConnection.init()
                                        .setReturnValue("pause")
                                        .connect(linearObject.getTrackingContent("pause", DAAST.with(context).getDaastObject().getAdObject().getType()));
                                imageView.setImageResource(R.drawable.ic_play_arrow_white_24dp);

                                mediaPlayer.pause();
                            }else{
                                UrlConnection.init()
                                        .setReturnValue("resume")
                                        .connect(linearObject.getTrackingContent("resume", DAAST.with(context).getDaastObject().getAdObject().getType()));
                                imageView.setImageResource(R.drawable.ic_pause_white_24dp);
                                mediaPlayer.start();

                            }
                        }
                    }

                    @Override
                    public void onExecute() {
                        onClickAdImage();
                    }
                });
    }

    /**
     * A tap on the ad image or the floating icon opens the ad's click-through, with actioncharge
     * filled in by the ad type. Action type 6 makes both ignore taps. For an mCPI click-through
     * the package and the ad's action point are kept for the install receiver.
     */
    void onClickAdImage() {
        // Only the first creative's linear and its first AdAction are looked at here and in the
        // recognizer.
        LinearObject linearObject = DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear();
        if (linearObject.getAdAction().get(0).getType() == 6) {
            return;
        }
        // The click-through must be non-null and non-empty; otherwise no activity starts, yet
        // onExecutedAD still fires below.
        if (context != null && linearObject.getClickThrough() != null && linearObject.getClickThrough().length() != 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(linearObject.getClickThrough(DAAST.with(context).getDaastObject().getAdObject().getType()));
            intent.setData(uri);
            DevLog.Logging(TAG, context.getPackageName());
            if (linearObject.getPackageName().length() != 0) {
                // Strips the "&package=" marker and adds a "package:" prefix, so
                // "&package=com.example.app" becomes "package:com.example.app".
                DaastStatus.CpiObject.executePackageName = "package:" + linearObject.getPackageName().replace("&package=", "");
                DaastStatus.actionPoint = linearObject.getAdPoints().get(0).getActionPoint().getText();
            }
            context.startActivity(intent);
        }
        // Fires for every tap that gets past the type-6 check, whether or not an activity was
        // started.
        if(listener != null)
            listener.onExecutedAD();
    }

    /**
     * Returns true when this call paused the player, and false when it started it or when there is
     * no player. No tracking is sent, unlike the dialog's play/pause.
     */
    protected boolean playPause(){
        if(mediaPlayer != null){
            DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear();
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();

                return true;
            }else{
                mediaPlayer.start();
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Stops the Tooltip service, stops playback if it is running and resets the player so it can
     * be loaded again. Any Throwable from the player is reported as onError instead of being
     * thrown.
     */
    public void stop(){
        if(mediaPlayer != null){
            context.stopService(new Intent(context, Tooltip.class));
            try{
                if(mediaPlayer.isPlaying()){


                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
            }catch (Throwable t){

                listener.onError();
            }
        }
    }

    /**
     * If setAdData() fails, nothing is shown and no listener callback fires, so the caller hears
     * nothing.
     */
    public void playAd(){
        // setAdData()에서 캐시된 광고 음원을 데이터 소스로 설정한다
        if(setAdData()){
            initDialog();


            try{
                // A dialog that cannot be attached to a window throws BadTokenException here; the
                // catch sends an error log request, stops, dismisses and reports onClose.
                if(dialog != null){
                    dialog.show();
                }

                // 플로팅 버튼 서비스
                context.startService(new Intent(context, Tooltip.class));

                // 준비가 끝나면 onPrepared에서 재생된다.
                mediaPlayer.prepareAsync();
            }catch (WindowManager.BadTokenException e){
                DevLog.LoggingError(TAG, e.getMessage());

                UrlConnection.init().setReturnValue("sendLog").connect("http://log.example/sv/side/iruserror/", "ed1=MAAP id : " + DAAST.with(context).getUserId() + "&ed2=error : can't create popup");

                stop();
                dialog.dismiss();

                listener.onClose();
            }
        }
    }

    /**
     * Public teardown: stops the player and the Tooltip service, dismisses the dialog and reports
     * onClose. No tracking is sent and the recognizer is not cancelled.
     */
    public void onClose(){
        DevLog.Logging(TAG, "onClose");

        stop();
        dialog.dismiss();

        listener.onClose();
    }
    // player의 callback interface
    public interface PlayerStatusListener{
        /**
         * Callback order in a full run: onPlayingAd, onPlayingGuide, onSpeakReceive, then
         * onComplete. onError ends early sessions, onClose follows a user close or playAd failure,
         * and onExecutedAD follows a tap or a spoken action.
         */
        void onPlayingAd();
        void onPlayingGuide();
        void onSpeakReceive();
        void onComplete();
        void onError();
        void onClose();
        void onExecutedAD();
    }

    /**
     * Must equal ChangeProgressHandler.checkProgress, since both send and remove the polling
     * message by this what value.
     */
    final int checkProgress = 1;
    /**
     * Static and holding only a weak reference, so pending delayed messages do not keep the player
     * alive; once it is collected, messages are ignored. A what of 1 polls and 0 stops polling.
     */
    static class ChangeProgressHandler extends Handler{
        final int stopProgress = 0;
        final int checkProgress = 1;

        private final WeakReference<DaastPlayer> daastPlayerWeakReference;

        ChangeProgressHandler(DaastPlayer daastPlayer) {
            daastPlayerWeakReference = new WeakReference<>(daastPlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            DaastPlayer daastPlayer = daastPlayerWeakReference.get();

            if(daastPlayer != null){
                if(msg.what == checkProgress){
                    daastPlayer.handleMessage();
                }else if(msg.what == stopProgress){
                    daastPlayer.removehandleMessage();
                }
            }
        }
    }

    // ChangeProgressHandler 에서 반복 호출되어
    // currentTime(재생 시간 체크) 을 해준다
    /**
     * The last quartile reported, from 0 (none yet) to 3.
     */
    int quartile = 0;
    /**
     * Reschedules itself every 250 ms in both branches, so polling keeps running while paused and
     * stops only through removehandleMessage().
     */
    private void handleMessage(){

        if(mediaPlayer.isPlaying()){
            int currentTime = mediaPlayer.getCurrentPosition();

            //현재의 시간을 체크 .
            dialog.progress.setProgress(currentTime);
            dialog.startTime.setText(Util.getTime(currentTime));

            //다시 반복분을 호출해주는 것 .
            changeProgressHandler.sendEmptyMessageDelayed(checkProgress, 250);

            // Shows the seconds within the current minute: at 65000 ms toSeconds gives 65 and
            // toMinutes gives 1 (60 s), so 5 is shown.
            dialog.setCloseTimeText((int)(TimeUnit.MILLISECONDS.toSeconds(currentTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentTime))));
            // 종료 버튼을 보이게 하기 위한 부분
            if((int)(TimeUnit.MILLISECONDS.toSeconds(currentTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentTime))) > 4){
                // With the same count, 5 or more seconds into the minute shows the floating close
                // button; 0 to 4 hides it.
                Tooltip.tooltipCloseView.setVisibility(View.VISIBLE);
            }
            else
                Tooltip.tooltipCloseView.setVisibility(View.GONE);

            // The else-if chain and the quartile gate send at most one event per tick, in order.
            // For a 20000 ms clip, firstQuartile goes after 5000 ms, midpoint after 10000 and
            // thirdQuartile after 15000.
            if (currentTime > mediaPlayer.getDuration() * 0.25 && quartile == 0) {
                quartile = 1;
                DevLog.Logging(TAG, "1/4, quartile : " + quartile);
                UrlConnection.init()
                        .setReturnValue("firstQuartile")
                        .connect(DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getTrackingContent("firstQuartile", DAAST.with(context).getDaastObject().getAdObject().getType()));
            } else if (currentTime > mediaPlayer.getDuration() * 0.50 && quartile == 1) {
                quartile = 2;
                DevLog.Logging(TAG, "2/4, quartile : " + quartile);
                UrlConnection.init()
                        .setReturnValue("midpoint")
                        .connect(DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getTrackingContent("midpoint", DAAST.with(context).getDaastObject().getAdObject().getType()));
            } else if (currentTime > mediaPlayer.getDuration() * 0.75 && quartile == 2) {
                quartile = 3;
                DevLog.Logging(TAG, "3/4, quartile : " + quartile);
                UrlConnection.init()
                        .setReturnValue("thirdQuartile")
                        .connect(DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getTrackingContent("thirdQuartile", DAAST.with(context).getDaastObject().getAdObject().getType()));
            }
        }else{
            //또 반복하기 위한 부분.
            changeProgressHandler.sendEmptyMessageDelayed(checkProgress, 250);
        }
    }

    //핸들러 종료하기
    public void removehandleMessage(){
        // Resets the quartile so the next ad reports its quartiles again, then drops pending
        // polling messages.
        quartile = 0;
        if(changeProgressHandler != null)
            changeProgressHandler.removeMessages(checkProgress);
    }

    public DaastSpeechRecognizer speechRecognizer;

    /**
     * Checks the recognized text against a fixed word list by exact, whole-string equality; case,
     * spacing and partial matches count as no match, and false is returned when nothing is equal.
     */
    boolean checkSpeak(String str){
        //checkMaapList에다가 응답을 위한 단어들을 셋팅해준다.
        ArrayList<String> checkMaapList = new ArrayList<>();
        checkMaapList.add("\ub9d9");
        checkMaapList.add("\ub9db");
        checkMaapList.add("\ubc25");
        checkMaapList.add("\uc55e");
        checkMaapList.add("\uc555");
        checkMaapList.add("\ud569");
        checkMaapList.add("\ub0a9");
        checkMaapList.add("\ub9de");
        checkMaapList.add("\ub9c9");
        checkMaapList.add("\ub9c8");
        checkMaapList.add("\ubc15");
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


        for(int i=0; i<checkMaapList.size(); i++){
            if(checkMaapList.get(i).equals(str)){
                return true;
            }
        }

        return false;
    }

    // 음성 인식 결과에 따라 광고 액션을 실행하고 트래킹한다.
    void initRecognizer(Context context){

        // A new recognizer is made on each init(), and the listener below is its only outlet.
        speechRecognizer = new DaastSpeechRecognizer(context);

        speechRecognizer.setEventListener(new DaastSpeechRecognizer.SpeakReceiveEventListener() {
            @Override
            public void onSpeakReceive(DaastSpeechRecognizer.SpeakReceiveEvent event) {

                // The first AdAction's type decides which action runs and which tracking event is
                // sent.
                LinearObject linearObject = DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear();
                if(DaastManager.trackingInfo != null) DaastManager.trackingInfo.getInfo(event.getResult().toString());

                // Candidates are tried in order; the first one that checkSpeak() accepts ends the
                // loop through the break below, whether or not an action ran.
                for(int i=0; i<event.getResult().size(); i++){

                    DevLog.Logging(TAG, "type : " + linearObject.getAdAction().get(0).getType() + " : " + linearObject.getAdAction().get(0).getAction());

                    if(checkSpeak(event.getResult().get(i))){
                        // An action runs only while CALL_ACTIONED is false.
                        if(!DaastStatus.CALL_ACTIONED){

                            // Types 1..6 and 100..105 name the same actions. Type 100 opens the
                            // store when the action starts with the market scheme and the URL
                            // otherwise. 104 dials, 105 opens the fixed package, 6 opens nothing,
                            // and any other type opens the URL.
                            switch(linearObject.getAdAction().get(0).getType()){
                                case 1:
                                case 100 :
                                    String STR_MARKET = "market://details?id=";
                                    if(linearObject.getAdAction().get(0).getAction().startsWith(STR_MARKET)){
                                        Util.connectMarket(context, linearObject.getAdAction().get(0).getAction());
                                    }else{
                                        Util.connectURLAD(context, linearObject.getAdAction().get(0).getAction());
                                    }
                                    break;
                                case 5:
                                case 104:
                                    //tel : xxx-xxx-xxxx
                                    Util.callphone(context, linearObject.getAdAction().get(0).getAction());
                                    break;
                                case 105:
                                    checkAncor(context, "com.ancor.renrilio");
                                    break;
                                case 6:
                                    break;
                                default:
                                    DevLog.Logging(TAG, "" + linearObject.getAdAction().get(0).getAction());
                                    Util.connectURLAD(context, linearObject.getAdAction().get(0).getAction());
                                    break;
                            }


                            // Sends the tracking event named by the action type, including types 6
                            // and 105. Unknown types are tracked as "download", the same as 1 and
                            // 100.
                            switch(linearObject.getAdAction().get(0).getType()){
                                case 1:
                                case 100:
                                    DAAST.with(context).getDaastObject().setCallActioned();
                                    UrlConnection.init().setReturnValue("download").connect(linearObject.getTrackingContent("download", DAAST.with(context).getDaastObject().getAdObject().getType()));
                                    break;
                                case 2:
                                case 101:
                                    DAAST.with(context).getDaastObject().setCallActioned();
                                    UrlConnection.init().setReturnValue("more").connect(linearObject.getTrackingContent("more", DAAST.with(context).getDaastObject().getAdObject().getType()));
                                    break;
                                case 3:
                                case 102:
                                    DAAST.with(context).getDaastObject().setCallActioned();
                                    UrlConnection.init().setReturnValue("email").connect(linearObject.getTrackingContent("email", DAAST.with(context).getDaastObject().getAdObject().getType()));
                                    break;
                                case 4:
                                case 103:
                                    DAAST.with(context).getDaastObject().setCallActioned();
                                    UrlConnection.init().setReturnValue("coupon").connect(linearObject.getTrackingContent("coupon", DAAST.with(context).getDaastObject().getAdObject().getType()));
                                    break;
                                case 5:
                                case 104:
                                    DAAST.with(context).getDaastObject().setCallActioned();
                                    UrlConnection.init().setReturnValue("phone").connect(linearObject.getTrackingContent("phone", DAAST.with(context).getDaastObject().getAdObject().getType()));
                                    break;
                                case 6:
                                case 105:
                                    DAAST.with(context).getDaastObject().setCallActioned();
                                    UrlConnection.init().setReturnValue("listening").connect(linearObject.getTrackingContent("listening", DAAST.with(context).getDaastObject().getAdObject().getType()));
                                    break;
                                default:
                                    DAAST.with(context).getDaastObject().setCallActioned();
                                    UrlConnection.init().setReturnValue("download").connect(linearObject.getTrackingContent("download", DAAST.with(context).getDaastObject().getAdObject().getType()));
                                    break;
                            }

                            // Fires only when an action path ran, not for matches made after an
                            // earlier action.
                            if(listener != null)
                                listener.onExecutedAD();
                        }

                        break;
                    }
                }

                // Whether or not a candidate matched, the recognizer is cancelled, the dialog and
                // Tooltip service are closed, and onComplete is reported.
                if(speechRecognizer != null){
                    speechRecognizer.cancel();
                }

                speechRecognizer.isStop = true;

                dialog.dismiss();
                context.stopService(new Intent(context, Tooltip.class));

                //완료 버튼
                listener.onComplete();
            }

            @Override
            public void onError(int ErrorType) {
                // A recognizer error ends the session with the same teardown, and it is reported
                // as onComplete, not onError.
                if(speechRecognizer != null){
                    speechRecognizer.cancel();
                }

                speechRecognizer.isStop = true;

                dialog.dismiss();
                context.stopService(new Intent(context, Tooltip.class));
                listener.onComplete();
            }
        });


    }

    // 앱이 설치되어 있으면 실행하고, 없으면 마켓으로 연결한다.
    boolean checkAncor(Context context, String packageName){
        // getPackageInfo throws NameNotFoundException when the package is not installed, which
        // sends the user to the store page instead. The launch intent is used only when it does
        // not throw.
        try{
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName.trim(), PackageManager.GET_META_DATA);
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        }catch (PackageManager.NameNotFoundException e){
            connectMarket(context, packageName);
        }

        return false;
    }

    /**
     * Opens the store page for the package with a fixed referrer. FLAG_ACTIVITY_NEW_TASK is needed
     * because the context here may not be an Activity.
     */
    void connectMarket(Context context, String packageName){
        Intent activityIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + "&referrer=maap_test"));

        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        activityIntent.putExtra("isAdLink", true);

        context.startActivity(activityIntent);
    }

    /**
     * Assumes init() has created the player; used after completion to free it for the next data
     * source.
     */
    public void reset(){
        mediaPlayer.reset();
    }

    /**
     * Loads the ad only when the first AdAction text (the guide path) is non-null, so an ad
     * without a guide is never played. It returns false when the file is not cached or cannot be
     * opened.
     */
    boolean setAdData(){
        String str;

        mediaPlayer.reset();

        // getAdAction()의 텍스트가 null이 아닐 경우에만 실행한다.
        if(DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdAction().get(0).getText() != null){

            // The cache file name is the last path segment of the stream URL: ".../audio/ad01.mp3"
            // is looked up as "ad01.mp3" in the cache dir.
            str = DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getMediaFiles().get(0).getStreamUrl();

            String[] parts = str.split("/");

            // 캐시 디렉터리에서 저장된 파일을 찾는다
            if(Util.search(context.getCacheDir(), parts[parts.length-1])){
                File f = new File(context.getCacheDir() + "/" + parts[parts.length-1]);

                try{
                    FileInputStream fis = new FileInputStream(f);
                    mediaPlayer.setDataSource(fis.getFD());
                    // the player holds its own copy of the descriptor
                    fis.close();

                    return true;
                } catch (FileNotFoundException e) {
                    return false;
                } catch (IOException e) {
                    return false;
                }
            }

            return false;
        }else{
            return false;
        }
    }

    // 캐시된 안내 음성을 데이터 소스로 설정한다.
    boolean setAdGuide(){

        String str;

        mediaPlayer.reset();


        if(DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdAction().get(0).getText() != null){

            // The guide's cache file name comes from the last path segment of the first AdAction
            // text, the same way the ad takes its name from the stream URL.
            str = DAAST.with(context).getDaastObject().getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdAction().get(0).getText();

            String[] parts = str.split("/");

            if(Util.search(context.getCacheDir(), parts[parts.length-1])){

                File f = new File(context.getCacheDir() + "/" + parts[parts.length-1]);
                try{
                    FileInputStream fis = new FileInputStream(f);
                    mediaPlayer.setDataSource(fis.getFD());
                    // the player holds its own copy of the descriptor
                    fis.close();

                    return true;
                } catch (FileNotFoundException e) {
                    return false;

                } catch (IOException e) {
                    return false;
                }
            }

            return false;
        }else{
            return false;
        }
    }

}
