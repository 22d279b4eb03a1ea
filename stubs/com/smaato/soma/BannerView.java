// Stand-in for the Smaato SDK's banner view (an ad service, not rebuilt here): a plain view that
// the layout inflates, which shows its background where the banner would be and loads nothing.
package com.smaato.soma;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * asyncLoadNewBanner fetches nothing here, unlike Smaato's, which loads a banner.
 */
public class BannerView extends View {

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No banner is fetched: the view keeps showing its background. */
	public void asyncLoadNewBanner() {
	}
}
