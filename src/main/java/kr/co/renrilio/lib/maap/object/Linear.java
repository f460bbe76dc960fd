/*
 * Holds one linear ad's duration, click-through link and four lists: media files, ad actions,
 * tracking events and banner files. Each list stays null until its init method runs, and adds made
 * before that are ignored rather than failing. The getters return the live lists, so callers see
 * and change the same data. Tracking lookups and the click-through link take a uid per call,
 * leaving the stored templates unchanged.
 */
package kr.co.renrilio.lib.maap.object;

import java.util.ArrayList;

import kr.co.renrilio.lib.maap.log.DevLog;

public class Linear {

    /**
     * The runtime class name, used to label the log line in getTrackingContent.
     */
    final String TAG = getClass().getName();
    String duration;
    String clickThrough;
    ArrayList<MediaFile> mediaFiles;
    ArrayList<AdAction> adActions;
    ArrayList<TrackingEvent> trackingEvents;
    ArrayList<AdBannerFileObject> adBannerFiles;

    public void setDuration(String duration) {
        this.duration = duration;
    }
    /**
     * Keeps the raw link with its "=uid" marker so getClickThrough can splice in a different uid
     * on each call.
     */
    public void initClickThrough(String content) {
        this.clickThrough = content;
    }
    /**
     * Needs "=uid", else index 1 is missing and this throws. The stored link is left as it is.
     * Example: "a?u=uid&b=1" with uid "42" gives "a?u=uid42&b=1".
     */
    public String getClickThrough(String uid) {
        String returnValue[] = clickThrough.split("=uid", 2);
        return returnValue[0] + "=uid" + uid + returnValue[1];
    }
    public void initMediaFiles() {
        mediaFiles = new ArrayList<>();
    }
    public void initMediaFile(MediaFile mediaFile) {
        if(mediaFiles != null){
            mediaFiles.add(mediaFile);
        }
    }
    public ArrayList<MediaFile> getMediaFiles() {
        return mediaFiles;
    }
    /**
     * Throws if initMediaFiles was never called or the position is out of range.
     */
    public MediaFile getMediaFile(int position) {
        return mediaFiles.get(position);
    }

    public void initAdActions() {
        adActions = new ArrayList<>();
    }
    public void initAdAction(AdAction adAction) {
        if(adActions != null){
            adActions.add(adAction);
        }
    }
    public ArrayList<AdAction> getAdAction() {
        return adActions;
    }
    public void initTrackingEvents() {
        trackingEvents = new ArrayList<>();
    }
    public ArrayList<TrackingEvent> getTrackingEvents() {
        return trackingEvents;
    }
    public void addTrackingEvent(TrackingEvent trackingEvent) {
        if(trackingEvents != null) {
            trackingEvents.add(trackingEvent);
        }
    }
    /**
     * Returns the content of the first event whose name matches exactly, or "" when there is no
     * list or no match. Example: with events "start" and "complete", asking for "complete" returns
     * the second event's content for that uid.
     */
    public String getTrackingContent(String trackingName, String uid) {
        if(trackingEvents != null) {
            for(int i=0; i<trackingEvents.size(); i++) {
                // An event with a null name would throw here.
                if(trackingEvents.get(i).getEvent().equals(trackingName)) {
                    DevLog.Logging(TAG, trackingEvents.get(i).getEvent() + " : " + trackingName + " : " + trackingEvents.get(i).getContent(uid));
                    return trackingEvents.get(i).getContent(uid);
                }
            }
        }
        return "";
    }
    public void initAdBannerFile() {
        adBannerFiles = new ArrayList<>();
    }
    public ArrayList<AdBannerFileObject> getAdBannerFiles() {
        return adBannerFiles;
    }

    /**
     * Appends an empty banner; the caller fills it through getBannerFile at the last index.
     */
    public void addBannerFile() {
        if(adBannerFiles != null) {
            adBannerFiles.add(new AdBannerFileObject());
        }
    }
    /**
     * Gives null only when the list was never created; an out-of-range position still throws.
     */
    public AdBannerFileObject getBannerFile(int position) {
        if(adBannerFiles != null) {
            return adBannerFiles.get(position);
        } else {
            return null;
        }
    }
}
