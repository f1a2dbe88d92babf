/*
 * Lets the player pick a terrain project for one map sector of the current settlement, and
 * compares the sector's food now with the food the project would give. onCreate finds the sector's
 * Location on the map for the given level and shows its terrain and food. It then fills the
 * spinner with the projects that the terrain and the settlement's elf/non-elf population allow;
 * improve farming is always offered. onItemSelected recomputes the preview, cost and turns each
 * time the selection changes, and disables Accept when the project is blocked. onClick turns the
 * selection into a TerrainProject on the settlement and refreshes the owning MapActivity.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.StringSpinnerAdapter;
import com.norlevio.king.empires.process.construction.BuildData;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.TechnologyData;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.map.TerrainData;
import com.norlevio.king.empires.world.settlement.Population;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.TerrainProject;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.ImageMethods.ImageConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImproveSectorDialog extends Dialog implements android.view.View.OnClickListener, android.widget.AdapterView.OnItemSelectedListener {

	private Context context;
	/**
	 * The three localized project names are kept so that onClick and onItemSelected can tell the
	 * spinner's selected string apart, since the spinner holds only these strings.
	 */
	private String burnForest;
	private String growForest;
	private String improveFarming;
	/**
	 * Index into the world's map list; the burn and grow previews only look up replacement terrain
	 * for levels 0 and 1.
	 */
	private int level;
	private Location location;
	/**
	 * Terrain of the sector as it stands, set in onCreate; the improve-farming preview reads it,
	 * while the burn and grow previews use a local of the same name for the resulting terrain.
	 */
	private TerrainData data;
	private Sector sector;
	private Settlement settlement;
	
	public ImproveSectorDialog(Context context, int level, Sector sector) {
		super(context);
		this.context = context;
		this.level = level;
		this.sector = sector;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_improvesector);

		// Set up components
		Map map = (Map) MainActivity.AppWorldMemory.world.getMaps().get(level);
		// The map is keyed by Sector and returns the Location holding terrain, farm level and
		// river.
		location = (Location) map.get(sector);
		data = location.getData();
		// The currently selected settlement; food distance factors are measured from its sector
		// and its type picks the turn counts.
		settlement = GeneralMethods.getSettlement();
		burnForest = context.getString(R.string.project_burnForest_name);
		growForest = context.getString(R.string.project_growForest_name);
		improveFarming = context.getString(R.string.project_improveFarming_name);
		
		((TextView)findViewById(R.id.textHeader)).setText(context.getString(R.string.dImproveSector_header));
		
		// Set up start information
		String type = data.type;
		((TextView)findViewById(R.id.text1)).setText(String.format("%s level %d", type, location.getFarmLevel()));
		
		// Calculate food
		int food = (int) (data.food * WorldData.foodFactorDistance[MapMethods.calculateRange(settlement.getSector(), sector)] * (1+0.25*location.getFarmLevel()));
		// Elf empires double food on terrain ids 30, 40 and 260 and halve it elsewhere; int *=
		// double truncates, e.g. 15 halved shows 7.
		if(MainActivity.AppWorldMemory.empire.getRace().race == WorldData.RACE_ELF) {
			if(data.id == 30 || data.id == 40 || data.id == 260)	{ food *= 2; }
			else													{ food *= 0.5; }}
		// River doubling comes after the race adjustment, so the 7 above becomes 14.
		if(location.getRiver()) { food *= 2; }
		
		// Show food
		((TextView)findViewById(R.id.text2)).setText(String.format("Food: %d", food));
		((ImageView)findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getTerrainBitmap(level, sector));
		
		// Hide other information
		findViewById(R.id.text7).setVisibility(View.GONE);

		// Set listeners
		findViewById(R.id.btnExit).setOnClickListener(this);
		findViewById(R.id.btnAccept).setOnClickListener(this);
		
		// Set up spinner
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		List<String> list = new ArrayList<>();
		
		// Only these four terrain types can get a forest project; every other type offers improve
		// farming alone.
		if(type.equals("Forest")||type.equals("Forest Cave")||type.equals("Open Cave")||type.equals("Plains")) {

			// Count population
			int low = 0;
			int high = 0;
			// Elves are counted as high and everyone else as low; with no low population the ratio
			// is taken as 1.
			for(Population p : settlement.getPopulations()) {
				if(p.getRace() == WorldData.RACE_ELF) { high += (int) p.getPopulation(); }
				else { low += (int) p.getPopulation(); }
			}
			
			// Calulate ratio
			double ratio = (low == 0) ? 1 : (double)high / (double) low;

			// Add appropriate items if necessary
			if(ratio < 0.25 && (type.equals("Forest") || type.equals("Forest Cave"))) {
				// Burning needs elves under a quarter of the rest, e.g. 100 elves to 500 others
				// gives 0.2; ratios from 0.25 to 0.5 allow no forest project at all.
				list.add(burnForest);
			}
			else if(ratio > 0.5 && (type.equals("Open Cave") || type.equals("Plains"))) {
				// Growing needs elves above half of the rest, e.g. 300 to 500 gives 0.6, and a
				// bordering forest sector.
				if(MapMethods.isBorderingForest((Map) MainActivity.AppWorldMemory.world.getMaps().get(level), sector)) {
					list.add(growForest);
				}
			}
			
		}
		
		// Always add improveFarming
		list.add(improveFarming);
		// The list holds at most two items, and improve farming is always last.
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(context, list);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);

		// Determine initial order
		TerrainProject project = settlement.getTerrainProject();
		// With no project on this sector, improve farming is preselected: at index 1 when a forest
		// option precedes it, otherwise at the default index 0.
		if(project == null || project.getLevel() != level || !project.getSector().equals(sector)) {
			if(list.size() == 2) {
				spinner.setSelection(1);
			}
		}
		else {
			// A project already on this sector reselects its own option; codes 5, 4 and 1 match
			// the ones onClick stores.
			switch(project.getType()) {
			case 5: spinner.setSelection(list.indexOf(burnForest)); break;
			case 4: spinner.setSelection(list.indexOf(growForest)); break;
			case 1: spinner.setSelection(list.indexOf(improveFarming)); break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Exit only reaches the dismiss below.
		if(v.getId() == R.id.btnExit) {
		}
		else if(v.getId() == R.id.btnAccept) {
			String selection = (String) ((Spinner)findViewById(R.id.spinner1)).getSelectedItem();
			// Both stay -1 if the selection matches none of the three names.
			int type = -1, turns = -1;
			if(selection.equals(burnForest)) { type = 5; turns = BuildData.burnForestTurns[settlement.getTypeInt()]; }
			else if(selection.equals(growForest)) { type = 4; turns = BuildData.growForestTurns[settlement.getTypeInt()]; }
			else if(selection.equals(improveFarming)) { type = 1; turns = BuildData.improveTerrainFarmingTurns[settlement.getTypeInt()]; }
			
			TerrainProject project = new TerrainProject(type, sector, level, turns);
			// The project is replaced only when none is stored or equals reports a difference, so
			// re-accepting the running project keeps the stored one.
			if(!settlement.hasTerrainProject() || !project.equals(settlement.getTerrainProject())) {
				settlement.setTerrainProject(project);
				// The owner activity must be a MapActivity set through setOwnerActivity, since it
				// is cast without a check.
				MapActivity activity = (MapActivity) getOwnerActivity();
				activity.mapView.update();
				activity.updateObjectText();
			}
		}
		// Both buttons close the dialog.
		dismiss();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		
		// Get start info
		String selection = (String) ((Spinner)findViewById(R.id.spinner1)).getSelectedItem();
		// Read so that a project already under way on this sector shows its turns left instead of
		// the full count.
		TerrainProject project = settlement.getTerrainProject();
		// All preview views are made visible first, because the can't-improve branch hides them
		// when it is selected earlier.
		findViewById(R.id.icon2).setVisibility(View.VISIBLE);
		findViewById(R.id.text3).setVisibility(View.VISIBLE);
		findViewById(R.id.text4).setVisibility(View.VISIBLE);
		findViewById(R.id.text5).setVisibility(View.VISIBLE);
		findViewById(R.id.text6).setVisibility(View.VISIBLE);
		
		// Switch for each
		if(selection.equals(burnForest)) {
			
			// Set new image
			((ImageView)findViewById(R.id.icon2)).setImageBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.TERRAIN_CURRENT_BURN));
			
			// Set new info
			Iterator<TerrainData> i = MainActivity.AppWorldMemory.data.getTerrainData().values().iterator();
			// Takes the first terrain whose type burning produces: Open Cave on level 0, Plains on
			// level 1; the iteration order of values() decides between equal types.
			TerrainData data=null;
			while(i.hasNext()) {
				TerrainData temp = i.next();
				if((level == 0 && temp.type.equals("Open Cave")) ||
				   (level == 1 && temp.type.equals("Plains"))) {
					data = temp;
					break;
				}
			}
			// The result starts at farm level 0, so there is no farm multiplier here.
			int food = (int) (data.food * WorldData.foodFactorDistance[MapMethods.calculateRange(settlement.getSector(), sector)]);
			// Elves always get half here.
			if(MainActivity.AppWorldMemory.empire.getRace().race == WorldData.RACE_ELF) { food *= 0.5; }
			if(location.getRiver()) { food *= 2; }
			((TextView)findViewById(R.id.text3)).setText(String.format("%s level 0", data.type));
			((TextView)findViewById(R.id.text4)).setText(String.format("Food: %d", food));
			((TextView)findViewById(R.id.text5)).setText(String.format("Cost: %d", 2500));
			int turns = BuildData.burnForestTurns[settlement.getTypeInt()];
			// Turns left are shown only when the stored project has the same type, level and
			// sector.
			if(project != null && project.getType() == 5 && project.getLevel() == level && project.getSector().equals(sector)) {
				turns = project.getTurnsLeft();
			}
			((TextView)findViewById(R.id.text6)).setText(String.format("Turns: %d", turns));
			
			// Clears the message and blocked state left by an earlier selection.
			findViewById(R.id.text7).setVisibility(View.GONE);
			findViewById(R.id.btnAccept).setEnabled(true);
		}
		else if(selection.equals(growForest)) {
			
			// Set new image
			((ImageView)findViewById(R.id.icon2)).setImageBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.TERRAIN_CURRENT_GROW));
			
			// Set new info
			Iterator<TerrainData> i = MainActivity.AppWorldMemory.data.getTerrainData().values().iterator();
			// Finds the first Forest Cave terrain on level 0 or Forest terrain on level 1, the
			// type that growing produces.
			TerrainData data=null;
			while(i.hasNext()) {
				TerrainData temp = i.next();
				if((level == 0 && temp.type.equals("Forest Cave")) ||
					(level == 1 && temp.type.equals("Forest"))) {
					data = temp;
					break;
				}
			}
			int food = (int) (data.food * WorldData.foodFactorDistance[MapMethods.calculateRange(settlement.getSector(), sector)]);
			// Elves always get double here.
			if(MainActivity.AppWorldMemory.empire.getRace().race == WorldData.RACE_ELF) { food *= 2; }
			if(location.getRiver()) { food *= 2; }
			((TextView)findViewById(R.id.text3)).setText(String.format("%s level 0", data.type));
			((TextView)findViewById(R.id.text4)).setText(String.format("Food: %d", food));
			((TextView)findViewById(R.id.text5)).setText(String.format("Cost: %d", 2500));
			int turns = BuildData.growForestTurns[settlement.getTypeInt()];
			// Turns left are shown only when the stored grow project is on this level and sector.
			if(project != null && project.getType() == 4 && project.getLevel() == level && project.getSector().equals(sector)) {
				turns = project.getTurnsLeft();
			}
			((TextView)findViewById(R.id.text6)).setText(String.format("Turns: %d", turns));
			
			findViewById(R.id.text7).setVisibility(View.GONE);
			findViewById(R.id.btnAccept).setEnabled(true);
		}
		else if(selection.equals(improveFarming)) {
			
			// Set new image
			((ImageView)findViewById(R.id.icon2)).setImageBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.TERRAIN_CURRENT_FARM));
			
			// Check if terrain can be improved farmed
			int nextLevel = location.getFarmLevel()+1;
			// Farm level is capped at 9, and only the listed terrain ids can be farmed; otherwise
			// the else branch hides the preview.
			if(nextLevel<=9 && (data.id == 20 || data.id == 30 || data.id == 70 || data.id == 80 || data.id == 200 || data.id == 210 || data.id == 260)) {

				// Show next level and its food
				((TextView)findViewById(R.id.text3)).setText(String.format("%s level %d", data.type, location.getFarmLevel()+1));
				// Same formula as in onCreate with the next level, e.g. going from level 3 to 4
				// raises the multiplier from 1.75 to 2.0.
				int food = (int) (data.food * WorldData.foodFactorDistance[MapMethods.calculateRange(settlement.getSector(), sector)] * (1+0.25*nextLevel));
				if(MainActivity.AppWorldMemory.empire.getRace().race == WorldData.RACE_ELF) {
					if(data.id == 30 || data.id == 40 || data.id == 260)	{ food *= 2; }
					else													{ food *= 0.5; }}
				if(location.getRiver()) { food *= 2; }
				
				((TextView)findViewById(R.id.text4)).setText(String.format("Food: %d", food));
				((TextView)findViewById(R.id.text5)).setText(String.format("Cost: %d", BuildData.improveTerrainFarmingCost[nextLevel]));
				int turns = BuildData.improveTerrainFarmingTurns[settlement.getTypeInt()];
				if(project != null && project.getType() == 1 && project.getLevel() == level && project.getSector().equals(sector)) {
					turns = project.getTurnsLeft();
				}
				((TextView)findViewById(R.id.text6)).setText(String.format("Turns: %d", turns));
				
				// Check for technology requirement
				if(nextLevel>1)
				{
					// The key is a terrain group prefix plus the current level with a literal 0,
					// e.g. Plains going to level 3 needs FA02; reaching level 1 needs no
					// technology.
					String key = "";
					String type = data.type;
					if(type.equals("Broken Cave") || type.equals("Broken Ground") || type.equals("Hills"))					{ key = "AH0" + (nextLevel-1); }
					if(type.equals("Forest") || type.equals("Forest Cave"))													{ key = "HU0" + (nextLevel-1); }
					if(type.equals("Open Cave") || type.equals("Oasis") || type.equals("Plains"))							{ key = "FA0" + (nextLevel-1); }
					
					// A missing technology shows its name and blocks Accept while still showing
					// the preview.
					if(!EmpireMethods.findTechnology(MainActivity.AppWorldMemory.empire, key)) {
						TechnologyData technology = MainActivity.AppWorldMemory.data.getTechnologyData().get(key);
						((TextView)findViewById(R.id.text7)).setText(String.format("Technology %s is required to improve this terrain.", technology.name));
						findViewById(R.id.text7).setVisibility(View.VISIBLE);
						findViewById(R.id.btnAccept).setEnabled(false);
					}
				}
			}

			// Terrain can't be improved farmed
			else {
				// Nothing to preview, so only the message stays visible.
				findViewById(R.id.icon2).setVisibility(View.GONE);
				findViewById(R.id.text3).setVisibility(View.GONE);
				findViewById(R.id.text4).setVisibility(View.GONE);
				findViewById(R.id.text5).setVisibility(View.GONE);
				findViewById(R.id.text6).setVisibility(View.GONE);
				((TextView)findViewById(R.id.text7)).setText("This terrain can't be improved.");
				findViewById(R.id.text7).setVisibility(View.VISIBLE);
				findViewById(R.id.btnAccept).setEnabled(false);
			}
		}
		
		// Check for other projects
		for(Settlement s : MainActivity.AppWorldMemory.empire.getSettlements()) {
			if(!s.equals(settlement)) {
				if(s.hasTerrainProject()) {
					TerrainProject p = s.getTerrainProject();
					if(p.getLevel() == level && p.getSector().equals(sector)) {
						((TextView)findViewById(R.id.text7)).setText(String.format("%s is already improving this sector.", s.getName()));
						findViewById(R.id.text7).setVisibility(View.VISIBLE);
						findViewById(R.id.btnAccept).setEnabled(false);
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
