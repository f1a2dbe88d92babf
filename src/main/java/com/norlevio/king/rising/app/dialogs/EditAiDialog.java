/*
 * Edits an AIInfo that the create-game screen holds. onCreate builds the race list, filtered by
 * allow, and the full religion list, each with a random entry at the end, and selects the AI's
 * current values. Accept writes the trimmed name and the chosen race and religion back into the
 * AIInfo and asks the owner CreateGameActivity to redraw its computer list. Exit leaves the AIInfo
 * unchanged.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.AIInfo;
import com.norlevio.king.empires.app.IntegerSpinnerAdapter;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.rising.app.activities.CreateGameActivity;
import com.norlevio.king.rising.app.methods.GeneralMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the name, race and religion of one computer opponent. allow limits the races: 1 any, 2
 * only the races 2, 4, 5 and 7, 3 only the races 3 and 6; random race (9), random religion (10)
 * and an empty (random) name are always allowed.
 */
public class EditAiDialog extends Dialog implements View.OnClickListener {

	private final Context context;
	private final int allow;
	private final AIInfo ai;
	private final List<Integer> races = new ArrayList<Integer>();
	private final List<Integer> religions = new ArrayList<Integer>();

	public EditAiDialog(Context context, int allow, AIInfo ai) {
		super(context);
		this.context = context;
		this.allow = allow;
		this.ai = ai;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_editai);

		for (int race : GeneralMethods.getRaceList(context)) {
			// With allow 2, elves and humans are left out; with allow 3, only they remain. Any
			// allow value other than 1, 2 or 3 adds no race, which leaves only the random entry.
			boolean group = race == WorldData.RACE_ELF || race == WorldData.RACE_HUMAN;
			if (allow == 1 || (allow == 2 && !group) || (allow == 3 && group))
				races.add(race);
		}
		// The random entries go last in both lists.
		races.add(9);
		religions.addAll(GeneralMethods.getReligionList(context));
		religions.add(10);

		((EditText) findViewById(R.id.editText1)).setText(ai.getName());
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		spinner.setAdapter(new IntegerSpinnerAdapter(context, 5, races));
		// indexOf gives -1 when the AI's race is missing from the filtered list. Math.max then
		// falls back to the first entry. The same holds for the religion below.
		spinner.setSelection(Math.max(0, races.indexOf(ai.getRace())));
		spinner = (Spinner) findViewById(R.id.spinner2);
		spinner.setAdapter(new IntegerSpinnerAdapter(context, 6, religions));
		spinner.setSelection(Math.max(0, religions.indexOf(ai.getReligion())));
		findViewById(R.id.btnAccept).setOnClickListener(this);
		findViewById(R.id.btnExit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAccept) {
			// The name is trimmed, so a name of spaces is stored as empty.
			ai.setName(((EditText) findViewById(R.id.editText1)).getText().toString().trim());
			ai.setRace((Integer) ((Spinner) findViewById(R.id.spinner1)).getSelectedItem());
			ai.setReligion((Integer) ((Spinner) findViewById(R.id.spinner2)).getSelectedItem());
			((CreateGameActivity) getOwnerActivity()).updateComputers();
		}
		dismiss();
	}
}
