package jp.norvenor.admax.android;

/**
 * The listener used when none is given. It only logs the events.
 */
public class DefaultAdListener implements AdListener {

	@Override
	public void willStartAdRequest() {
		Logger.trace();
	}

	@Override
	public void onReceivedAd() {
		Logger.trace();
	}

	@Override
	public void onShowDummyAd() {
		Logger.trace();
	}

	@Override
	public void onAdFailedRequest(Exception e) {
		Logger.error("onAdFailedRequest", e);
	}

	@Override
	public void onClosedAd() {
		Logger.trace();
	}
}
