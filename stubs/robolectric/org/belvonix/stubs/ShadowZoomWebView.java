// Stand-in for a device's WebView zoom controls. Robolectric's WebView answers null to
// getZoomControls(); a device's gives a plain View, which SaldoActividad adds to its window.
package org.belvonix.stubs;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowZoomWebView extends ShadowWebView {

	@Implementation
	protected View getZoomControls() {
		return new View(RuntimeEnvironment.getApplication());
	}
}
