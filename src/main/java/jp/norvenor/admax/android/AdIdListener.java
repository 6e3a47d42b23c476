package jp.norvenor.admax.android;

/**
 * Receives the outcome of an advertising ID lookup on the main thread.
 */
public interface AdIdListener {

	void onAdIdResult(AdIdResult result);
}
