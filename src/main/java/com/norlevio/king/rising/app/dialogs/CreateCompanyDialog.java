package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.StringSpinnerAdapter;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.CreateCompanyData;
import com.norlevio.king.rising.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Designs a company type from a name, a movement type and the ratings CreateCompanyData takes, or
 * upgrades the given base design (keeping its name, race, special abilities and description). Accept
 * shows the result in a CompanyDataDialog, whose Accept stores it in the base's place and closes
 * this dialog.
 */
public class CreateCompanyDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private static final List<String> PRIMARY = Arrays.asList("High", "Medium", "Poor", "None");
	private static final List<String> RATINGS = Arrays.asList("High", "Medium", "Poor");
	private static final List<String> DEFENCE = Arrays.asList("High", "Medium", "Poor", "None");
	private static final List<String> COMBAT = Arrays.asList("Close combat", "Ranged combat");
	/** A new design's choices: close combat with no ranged attack, as the AI's melee designs. */
	private static final List<String> NEW_DESIGN = Arrays.asList("Footmen", "High", "Medium", "None", "Medium", "Close combat");

	private final Context context;
	/** The design being upgraded, or null for a new one. */
	final CompanyData base;
	private final List<String> movements = new ArrayList<String>();

	public CreateCompanyDialog(Context context, CompanyData base) {
		super(context);
		this.context = context;
		this.base = base;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_createcompany);

		// Cavalry needs riding (RI01); flying needs one of the flying mount technologies.
		Empire empire = MainActivity.AppWorldMemory.empire;
		movements.add("Footmen");
		if (EmpireMethods.findTechnology(empire, "RI01"))
			movements.add("Cavalry");
		for (String tech : new String[]{"WY02", "GE02", "PH02", "BN02", "BM02", "WI01"})
			if (EmpireMethods.findTechnology(empire, tech) && !movements.contains("Flying"))
				movements.add("Flying");
		// An upgrade starts from the base design's own choices and keeps its name, so that the
		// towns recruit and build it under that name.
		List<String> choices = base == null ? NEW_DESIGN : base.choices;
		if (!movements.contains(choices.get(0)))
			movements.add(choices.get(0));

		if (base != null) {
			((TextView) findViewById(R.id.textHeader)).setText(String.format("%s %s", context.getString(R.string.label_upgrade), base.type));
			((EditText) findViewById(R.id.editText1)).setText(base.type);
			findViewById(R.id.editText1).setEnabled(false);
		}
		setSpinner(R.id.spinner1, movements, choices.get(0));
		setSpinner(R.id.spinner2, PRIMARY, choices.get(1));
		setSpinner(R.id.spinner3, RATINGS, choices.get(2));
		setSpinner(R.id.spinner4, DEFENCE, choices.get(3));
		setSpinner(R.id.spinner5, DEFENCE, choices.get(4));
		setSpinner(R.id.spinner6, COMBAT, choices.get(5));
		((Spinner) findViewById(R.id.spinner2)).setOnItemSelectedListener(this);
		findViewById(R.id.btnAccept).setOnClickListener(this);
		findViewById(R.id.btnExit).setOnClickListener(this);
	}

	private void setSpinner(int id, List<String> values, String selected) {
		Spinner spinner = (Spinner) findViewById(id);
		spinner.setAdapter(new StringSpinnerAdapter(context, values));
		spinner.setSelection(values.indexOf(selected));
	}

	/**
	 * Offers the secondary attacks that createCompanyData pairs with the chosen primary: it has no
	 * High/Poor or Poor/High pair.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		List<String> secondary = new ArrayList<String>(RATINGS);
		secondary.remove(PRIMARY.get(position).equals("High") ? "Poor" : PRIMARY.get(position).equals("Poor") ? "High" : "");
		String selected = getSelected(R.id.spinner3);
		setSpinner(R.id.spinner3, secondary, secondary.contains(selected) ? selected : "Medium");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private String getSelected(int id) {
		return (String) ((Spinner) findViewById(id)).getSelectedItem();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btnAccept) {
			dismiss();
			return;
		}
		Empire empire = MainActivity.AppWorldMemory.empire;
		String movement = getSelected(R.id.spinner1);
		String combat = getSelected(R.id.spinner6);
		// The movement type and, for ranged companies, "Archer" lead the abilities; an upgrade keeps
		// the base design's other abilities.
		List<String> abilities = new ArrayList<String>();
		abilities.add(movement);
		if (combat.equals("Ranged combat"))
			abilities.add("Archer");
		if (base != null)
			for (String ability : base.abilities)
				if (!abilities.contains(ability) && !ability.equals("Footmen") && !ability.equals("Cavalry") && !ability.equals("Flying") && !ability.equals("Archer"))
					abilities.add(ability);
		String name = ((EditText) findViewById(R.id.editText1)).getText().toString().trim();
		CompanyData data = CreateCompanyData.createCompanyData(MainActivity.AppWorldMemory.world, empire,
				base != null ? base.race : empire.getRace().race, name.isEmpty() ? movement : name, movement,
				getSelected(R.id.spinner2), getSelected(R.id.spinner3), getSelected(R.id.spinner4), getSelected(R.id.spinner5),
				combat, abilities, base != null ? base.description : "");
		CompanyDataDialog dialog = new CompanyDataDialog(context, CompanyDataDialog.TYPE_BARRACKS_CREATE, data, this);
		dialog.setOwnerActivity(getOwnerActivity());
		dialog.show();
	}
}
