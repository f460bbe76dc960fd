/*
 * Keeps the constructor's text value and hands it back through getContent.
 */
package kr.co.renrilio.lib.maap.object;

public class AdTitle {
    String content;

    public AdTitle(String content){
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
