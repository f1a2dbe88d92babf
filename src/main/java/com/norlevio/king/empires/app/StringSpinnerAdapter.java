package com.norlevio.king.empires.app;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter showing plain text items (terrain project names, diplomatic choices).
 */
public class StringSpinnerAdapter extends ArrayAdapter<String> {

	/** Creates the adapter; item order is the order of the list. */
	public StringSpinnerAdapter(Context context, List<String> values) {
		super(context, android.R.layout.simple_spinner_item, values);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
