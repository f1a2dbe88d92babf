/*
 * Shows one company design's race-adjusted stats and abilities, with buttons chosen by `type`.
 * Create mode offers Accept, which puts this design in the empire's memory in place of the opening
 * `CreateCompanyDialog`'s base design. Barracks view mode offers an obsolete toggle and, when the
 * design has upgrade data, an Upgrade button. Any other type shows only Exit. Accept, the toggle
 * and `removeData` cast the owner activity to `BarracksActivity`, so the owner must be set to one
 * before those buttons are used.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.RaceData;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.settlement.ProductionItem;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.activities.BarracksActivity;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.ListMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CompanyDataDialog extends Dialog implements OnClickListener {
	/**
	 * Only the values 1 and 2 change the buttons, so `TYPE_ARMY_VIEW`, like any other value,
	 * leaves just Exit.
	 */
	public static final int TYPE_ARMY_VIEW = 3;
	public static final int TYPE_BARRACKS_CREATE = 1;
	public static final int TYPE_BARRACKS_VIEW = 2;

	private Context context;

	private CompanyData data;
	/**
	 * Read only by Accept, which takes its `base` and dismisses it, so it must be non-null when
	 * `type` is `TYPE_BARRACKS_CREATE`.
	 */
	private CreateCompanyDialog dialog;
	private int type;

	public CompanyDataDialog(Context context, int type, CompanyData data, CreateCompanyDialog dialog) {
		super(context);

		this.context = context;
		this.type = type;
		this.data = data;
		this.dialog = dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before `setContentView`, so this call must stay
		// ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		setContentView(R.layout.dialog_companydata);
		findViewById(R.id.btnExit).setOnClickListener(this);

		if (type == TYPE_BARRACKS_CREATE) {
			View button = findViewById(R.id.btnAccept);
			button.setOnClickListener(this);
			button.setVisibility(View.VISIBLE);
		} else if (type == TYPE_BARRACKS_VIEW) {
			View button = findViewById(R.id.btnObsolete);
			button.setOnClickListener(this);
			// The button's selected state mirrors `data.obsolete`, and `onClick` toggles the two
			// together.
			button.setSelected(data.obsolete);
			button.setVisibility(View.VISIBLE);

			if (data.upgradeData != null) {
				button = findViewById(R.id.btnUpgrade);
				button.setOnClickListener(this);
				button.setVisibility(View.VISIBLE);
			}
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header goes into the list here, before `updateView` sets the adapter, so it scrolls
		// with the ability rows.
		View view = inflater.inflate(R.layout.dialog_companydata_header, null);
		view.setOnClickListener(this);

		ListView list = (ListView) findViewById(R.id.list);
		list.addHeaderView(view);

		updateView();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnAccept) {
			// Adds the design in place of the design it upgrades, re-sorts the list, refreshes the
			// owner, then closes both this dialog and the CreateCompanyDialog that opened it. The
			// owner must be a BarracksActivity or the cast fails.
			MainActivity.AppWorldMemory.empire.getMemory().getCompanyData().remove(dialog.base);
			MainActivity.AppWorldMemory.empire.getMemory().getCompanyData().add(data);
			GeneralMethods.sortCompanyData(MainActivity.AppWorldMemory.empire);

			BarracksActivity activity = (BarracksActivity) getOwnerActivity();
			activity.updateList();

			dialog.dismiss();
			dismiss();
		} else if (id == R.id.btnExit) {
			dismiss();
		} else if (id == R.id.btnObsolete) {
			// Set when any army company or any queued production item has the same race and type
			// as this design; each labelled break leaves both of its loops at the first match.
			boolean found = false;

			// Ask for confirmation before marking a design obsolete that is not in use or in production
			if ((!view.isSelected()) && (!data.type.equals("Engineer")) && (!data.type.equals("Militia")) && (!data.type.equals("Scout")) && (!data.type.equals("Settler"))) {
				outside: for (Army army : MainActivity.AppWorldMemory.empire.getArmies()) {
					for (Company company : army.getCompanies()) {
						if ((company.getData().race == data.race) && (company.getData().type.equals(data.type))) {
							found = true;
							break outside;
						}
					}
				}

				outside: for (Settlement settlement : MainActivity.AppWorldMemory.empire.getSettlements()) {
					if (settlement.hasCompanyQueue()) {
						for (ProductionItem item : settlement.getCompanyQueue()) {
							if ((item.getRace() == data.race) && (item.getType().equals(data.type))) {
								found = true;
								break outside;
							}
						}
					}
				}

				// For an unused design, `ContinueDialog` is shown and the toggle below is not
				// applied here.
				if (found == false) {
					new ContinueDialog(context, 1, data, this).show();

					return;
				}
			}

			// Designs that are in use, of one of the four listed types, or already obsolete reach
			// this point and flip directly.
			view.setSelected(!view.isSelected());
			data.obsolete = view.isSelected();

			((BarracksActivity) getOwnerActivity()).updateList();
		} else if (id == R.id.btnUpgrade) {
			// The new dialog gets this dialog's owner, so its own casts to `BarracksActivity` keep
			// working once this one closes.
			CreateCompanyDialog dialog = new CreateCompanyDialog(context, data);
			dialog.setOwnerActivity(getOwnerActivity());
			dialog.show();

			dismiss();
		}
	}

	/**
	 * Deletes this design from the empire's remembered designs, refreshes the owner's list and
	 * closes; `ContinueDialog` receives this dialog as a reference.
	 */
	public void removeData() {
		MainActivity.AppWorldMemory.empire.getMemory().getCompanyData().remove(data);
		((BarracksActivity) getOwnerActivity()).updateList();

		dismiss();
	}

	private void updateView() {
		((TextView) findViewById(R.id.textHeader)).setText(data.type);
		((ImageView) findViewById(R.id.companyDataViewRaceIcon)).setImageBitmap(ImageMethods.getCompanyBitmap(MainActivity.AppWorldMemory.empire.getId(), data));

		// The race index comes from `EmpireMethods.getCompanyDataRace`, which maps to a race name
		// through `WorldData.race`, and that name keys the race data.
		RaceData race = MainActivity.AppWorldMemory.data.getRaceData().get(WorldData.race[EmpireMethods.getCompanyDataRace(data)]);
		// Each combat stat is scaled by one plus the race bonus, then shown with one decimal in UK
		// format so the separator is always a dot. Example: offensive 4 with bonus 0.25 gives 4 ×
		// 1.25 = 5.0.
		double offensive = data.offensive * (1.0 + race.offensiveBonus);
		double defensive = data.defensive * (1.0 + race.defensiveBonus);
		double ranged = data.ranged * (1.0 + race.rangedBonus);
		double armour = data.armour * (1.0 + race.armourBonus);
		String mode;

		// Zone 2 or the Archer ability marks the design as ranged; everything else is close
		// combat.
		if ((data.zone == 2) || (data.abilities.contains("Archer"))) {
			mode = "Ranged";
		} else {
			mode = "Close";
		}

		((TextView) findViewById(R.id.text1)).setText(String.format("%s %s", WorldData.race[race.race], GeneralMethods.getCompanyMovement(data)));
		// An empty description hides its whole row instead of showing a blank.
		if (data.description.equals("")) {
			findViewById(R.id.layout3).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.text2)).setText(data.description);
		}
		((TextView) findViewById(R.id.text3)).setText(mode);
		((TextView) findViewById(R.id.text4)).setText(String.format(Locale.UK, "%.1f", offensive));
		((TextView) findViewById(R.id.text5)).setText(String.format(Locale.UK, "%.1f", defensive));
		((TextView) findViewById(R.id.text6)).setText(String.format(Locale.UK, "%.1f", ranged));
		((TextView) findViewById(R.id.text7)).setText(String.format(Locale.UK, "%.1f", armour));
		((TextView) findViewById(R.id.text8)).setText(data.strength + "");
		((TextView) findViewById(R.id.text9)).setText(data.attacks + "");
		((TextView) findViewById(R.id.text10)).setText(data.hitPoints + "");
		((TextView) findViewById(R.id.text11)).setText(data.initiative + "");
		((TextView) findViewById(R.id.text12)).setText(data.maxMove + "");
		((TextView) findViewById(R.id.text13)).setText(data.moveReg + "");
		((TextView) findViewById(R.id.text14)).setText(data.sight + "");
		((TextView) findViewById(R.id.text15)).setText(data.buildCost + "");
		((TextView) findViewById(R.id.text16)).setText(data.buildTime + "");
		((TextView) findViewById(R.id.text17)).setText(data.wages + "");

		// Works on a copy so the removals below never alter `data.abilities`. Each
		// `remove(Object)` drops only the first match and does nothing when the entry is absent.
		List<String> abilities = new ArrayList<String>();
		abilities.addAll(data.abilities);
		abilities.remove(GeneralMethods.getCompanyMovement(data));
		// For designs open to every race, the race name is stripped because the first text line
		// already shows it.
		if (data.race == WorldData.RACE_ALL) {
			abilities.remove(WorldData.race[race.race]);
		}
		abilities.remove("Forced militia");

		// The "no abilities" label appears only when nothing is left after the removals.
		if (abilities.size() > 0) {
			findViewById(R.id.companyDataViewNoAbilities).setVisibility(View.GONE);
		} else {
			findViewById(R.id.companyDataViewNoAbilities).setVisibility(View.VISIBLE);
		}

		ArrayAdapter<String> adapter = new ListAdapter(context, R.layout.list_generic_view, abilities);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
	}

	/**
	 * Builds each row with `ListMethods.getAbilityView`, passing the recycled view along. The
	 * click handler is empty, so tapping an ability row has no effect.
	 */
	private class ListAdapter extends ArrayAdapter<String> implements View.OnClickListener {
		private Context context;
		private List<String> list;

		public ListAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);

			this.context = context;
			this.list = objects;
		}

		@Override
		public View getView(int position, View inputView, ViewGroup parent) {
			String ability = list.get(position);

			View view = ListMethods.getAbilityView(context, inputView, 4, ability);
			view.setOnClickListener(this);

			return view;
		}

		@Override
		public void onClick(View view) {
		}
	}
}
