package jp.norvenor.admax.android;

/**
 * Outcome of an advertising ID lookup: the ID and its limit-ad-tracking flag, or an error with its
 * message.
 */
public class AdIdResult {

	private String id;

	private boolean limitAdTracking;

	private boolean error;

	private String message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isLimitAdTracking() {
		return limitAdTracking;
	}

	public void setLimitAdTracking(boolean limitAdTracking) {
		this.limitAdTracking = limitAdTracking;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
