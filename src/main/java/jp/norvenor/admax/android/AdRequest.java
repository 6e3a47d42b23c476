/*
 * Holds the parameters of one ad slot and turns them into the https request URL. The controller
 * creates it once and then updates size, times, tracking, location, advertising ID and user agent
 * through setters between requests. buildRequestUrl reads the current values on each call, so
 * every URL reflects the latest setter calls. Tracking gates the advertising ID and location
 * parameters.
 */
package jp.norvenor.admax.android;

import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
	
	private static final String TAG = AdRequest.class.getSimpleName();

	private final AdRequest self = this;
	
	private String adCode;
	
	private String locale;
	
	private boolean tracking;
	
	private boolean testMode;
	
	private String device;
	
	private String appName;
	
	private String packageName;
	
	private Integer width;
	
	private Integer height;
	
	private Integer times;
	
	private Double latitude;
	
	private Double longitude;
	
	private Long geoTime;
	
	private String userAgent;
	
	private String advertisingId;
	
	private boolean location;
	
	private boolean adIdEnabled;
	
	/**
	 * Location and advertising ID start enabled, and the device comes from Build.MODEL. When
	 * tracking is on, the controller later overwrites both flags from device settings in onAttach.
	 * bundleId and displayName are null in edit mode.
	 */
	public AdRequest(String adCode, String locale, boolean tracking, boolean testMode,
			String bundleId, String displayName) {
		this.adCode = adCode;
		this.locale = locale;
		
		this.tracking = tracking;
		this.testMode = testMode;
		
		this.packageName = bundleId;
		this.appName = displayName;
		
		this.device = Build.MODEL;
		this.location = true;
		this.adIdEnabled = true;
	}
	
	private String getTestDomain() {
		Logger.trace();
		
		// The host always comes from this system property or its default, whether or not testMode
		// is set; testMode only adds test=1 to the query.
		return System.getProperty("admax.sdk.test.domain", "adm.norvenor.jp");
	}
	
	private Map<String, String> buildParams() {
		Logger.trace();
		
		Map<String, String> result = new HashMap<String, String>();
		result.put("version", "1.0.0");
		// width and height are Integer, so before setWidth/setHeight are called String.valueOf
		// picks the Object overload and yields the text "null" instead of throwing.
		result.put("height", String.valueOf(height));
		result.put("width", String.valueOf(width));
		result.put("device", device);
		result.put("appname", appName);

		result.put("package", packageName);
		result.put("locale", locale);
		
		if (testMode) {
			result.put("test", "1");
		}
		
		if (times != null) {
			result.put("times", String.valueOf(times));
		}

		// With tracking off, neither aid nor any location key is sent, even if an ID or
		// coordinates were stored. Example: tracking=true, adIdEnabled=true, advertisingId set and
		// location=false add tracking=1 and aid only.
		if (tracking) {
			result.put("tracking", "1");
			
			if (adIdEnabled && advertisingId != null) {
				result.put("aid", advertisingId);	
			}
			
			if (location) {
				result.put("location", "1");
				// Missing coordinates or time are sent as empty values, so the lat, lng and
				// geotime keys are present whenever location is on.
				result.put("lat", latitude == null ? "" : String.valueOf(latitude));
				result.put("lng", longitude == null ? "" : String.valueOf(longitude));
				result.put("geotime", geoTime == null ? "" : String.valueOf(geoTime));	
			}
		}

		return result;
	}
	
	public String getAdCode() {
		return adCode;
	}
	
	public String getUserAgent() {
		return userAgent;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public void setTimes(Integer times) {
		this.times = times;
	}
	
	public void clearTimes() {
		this.times = null;
	}
	
	public void setTracking(boolean tracking) {
		this.tracking = tracking;
	}
	
	public boolean isTracking() {
		return tracking;
	}
	
	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}
	
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
	public void setLocation(boolean enabled) {
		this.location = enabled;
	}
	
	public boolean isLocation() {
		return location;
	}
	
	public void setAdIdEnabled(boolean enabled) {
		this.adIdEnabled = enabled;
	}
	
	public boolean isAdIdEnabled() {
		return adIdEnabled;
	}
	
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	
	public void setGeoTime(Long geoTime) {
		this.geoTime = geoTime;
	}
	
	public void setAdvertisingId(String id) {
		this.advertisingId = id;
	}
	
	public String buildRequestUrl() {
		Logger.trace();
		
		// query parameter
		Map<String, String> params = this.buildParams();
		
		// domain
		String domain = getTestDomain();
		
		// uri
		Uri.Builder uri = new Uri.Builder();
		uri.scheme("https");
		uri.encodedAuthority(domain);
		uri.path("/as/" + adCode);
		
		// HashMap iteration order is unspecified, so parameter order may differ between calls.
		// appendQueryParameter percent-encodes each key and value, while encodedAuthority takes
		// the domain as given.
		for (Map.Entry<String, String> param : params.entrySet()) {
			uri.appendQueryParameter(param.getKey(), param.getValue());
		}
		
		Logger.debug("User-Agent = " + userAgent);
		Logger.debug("toRequestURL = " + uri.build().toString());
		
		return uri.build().toString();
	}
}
