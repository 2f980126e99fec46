package com.calrefen.pinhuo;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's ShadowTabHost keeps added tabs out of the TabWidget, so a screen
 * that styles its tab views (getTabWidget().getChildAt(i)) fails there.
 * Use with @Config(shadows = { RealTabHost.class, RealTabHost.Spec.class }).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/** the tab's indicator is kept by TabSpec itself, too */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
