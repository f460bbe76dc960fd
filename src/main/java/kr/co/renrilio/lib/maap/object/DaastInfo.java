package kr.co.renrilio.lib.maap.object;

/**
 * The DAAST element's version.
 */
public class DaastInfo {
    String version;

    public DaastInfo(String version){
        this.version = version;
    }
}
