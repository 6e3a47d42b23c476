package jp.norvenor.admax.android;

/**
 * Receives the events of one AdView: a request starting, an ad shown, a dummy (free) ad, a failure
 * and the view being closed. Every method is called on the main thread.
 */
public interface AdListener {

	void willStartAdRequest();

	void onReceivedAd();

	void onShowDummyAd();

	void onAdFailedRequest(Exception e);

	void onClosedAd();
}
