/*
 * Gives every DaastStatusListener callback except onError an empty body, so a subclass must
 * implement onError and may override any of the rest.
 */
package kr.co.renrilio.lib.maap;

public abstract class DaastStatusListenerAdapter implements DaastManager.DaastStatusListener {

	@Override
	public void onReady() {
	}

	@Override
	public void onLoading() {
	}

	@Override
	public void onLoaded(int adObjectId) {
	}

	@Override
	public void onPlayingAd() {
	}

	@Override
	public void onPlayingGuide() {
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onSpeakReceive() {
	}

}
