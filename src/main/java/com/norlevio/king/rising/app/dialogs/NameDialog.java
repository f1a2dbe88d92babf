/*
 * Asks for a name in one text field and applies it either as a save name or as a new name for the
 * currently selected army, fleet, leader or settlement. The type given to the constructor decides
 * which. onCreate sets the header, prefills the current name and forces the soft keyboard open.
 * onClick applies the name on Accept and asks the owner activity to refresh. Both buttons hide the
 * keyboard and close the dialog. Saving hands the name to ProgressActivity through an Intent.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.activities.ArmyActivity;
import com.norlevio.king.rising.app.activities.FleetActivity;
import com.norlevio.king.rising.app.activities.LeaderActivity;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.activities.SettlementActivity;
import com.norlevio.king.rising.app.methods.GeneralMethods;

public class NameDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Any other type shows the rename header with no prefill, and Accept then only closes.
	 */
	public static final int TYPE_RENAME_ARMY = 1;
	public static final int TYPE_RENAME_FLEET = 2;
	public static final int TYPE_RENAME_LEADER = 3;
	public static final int TYPE_RENAME_SETTLEMENT = 4;
	public static final int TYPE_SAVEGAME = 5;

	private Context context;
	private int type;

	public NameDialog(Context context, int type) {
		super(context);
		this.context = context;
		this.type = type;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_name);
		
		findViewById(R.id.btnAccept).setOnClickListener(this);
		findViewById(R.id.btnExit).setOnClickListener(this);

		if(type == TYPE_SAVEGAME)
		{
			((TextView)findViewById(R.id.textHeader)).setText(context.getString(R.string.dName_headerSavegame));
			((TextView)findViewById(R.id.editText1)).setText(MainActivity.AppWorldMemory.empire.getName());
		}
		else
		{
			((TextView)findViewById(R.id.textHeader)).setText(context.getString(R.string.dName_headerRename));
			if(type == TYPE_RENAME_ARMY) { ((TextView)findViewById(R.id.editText1)).setText(GeneralMethods.getArmy().getName()); }
			else if(type == TYPE_RENAME_FLEET) { ((TextView)findViewById(R.id.editText1)).setText(GeneralMethods.getFleet().getName()); }
			else if(type == TYPE_RENAME_LEADER) { ((TextView)findViewById(R.id.editText1)).setText(GeneralMethods.getLeader().getName()); }
			else if(type == TYPE_RENAME_SETTLEMENT) { ((TextView)findViewById(R.id.editText1)).setText(GeneralMethods.getSettlement().getName()); }
		}
		
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Forced open here, and hidden again in onClick before dismissing.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.btnAccept) {
			String name = ((TextView)findViewById(R.id.editText1)).getText().toString();
			if(type == TYPE_SAVEGAME) {
				// The bundle carries action 5 and the name under the key package name plus
				// .Bundle, and ProgressActivity is addressed by a class name built from the same
				// package name.
				Bundle b = new Bundle();
				b.putString("action", "5");
				b.putString("name", name);
				Intent intent = new Intent();
				intent.putExtra(MainActivity.AppLayoutMemory.packageName+".Bundle", b);
				intent.setAction("5");
				intent.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName+".rising.app.activities.ProgressActivity");
				context.startActivity(intent);
			}
			else if(type == TYPE_RENAME_ARMY) { 
				GeneralMethods.getArmy().setName(name);
				// Only an ArmyActivity or MapActivity owner gets a refresh; other owners get none.
				Activity activity = getOwnerActivity(); 
				if(activity instanceof ArmyActivity) { ((ArmyActivity) activity).updateName(); }
				else if(activity instanceof MapActivity) { ((MapActivity) activity).updateObjectText(); }
			}
			else if(type == TYPE_RENAME_FLEET) {
				GeneralMethods.getFleet().setName(name);
				Activity activity = getOwnerActivity(); 
				if(activity instanceof FleetActivity) { ((FleetActivity) activity).updateName(); }
				else if(activity instanceof MapActivity) { ((MapActivity) activity).updateObjectText(); }
			}
			else if(type == TYPE_RENAME_LEADER) {
				// The owner must be a LeaderActivity, since it is cast without a check.
				GeneralMethods.getLeader().setName(name);
				((LeaderActivity)getOwnerActivity()).updateName();
			}
			else if(type == TYPE_RENAME_SETTLEMENT) {
				GeneralMethods.getSettlement().setName(name);
				// Only a MapActivity or SettlementActivity owner gets a refresh.
				Activity a = getOwnerActivity();
				if(a instanceof MapActivity) { ((MapActivity)a).updateObjectText(); }
				else if(a instanceof SettlementActivity) { ((SettlementActivity)a).updateName(); }
			}
		}
		else if(v.getId() == R.id.btnExit) { }

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Uses the clicked button's window token, which belongs to this dialog's window.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		dismiss();
	}
}
