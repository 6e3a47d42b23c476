/*
 * A WebView with JavaScript and script-opened windows enabled and vertical scrollbars overlaid.
 * The controller uses it both to render ads and to read the default user agent.
 */
package jp.norvenor.admax.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class AdWebView extends WebView {

	private static final String TAG = AdWebView.class.getSimpleName();
	
	private final AdWebView self = this;

	public AdWebView(Context context) {
		super(context);
		
		Logger.trace();
		configureSettings();
	}
	
	private void configureSettings() {
		Logger.trace();
		
		self.getSettings().setJavaScriptEnabled(true);
		self.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		self.setVerticalScrollbarOverlay(true);
	}
}
