/*
 * Drives one audio ad from loading to playback and teardown, with DaastStatus's static fields as
 * state shared across the library. load hands the URL to LoadDaast, and its callbacks store the
 * parsed DaastObject, set isPreLoaded and the global status, and notify both listeners. The
 * expected order of calls is load, then playerInit once isLoaded is true, then adStart. playerInit
 * builds a DaastPlayer whose callbacks return the status to READY. destory stops the player, sends
 * a stop tracking request if playback had begun, and clears the cache.
 */
package kr.co.renrilio.lib.maap;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

import kr.co.renrilio.lib.maap.log.DevLog;
import kr.co.renrilio.lib.maap.net.UrlConnection;
import kr.co.renrilio.lib.maap.object.AdSystem;
import kr.co.renrilio.lib.maap.object.AdTitle;
import kr.co.renrilio.lib.maap.object.DaastObject;
import kr.co.renrilio.lib.maap.object.LinearObject;
import kr.co.renrilio.lib.maap.player.DaastPlayer;
import kr.co.renrilio.lib.maap.util.Util;

public class DaastManager {

	static String TAG = "kr.co.renrilio.daastlib";

	Context context;

	/**
	 * Static and mutable, so every manager shares it; LoadDaast.downloadUrl reads it in
	 * milliseconds each time it opens a connection, as it does CONNECT_TIMEOUT.
	 */
	public static int READ_TIMEOUT = 3000;

	public static int CONNECT_TIMEOUT = 3000;

	/**
	 * Kept alongside DaastStatus.userId, and setUserId writes both.
	 */
	static String USER_ID = "";

	ResponseListener listener;
	
	public interface ResponseListener {
		void onComplete(AdSystem adSystem, AdTitle adTitle, LinearObject linear);

		void onError(String message);
	}

	public DaastManager setResponseListener(ResponseListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Only load's onComplete sets this true; onPreExecute, onError and the player's complete,
	 * error and close callbacks clear it.
	 */
	boolean isPreLoaded = false;

	// DAAST
	DAAST daast;

	DaastStatusListener statusListener; // To send the daast status information.

	// Player
	DaastPlayer player;

	public interface DaastTrackingInfo {
		void getInfo(String info);
	}

	public static DaastTrackingInfo trackingInfo;
	
	public DaastManager(Context context) {
		this.context = context;
		daast = DAAST.get();
	}

	/**
	 * Holds at most one object, because load's onComplete removes index 0 before adding when the
	 * list is not empty.
	 */
	ArrayList<DaastObject> DaastObjectList;

	public void init() {
		DaastObjectList = new ArrayList<DaastObject>();
	}
	
	/**
	 * Creates the list lazily, then returns the newest object, or null when nothing has loaded
	 * yet.
	 */
	public DaastObject getDaastObject(){
		if(DaastObjectList == null){
			init();
		}
		if(DaastObjectList.size() == 0){
			return null;
		}else{
			return DaastObjectList.get(DaastObjectList.size()-1);
		}
	}

	public DaastManager setUserId(String userId) {
		USER_ID = userId;
		DaastStatus.userId = userId;
		return this;
	}

	public String getUserId() {
		return USER_ID;
	}

	/**
	 * Check whether the file to be played to the target network media player is completed or not.
	 * 
	 * @return the result whether the file preloading is completed or not.
	 */
	public boolean isLoaded() {
		// A failed file check clears isPreLoaded and nothing here sets it back, so only a new
		// successful load can make this return true again.
		if(getDaastObject() == null){
			return false;
		}
		if(!getDaastObject().isAdActionFileLoaded()){
			isPreLoaded = false;
		}
		if(!getDaastObject().isAdMediaFileLoaded()){
			isPreLoaded = false;
		}
		if(!getDaastObject().isAdImageFileLoaded()){
			isPreLoaded = false;
		}
		return isPreLoaded;
	}
	
	public DaastManager load(String url) {

		DevLog.Logging(TAG, "<<< daast preLoad : " + url);

		LoadDaast loadDaast = new LoadDaast();
		// LoadDaast does the download in an AsyncTask, and these callbacks arrive through its
		// pre-execute and post-execute steps.
		loadDaast.start(context, url, new LoadDaast.ResponseListener() {

			@Override
			public void onPreExecute() {
				isPreLoaded = false;

				if (statusListener != null)
					statusListener.onLoading();

				DaastStatus.currentStatus = DaastStatus.LOADING;
			}

			@Override
			public void onComplete(DaastObject daastObject) {
				isPreLoaded = true;
				// The per-ad flags start clear for the new ad.
				DaastStatus.CALL_ACTIONED = false;
				DaastStatus.LISTEN_ACTIONED = false;
				DaastStatus.ISCOMPLETE = false;

				if (DaastObjectList == null) {
					init();
				}
				// Replaces the stored ad: with one old object, size 1 goes to 0 and back to 1, so
				// getDaastObject returns the new ad.
				if (DaastObjectList.size() >= 1) {
					DaastObjectList.remove(0);
					DaastObjectList.add(daastObject);
				} else {
					DaastObjectList.add(daastObject);
				}
				
				if (listener != null) {
					// Passes the first creative's linear, plus whatever setAdSystem and setAdTitle
					// last stored (null if they were never called).
					listener.onComplete(getAdSystem(), getAdTitle(), daastObject.getAdObject()
							.getInLineObject().getCreativeObject(0).getLinear());
				}

				if (statusListener != null) {
					DevLog.Logging(TAG, "AdObject : " + daastObject.getAdObject());

					// The ad id must be numeric text, or parseInt throws NumberFormatException.
					statusListener.onLoaded(Integer
							.parseInt(daastObject.getAdObject().getId()));
				}

				DaastStatus.currentStatus = DaastStatus.LOADCOMPLETE;
			}

			@Override
			public void onError(String message) {
				DevLog.Logging(TAG, "daast onError  : " + message);
				isPreLoaded = false;

				if (listener != null) {
					listener.onError(message);
				}

				if (statusListener != null)
					statusListener.onError();

				// A failed load returns the status to READY so that load can be called again.
				DaastStatus.currentStatus = DaastStatus.READY;
			}
		});

		return this;
	}

	public DaastManager setReadTimeOut(int readTimeOut) {
		READ_TIMEOUT = readTimeOut;
		return this;
	}

	public DaastManager setConnectTimeOut(int connectTimeOut) {
		CONNECT_TIMEOUT = connectTimeOut;
		return this;
	}

	// ========================= setting AdSystem, AdTitle ;

	AdTitle adTitle;

	public void setAdTitle(AdTitle adTitle) {
		this.adTitle = adTitle;
	}

	public AdTitle getAdTitle() {
		return this.adTitle;
	}

	AdSystem adSystem;

	public void setAdSystem(AdSystem adSystem) {
		this.adSystem = adSystem;
	}

	public AdSystem getAdSystem() {
		return this.adSystem;
	}

	// =============================== Player ===============================

	public DaastManager playerInit() {
		// A player is created only when the ad's files are loaded; otherwise the player field
		// keeps its earlier value.
		if (isLoaded()) {
			player = new DaastPlayer(context, new DaastPlayer.PlayerStatusListener() {

				@Override
				public void onPlayingAd() {
					DevLog.Logging(TAG, "<<< onPlayingAd");

					if (statusListener != null)
						statusListener.onPlayingAd();
				}

				@Override
				public void onPlayingGuide() {
					DevLog.Logging(TAG, "<<< onPlayingGuide");

					if (statusListener != null)
						statusListener.onPlayingGuide();
				}

				@Override
				public void onSpeakReceive() {
					DevLog.Logging(TAG, "<<< onSpeakReceive");

					if (statusListener != null)
						statusListener.onSpeakReceive();
				}

				@Override
				public void onComplete() {
					DevLog.Logging(TAG, "<<< onComplete");

					if (statusListener != null)
						statusListener.onComplete();

					// Reports completion and then readiness, so a listener sees the end of the ad
					// before the idle state.
					if (statusListener != null)
						statusListener.onReady();

					isPreLoaded = false;

					DaastStatus.currentStatus = DaastStatus.READY;
				}

				@Override
				public void onError() {
					DevLog.Logging(TAG, "<<< onError");

					if (statusListener != null)
						statusListener.onError();

					isPreLoaded = false;

					DaastStatus.currentStatus = DaastStatus.READY;
				}

				@Override
				public void onClose() {
					DevLog.Logging(TAG, "<<< onClose");

					isPreLoaded = false;

					DaastStatus.currentStatus = DaastStatus.READY;

					if (statusListener != null)
						statusListener.onReady();
				}

				@Override
				public void onExecutedAD() {
					DevLog.Logging(TAG, "<<< onExecutedAD");
				}
			});

			player.init();
		}

		return this;
	}

	public void adStart() {
		DevLog.Logging(TAG, "adStart Loaded? : " + isLoaded() + " : " + DaastStatus.currentStatus);

		// Plays only after playerInit has created the player, with the files loaded and the status
		// still LOADCOMPLETE.
		if (isLoaded() && DaastStatus.currentStatus == DaastStatus.LOADCOMPLETE) {
			DevLog.Logging(TAG, "adStart Loaded!");
			player.playAd();
		}
	}

	// ================================= STATUS LISTENER ===============================

	interface DaastStatusListener {

		void onReady();

		void onLoading();

		void onLoaded(int adObjectId);

		void onPlayingAd();

		void onPlayingGuide();

		void onComplete();

		void onError();

		void onSpeakReceive();
	}

	/**
	 * Takes the adapter type so that callers override only the events they need.
	 */
	public DaastManager setStatusListener(DaastStatusListenerAdapter statusListenerAdapter) {
		this.statusListener = statusListenerAdapter;

		return this;
	}

	// ================================== Destory ===============================

	public void destory() {
		DevLog.Logging(TAG, "destory");

		if (player != null) {
			player.removehandleMessage();
			player.stop();

			if (player.dialog != null && player.dialog.isShowing())
				player.dialog.dismiss();

			player.speechRecognizer.destroy();
		}

		// Sends stop tracking only for status 3 or higher (PLAYINGAD, PLAYINGGUIDE,
		// SPEAKINGRECEIVING), using the object held by DAAST.with(context) rather than this
		// manager's list.
		if (DaastStatus.currentStatus >= DaastStatus.PLAYINGAD) {
			UrlConnection
					.init()
					.setReturnValue("stop")
					.connect(
							DAAST.with(context)
									.getDaastObject()
									.getAdObject().getInLineObject()
									.getCreativeObject(0).getLinear()
									.getTrackingContent("stop", DAAST.with(context).getDaastObject().getAdObject().getType()));
		}

		// The cache is deleted whether or not a player existed.
		Util.deleteCache(context);
	}

	// ================================ Get AdImageView ===============================

	public ImageView getAdImageView() {
		// Needs playerInit to have created the player, as do getTotalTime and getCurrentTime.
		return player.dialog.adImage;
	}

	// ================================ Get Current / Total Time ===============================

	public int getTotalTime() {
		return player.getTotalTime();
	}

	public int getCurrentTime() {
		return player.getCurrentTime();
	}
}
