package kr.co.renrilio.lib.maap.object;

/**
 * An AdAction: its type, its Text (the guide audio URL) and its Action (the target).
 */
public class AdAction extends AudioInteractionObject {
    int type;

    public AdAction(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }
}
