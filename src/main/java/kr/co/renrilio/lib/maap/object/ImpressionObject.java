package kr.co.renrilio.lib.maap.object;

public class ImpressionObject {
    final String TAG = this.getClass().getName();
    String content;
    public ImpressionObject(String id) {
    }
    public void setContent(String content){
        this.content = content;
    }

    /**
     * Inserts uid right after the first "=uid" marker and leaves content as it is.
     * Example: "a?u=uid&b" with "7" gives "a?u=uid7&b".
     */
    public String getContent(String uid) {
        if(content.contains("=uid")){
            String returnValue[] = content.split("=uid", 2);
            return returnValue[0] + "=uid" + uid + returnValue[1];
        }
        return content;
    }
}
