package kr.co.renrilio.lib.maap.object;

/**
 * One ListeningPoint or ActionPoint of an AdPoint: its Text and its Action.
 */
public class AudioInteractionObject {
    String text;
    String action;

    public void setText(String text){
        this.text = text;
    }

    public String getText(){
        return text;
    }

    public void setAction(String action){
        this.action = action;
    }

    public String getAction(){
        return action;
    }
}
