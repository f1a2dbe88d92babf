/*
 * Presents eight option checkboxes, each tied to a numeric key in the settings options map, and
 * saves every accepted change to that map and to the settings file. onCreate sets each box from
 * GeneralMethods.isOptionTrue and then listens to it. Tapping a row layout forwards to its
 * checkbox through performClick, so both kinds of tap reach onCheckedChanged. That handler maps
 * the box to its option key. Three boxes do extra work: one goes through ContinueDialog or clears
 * graphics, one moves save games between storages, and one prepares an external directory for
 * custom data. Early returns skip the store step of that call.
 */
package com.norlevio.king.rising.app.dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.SaveGameData;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.methods.FileMethods;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.TextMethods;

import java.util.List;

public class OptionsDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Log tag for the save game transfer and directory messages.
	 */
	private static final String TAG = "OptionsDialog";

	//Variables
	private Context context;
	
	public static boolean open;
	
	
	public OptionsDialog(Context context) {
		super(context);
		
		this.context = context;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.dialog_options);
		
		// Only the exit button and the eight row layouts are click targets; the checkboxes
		// themselves report through onCheckedChanged.
		findViewById(R.id.btnExit).setOnClickListener(this);
		
		((TextView)findViewById(R.id.textHeader)).setText(R.string.dOptions_header);


		//1
		findViewById(R.id.layout1).setOnClickListener(this);

		CheckBox checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
		// Box numbers and option keys differ: checkbox1 reads key 2, checkbox2 key 7, checkbox3
		// key 1, and checkbox7 and checkbox8 read keys 8 and 9, so onCheckedChanged must keep the
		// same pairs.
		checkbox1.setChecked(GeneralMethods.isOptionTrue(2));
		// The saved state is applied before the listener is attached, so restoring it does not
		// start transfers, dialogs or saves.
		checkbox1.setOnCheckedChangeListener(this);


		//2
		findViewById(R.id.layout2).setOnClickListener(this);

		CheckBox checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkbox2.setChecked(GeneralMethods.isOptionTrue(7));
		checkbox2.setOnCheckedChangeListener(this);

		//3
		findViewById(R.id.layout3).setOnClickListener(this);

		CheckBox checkbox3 = (CheckBox) findViewById(R.id.checkbox3);
		checkbox3.setChecked(GeneralMethods.isOptionTrue(1));
		checkbox3.setOnCheckedChangeListener(this);

		//4
		findViewById(R.id.layout4).setOnClickListener(this);

		CheckBox checkbox4 = (CheckBox) findViewById(R.id.checkbox4);
		checkbox4.setChecked(GeneralMethods.isOptionTrue(4));
		checkbox4.setOnCheckedChangeListener(this);

		//5
		findViewById(R.id.layout5).setOnClickListener(this);

		CheckBox checkbox5 = (CheckBox) findViewById(R.id.checkbox5);
		checkbox5.setChecked(GeneralMethods.isOptionTrue(5));
		checkbox5.setOnCheckedChangeListener(this);

		//6
		findViewById(R.id.layout6).setOnClickListener(this);

		CheckBox checkbox6 = (CheckBox) findViewById(R.id.checkbox6);
		checkbox6.setChecked(GeneralMethods.isOptionTrue(6));
		checkbox6.setOnCheckedChangeListener(this);

		//7
		findViewById(R.id.layout7).setOnClickListener(this);

		CheckBox checkbox7 = (CheckBox) findViewById(R.id.checkbox7);
		checkbox7.setChecked(GeneralMethods.isOptionTrue(8));
		checkbox7.setOnCheckedChangeListener(this);

		//8
		findViewById(R.id.layout8).setOnClickListener(this);
		CheckBox checkbox8 = (CheckBox) findViewById(R.id.checkbox8);
		checkbox8.setChecked(GeneralMethods.isOptionTrue(9));
		checkbox8.setOnCheckedChangeListener(this);

	}


	@Override
	public void onClick(View v) {

		int id = v.getId();

		if(id == R.id.btnExit) {
			dismiss();
		}

		else if(id == R.id.layout1) {
			// performClick toggles the box, which then fires onCheckedChanged just as a direct tap
			// on the box would; the same holds for each layout below.
			findViewById(R.id.checkbox1).performClick();
		}

		else if(id == R.id.layout2) {
			findViewById(R.id.checkbox2).performClick();
		}

		else if(id == R.id.layout3) {
			findViewById(R.id.checkbox3).performClick();
		}

		else if(id == R.id.layout4) {
			findViewById(R.id.checkbox4).performClick();
		}

		else if(id == R.id.layout5) {
			findViewById(R.id.checkbox5).performClick();
		}

		else if(id == R.id.layout6) {
			findViewById(R.id.checkbox6).performClick();
		}

		else if(id == R.id.layout7) {
			findViewById(R.id.checkbox7).performClick();
		}

		else if(id == R.id.layout8) {
			findViewById(R.id.checkbox8).performClick();
		}
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		int id = buttonView.getId();

		// Every branch either returns early or sets index before the shared tail, which writes
		// value under index in the options map and saves the whole settings file; an id matching
		// no branch would store under key -1.
		int index = -1;
		// Starts as the new checked state but is forced to false in the permission-reset branches
		// of checkbox3 and checkbox8.
		boolean value = isChecked;

		if(id == R.id.checkbox1) {
			index = 2;
		}
	
		else if(id == R.id.checkbox2) {

			if(isChecked) {
				// Checking option 7 returns before the map is updated; ContinueDialog is given the
				// option number 7 and the checkbox.
				new ContinueDialog(context, 7, findViewById(R.id.checkbox2), null).show();
				return;
			}
			else {

				// If option 7 is already stored as false, unchecking returns without clearing
				// graphics or saving.
				if(!GeneralMethods.isOptionTrue(7)) {
					return;
				}

				//Clear graphics memory
				ImageMethods.clearGraphics();

				//Log memory usage
				TextMethods.logMemoryUsageGraphics();
			}

			// Reached only when option 7 is unchecked while stored as true, after graphics memory
			// has been cleared and usage logged.
			index = 7;
		}

		else if(id == R.id.checkbox3) {

			//Option active but permission missing: reset and store as off
			if(GeneralMethods.isOptionTrue(1) && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				// Taken when option 1 is stored as true but WRITE_EXTERNAL_STORAGE is not granted,
				// whichever way the box moved; the box is reset and false is stored.
				new TextDialog(context, R.string.dText_error_headerError, R.string.dText_error_textSaveExternallyTrueNoPermission, 1651, true).show();

				((CheckBox)findViewById(R.id.checkbox3)).setChecked(false);

				value = false;
			}

			else {

				// The save list is read once and used for both transfer directions, and success
				// counts the transfers that worked.
				List<SaveGameData> saveGames = FileMethods.getAllSaveGameInfo(context);

				int success = 0;

				if(isChecked) {

					//Check if permission granted
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						((CheckBox)findViewById(R.id.checkbox3)).setChecked(false);

						new TextDialog(context, R.string.dText_error_headerError, R.string.dText_error_textSaveExternallyNoPermission, 1651, true).show();
						// Returns before this call's own store step; if the box was checked, the
						// setChecked(false) above fires this listener again with false.
						return;
					}

					//If no save games, just change setting
					if(saveGames.isEmpty()) {
						//Nothing
					}

					else {

						//If external storage directory exists or can be created
						if(FileMethods.existsExternalDirectory(context) || FileMethods.createExternalDirectory(context)) {

							Log.d(TAG, "Transferring save games to external storage");
							Log.d(TAG, "Number of save games to be transferred: " + saveGames.size());

							//Transfer each save game to external storage
							for(SaveGameData data : saveGames) {

								Log.d(TAG, "Transferring save game " + data.getSaveGameName() + ".sav to external storage");

								// A save's .sav file is deleted only after its transfer reports
								// success; failed saves are only logged and kept.
								if(FileMethods.transferGameToExternal(context, data.getSaveGameName())) {

									Log.d(TAG, "Transfer succesful. Removing save game from internal storage");

									//Delete save game from internal storage
									FileMethods.deleteFile(context, String.format("%s.sav", data.getSaveGameName()));

									success++;
								}

								else {
									Log.e(TAG, "Transfer failed.");
								}
							}

							// The report appears only if every transfer worked; for example, 3
							// saves with 2 successes shows nothing, yet option 1 is still stored
							// as true.
							if(success == saveGames.size()) {
								new TextDialog(context, context.getString(R.string.dText_report_headerTransfer), String.format(context.getString(R.string.dText_report_textTransferToExternal), context.getString(R.string.pathExternalStorage)), null, null).show();
							}

						}

						//Else, output error and don't change setting
						else {

							((CheckBox)findViewById(R.id.checkbox3)).setChecked(false);

							// When the external directory can neither be found nor created, the
							// box is reset and the method returns before storing.
							new TextDialog(context, R.string.dText_error_headerError, R.string.dText_error_textSaveExternally, 1651, true).show();

							return;
						}
					}
				}

				//If false
				else {

					// Unchecking moves saves back only when there are saves and the external
					// directory exists; otherwise only the setting changes.
					if(!saveGames.isEmpty() && FileMethods.existsExternalDirectory(context)) {

						Log.d(TAG, "Transferring save games to internal storage");
						Log.d(TAG, "Number of save games to be transferred: " + saveGames.size());

						//Transfer each save game to internal storage
						for(SaveGameData data : saveGames) {

							Log.d(TAG, "Transferring save game " + data.getSaveGameName() + ".sav to internal storage");

							if(FileMethods.transferGameToInternal(context, data.getSaveGameName())) {

								Log.d(TAG, "Transfer succesful. Removing save game from external storage");

								//Delete save game from external storage
								FileMethods.deleteFile(context, String.format("%s.sav", data.getSaveGameName()));

								success++;
							}

							else {
								Log.e(TAG, "Transfer failed.");
							}
						}

						if(success == saveGames.size()) {
							// As with the outward transfer, this report is shown only when every
							// save moved.
							new TextDialog(context, R.string.dText_report_headerTransfer, R.string.dText_report_textTransferToInternal).show();
						}
					}
				}
			}

			index = 1;
		}

		else if(id == R.id.checkbox4) {
			index = 4;
		}

		else if(id == R.id.checkbox5) {
			index = 5;
		}

		else if(id == R.id.checkbox6) {
			index = 6;
		}
		else if(id == R.id.checkbox7) {
			index = 8;
		}

		else if(id == R.id.checkbox8) {

			//Option active but permission missing: reset and store as off
			if(GeneralMethods.isOptionTrue(9) && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				// The same reset rule as for checkbox3, applied to option 9 and its own error
				// text.
				new TextDialog(context, R.string.dText_error_headerError, R.string.dText_error_textSaveDataExternallyTrueNoPermission, 1651, true).show();

				((CheckBox)findViewById(R.id.checkbox8)).setChecked(false);

				value = false;
			}

			//If checked
			else if(isChecked) {

				//If permission not granted, return
				if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					((CheckBox)findViewById(R.id.checkbox8)).setChecked(false);

					new TextDialog(context, R.string.dText_error_headerError, R.string.dText_error_textSaveDataExternallyNoPermission, 1651, true).show();

					return;
				}

				// Option 9 is accepted only if the external data directory exists or can be
				// created; otherwise the box is reset and nothing is stored by this call.
				if(FileMethods.existsExternalDataDirectory(context) || FileMethods.createExternalDataDirectory(context)) {
					Log.d(TAG, "External directory for custom data files exists or has been created.");
				}
				else {
					((CheckBox)findViewById(R.id.checkbox8)).setChecked(false);

					new TextDialog(context, R.string.dText_error_headerError, R.string.dText_error_textSaveDataExternally, 1651, true).show();
					return;
				}

				// The confirmation is formatted with the external data path and the app name.
				new TextDialog(context, context.getString(R.string.dText_report_headerCustomDataActivate), String.format(context.getString(R.string.dText_report_textLoadCustomDataActivate), context.getString(R.string.pathExternalDataStorage), context.getString(R.string.app_name)), null, null).show();
			}

			//If not
			else {

				// Unchecking only shows an informational dialog before false is stored.
				new TextDialog(context, R.string.dText_report_headerCustomDataInactivate, R.string.dText_report_textLoadCustomDataInactivate).show();
			}

			index = 9;
		}


		//Change setting
		MainActivity.AppLayoutMemory.settings.getOptions().put(index, value);

		//Save settings file
		FileMethods.saveSettings(context);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The menu key closes the dialog and reports the key as handled; other keys get the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_MENU) {

			dismiss();

			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
