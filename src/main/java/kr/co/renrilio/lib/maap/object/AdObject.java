package kr.co.renrilio.lib.maap.object;

public class AdObject {

    InLineObject inLineObject;
    String id, sequence, type;

    public AdObject(String id, String sequence){
        this.id = id;
        this.sequence = sequence;
    }

    /**
     * inLineObject is null until this runs. Each call replaces it with a new empty object.
     */
    public void initInLine(){
        inLineObject = new InLineObject();
    }

    public InLineObject getInLineObject(){
        return inLineObject;
    }

    public String getId(){
        return id;
    }

    public String getSequence(){
        return sequence;
    }

    /**
     * The Ad element's type attribute, the charge model that tracking and the click-through read.
     */
    public void setType(String type){
        this.type = type;
    }

    public String getType(){
        return type;
    }

}
