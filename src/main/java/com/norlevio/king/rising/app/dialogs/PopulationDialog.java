/*
 * Shows one population group: its race name and image, its current size with the change from its
 * start value, its loyalty level name and value, and every non-zero loyalty modifier as a signed
 * line. All values are read once in onCreate from the Population given to the constructor, and the
 * exit button dismisses the dialog.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.LoyaltyData;
import com.norlevio.king.empires.world.settlement.Population;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;

import java.util.Map;

public class PopulationDialog extends Dialog implements View.OnClickListener {

	//Variables
	private Context context;
	
	private Population population;
	
	
	public PopulationDialog(Context context, Population population) {
		super(context);
		
		this.context = context;
		
		this.population = population;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.dialog_population);
		
		((TextView)findViewById(R.id.textHeader)).setText(WorldData.race[population.getRace()]);
		
		((ImageView)findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, ImageMethods.getRaceBitmapId(population.getRace())));
		
		
		//Population data
		((TextView)findViewById(R.id.text1)).setText(String.format("%d (%+d)\n%s (%d)", (int)population.getPopulation(), (int)population.getPopulation() - (int)population.getStartPopulation(), LoyaltyData.loyaltyLevelNames[GeneralMethods.getLoyaltyLevel(population.getLoyalty())], population.getLoyalty()));
		
		
		//Loyalty modifiers
		String n = "";

		// Each key is a modifier index that also selects its label in
		// Population.loyaltyModifierStrings, and each value is the amount.
		Map<Integer, Integer> loyaltyModifiers = population.getLoyaltyModifiers();

		for(Integer m : loyaltyModifiers.keySet()) {
			
			// Zero amounts are left out, so a map holding only zeros produces None.
			if(loyaltyModifiers.get(m) == 0) {
				continue;
			}
			
			// Each line starts with a newline, and %+d forces a sign; for example, an amount of 3
			// adds a newline, "+3", a space and the label.
			n = n + String.format("\n%+d %s", loyaltyModifiers.get(m), Population.loyaltyModifierStrings[m]);
		}
		
		
		// With no lines the text becomes "None"; otherwise the leading newline from the first line
		// is dropped so the list starts on the first row.
		if(n.equals("")) {
			n = "None";
		}
		else {
			n = n.replaceFirst("\n", "");
		}
		
		((TextView)findViewById(R.id.text2)).setText(n);
		
		findViewById(R.id.btnExit).setOnClickListener(this);
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.btnExit) {
			
			this.dismiss();
		}
	}
}
