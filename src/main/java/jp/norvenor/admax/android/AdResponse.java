/*
 * Parses the ad server's JSON reply in the constructor; the code field decides between reading the
 * ad fields and reading the error message. Any missing or mistyped key throws JSONException out of
 * the constructor, and ApiCallback turns that into a failed request. The controller reads the
 * success fields to render the ad and schedule the next refresh.
 */
package jp.norvenor.admax.android;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {

	private static final String TAG = AdResponse.class.getSimpleName();

	private final AdResponse self = this;	
	
	private int code;
	
	private String adsText;
	
	private String clickBeacon;
	
	private int width;
	
	private int height;
	
	private int refresh;
	
	private int times;
	
	private boolean fee;
	
	private String message;
	
	private boolean error;
	
	public AdResponse (String data) throws JSONException {
		Logger.trace();
		
		JSONObject json = new JSONObject(data);
		
		this.code = json.getInt("code");
		
		// Any code other than 200 is an error. Only message is read in that case, so the ad fields
		// stay null, 0 or false.
		if (code != 200) {
			this.error = true;
			parseError(json);
		} else {
			this.error = false;
			parseAd(json);
		}
	}
	
	private void parseAd(JSONObject json) throws JSONException {
		this.adsText = json.getString("ads_text");
		this.clickBeacon = json.getString("click_beacon");
		this.width = json.getInt("width");
		this.height = json.getInt("height");
		this.refresh = json.getInt("refresh");
		this.times = json.getInt("times");
		this.fee = json.getBoolean("fee");
	}
	
	private void parseError(JSONObject json) throws JSONException {
		Logger.trace();
		this.message = json.getString("message");
	}
	
	/**
	 * Encodes adsText into the charset and decodes it back, so characters that charset cannot
	 * encode are replaced; with UTF-8, as the controller passes, the text round-trips. An unknown
	 * charset returns the text unchanged. This is only meaningful after a success reply, since
	 * adsText is set only there.
	 */
	public String getTextInCharset(String charset) {
		try {
			return new String(adsText.getBytes(charset), charset);
		} catch (UnsupportedEncodingException e) {
			return adsText;
		}
	}

	public boolean isFee() {
		return fee;
	}
	
	public String getClickBeacon() {
		return clickBeacon;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	/**
	 * Scales refresh by 1000 to get the Timer delay; for example, refresh=30 gives 30000 ms.
	 */
	public int getRefreshMillis() {
		return refresh * 1000;
	}
	
	public int getTimes() {
		return times;
	}
	
	public boolean isError() {
		return error;
	}
	
	public String describe() {
		return String.format("code : %d / message = %s", code, message);
	}
	
}
