package com.norlevio.king;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets tab hosts and their tab specs run the framework's own code, so tabs get indicator views as
 * on a device, instead of Robolectric's bookkeeping shadows (registered in robolectric.properties).
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

	/** The same for the tab specs. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
