/*
 * Shows one building group of the selected settlement and lets the Accept button, relabelled
 * Demolish, remove a single copy. When the count reaches zero, the group leaves the building list
 * of the settlement returned by GeneralMethods.getSettlement. The click casts the owner activity
 * to SettlementActivity to redraw its data tab, so the dialog must get that activity as owner
 * before it is shown.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.rising.app.activities.SettlementActivity;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.TextMethods;

/**
 * Shows one building group of the selected settlement (type, count, abilities, upkeep) and lets the
 * player demolish one copy; the owner SettlementActivity's data tab is then refreshed.
 */
public class BuildingDialog extends Dialog implements View.OnClickListener {

	private final Context context;
	private final Building building;

	public BuildingDialog(Context context, Building building) {
		super(context);
		this.context = context;
		this.building = building;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touching outside does not close the dialog, so a stray tap cannot dismiss it.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_continue);

		// The building's data is read once here. The upkeep shown is goldCost times the count: for
		// example, goldCost 2 with 3 buildings shows 6. The header gets a count prefix only when
		// the count is above 1.
		BuildingData data = building.getData();
		((TextView) findViewById(R.id.textHeader)).setText(building.getNumber() > 1 ? building.getNumber() + " " + data.name : data.name);
		ImageView icon = (ImageView) findViewById(R.id.icon1);
		icon.setImageBitmap(ImageMethods.getBuildingBitmap(context, data));
		icon.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text1)).setText(String.format("%s\n\n%s\n\n%s: %d", TextMethods.getBuildingType(context, data.type),
				TextMethods.getBuildingAbilities(data, building.getNumber(), true), context.getString(R.string.text_upkeep), data.goldCost * building.getNumber()));
		((Button) findViewById(R.id.btnAccept)).setText(R.string.label_demolish);
		((Button) findViewById(R.id.btnExit)).setText(R.string.label_close);
		findViewById(R.id.btnAccept).setOnClickListener(this);
		findViewById(R.id.btnExit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAccept) {
			// The count drops by one before the check. A group of 1 becomes 0 and is removed from
			// the settlement; a group of 3 becomes 2 and stays.
			building.decreaseNumber();
			if (building.getNumber() <= 0)
				GeneralMethods.getSettlement().getBuildings().remove(building);
			((SettlementActivity) getOwnerActivity()).invalidateViews(SettlementActivity.TAB_DATA);
		}
		// Both buttons close the dialog; only Demolish changes anything.
		dismiss();
	}
}
