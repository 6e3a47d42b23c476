/*
 * A RelativeLayout that hosts an ad and delegates all work to an AdViewController built by its
 * constructor. Window attach, detach and visibility changes are forwarded as onAttach, destroy and
 * onPause/onResume. The listener, test mode and tracking setters pass straight through.
 * Constructors without those arguments default tracking to true and test mode to false, which
 * matches the attribute defaults the controller reads.
 */
package jp.norvenor.admax.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class AdView  extends RelativeLayout {

	private AdViewController core;
	
	/**
	 * Holds the last visibility forwarded; it starts false, so the first VISIBLE callback triggers
	 * onResume.
	 */
	private boolean visible = false;
	

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setupFromAttributes(context, attrs);
		Logger.trace();
	}

	public AdView(Context context, String adCode) {
		super(context);
		
		Logger.trace();
		setupWithParams(context, adCode, true, false);
	}
	
	public AdView(Context context, String adCode, boolean tracking) {
		super(context);
		
		Logger.trace();
		setupWithParams(context, adCode, tracking, false);
	}
	
	public AdView(Context context, String adCode, boolean tracking, boolean testMode) {
		super(context);
		
		Logger.trace();
		setupWithParams(context, adCode, tracking, testMode);
	}
	
	public AdView(Context context, String adCode, boolean tracking, boolean testMode, AdListener listener) {
		super(context);
		
		Logger.trace();
		setupWithListener(context, adCode, tracking, testMode, listener);
	}

	// -- setup manually  ---------------------------
	
	private void setupFromAttributes(Context context, AttributeSet attrs) {
		Logger.trace();
		
		// isInEditMode is passed so the controller skips the package lookups and shows a
		// placeholder in layout editors.
		core = new AdViewController(this, context, isInEditMode(), attrs);
	}
	
	private void setupWithParams(Context context, String adCode, boolean tracking, boolean testMode) {
		Logger.trace();
		
		core = new AdViewController(this, context, isInEditMode(), adCode, tracking, testMode);
	}
	
	private void setupWithListener(Context context, String adCode, boolean tracking, boolean testMode, AdListener listener) {
		core = new AdViewController(this, context, isInEditMode(), adCode, tracking, testMode, listener);
	}

	// -- life cycle ---------------------------------
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		Logger.trace();
		core.onAttach();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		Logger.trace();
		// Detaching removes the controller's container from this view and marks the controller
		// stopped.
		core.destroy();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
		Logger.trace();
		// Only transitions are forwarded. Example: the sequence VISIBLE, INVISIBLE, GONE sends
		// onResume, then onPause once; the GONE is ignored because visible is already false.
		if (visible) {
			if (visibility == View.GONE || visibility == View.INVISIBLE) {
				visible = false;
				core.onPause();
			}
		} else {
			if (visibility == View.VISIBLE) {
				visible = true;
				core.onResume();
			}
		}
	}
	
	// -- listener ---------------------------
	
	public void setAdListener(AdListener listener) {
		Logger.trace();
		core.setAdListener(listener);			
	}

	// -- properties ---------------------------------
	
	public void setTestMode(boolean testMode) {
		Logger.trace();
		core.setTestMode(testMode);
	}
	
	public void setTracking(boolean tracking) {
		Logger.trace();
		core.setTracking(tracking);
	}
	
}
