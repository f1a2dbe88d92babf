/*
 * Offers every EmpireColor value as a row with a colour swatch and a capitalised name. Tapping a
 * row hands that colour to the owner CreateGameActivity and refreshes its colour button. The rows
 * and the Exit button share one onClick, told apart by whether the view's tag is an EmpireColor.
 * The owner must be set with setOwnerActivity before a row is tapped.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.rising.app.activities.CreateGameActivity;
import com.norlevio.king.rising.app.methods.ImageMethods.EmpireColor;

import java.util.Locale;

/**
 * Lets the player pick the empire colour on the create-game screen (the owner CreateGameActivity).
 */
public class ColorDialog extends Dialog implements View.OnClickListener {

	private final Context context;

	public ColorDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_list);
		((TextView) findViewById(R.id.textHeader)).setText(R.string.dColor_header);
		findViewById(R.id.btnExit).setOnClickListener(this);
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<EmpireColor>(context, R.layout.list_generic_dialog, EmpireColor.values()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused. Otherwise the row layout is inflated without a parent.
				View view = convertView != null ? convertView
						: ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_generic_dialog, null);
				// The shown name keeps the first character of the constant and lowercases the rest
				// with a fixed UK locale, so the text does not depend on the device language. For
				// example, a constant named GREEN would show as Green.
				EmpireColor color = getItem(position);
				((ImageView) view.findViewById(R.id.icon1)).setImageDrawable(new ColorDrawable(color.getColor(context.getResources())));
				((TextView) view.findViewById(R.id.textHeader)).setText(color.name().charAt(0) + color.name().substring(1).toLowerCase(Locale.UK));
				view.setTag(color);
				view.setOnClickListener(ColorDialog.this);
				return view;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The Exit button carries no EmpireColor tag, so tapping it only dismisses the dialog.
		if (v.getTag() instanceof EmpireColor) {
			CreateGameActivity activity = (CreateGameActivity) getOwnerActivity();
			activity.setEmpireColor((EmpireColor) v.getTag());
			activity.updateSelectColorButton();
		}
		dismiss();
	}
}
