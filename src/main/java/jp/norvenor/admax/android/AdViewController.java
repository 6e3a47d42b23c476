/*
 * Drives the ad lifecycle for one AdView. It builds an AdRequest from app and device data, fetches
 * ads over HTTP, renders them in a WebView inside its own container, and schedules the next
 * request. requestAd either runs the HttpGetTask at once or first loads the advertising ID, in
 * which case onAdIdResult executes the task; ApiCallback then feeds the reply to handleResponse.
 * The requesting flag blocks overlapping requests and the stopped flag blocks new ones. One Timer
 * field is shared by refresh and retry, so scheduling either cancels the other.
 */
package jp.norvenor.admax.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;

public class AdViewController implements AdIdListener, LocationCallback, TimerListener, PeriodicListener {

	final AdViewController self = this;
	
	private AdView view;
	
	private boolean editMode;
	
	Context context;
	
	//- ads layout -------------------------------
	RelativeLayout container;

	/** リクエストI/F */
	AdRequest request;
	
	/** リスナーI/F */
	AdListener listener;
	
	private Timer timer;
	
	/**
	 * Set by stopAds and destroy. While it is true, requestAd, onTimesUpdated and resetTimes do
	 * nothing; onResume only acts when it is true.
	 */
	boolean stopped = false;
	
	/**
	 * True from the start of a request until its reply, error or stop, so a second request cannot
	 * start meanwhile.
	 */
	boolean requesting = false;
	
	private HttpGetTask requestTask;
	
	private AdIdLoader adIdLoader;
	
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	
	/**
	 * Delay used for both off-screen and failure retries; for example, a request blocked by a lost
	 * network runs again after 3000 ms.
	 */
	private int retryDelayMs = 3000;
	
	/**
	 * 生成
	 */
	public AdViewController(AdView view, Context context, boolean editMode, AttributeSet attrs) {
		// Attributes are read with no namespace. ad_code may be null, use_tracking defaults to
		// true and test_mode to false, and a null listener is passed.
		this(view, context, editMode, attrs.getAttributeValue(null, "ad_code"),
				attrs.getAttributeBooleanValue(null, "use_tracking", true),
				attrs.getAttributeBooleanValue(null, "test_mode", false), null);
		
		Logger.trace();
	}
	
	/**
	 * 生成
	 */
	@TargetApi(Build.VERSION_CODES.DONUT)
	public AdViewController(AdView view, Context context, boolean editMode, String adCode,
			boolean tracking, boolean testMode) {
		this(view, context, editMode, adCode, tracking, testMode, null);
		
		Logger.trace();
	}
	
	/**
	 * 生成
	 */
	@TargetApi(Build.VERSION_CODES.DONUT)
	public AdViewController(AdView view, Context context, boolean editMode, String adCode,
			boolean tracking, boolean testMode, AdListener listener) {
		
		Logger.trace();
		
		this.view = view;
		this.context = context;
		this.editMode = editMode;
		// Substituting DefaultAdListener means later listener calls need no null check;
		// setAdListener follows the same rule.
		this.listener = listener == null ? new DefaultAdListener() : listener;
		
		String bundleId = null;
		String displayName = null;
		
		// In edit mode the package manager lookup is skipped, and bundleId and displayName stay
		// null.
		if (!editMode) {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo info = context.getApplicationInfo();
			
			displayName = (String) manager.getApplicationLabel(info);
			bundleId = context.getPackageName();
		}
		
		String locale = context.getResources().getConfiguration().locale.toString();
		
		this.request = new AdRequest(adCode, locale, tracking, testMode, bundleId, displayName);
		
		setupContainer();
	}
	
	private void scheduleRefresh(int times, int ms) {
		Logger.trace();
		
		// A cancelled java.util.Timer cannot schedule again. The old one is therefore cancelled,
		// which drops any pending refresh or retry, and a fresh Timer takes the new task.
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		
		this.timer = new Timer();
		PeriodicTask task =  new PeriodicTask(times);
		task.setListener(this);
		this.timer.schedule(task, ms);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private static void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (observer == null) return;

		// removeOnGlobalLayoutListener exists only from API 16, so older versions use the
		// deprecated removeGlobalOnLayoutListener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			observer.removeGlobalOnLayoutListener(listener);
		} else {
			observer.removeOnGlobalLayoutListener(listener);
		}
	}
	
	void handleResponse(AdResponse response) {
		
		// An error reply reports the failure, clears the requesting flag and retries after
		// retryDelayMs, leaving the current web view as it is.
		if (response.isError()) {
			// レスポンスエラー
			Logger.error(response.describe());
			Log.e("jp.norvenor.admax.android.AdView", "APIResponseError", new Exception(response.describe()));
			self.listener.onAdFailedRequest(new Exception(response.describe()));
			self.requesting = false;
			self.scheduleRequestRetry();
			return;
			
		} else {
			
			if (!response.isFee()) {
				// 無料つまりダミー
				self.listener.onShowDummyAd();
			}
			
			AdWebView webView = null;
			
			// When the container already has children, the web view tagged 1 is reused, so its
			// size stays as computed from the first reply. Otherwise a new one is sized from this
			// reply's width and height in dp and anchored bottom centre.
			if (self.container.getChildCount() > 0) {
				// Viewあり
				webView = (AdWebView) self.container.findViewWithTag(1);
			} else {
				// View生成
				webView = new AdWebView(self.context);
				webView.setTag(1);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						AdUtils.dpToPx(self.context, response.getWidth()),
						AdUtils.dpToPx(self.context, response.getHeight()));
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

				self.container.addView(webView, params);
			}
			
			// The encoding is set and then read back, so the XML declaration, the re-encoded ad
			// text and loadDataWithBaseURL all use the same charset.
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			
			webView.setWebViewClient(new AdWebViewClient(self, response));
			
			String charset = webView.getSettings().getDefaultTextEncodingName();
			webView.loadDataWithBaseURL(
					"http://adm.norvenor.jp", 
					AdUtils.toXmlDeclaration(charset) + response.getTextInCharset(charset), 
					"text/html", 
					charset, 
					"");
			
			Logger.debug(response.getTextInCharset(charset));
			
			// アップデート
			self.scheduleRefresh(response.getTimes(), response.getRefreshMillis());
			
			// After a successful reply the layout listener is unregistered; later requests come
			// from the Timer scheduled just above.
			if (self.layoutListener != null) {
				removeLayoutListener(self.container.getViewTreeObserver(), self.layoutListener);
			}
			
			Log.i("jp.norvenor.admax.android.AdView", "ads request. optional advertising id - " + 
					(self.request.isAdIdEnabled() ? "on" : "off") + " , location - " +
					(self.request.isLocation() ? "on" : "off") + "");
			
			self.listener.onReceivedAd();
		}
		
		self.requesting = false;
	}
	
	/**
	 * Viewセットアップ
	 */
	private void setupContainer() {
		Logger.trace();
		
		// The container is created even without an ad code, so it is non-null until destroy. In
		// that case it is never added to the view or given the layout listener.
		this.container = new RelativeLayout(this.context);
		
		if (this.request.getAdCode() == null) {
			Log.e("jp.norvenor.admax.android.AdView", "Don't set adCode ...");
			this.listener.onAdFailedRequest(new Exception("Don't set adCode.."));
			return;
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layoutListener = new LayoutListener(self);
		this.container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		
		this.view.addView(this.container, params);
	}
	
	/**
	 * 広告リクエスト
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	final void requestAd() {
		Logger.trace();
		
		// An active request or a stopped controller drops the call. An off-screen container only
		// defers the call by retryDelayMs.
		if (self.requesting) return;
		
		if (self.stopped) return;
		
		if (!this.isOnScreen()) {
			scheduleRequestRetry();
			return;
		}
		
		// requesting is set before the network check so that another caller is refused. The
		// no-network branch resets it before scheduling a retry.
		self.requesting = true; 
		self.listener.willStartAdRequest();
		Log.i("jp.norvenor.admax.android.AdView", "start ad request.");
		
		try {
			
			if (!AdUtils.isNetworkConnected(self.context)) {
				self.listener.onAdFailedRequest(new Exception("Do not network connecting..."));
				self.requesting = false;
				scheduleRequestRetry();
				return;
			}
			
			if (self.requestTask != null) {
				self.requestTask.cancel(true);
				self.requestTask = null;
			}
			
			self.requestTask = self.createRequestTask();
			
			// With tracking and the ad ID both on, the new task is left unexecuted until
			// onAdIdResult builds the URL with the fetched ID.
			if (self.request.isTracking() && self.request.isAdIdEnabled()) {
				self.getAdIdLoader().load();
				
			} else {
				self.requestTask.execute(self.request.buildRequestUrl());
			}
			
		} catch (SecurityException e) {
			// A SecurityException is reported to the listener without scheduling a retry.
			Log.e("jp.norvenor.admax.android.AdView", "SecurityException", e);
			self.listener.onAdFailedRequest(e);
		}
	}
	
	/**
	 * リクエスタスク生成
	 */
	private HttpGetTask createRequestTask() {
		Logger.trace();
		
		return new HttpGetTask(self.request.getUserAgent(), new ApiCallback(self));
	}
	
	/**
	 * 停止
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private void stopAds() {
		Logger.trace();
		
		// The timer and task teardown runs only on the first call after a start. Location listener
		// removal and ad ID cancellation run on every call.
		if (!self.stopped) {
			self.stopped = true;
			
			if (self.timer != null) {
				self.timer.cancel();
				self.timer = null;
			}
			
			if (self.requestTask != null) {
				self.requestTask.cancel(true);
				self.requestTask = null;
			}
			self.requesting = false;
		}
		
		if (self.request.isLocation()) {
			LocationTracker.getInstance().removeListener(this);
		}
		
		if (self.request.isAdIdEnabled() && self.adIdLoader != null) {
			self.adIdLoader.cancel();
			self.adIdLoader = null;
		}
	}
		
	void scheduleRequestRetry() {
		Logger.trace();
		
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		
		this.timer = new Timer();
		
		TimeoutTask task = new TimeoutTask();
		task.setListener(this);
		this.timer.schedule(task, retryDelayMs);
	}
	
	private AdIdLoader getAdIdLoader() {
		
		// Created lazily and reused, so AdIdLoader.load can cancel its own previous lookup;
		// stopAds cancels the loader and drops it.
		if (self.adIdLoader == null) {
			self.adIdLoader = new AdIdLoader(self.context, this);
		}
		
		return self.adIdLoader;
	}
	
	@SuppressWarnings("deprecation")
	private boolean isOnScreen() {
		Logger.trace();
		
		boolean result = false;
		
		// Without a container, for example after destroy, the ad counts as off screen.
		if (self.container == null) return result; 
		
		int[] locations = new int[2];
		self.container.getLocationOnScreen(locations);
		int adsViewX = locations[0];
		int adsViewY = locations[1];
		int windowWidth = 0;
		int windowHeight = 0;
		
		Point point = new Point();
		Display display = ((WindowManager) self.context.
				getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Display.getSize needs API 13, so older versions use the deprecated getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(point);
			
			windowWidth = point.x;
			windowHeight = point.y;
		} else {
			windowWidth = display.getWidth();
			windowHeight = display.getHeight();
		}
		
		Logger.debug("windowWidth : " + windowWidth + " / windowHeight : " + windowHeight);
		Logger.debug("adsViewX : " + adsViewX + " / adsViewY : " + adsViewY);
		
		// Only the container's top-left corner is tested. Example: on a 1080x1920 display, a
		// corner at (0, 1800) is on screen, while (0, 1920) or (-5, 100) is not.
		if (adsViewX >= 0 && adsViewX < windowWidth && 
				adsViewY >= 0 && adsViewY < windowHeight) {
			result = true;
		}
		
		return result;
	}

	// -- life cycle ---------------------------------
	
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void onAttach() {
		Logger.trace();
		
		// In layout editors only a gray placeholder label is shown, and no tracking or user agent
		// setup happens.
		if (self.editMode) {
			Logger.trace();
			
			TextView textView = new TextView(self.context);
			textView.setText("jp.norvenor.admax.android");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			self.container.setBackgroundColor(Color.GRAY);
			self.container.addView(textView, params);
			return;
		}

		// Device settings can switch off the ad ID and location that AdRequest enables by default,
		// but only when tracking is on.
		if (self.request.isTracking()) {
			self.request.setAdIdEnabled(AdUtils.isAdvertisingIdEnabled(self.context));
			self.request.setLocation(AdUtils.isLocationEnabled(self.context));
			
			if (self.request.isLocation()) {
				LocationTracker.getInstance().addListener(self);
				LocationTracker.getInstance().start(self.context);
			}
		}
		
		// A throwaway web view supplies the default WebView user agent, which createRequestTask
		// passes to HttpGetTask.
		AdWebView tmpWebView = new AdWebView(self.context);
		self.request.setUserAgent(tmpWebView.getSettings().getUserAgentString());
	}
	
	@Override
	public void onTimesUpdated(int times) {
		Logger.trace();
		
		// Ignored while stopped or mid-request. Otherwise the new value is sent as the times
		// parameter of the next request.
		if (self.stopped || self.requesting) return;
		
		self.request.setTimes(times);
		self.requestAd();
	}
	
	@Override
	public void onLocation(Location location) {
		Logger.trace();
		
		Double latitude = LocationTracker.getLatitude(location);
		Double longitude = LocationTracker.getLongitude(location);
		Long time = LocationTracker.getTime(location);
		
		self.request.setLatitude(latitude);
		self.request.setLongitude(longitude);
		self.request.setGeoTime(time);
	}
	
	// -- listener ---------------------------

	/**
	 * 広告ロードリスナー設定
	 */
	public void setAdListener(AdListener listener) {
		Logger.trace();
		self.listener = listener == null ? new DefaultAdListener() : listener;			
	}
	
	@Override
	public void onAdIdResult(AdIdResult result) {
		
		// A failed lookup disables the ad ID, so later requestAd calls skip the loader and build
		// the URL directly.
		if (result.isError()) {
			Logger.error(result.getMessage());
			self.request.setAdIdEnabled(false);
		} else {
			if (!result.isLimitAdTracking()) {
				self.request.setAdvertisingId(result.getId());
			}
		}
		
		// the request task is gone once the view has been destroyed
		if (self.requestTask == null) return;
		
		// The URL is built only now, so it includes any aid just stored.
		self.requestTask.execute(self.request.buildRequestUrl());		
	}

	// -- properties ---------------------------------
	
	public void setTestMode(boolean testMode) {
		Logger.trace();
		self.request.setTestMode(testMode);
	}
	
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void destroy() {
		Logger.trace();
		
		// Afterwards stopped makes requestAd, onTimesUpdated and resetTimes return at once.
		self.view.removeView(self.container);
		self.container = null;
		self.view = null;
		self.requesting = false;
		self.stopped = true;
		
		if (self.requestTask != null) {
			self.requestTask.cancel(true);
			self.requestTask = null;
		}

		self.listener.onClosedAd();
	}

	public void setTracking(boolean tracking) {
		Logger.trace();
		self.request.setTracking(tracking);
	}

	public void onResume() {
		Logger.trace();
		
		// Only a controller stopped by onPause or destroy restarts. While stopped is false, as on
		// the first VISIBLE after construction, this returns without requesting.
		if (self.requesting || !self.stopped || self.editMode) return;
		self.stopped = false;
		
		if (self.request.isLocation()) {
			LocationTracker.getInstance().addListener(this);
			LocationTracker.getInstance().start(self.context);
		}
		
		self.requestAd();
	}

	public void onPause() {
		Logger.trace();
		self.stopAds();
	}

	@Override
	public void resetTimes() {
		Logger.trace();
		if (self.stopped || self.requesting) return;
		
		// Clearing times drops the times parameter from the next URL, whereas onTimesUpdated sets
		// it.
		self.request.clearTimes();
		self.requestAd();
	}
}
