/*
 * Shows a dialog with two lists for the current settlement: new items built from the fields of a
 * ReportUpdateSettlement (a building, company, squadron or terrain project), and one row for each
 * production queue still running. onCreate builds both lists once, from the report and from the
 * settlement returned by GeneralMethods.getSettlement(). The inner ListAdapter turns each entry
 * into a row through ListMethods helpers. New items are stored as model objects. Ongoing entries
 * are Integer type codes that the adapter resolves against the settlement only when a row is
 * drawn, so the settlement field must be set before the lists are shown.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.process.report.ReportUpdateSettlement;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.empires.world.settlement.ProductionItem;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.TerrainProject;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ListMethods;

import java.util.ArrayList;
import java.util.List;

public class NewProductionDialog extends Dialog implements View.OnClickListener {

	//Variables
	private Context context;
	
	/**
	 * Its building, company, squadron and terrain fields decide which entries go into the first
	 * list; it is read only in onCreate.
	 */
	private ReportUpdateSettlement report;
	
	/**
	 * Assigned in onCreate and read later by the adapter when it turns a type code into the head
	 * of a settlement queue.
	 */
	private Settlement settlement;
	
	//Types
	private static final int TYPE_BUILDING	= 1;
	/**
	 * These codes are stored as Integer entries in the second list; getView separates them from
	 * model objects with instanceof Integer and maps each code to one settlement queue.
	 */
	private static final int TYPE_COMPANY	= 2;
	private static final int TYPE_SQUADRON	= 3;
	private static final int TYPE_TERRAIN	= 4;
	
	
	public NewProductionDialog(Context context, ReportUpdateSettlement report) {
		super(context);
		
		this.context = context;
		this.report = report;
		
	}	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.dialog_newproduction);
		
		// Stored for the adapter, which reads the queues when rows are drawn rather than now.
		settlement = GeneralMethods.getSettlement();
		
		findViewById(R.id.btnExit).setOnClickListener(this);
		
		((TextView)findViewById(R.id.textHeader)).setText(GeneralMethods.getSettlement().getName());			
		
		
		//New building
		List<Object> list1 = new ArrayList<>();

		// The building type is matched by name against every loaded BuildingData, and only the
		// first match is added; the labelled break just ends that single loop.
		if(report.getBuildingType() != null) {

			outer : for(BuildingData d : MainActivity.AppWorldMemory.data.getBuildingData().values()) {
				if(d.name.equals(report.getBuildingType())) {
					list1.add(new Building(d, 1));
					break outer;
				}
			}
		}


		//New company
		if((report.getCompanyType() != null) && (report.getArmyId() != -1)) {

			// A company is added only when the report names a type and an army id other than -1,
			// and only if a CompanyData is found for the empire, race and type.
			CompanyData d = GeneralMethods.getCompanyData(MainActivity.AppWorldMemory.empire, report.getCompanyRace(), report.getCompanyType());

			if(d != null) {
				// The display object gets id -1 and the strength taken from the report.
				list1.add(new Company(-1, d.type, d, report.getCompanyStrength(), 0, 0, false));
			}
		}


		//New squadron
		if((report.getSquadronType() != null) && (report.getFleetId() != -1)) {

			// Precondition: the reported squadron type must resolve to SquadronData, because d is
			// dereferenced at once without a null check.
			SquadronData d = GeneralMethods.getSquadronData(report.getSquadronType());

			// Structure comes from the data's structureValue, and the ship count comes from the
			// report.
			list1.add(new Squadron(-1, d.type, d, d.structureValue, report.getSquadronShips(), 0, 0, false));
		}


		//New terrain project
		if(report.getTerrainCompleted()) {
			// Built from the report's terrain type and sector, using the settlement's current
			// level.
			list1.add(new TerrainProject(report.getTerrainType(), report.getTerrainSector(), settlement.getLevel(), 0));
		}




		//Set list
		((ListView)findViewById(R.id.list1)).setAdapter(new ListAdapter(context, R.layout.list_generic_dialog, list1));
		
		
		//Ongoing
		List<Object> list2 = new ArrayList<>();
		
		// Each passing check adds one code, in the fixed order building, company, squadron,
		// terrain, which also becomes the row order.
		if(settlement.hasBuildingQueue()) {
			list2.add(TYPE_BUILDING);
		}
		
		if(settlement.hasCompanyQueue()) {
			list2.add(TYPE_COMPANY);
		}
		
		if(settlement.hasSquadronQueue()) {
			list2.add(TYPE_SQUADRON);
		}
		
		if(settlement.hasTerrainProject()) {
			list2.add(TYPE_TERRAIN);
		}
		
		// With nothing ongoing, the second ListView gets no adapter and the text3 view is made
		// visible instead.
		if(!list2.isEmpty()) {
			((ListView)findViewById(R.id.list2)).setAdapter(new ListAdapter(context, R.layout.list_generic_dialog, list2));			
		}
		
		else {
			findViewById(R.id.text3).setVisibility(View.VISIBLE);
		}
		
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		// Only the exit button is registered with this listener, so dismissing is the only action.
		if (v.getId() == R.id.btnExit) {
			dismiss();				
		}
	}
	
	
	/**
	 * One adapter class serves both lists; the runtime type of each entry picks the ListMethods
	 * helper that builds its row.
	 */
	private class ListAdapter extends ArrayAdapter<Object> implements View.OnClickListener {

		//Variables
		private Context context;
		
		/**
		 * The same list is passed to the super constructor and kept here so getView can read
		 * entries by position.
		 */
		private List<Object> list;
		
		
		public ListAdapter(Context context, int textViewResourceId, List<Object> list) {
			super(context, textViewResourceId, list);
			
			this.context = context;
			this.list = list;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			int layout;
			
			// layout is 5 when a recycled view is supplied and 4 when none is, and it goes to the
			// helper together with convertView.
			if(convertView != null) {
				layout = 5;
			}
			
			else {
				layout = 4;
			}
			
			Object o = list.get(position);
			
			if(o instanceof Building) {
				convertView = ListMethods.getBuildingView(context, convertView, layout, (Building)o);
			}
			
			else if(o instanceof Company) {
				convertView = ListMethods.getCompanyView(context, convertView, layout, (Company)o);
			}
			
			else if(o instanceof Squadron) {
				convertView = ListMethods.getSquadronView(context, convertView, layout, (Squadron)o);
			}
			
			else if(o instanceof TerrainProject) {
				convertView = ListMethods.getTerrainProjectView(context, convertView, layout, (TerrainProject)o);
			}
			
			else if(o instanceof Integer) {
				
				int type = (Integer) o;
				
				
				if(type == TYPE_BUILDING) {
					// Only the first queued item is shown; get(0) throws if the queue is empty at
					// the time the row is drawn.
					convertView = ListMethods.getBuildingProductionItemView(context, convertView, layout, settlement.getBuildingQueue().get(0));
				}
				
				
				else if(type == TYPE_COMPANY) {
					convertView = ListMethods.getCompanyProductionItemView(context, convertView, layout, settlement.getCompanyQueue().get(0));
				}
				
				
				else if(type == TYPE_SQUADRON) {
					convertView = ListMethods.getSquadronProductionItemView(context, convertView, layout, settlement.getSquadronQueue().get(0));
				}
				
				
				else if(type == TYPE_TERRAIN) {
					convertView = ListMethods.getTerrainProjectView(context, convertView, layout, settlement.getTerrainProject());
				}
			}
			
			
			// Every row uses this adapter as its click listener.
			convertView.setOnClickListener(this);
			
			return convertView;
		}
		
		
		
		/**
		 * Left empty, so tapping a row has no effect.
		 */
		@Override
		public void onClick(View v) {
		}
	}
}
