package kr.co.renrilio.lib.maap.object;

import kr.co.renrilio.lib.maap.log.DevLog;

public class TrackingEvent {
    final String TAG = this.getClass().getName();
    String event;
    String content;

    public TrackingEvent(String event){
        this.event = event;
    }

    public String getEvent(){
        return event;
    }

    public void setContent(String content){
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * Inserts uid after the first "=uid" marker, the same way as in ImpressionObject, and leaves
     * content as it is. Example: "x=uid&y" with "7" gives "x=uid7&y".
     */
    public String getContent(String uid) {
        if(content.contains("=uid")){
            DevLog.Logging(TAG, "getContent =uid?");
            String returnValue[] = content.split("=uid", 2);
            return returnValue[0] + "=uid" + uid + returnValue[1];
        }
        return content;
    }


}
