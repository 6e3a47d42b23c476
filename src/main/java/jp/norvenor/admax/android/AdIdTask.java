/*
 * Fetches the advertising ID and its limit-ad-tracking flag on the AsyncTask background thread,
 * then hands an AdIdResult to the listener back on the main thread. doInBackground delegates to
 * fetchAdId, and onPostExecute delegates to deliverResult. Failures are folded into the result
 * rather than thrown.
 */
package jp.norvenor.admax.android;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class AdIdTask extends AsyncTask<Void, Integer, AdIdResult> {

	final AdIdLoader loader;
	
	Context context;
	
	AdIdListener listener;
	
	public AdIdTask(AdIdLoader loader, Context context, 
			AdIdListener listener) {
		
		super();
		
		this.loader = loader;
		this.context = context;
		this.listener = listener;
	}
	
	protected AdIdResult fetchAdId(Void...voids) {
		AdIdResult result = new AdIdResult();
		result.setError(false);
		
		// An Exception and a NoClassDefFoundError both become error=true with the throwable's
		// message. The second is an Error, so it needs its own catch; it is thrown when the Play
		// services classes are absent at runtime. On failure the id and flag stay unset.
		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
			result.setId(info.getId());
			result.setLimitAdTracking(info.isLimitAdTrackingEnabled());
			
		} catch (Exception e) {
			result.setError(true);
			result.setMessage(e.getLocalizedMessage());
			
		} catch (NoClassDefFoundError e) {
			result.setError(true);
			result.setMessage(e.getLocalizedMessage());
		}
		
		return result;
	}
	
	protected void deliverResult(AdIdResult result) {
		Logger.trace();
		
		// Skips delivery once cancelled, so a task replaced by AdIdLoader.load or stopped by
		// cancel never reports; it also skips when no listener was given.
		if (!this.isCancelled() && this.listener != null){
			this.listener.onAdIdResult(result);
		}
	}
	
	@Override
	protected AdIdResult doInBackground(Void... params) {
		return fetchAdId(params);
	}
	
	protected void onPostExecute(AdIdResult result) {
		deliverResult(result);
	}
}
