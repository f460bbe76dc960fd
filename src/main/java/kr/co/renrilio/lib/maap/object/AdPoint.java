/*
 * Pairs a listening point with an action point, and each one is an AudioInteractionObject created
 * empty on demand.
 */
package kr.co.renrilio.lib.maap.object;

/**
 * Each point stays null until its init method runs.
 */
public class AdPoint {
    AudioInteractionObject listeningPoint;
    AudioInteractionObject actionPoint;

    /**
     * Calling this again replaces the point with a new empty object and drops whatever was set on
     * the old one.
     */
    public void initListeningPoint(){
        listeningPoint = new AudioInteractionObject();
    }

    public AudioInteractionObject getListeningPoint(){
        return listeningPoint;
    }

    /**
     * Calling this again also replaces the point, so anything set on the earlier object is lost.
     */
    public void initActionPoint(){
        actionPoint = new AudioInteractionObject();
    }

    public AudioInteractionObject getActionPoint(){
        return actionPoint;
    }
}
