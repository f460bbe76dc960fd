package kr.co.renrilio.lib.maap;

/**
 * Values are ordered; destory tests >= PLAYINGAD, so playing states must stay above LOADCOMPLETE.
 */
public final class DaastStatus {

	public static int currentStatus = 0;

	public static final int READY = 0;
	public static final int LOADING = 1;

	public static final int LOADCOMPLETE = 2;

	public static final int PLAYINGAD = 3; // Playing Ad
	public static final int PLAYINGGUIDE = 4; // Playing Guide

	public static final int SPEAKINGRECEIVING = 5; // Speech Receiving
}
