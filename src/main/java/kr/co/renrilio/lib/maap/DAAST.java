package kr.co.renrilio.lib.maap;

import android.content.Context;

/**
 * The app's entry: the one DaastManager, made by the first with(Context) and kept for the process.
 */
public class DAAST extends DaastManager {

	private static DAAST instance;

	/**
	 * Told the result of an mCPI install report.
	 */
	public interface RewardCPIListener {
		void onReward(String userId, String actionPoint);

		void onRewardError(String message);
	}

	RewardCPIListener rewardCPIListener;

	private DAAST(Context context) {
		super(context);
	}

	public static synchronized DAAST with(Context context) {
		if (instance == null) {
			instance = new DAAST(context);
		}
		return instance;
	}

	public static DAAST get() {
		return instance;
	}

	public DAAST setRewardCPIListener(RewardCPIListener rewardCPIListener) {
		this.rewardCPIListener = rewardCPIListener;
		return this;
	}

	public RewardCPIListener getRewardCPIListener() {
		return rewardCPIListener;
	}
}
