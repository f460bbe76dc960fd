package kr.co.renrilio.lib.maap.object;

import java.util.ArrayList;

import kr.co.renrilio.lib.maap.DaastStatus;
import kr.co.renrilio.lib.maap.log.DevLog;
import kr.co.renrilio.lib.maap.util.Util;

/**
 * Linear 객체
 */
public class LinearObject {

    final String TAG = getClass().getName();

    /**
     * Each list stays null until its init method runs. Before that, the add methods silently drop
     * items and the list getters return null.
     */
    String duration;
    String clickThrough;
    ArrayList<MediaFile> mediaFiles;
    ArrayList<AdAction> adActions;
    ArrayList<AdPoint> adPoints;
    ArrayList<TrackingEvent> trackingEvents;
    ArrayList<AdBannerFileObject> adBannerFiles;
    /**
     * Starts empty, so getPackageName never returns null, even when the click-through has no
     * package part.
     */
    String packageName = "";

    /**
     * duration 값 등록 함수
     * @param durtionString
     */
    public void setDuration(String durtionString){
        this.duration = durtionString;
    }


    /**
     * clickThrough 값 등록 함수
     * @param clickThrough
     */
    public void initClickThrough(String clickThrough){
        String decodedUrl = Util.daastDecode(clickThrough);    //단말에서 사용할 값 처리를 위한 RegularExpression 스펙을 위한 decoding
        // The split is done on the decoded value, and only the first "&package=" counts. The
        // prefix stays in packageName: "a?x=1&package=com.b" leaves the link "a?x=1" and
        // packageName "&package=com.b".
        if(decodedUrl.contains("&package=")){
            packageName = decodedUrl.substring(decodedUrl.indexOf("&package="));
            decodedUrl = decodedUrl.substring(0, decodedUrl.indexOf("&package="));
        }
        this.clickThrough = decodedUrl;
    }

    /**
     * 클릭스루 링크 반환 함수
     * @return
     */
    public String getClickThrough(String adType){
        // initClickThrough must have run first, and adType must not be null. "actioncharge=" is a
        // placeholder whose value is filled in here, and String.replace fills every occurrence.
        String clickThrough = this.clickThrough;
        if(clickThrough.contains("actioncharge=")){
            // CALL_ACTIONED is shared static state. Only the first call that finds the placeholder
            // can charge, and only for CPMC. It sets the flag for any type, so every later call
            // sends N.
            if(DaastStatus.CALL_ACTIONED){
                clickThrough = clickThrough.replace("actioncharge=", "actioncharge=N");
            }else{
                DaastStatus.CALL_ACTIONED = true;
                if(adType.equals("CPMC")){
                    clickThrough = clickThrough.replace("actioncharge=", "actioncharge=Y");
                }else{
                    clickThrough = clickThrough.replace("actioncharge=", "actioncharge=N");
                }
            }
        }
        return clickThrough;
    }
    /**
     * 클릭스루 링크 반환 함수
     * @return
     */
    public String getClickThrough(){
        // Returns the stored link with its placeholder unfilled and leaves CALL_ACTIONED
        // unchanged.
        return clickThrough;
    }

    public String getPackageName(){
        return packageName;
    }

    /**
     * MediaPile 리스트 객체 생성 함수
     */
    public void initMediaFiles(){
        mediaFiles = new ArrayList<MediaFile>();
    }

    /**
     * MediaFile 등록 함수
     * @param mediaFile
     */
    public void initMediaFile(MediaFile mediaFile){
        if(mediaFiles != null){
            mediaFiles.add(mediaFile);
        }
    }

    /**
     * 등록된 MediaFile 리스트 반환 함수
     * @return
     */
    public ArrayList<MediaFile> getMediaFiles(){
        return this.mediaFiles;
    }


    /**
     * 등록된 MediaFile 반환 함수
     * @param position
     * @return
     */
    public MediaFile getMediaFile(int position){
        // Throws if initMediaFiles was never called or position is out of range.
        return this.mediaFiles.get(position);
    }


    /**
     * 등록된 AdActionlist 객체 생성 함수
     */
    public void initAdActions(){
        adActions = new ArrayList<AdAction>();
    }


    /**
     * AdAction 등록 함수
     * @param adAction
     */
    public void initAdAction(AdAction adAction){
        if(adActions != null){
            adActions.add(adAction);
        }
    }


    /**
     * 등록된 AdAction 리스트 반환 함수
     * @return
     */
    public ArrayList<AdAction> getAdAction(){
        return this.adActions;
    }


    /**
     * AdPoint 리스트 객체 생성 함수
     */
    public void initAdPoints(){
        adPoints = new ArrayList<AdPoint>();
    }


    /**
     * 등록된 AdPoint 등록 송수
     * @param adPoint
     */
    public void initAdPoint(AdPoint adPoint){
        if(adPoints != null){
            adPoints.add(adPoint);
        }
    }


    /**
     * 등록된 AdPoint 리스트 반환 함수
     * @return
     */
    public ArrayList<AdPoint> getAdPoints(){
        return this.adPoints;
    }


    /**
     * TrackingEvent 리스트 등록 함수
     */
    public void initTrackingEvents(){
        trackingEvents = new ArrayList<TrackingEvent>();
    }


    /**
     * 등록되에 있는 TrackingEvent 리스트 반환 함수
     * @return
     */
    public ArrayList<TrackingEvent> getTrackingEvents(){
        return this.trackingEvents;
    }

    /**
     * TrackingEvent 추가 함수
     * @param trackingEvent
     */
    public void addTrackingEvent(TrackingEvent trackingEvent){
        if(trackingEvents != null){
            this.trackingEvents.add(trackingEvent);
        }
    }


    /**
     * 등록된 TrackingEvent 에 화면 표시용 처리된 Conten 요청 함수
     * @param trackingName
     * @return
     */
    public String getTrackingContent(String trackingName, String adType){
        if(trackingEvents != null){
            // The first event whose name matches wins. No match, or a list never initialised,
            // gives an empty string.
            for(int i=0 ;i<trackingEvents.size(); i++){
                if(trackingEvents.get(i).getEvent().equals(trackingName)){
                    String trackingContent = trackingEvents.get(i).getContent();
                    String charge = "N";
                    // Unlike getClickThrough, this reads CALL_ACTIONED but never sets it. CPLC
                    // charges only when neither a call nor a listen action is recorded; other
                    // types charge unless a call is.
                    if(trackingContent.contains("actioncharge=")){
                        DevLog.Logging(TAG, "CALL_ACTIONED : "+DaastStatus.CALL_ACTIONED);
                        if(DaastStatus.CALL_ACTIONED){
                            charge = "N";
                        }else{
                            if(adType.equals("CPLC")){
                                if(!DaastStatus.LISTEN_ACTIONED){
                                    charge = "Y";
                                }else{
                                    charge = "N";
                                }
                            }else{
                                charge = "Y";
                            }
                        }
                        trackingContent = trackingContent.replace("actioncharge=", "actioncharge="+charge);
                    }
                    return trackingContent;
                }
            }
        }
        return "";
    }

    /**
     * AudioTracking 처리 전용 함수
     * - time, status, listencharge, event 값 처리
     * @param trackingName
     * @param event
     * @param listenCharge
     * @param status
     * @param time
     * @return
     */
    public String getTrackingContent(String trackingName, String event, String listenCharge,  String status, Long time){
        if(trackingEvents != null){
            for(int i=0 ;i<trackingEvents.size(); i++){
                if(trackingEvents.get(i).getEvent().equals(trackingName)){
                    String trackingContent = trackingEvents.get(i).getContent();
                    // Placeholders are filled only for AudioTracking; any other name returns the
                    // raw content. A null time is written as the text "null".
                    if(trackingName.equals("AudioTracking")){
                        if(trackingContent.contains("time=")){
                            trackingContent = trackingContent.replace("time=", "time="+time);
                        }
                        if(trackingContent.contains("listencharge=")){
                            trackingContent = trackingContent.replace("listencharge=", "listencharge="+listenCharge);
                        }
                        if(trackingContent.contains("status=")){
                            trackingContent = trackingContent.replace("status=", "status="+status);
                        }
                        if(trackingContent.contains("event=")){
                            trackingContent = trackingContent.replace("event=", "event="+event);
                        }
                    }
                    return trackingContent;
                }
            }
        }
        return "";
    }



    /**
     * mCPI Banner 객체 생성 함수
     */
    public void initAdBannerFile(){
        adBannerFiles = new ArrayList<AdBannerFileObject>();
    }


    /**
     * mCPI Banner 처리 객체 반환 함수
     * @return
     */
    public ArrayList<AdBannerFileObject> getAdBannerFiles(){
        return adBannerFiles;
    }

    /**
     * mCPI Banner 처리 객체 추가 함수
     */
    public void addBannerFile(){
        if(adBannerFiles != null){
            adBannerFiles.add(new AdBannerFileObject());
        }
    }


    /**
     * mCPI Banner 처리 객체 요청 함수
     * @return
     */
    public AdBannerFileObject getBannerFile(int position){
        // Returns null before initAdBannerFile, but a bad position still throws.
        if(adBannerFiles != null){
            return adBannerFiles.get(position);
        }
        return null;
    }
}
