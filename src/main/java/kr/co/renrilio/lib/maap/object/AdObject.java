package kr.co.renrilio.lib.maap.object;

public class AdObject {

    InLineObject inLineObject;
    String id, sequence;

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

}
