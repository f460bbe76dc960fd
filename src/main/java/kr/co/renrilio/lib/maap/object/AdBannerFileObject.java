/*
 * Holds one banner's four text attributes and its URL. initResource sets the attributes together
 * and setUrl sets the URL separately, and each getter returns null until its setter has run.
 */
package kr.co.renrilio.lib.maap.object;

/**
 * mCPI banner: the Resource element's attributes and its image URL.
 */
public class AdBannerFileObject {
    String width, height, target, alt;
    String url;

    /**
     * Each call overwrites all four attributes at once, so a null argument clears that value.
     */
    public void initResource(String width, String height, String target, String alt){
        this.width = width;
        this.height = height;
        this.target = target;
        this.alt = alt;
    }

    public String getWidth(){
        return width;
    }

    public String getHeight(){
        return height;
    }

    public String getTarget(){
        return target;
    }

    public String getAlt(){
        return alt;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl(){
        return url;
    }
}
