// Stand-in for the AdMob SDK's banner view (an ad service, not rebuilt here): a plain view that
// the layout inflates, which shows its background where the banner would be and loads nothing.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private boolean ready;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Marks the banner as ready; no request leaves the device. */
	public void loadAd(AdRequest request) {
		// Unlike AdMob, which requests an ad, this only sets ready.
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}
}
