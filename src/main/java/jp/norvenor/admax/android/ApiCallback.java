package jp.norvenor.admax.android;

import android.util.Log;

import org.json.JSONException;

/**
 * Passes HttpGetTask results to the controller. Network and JSON parse errors go to the listener
 * as request failures, and the request is tried again after the retry delay.
 */
class ApiCallback implements ResponseCallback {
	
	final AdViewController controller;
	
	ApiCallback(AdViewController controller) {
		this.controller = controller;
	}

	@Override
	public void onRequestStarted() {
		Logger.trace();
	}

	@Override
	public void onRequestError(Exception e) {
		Logger.trace();
		
		Log.e("jp.norvenor.admax.android.AdView", "APIRequestError", e);
		controller.self.listener.onAdFailedRequest(e);
		controller.self.requesting = false;
		controller.self.scheduleRequestRetry();
	}

	@Override
	public void onResponse(String data) {
		Logger.trace();
		
		try {
			AdResponse response = new AdResponse(data);
			controller.self.handleResponse(response);
			
		} catch (JSONException e) {
			Log.e("jp.norvenor.admax.android.AdView", "APIParseError", e);
			controller.self.listener.onAdFailedRequest(e);
			controller.self.requesting = false;
			controller.self.scheduleRequestRetry();
		}
	}

	@Override
	public void onCancelled() {
		Logger.trace();
	}
}
