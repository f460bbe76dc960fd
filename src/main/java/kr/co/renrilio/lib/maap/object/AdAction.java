package kr.co.renrilio.lib.maap.object;

/**
 * An AdAction: its type, its Text (the guide audio URL) and its Action (the target).
 */
public class AdAction {
    int type;
    String text;
    String action;

    public AdAction(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }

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
