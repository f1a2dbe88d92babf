package com.norlevio.king;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Makes Robolectric's spinners report a selection as a device does, after layout, instead of
 * calling the listener inside setSelection (registered in robolectric.properties).
 */
@Implements(AbsSpinner.class)
public class DeviceAbsSpinner extends ShadowAbsSpinner {

	@RealObject
	private AbsSpinner realSpinner;

	@Implementation
	@Override
	protected void setSelection(int position) {
		reflector(Real.class, realSpinner).setSelection(position);
	}

	/** The framework's own method. */
	@ForType(AbsSpinner.class)
	interface Real {
		@Direct
		void setSelection(int position);
	}
}
