package kr.co.renrilio.lib.maap.object;

import java.util.ArrayList;

/**
 * Every list is null until its init method runs. Before that the add methods drop the item and the
 * getters return null.
 */
public class LinearObject {

    final String TAG = getClass().getName();
    String duration, clickThrough;
    ArrayList<AdPoint> adPoints;
    ArrayList<MediaFile> mediaFiles;
    ArrayList<AdAction> adActions;
    ArrayList<TrackingEvent> trackingEvents;
    ArrayList<AdBannerFileObject> adBannerFiles;

    public void setDuration(String duration){
        this.duration = duration;
    }
    /**
     * content must not be null. It is stored trimmed.
     */
    public void initClickThrough(String content){
        this.clickThrough = content.trim();
    }
    public String getClickThrough(){
        return clickThrough;
    }
    public void initMediaFiles(){
        mediaFiles = new ArrayList<MediaFile>();
    }
    public void initMediaFile(MediaFile mediaFile){
        if(mediaFiles != null){
            mediaFiles.add(mediaFile);
        }
    }
    public ArrayList<MediaFile> getMediaFiles(){
        return mediaFiles;
    }
    /**
     * Throws for a position out of range or before initMediaFiles.
     */
    public MediaFile getMediaFile(int position){
        return mediaFiles.get(position);
    }
    public void initAdActions(){
        adActions = new ArrayList<AdAction>();
    }
    public void initAdAction(AdAction adAction){
        if(adActions != null){
            adActions.add(adAction);
        }
    }
    public ArrayList<AdAction> getAdAction(){
        return adActions;
    }
    public void initAdPoints(){
        adPoints = new ArrayList<AdPoint>();
    }
    public void initAdPoint(AdPoint adPoint){
        if(adPoints != null) adPoints.add(adPoint);
    }
    public ArrayList<AdPoint> getAdPoints(){
        return adPoints;
    }
    public void initTrackingEvents(){
        this.trackingEvents = new ArrayList<TrackingEvent>();
    }
    public ArrayList<TrackingEvent> getTrackingEvents(){
        return trackingEvents;
    }
    public void addTrackingEvent(TrackingEvent trackingEvent){
        if (trackingEvents != null){
            trackingEvents.add(trackingEvent);
        }
    }
    /**
     * The first event whose name matches wins. Returns "" when none matches or the list was never
     * initialised.
     */
    public String getTrackingContent(String trackingName, String uid){
        if (trackingEvents != null){
            for(int i=0;i < trackingEvents.size();i++){
                if(trackingEvents.get(i).getEvent().equals(trackingName)){
                    return trackingEvents.get(i).getContent(uid);
                }
            }
        }
        return "";
    }

    public void initAdBannerFile(){
        adBannerFiles = new ArrayList<>();
    }
    public ArrayList<AdBannerFileObject> getAdBannerFiles(){
        return adBannerFiles;
    }

    /**
     * Appends a blank banner entry. Does nothing before initAdBannerFile.
     */
    public void addBannerFile(){
        if(adBannerFiles != null){
            adBannerFiles.add(new AdBannerFileObject());
        }
    }

    /**
     * Returns null only before initAdBannerFile. A position out of range throws.
     */
    public AdBannerFileObject getBannerFile(int position){
        if(adBannerFiles != null){
            return adBannerFiles.get(position);
        }
        return null;
    }
}
