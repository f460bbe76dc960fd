/*
 * Holds the state of one ad: a single AdObject made by initAd, a call-action flag that can only be
 * turned on, and three loaded flags that callers set.
 */
package kr.co.renrilio.lib.maap.object;

public class DaastObject {
    AdObject adObject;
    public DaastObject(String version){ }

    Boolean callAction = false;

    public void setCallActioned(){
        callAction = true;
    }

    /**
     * The field starts false and is only ever set to true, so unboxing it here cannot meet null.
     */
    public boolean getCallActioned(){
        return callAction;
    }

    /**
     * Each call replaces the previous AdObject, and getAdObject returns null until the first call.
     */
    public void initAd(String id, String sequence){
        adObject = new AdObject(id, sequence);
    }

    public AdObject getAdObject(){
        return adObject;
    }

    /**
     * Each loaded flag starts false and records the latest download result.
     */
    Boolean AdMediaFileLoaded = false;
    public void setAdMediaFileLoaded(Boolean val){
        AdMediaFileLoaded = val;
    }
    public Boolean isAdMediaFileLoaded(){
        return AdMediaFileLoaded;
    }

    Boolean AdActionFileLoaded = false;
    public void setAdActionFileLoaded(Boolean val){
        AdActionFileLoaded = val;
    }
    public Boolean isAdActionFileLoaded(){
        return AdActionFileLoaded;
    }

    Boolean AdImageFileLoaded = false;
    public void setAdImageFileLoaded(Boolean val){
        AdImageFileLoaded = val;
    }
    public Boolean isAdImageFileLoaded(){
        return AdImageFileLoaded;
    }

}
