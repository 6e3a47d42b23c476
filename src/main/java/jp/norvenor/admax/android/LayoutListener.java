package jp.norvenor.admax.android;

import android.view.ViewTreeObserver;

/**
 * On each layout of the container, sets the request's width and height from the container's size
 * in dp and asks the controller for an ad. The controller removes it once an ad is shown.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final LayoutListener self = this;

	final AdViewController controller;

	LayoutListener(AdViewController controller) {
		this.controller = controller;
	}

	@Override
	public void onGlobalLayout() {
		Logger.trace();

		// The container is gone once the controller has been destroyed.
		if (self.controller.container == null) return;

		float density = self.controller.context.getResources().getDisplayMetrics().density;
		self.controller.request.setWidth((int) (self.controller.container.getWidth() / density));
		self.controller.request.setHeight((int) (self.controller.container.getHeight() / density));
		self.controller.requestAd();
	}
}
