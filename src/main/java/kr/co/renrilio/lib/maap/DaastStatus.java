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

	/**
	 * Per-ad flags, cleared when a new ad loads. CALL_ACTIONED: the ad's action has been opened.
	 * LISTEN_ACTIONED: a listen action has been charged. ISCOMPLETE: the ad audio has ended.
	 */
	public static boolean CALL_ACTIONED = false;
	public static boolean LISTEN_ACTIONED = false;
	public static boolean ISCOMPLETE = false;

	/**
	 * The user id set with DaastManager.setUserId, and the ad's ActionPoint text kept when the
	 * mCPI action runs; the install receiver reports both.
	 */
	public static String userId = "";
	public static String actionPoint = "";

	public static final class CpiObject {
		/**
		 * The mCPI app's package as an ACTION_PACKAGE_ADDED intent carries it, "package:NAME".
		 */
		public static String executePackageName = "";
	}
}
