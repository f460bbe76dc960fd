package kr.co.renrilio.lib.maap.object;

/**
 * linear is null until initLinear runs; each call replaces it with a new empty object.
 */
public class CreativeObject {
    String adId;
    LinearObject linear;

    public CreativeObject(String adId){
        this.adId = adId;
    }

    public void initLinear(){
        linear = new LinearObject();
    }

    public LinearObject getLinear(){
        return linear;
    }
}
