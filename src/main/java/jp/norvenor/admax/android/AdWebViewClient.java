package jp.norvenor.admax.android;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A link followed in the ad sends the response's click beacon and opens in the browser instead of
 * the ad's web view.
 */
class AdWebViewClient extends WebViewClient {

	private final AdWebViewClient self = this;

	final AdViewController controller;

	final AdResponse response;

	AdWebViewClient(AdViewController controller, AdResponse response) {
		this.controller = controller;
		this.response = response;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.trace();

		new HttpGetTask(self.controller.request.getUserAgent(), null).execute(self.response.getClickBeacon());

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		view.getContext().startActivity(intent);
		return true;
	}
}
