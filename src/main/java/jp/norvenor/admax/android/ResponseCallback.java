package jp.norvenor.admax.android;

/**
 * Receives the outcome of an HttpGetTask on the main thread.
 */
public interface ResponseCallback {

	void onRequestStarted();

	void onRequestError(Exception e);

	void onResponse(String data);

	void onCancelled();
}
