package com.norlevio.king.empires.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.methods.ListMethods;

import java.util.List;

/**
 * Spinner adapter for integer values, each shown with the matching ListMethods row: type 2
 * difficulty levels, 3 empire ids of the player's memory, 4 directions, 5 races, 6 religions.
 */
public class IntegerSpinnerAdapter extends ArrayAdapter<Integer> {
	/** Kind of values held */
	private final int type;

	/** Creates the adapter; item order is the order of the list. */
	public IntegerSpinnerAdapter(Context context, int type, List<Integer> values) {
		super(context, 0, values);
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView);
	}

	/** Builds or refills the row of one value. */
	private View getRow(int position, View convertView) {
		Context context = getContext();
		int viewType = (convertView == null) ? ListMethods.VIEW_TYPE_GENERIC_VIEW : ListMethods.VIEW_TYPE_NO_INFLATING;
		int value = getItem(position);

		switch (type) {
			case 2:
				return ListMethods.getDifficultyView(context, convertView, viewType, value);
			case 3:
				return ListMethods.getEmpireView(context, convertView, viewType, ListMethods.LIST_TYPE_NORMAL,
						MemoryMethods.getMemoryEmpire(MainActivity.AppWorldMemory.empire.getMemory().getMemoryEmpires(), value));
			case 5:
				return ListMethods.getRaceView(context, convertView, viewType, value);
			case 6:
				return ListMethods.getReligionView(context, convertView, viewType, value);
			default:
				return ListMethods.getDirectionView(context, convertView, viewType, value);
		}
	}
}
