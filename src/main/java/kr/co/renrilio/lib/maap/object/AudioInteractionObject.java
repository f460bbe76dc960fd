package kr.co.renrilio.lib.maap.object;

/**
 * Holds no fields or methods, so it serves only as a type.
 */
public class AudioInteractionObject {
}
