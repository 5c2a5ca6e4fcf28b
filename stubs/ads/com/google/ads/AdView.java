// Stand-in for the ad SDK's banner view: a plain View that the layouts hold and that takes
// loadAd calls. It shows and fetches nothing.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdRequest ultimo;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		ultimo = request;
	}

	/** The request of the last loadAd call, or null. */
	public AdRequest getUltimo() {
		return ultimo;
	}
}
