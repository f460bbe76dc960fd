package kr.co.renrilio.lib.maap.object;

/**
 * A MediaFile element's attributes and its stream URL, which stays null until set.
 */
public class MediaFile {
    String delivery, bitrate, width, height, type;
    String streamUrl;

    public MediaFile(String delivery, String bitrate, String width, String height, String type){
        this.delivery = delivery;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public void setStreamUrl(String streamUrl){
        this.streamUrl = streamUrl;
    }

    public String getStreamUrl(){
        return streamUrl;
    }
}
