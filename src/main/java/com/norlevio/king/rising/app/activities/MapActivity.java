/*
 * Runs the main map screen: create() wires the fixed button bar once, and initializeResume()
 * either rebuilds the screen from the current turn report (while the static newTurn flag is set)
 * or only refreshes the selected object's panel and drops queued event buttons. The selection mode
 * is MapView's status (0 nothing selected, 1–2 army, 3–4 fleet, 5–6 settlement), paired with the
 * indexArmy, indexFleet and indexSettlement fields of MainActivity.AppWorldMemory; setStatus
 * switches both and shows the matching button panel. updateEventButtons sorts report entries into
 * MapEvent buttons. onClickEventButton consumes one entry per tap, moves or selects on the map,
 * shows a dialog and drops the button when its list is empty. onClick and onLongClick dispatch on
 * view ids, and long presses open help text.
 */
package com.norlevio.king.rising.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.MapEvent;
import com.norlevio.king.empires.app.MapView;
import com.norlevio.king.empires.process.movement.MovementMethods;
import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderBuildWatchtower;
import com.norlevio.king.empires.process.orders.OrderDisembarkArmy;
import com.norlevio.king.empires.process.orders.OrderEmbarkArmy;
import com.norlevio.king.empires.process.orders.OrderKey;
import com.norlevio.king.empires.process.orders.OrderMethods;
import com.norlevio.king.empires.process.orders.OrderPillageTerrain;
import com.norlevio.king.empires.process.orders.OrderSettleSector;
import com.norlevio.king.empires.process.report.Message;
import com.norlevio.king.empires.process.report.Report;
import com.norlevio.king.empires.process.report.ReportAutoDemolish;
import com.norlevio.king.empires.process.report.ReportAutoDisband;
import com.norlevio.king.empires.process.report.ReportBlockade;
import com.norlevio.king.empires.process.report.ReportCombat;
import com.norlevio.king.empires.process.report.ReportConquest;
import com.norlevio.king.empires.process.report.ReportCorruption;
import com.norlevio.king.empires.process.report.ReportEliminatedEmpire;
import com.norlevio.king.empires.process.report.ReportMethods;
import com.norlevio.king.empires.process.report.ReportMove;
import com.norlevio.king.empires.process.report.ReportNavalCombat;
import com.norlevio.king.empires.process.report.ReportPillageTerrain;
import com.norlevio.king.empires.process.report.ReportProjectArmy;
import com.norlevio.king.empires.process.report.ReportSettle;
import com.norlevio.king.empires.process.report.ReportSighting;
import com.norlevio.king.empires.process.report.ReportUpdateEmpire;
import com.norlevio.king.empires.process.report.ReportUpdateSettlement;
import com.norlevio.king.empires.process.report.ReportWatchtower;
import com.norlevio.king.empires.process.report.TurnReport;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.EmpireResearch;
import com.norlevio.king.empires.world.empire.Technology;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryArmy;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.memory.MemoryLevelSector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.empires.world.memory.MemorySettlement;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;
import com.norlevio.king.empires.world.settlement.TerrainProject;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.dialogs.CombatDialog;
import com.norlevio.king.rising.app.dialogs.ContinueDialog;
import com.norlevio.king.rising.app.dialogs.EmpireReportDialog;
import com.norlevio.king.rising.app.dialogs.EmpireSightingDialog;
import com.norlevio.king.rising.app.dialogs.EndDialog;
import com.norlevio.king.rising.app.dialogs.HelpDialog;
import com.norlevio.king.rising.app.dialogs.ListDialog;
import com.norlevio.king.rising.app.dialogs.NewProductionDialog;
import com.norlevio.king.rising.app.dialogs.OptionsDialog;
import com.norlevio.king.rising.app.dialogs.RateDialog;
import com.norlevio.king.rising.app.dialogs.TextDialog;
import com.norlevio.king.rising.app.methods.FileMethods;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.ImageMethods.ImageConstants;
import com.norlevio.king.rising.app.methods.TextMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click and long-click listener, so every fixed button from create and
 * every event button from addEventButton reports to onClick and onLongClick below.
 */
public class MapActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = "MapActivity";
	
	/**
	 * Static, so it outlives a recreated activity; create sets it to true, and initializeResume
	 * clears it after the welcome dialog, version-code store and settings save have run once.
	 */
	public  static boolean 			first;
	/**
	 * Set by create; while true, initializeResume takes the full rebuild path and then clears it,
	 * and while false it only refreshes the panel and handles removeButtonTypes. Being public
	 * static, it can be raised from outside the activity to force the next rebuild.
	 */
	public  static boolean 			newTurn;
	/**
	 * Event types whose buttons are to be removed on the next refresh pass of initializeResume;
	 * each type is matched with event id -1, and the list is emptied after that pass and at the
	 * start of updateEventButtons.
	 */
	public  static List<Integer> 	removeButtonTypes;
	
	/**
	 * Each live MapEvent mapped to its button; addEventButton and removeEventButton keep this map
	 * and the children of layoutMapEvents in step, so a button missing from the map is also gone
	 * from the screen.
	 */
	private Map<MapEvent, Button> 	eventButtons;
	/**
	 * Public so that dialogs and other screens holding this activity can reach the map; its status
	 * value is the selection mode used throughout this class.
	 */
	public  MapView 				mapView;
	
	/**
	 * When no world is loaded the activity finishes immediately, so create and every handler below
	 * run only with MainActivity.AppWorldMemory.world set at creation time.
	 */
	public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.theme);
		super.onCreate(savedInstanceState);

        if (MainActivity.AppWorldMemory.world != null) {
            setContentView(R.layout.activity_map);

	        create();
        } else {
            finish();
		}
	}
	
	/**
	 * Resets the static flags to true, so the following initializeResume performs the full
	 * new-turn setup including the first-run handling, then wires every fixed button.
	 */
	private void create() {
		// Event buttons start empty; updateEventButtons fills this map on the first rebuild.
		this.eventButtons = new HashMap<MapEvent, Button>();
		MapActivity.removeButtonTypes = new ArrayList<Integer>();
		MapActivity.first = true;
		MapActivity.newTurn = true;
		
        // Set map layout
        this.mapView = (MapView) findViewById(R.id.layoutMap);
        // Negative right and bottom margins of 250 pixels let the map view extend past the
        // parent's right and bottom edges.
        RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
        rparams.rightMargin = -250;
        rparams.bottomMargin = -250;
        mapView.setLayoutParams(rparams);

        // Exit and info react to plain clicks only; onLongClick has no help entry for them, and no
        // long-click listener is set here.
        findViewById(R.id.btnExit).			setOnClickListener(this);
        findViewById(R.id.btnInfo).			setOnClickListener(this);
        // The object panel gets a listener only so that onClick can swallow taps on it instead of
        // letting them reach the views underneath.
        findViewById(R.id.layoutMapObject).	setOnClickListener(this);

        // Only the label is set here; the icon depends on the current map level and is set by
        // updateChangeLevelButton.
        View button = findViewById(R.id.btnChangeLevel);
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnChangeLevel);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

        // Each fixed button is an included layout with iconButton and textButton children, filled
        // with an image from ImageMethods and a string resource, and given both listeners so a
        // long press shows its help.
        button = findViewById(R.id.btnEndTurn);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.END_TURN_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnEndTurn);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

        button = findViewById(R.id.btnListArmies);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.ARMIES_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnListArmies);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

        button = findViewById(R.id.btnListFleets);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.FLEETS_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnListFleets);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		
        button = findViewById(R.id.btnListSettlements);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.SETTLEMENTS_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnListSettlements);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

        button = findViewById(R.id.btnOpenEmpireStats);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.TREASURY_BALANCE_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnOpenEmpireStats);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

        button = findViewById(R.id.btnOpenGameMenu);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.GAME_MENU_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnOpenGameMenu);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		
        // With a heap size below 32 the zoom button is hidden and gets no listeners, so the
        // zoom-out branch of onClick is reachable only on larger heaps.
        button = findViewById(R.id.btnZoomOut);
        if (MainActivity.AppLayoutMemory.heapSize < 32) {
        	button.setVisibility(View.GONE);
        } else {
            ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.ZOOM_50));
            ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnZoomOut);
    		button.setOnClickListener(this);
    		button.setOnLongClickListener(this);
        }

        // Buttons of the army panel, which setStatus shows for status 1.
        button = findViewById(R.id.btnOpenArmy);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.ARMY_INFO_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnOpen);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

        button = findViewById(R.id.btnArmyMove);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.ARMY_MOVE_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnArmyMove);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

        button = findViewById(R.id.btnOpenArmyMenu);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.ORDER_MENU_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnOpenMenu);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		
		((ImageView) findViewById(R.id.icon10)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.END_TURN_50));
		
        // Buttons of the fleet panel, which setStatus shows for status 3.
        button = findViewById(R.id.btnOpenFleet);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.FLEET_INFO_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnOpen);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

        button = findViewById(R.id.btnFleetMove);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.FLEET_MOVE_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnFleetMove);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

        button = findViewById(R.id.btnOpenFleetMenu);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.ORDER_MENU_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnOpenMenu);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

        // The outpost panel has only a menu button; setStatus shows it instead of the settlement
        // panel when the selected settlement is an outpost.
        button = findViewById(R.id.btnOpenOutpostMenu);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.ORDER_MENU_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnOpenMenu);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

        // Buttons of the settlement panel for non-outpost settlements.
        button = findViewById(R.id.btnOpenSettlement);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.SETTLEMENT_INFO_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnOpen);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

        button = findViewById(R.id.btnSettlementImprove);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.SETTLEMENT_IMPROVE_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnSettlementImprove);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		
        button = findViewById(R.id.btnOpenSettlementMenu);
        ((ImageView) button.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, ImageConstants.ORDER_MENU_50));
        ((TextView) button.findViewById(R.id.textButton)).setText(R.string.aMap_btnOpenMenu);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

		((ImageView) findViewById(R.id.icon6)) .setImageBitmap(ImageMethods.getImage(this, ImageConstants.PRODUCTION_BUILDING_50));
		((ImageView) findViewById(R.id.icon7)) .setImageBitmap(ImageMethods.getImage(this, ImageConstants.PRODUCTION_COMPANY_50));
		((ImageView) findViewById(R.id.icon8)) .setImageBitmap(ImageMethods.getImage(this, ImageConstants.PRODUCTION_SQUADRON_50));
	}
	
	/**
	 * Builds a square button sized by the iconButtonSize dimension and stores the MapEvent in its
	 * tag, which onClickEventButton and onLongClick read back. Buttons are appended to
	 * layoutMapEvents in call order, so the order of calls in updateEventButtons is the on-screen
	 * order.
	 */
	private void addEventButton(MapEvent mapEvent) {
    	Button button = new Button(this);
    	button.setOnClickListener(this);
    	button.setOnLongClickListener(this);
    	button.setTag(mapEvent);
    	int size = this.getResources().getDimensionPixelSize(R.dimen.iconButtonSize);
		GeneralMethods.setButtonBackground(this, button, null, mapEvent.getImageId(), new Point(size, size));
		// Registering the button in the map lets removeEventButton find both the entry and its
		// view later.
		this.eventButtons.put(mapEvent, button);

		((LinearLayout) findViewById(R.id.layoutMapEvents)).addView(button);
	}
	
	/**
	 * Scans every entry and compares event type and event id rather than using key equality, so a
	 * newly built MapEvent with the same type and id still finds the existing button; returns null
	 * when nothing matches.
	 */
	public Button getEventButton(MapEvent mapEvent) {
		for (MapEvent key : this.eventButtons.keySet()) {
			if (mapEvent.getEventType() == key.getEventType()
					&& mapEvent.getEventId() == key.getEventId())
				return this.eventButtons.get(key);
		}
		
		return null;
	}

	/**
	 * With an object selected, back only clears the selection; with nothing selected it opens a
	 * ContinueDialog in mode 8 and never calls super, so the activity is not finished here.
	 */
	public void onBackPressed() {
		if (this.mapView.getStatus() != 0) {
			this.setStatus(0, -1);
			
		} else {
			ContinueDialog aDialog = new ContinueDialog(this, 8);
			aDialog.setOwnerActivity(this);
			aDialog.show();
		}
		
		return;
	}
	
	/**
	 * Dispatches on view id. A view whose id matches none of the fixed buttons is taken to be an
	 * event button and handed to onClickEventButton, which casts its tag to MapEvent.
	 */
	public void onClick(View view) {
		Intent 						intent;
		int id = view.getId();
		
		if (id == R.id.btnExit) {
			// Clears the selection, the same as pressing back while something is selected.
			this.setStatus(0, -1);
			
    	} else if (id == R.id.btnInfo) {
    		HelpDialog aDialog = new HelpDialog(this, 2);
    		aDialog.show();
    		aDialog.setCanceledOnTouchOutside(true);
			
    	} else if (id == R.id.layoutMapObject) {
			// consume event
    		
    	} else if (id == R.id.btnChangeLevel) {
    		// Flips between the two levels: from level 0 the target is 1, from any other level the
    		// target is 0.
    		int level = 0;
    		if (this.mapView.getMapLevel() == 0)
    			level = 1;
    		
    		// check if level is empty
    		if (MainActivity.AppWorldMemory.maps.get(level).isEmpty()) {
				String text = String.format(this.getString(R.string.dText_error_textChangeLevel), WorldData.mapNames[level]);

				TextDialog aDialog = new TextDialog(this, this.getString(R.string.dText_error_headerNA), text, ImageMethods.getImage(this, ImageConstants.ARMY_ENTER_CAVE_100), null);
				aDialog.show();
				aDialog.setCanceledOnTouchOutside(true);
					
			} else {
		    	// The icon is updated after the switch so it reflects the level just entered.
		    	this.mapView.nextMapLevel();
				this.updateChangeLevelButton();
			}
    				
    	} else if (id == R.id.btnEndTurn) {
    		// When option 6 is on, the turn is not ended here; a ContinueDialog in mode 6 appears
    		// instead.
    		if (GeneralMethods.isOptionTrue(6)) {
    			ContinueDialog aDialog = new ContinueDialog(this, 6);
    			aDialog.show();
    			aDialog.setCanceledOnTouchOutside(true);
    			
    		} else if (MainActivity.AppWorldMemory.world.isActive()) {
		    	// load process activity
	    		intent = new Intent();
	            intent.setAction("4");
	            intent.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.ProgressActivity");
	            MapActivity.this.startActivity(intent);

			} else {
    			// An inactive world cannot advance, so an error dialog is shown instead.
    			TextDialog aDialog = new TextDialog(this, R.string.dText_error_headerNA, R.string.dText_error_textEndTurn, 1651, true);
    			aDialog.show();
    			aDialog.setCanceledOnTouchOutside(true);					    			
			}
    		
    	} else if (id == R.id.btnListArmies) {
    		// The dialog receives a new list holding the empire's armies, so changes the dialog
    		// makes to that list do not touch the empire's own list.
    		List<Object> list = new ArrayList<Object>();
    		list.addAll(MainActivity.AppWorldMemory.empire.getArmies());

    		ListDialog lDialog;
    		lDialog = new ListDialog(this, 2, list);
    		lDialog.setOwnerActivity(this);
    		lDialog.show();
    		lDialog.setCanceledOnTouchOutside(true);

    	} else if (id == R.id.btnListFleets) {
    		List<Object> list = new ArrayList<Object>();
    		list.addAll(MainActivity.AppWorldMemory.empire.getFleets());

    		ListDialog lDialog;
    		lDialog = new ListDialog(this, 21, list);
    		lDialog.setOwnerActivity(this);
    		lDialog.show();
    		lDialog.setCanceledOnTouchOutside(true);

    	} else if (id == R.id.btnListSettlements) {
    		// Two passes over the empire's settlements put all full settlements first and all
    		// outposts after them, each group in the empire's order.
    		List<Object> list = new ArrayList<Object>();
    		for(Settlement settlement : MainActivity.AppWorldMemory.empire.getSettlements()) {
    			if (!SettlementMethods.isOutpost(settlement))
    				list.add(settlement);    			
    		}
    		for(Settlement settlement : MainActivity.AppWorldMemory.empire.getSettlements()) {
    			if (SettlementMethods.isOutpost(settlement))
    				list.add(settlement);    			
    		}

    		ListDialog lDialog;
    		lDialog = new ListDialog(this, 16, list);
    		lDialog.setOwnerActivity(this);
    		lDialog.show();
    		lDialog.setCanceledOnTouchOutside(true);
    		
    	} else if (id == R.id.btnOpenEmpireStats) {
    		EmpireReportDialog aDialog1; 

    		aDialog1 = new EmpireReportDialog(this);
    		aDialog1.show();
    		aDialog1.setCanceledOnTouchOutside(true);
    		
    	} else if (id == R.id.btnOpenGameMenu) {
    		// The menu entries are item codes for ListDialog mode 7, and the list order differs
    		// from numeric order; changing the order of these adds changes the order the dialog
    		// receives them.
    		List<Object> list = new ArrayList<Object>();
    		list.add(1);
    		list.add(2);
    		list.add(4);
    		list.add(6);
    		list.add(7);
    		list.add(3);
    		list.add(5);

    		ListDialog lDialog;
    		lDialog = new ListDialog(this, 7, list);
    		lDialog.show();
    		lDialog.setCanceledOnTouchOutside(true);

    	} else if (id == R.id.btnZoomOut) {
    		// Zooming is only requested while the zoom level is above 0.
    		if (this.mapView.getZoomLevel() > 0) 
    			this.mapView.nextZoomLevel();

    	} else if (id == R.id.btnArmyMove) {
    		//  check if button is selected
    		if (!view.isSelected()) {
	    		view.setSelected(true);
	        	this.mapView.setStatus(2);

            	// Check if move sequence is set to immediate movement
            	Army army = GeneralMethods.getArmy();
                // The null check comes first because the sequence can be null here. Emptying "0"
                // means the path must be recomputed and the map redrawn.
                if (army.getMoveSequence() != null && army.getMoveSequence().equals("0")) {
                	army.setMoveSequence("");
                	
                	this.mapView.updateMovementPath();
                	this.mapView.update();
                	
                // else, check if is set for garrison
                } else if (army.getGarrison()) {
                	army.setGarrison(false);
                	
                // else, check if it is set for construction
                } else if (army.hasProject()) {
                	army.setProject(null);
                	
                // else, check orders for building watchtower or settling sector
                } else {
                    List<Order> orders;
                	Order order = null;
                	// The key is checked before get because an army without orders has no entry in
                	// the order map.
                	if (MainActivity.AppWorldMemory.empire.getOrders().containsKey(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army))) {
                    	orders = MainActivity.AppWorldMemory.empire.getOrders().get(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army));
                    	// The first OrderBuildWatchtower or OrderSettleSector in the army's list
                    	// is removed; orders of other types stay.
                    	for(Order _order : orders) {
                        	if (_order instanceof OrderBuildWatchtower 
                        			|| _order instanceof OrderSettleSector) {
                        		order = _order;
                        		break;
                        	}
                        }
                	}
                	if (order != null) 
                		OrderMethods.removeOrder(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army), order);
                }
                
                // The army's activity icon and turn counter depend on what was just cleared, so
                // the panel is refreshed.
                this.updateObjectText();
                
    		} else {
        		// The second tap returns to plain army selection; nothing cleared by the first tap
        		// is restored.
        		view.setSelected(false);
	        	this.mapView.setStatus(1);
    		}
        	
    	} else if (id == R.id.btnOpenArmy) {
    		intent = new Intent();
            intent.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.ArmyActivity");
            MapActivity.this.startActivity(intent);

    	} else if (id == R.id.btnOpenArmyMenu) {
        	//  check if move button is selected
    		if (this.findViewById(R.id.btnArmyMove).isSelected()) {
    			this.findViewById(R.id.btnArmyMove).setSelected(false);
	        	this.mapView.setStatus(1);
    		}

    		Army army;
    		MemoryLocation mSector;
    		boolean isSettlement;
    		int settlementType;
    		
    		// isSettlement becomes true only on the player's own full settlement; settlementType
    		// takes the type of the player's own outpost and stays -1 for anything else, including
    		// foreign settlements.
    		isSettlement = false;
    		settlementType = -1;
    		
	    	List<Object> list;
	    	army = GeneralMethods.getArmy();
			mSector = MainActivity.AppWorldMemory.maps.get(army.getLevel()).get(army.getSector());
			if (mSector.hasSettlement()) {
				MemorySettlement mSettlement = mSector.getSettlement();
				if (mSettlement.getEmpireId() == MainActivity.AppWorldMemory.empire.getId()) {
					if (MemoryMethods.isOutpost(mSettlement))
						settlementType = mSettlement.getTypeInt();
					else
						isSettlement = true;
				}
			}
			
			list = new ArrayList<Object>();

			// The option codes are added in a fixed order for ListDialog mode 3. An embarked army
			// gets only 3 and 14: every other code requires being on land, except 3, which is
			// always added.
			if (!army.getEmbarked()
					&& settlementType == -1
					&& (ArmyMethods.hasAbility(army, "Engineer") || ArmyMethods.hasAbility(army, "Scout"))) {
				list.add(1);
			}

			// build road
			if (!army.getEmbarked()
					&& mSector.getRoad() == 0	
					&& ArmyMethods.hasAbility(army, "Engineer")
					&& EmpireMethods.findTechnology(MainActivity.AppWorldMemory.empire, "RB01"))
				
				list.add(2);

			list.add(3);

			if (!army.getEmbarked())				
				list.add(4);

			if (army.getEmbarked())	
				list.add(14);
			
			// 13 is offered on land only when ArmyMethods finds a fleet the army can board; it is
			// added after 14, so both precede the portal option.
			if (!army.getEmbarked() 
					&& ArmyMethods.isEmbarkFleetPresent(MainActivity.AppWorldMemory.empire, army))
				list.add(13);

			// leave via portal
			if (!army.getEmbarked() 
					&& mSector.hasPortal()) {
				list.add(5);
			}
			
			if (!army.getEmbarked())				
				list.add(6);

			if (!army.getEmbarked() 
					&& !ArmyMethods.isCivilian(army)) {
				list.add(7);
			}

			if (!army.getEmbarked() 
					&& isSettlement) {
				list.add(8);
			}

			// A "Settler" army may use option 9 anywhere on land; a "Conquered settler" army may
			// use it only on the player's own full settlement.
			if (!army.getEmbarked() 
					&& (ArmyMethods.hasAbility(army, "Settler") 
							|| (ArmyMethods.hasAbility(army, "Conquered settler") 
									&& isSettlement))) {
				list.add(9);
			}

			if (!army.getEmbarked()) {				
				list.add(10);
			}
				
			if (!army.getEmbarked()) {				
				// Option 11 depends on the type of the player's own outpost and a matching
				// technology (type 5 with "CC01", type 6 with "CC02"); option 12 requires an
				// existing road of level 1 with "RB02" or level 2 with "RB03".
				if (ArmyMethods.hasAbility(army, "Engineer")) {
						
					if ((settlementType == 5 && EmpireMethods.findTechnology(MainActivity.AppWorldMemory.empire, "CC01"))
							|| (settlementType == 6 && EmpireMethods.findTechnology(MainActivity.AppWorldMemory.empire, "CC02")))
						
						list.add(11);
					
					// upgrade road
					if ((mSector.getRoad() == 1 && EmpireMethods.findTechnology(MainActivity.AppWorldMemory.empire, "RB02"))
							|| (mSector.getRoad() == 2 && EmpireMethods.findTechnology(MainActivity.AppWorldMemory.empire, "RB03"))) 
						
						list.add(12);
				}
			}
	    			
    		ListDialog lDialog;
    		lDialog = new ListDialog(this, 3, list);
    		lDialog.setOwnerActivity(this);
    		lDialog.show();
    		lDialog.setCanceledOnTouchOutside(true);
    				    		
    	} else if (id == R.id.btnFleetMove) {
    		//  check if button is selected
    		if (!view.isSelected()) {
	    		// Mirrors the army move toggle with status 4: the first tap cancels an
	    		// immediate-move sequence "0", otherwise a project, otherwise one embark or
	    		// disembark order naming this fleet.
	    		view.setSelected(true);
	        	this.mapView.setStatus(4);
	        	
            	// Check if move sequence is set to immediate movement
            	Fleet fleet = GeneralMethods.getFleet();
                if (fleet.getMoveSequence() != null && fleet.getMoveSequence().equals("0")) {
                	fleet.setMoveSequence("");
                	
                	this.mapView.updateMovementPath();
                	this.mapView.update();
                	
                // else, check if it is set for construction
                } else if (fleet.hasProject()) {
                	fleet.setProject(null);
                
                // else, check orders for embarking or disembarking army
                } else {
                    // These orders are kept under the key of the army they move; the first one
                    // that names this fleet is cancelled.
                    OrderKey key = null;
                	Order order = null;
                	// Both loops stop at the first hit, and the key is kept because removeOrder
                	// needs the army's key, not the fleet's.
                	for (Map.Entry<OrderKey, List<Order>> entry : MainActivity.AppWorldMemory.empire.getOrders().entrySet()) {
                    	for(Order _order : entry.getValue()) {
                        	if ((_order instanceof OrderDisembarkArmy && ((OrderDisembarkArmy) _order).getFleetId() == fleet.getId())
                        			|| (_order instanceof OrderEmbarkArmy && ((OrderEmbarkArmy) _order).getFleetId() == fleet.getId())) {
                        		key = entry.getKey();
                        		order = _order;
                        		break;
                        	}
                        }
                    	if (order != null)
                    		break;
                	}
                	if (order != null) 
                		OrderMethods.removeOrder(key, order);
                }
                
                this.updateObjectText();
                
    		} else {
        		// Deselecting returns to plain fleet selection without restoring what the first
        		// tap cancelled.
        		view.setSelected(false);
	        	this.mapView.setStatus(3);
    		}
    		
    	} else if (id == R.id.btnOpenFleet) {
    		intent = new Intent();
            intent.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.FleetActivity");
            MapActivity.this.startActivity(intent);

    	} else if (id == R.id.btnOpenFleetMenu) {
        	//  check if move button is selected
    		if (this.findViewById(R.id.btnFleetMove).isSelected()) {
    			this.findViewById(R.id.btnFleetMove).setSelected(false);
	        	this.mapView.setStatus(3);
    		}

	    	boolean isSettlement;

	    	Fleet fleet = GeneralMethods.getFleet();
	    	MemoryLocation mSector = MainActivity.AppWorldMemory.maps.get(fleet.getLevel()).get(fleet.getSector());
	    	// Only the player's own full settlement counts; outposts and foreign settlements leave
	    	// isSettlement false.
	    	isSettlement = false;
			if (mSector.hasSettlement()) {
				MemorySettlement mSettlement = mSector.getSettlement();
				if (mSettlement.getEmpireId() == MainActivity.AppWorldMemory.empire.getId()
						&& !MemoryMethods.isOutpost(mSettlement)) 
					isSettlement = true;
			}
			
			// Code 1 is always present, 2 and 4 only while the fleet carries no armies, and 3 only
			// in the player's own full settlement. For example, a loaded fleet in its own city
			// gets [1, 3].
			List<Object> list = new ArrayList<Object>();

			list.add(1);
			
			if (!fleet.hasArmies())				
				list.add(2);

			if (isSettlement) {
				list.add(3);
			}

			if (!fleet.hasArmies())				
				list.add(4);

	    	ListDialog lDialog;
    		lDialog = new ListDialog(this, 22, list);
    		lDialog.setOwnerActivity(this);
    		lDialog.show();
    		lDialog.setCanceledOnTouchOutside(true);
    				    		
    	} else if (id == R.id.btnOpenOutpostMenu) {
			Settlement settlement = GeneralMethods.getSettlement();
    		List<Object> list = new ArrayList<Object>();
    		// Code 1 is always offered; code 2 is added only when the outpost is a watchtower.
    		list.add(1);
    		if (settlement.getTypeInt() == SettlementData.typeWatchtower)
    			list.add(2);

    		ListDialog lDialog;
    		lDialog = new ListDialog(this, 14, list);
    		lDialog.setOwnerActivity(this);
    		lDialog.show();
    		lDialog.setCanceledOnTouchOutside(true);

    	} else if (id == R.id.btnOpenSettlement) {
    		intent = new Intent();
            intent.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.SettlementActivity");
            MapActivity.this.startActivity(intent);

    	} else if (id == R.id.btnOpenSettlementMenu) {
        	//  check if improve button is selected
    		if (this.findViewById(R.id.btnSettlementImprove).isSelected()) {
    			this.findViewById(R.id.btnSettlementImprove).setSelected(false);
	        	this.mapView.setStatus(5);
	        	this.mapView.update();
    		}

    		Settlement settlement = GeneralMethods.getSettlement();
    		List<Object> list = new ArrayList<Object>();
    		list.add(1);
    		// Code 2 is added only when one of the settlement's buildings has the "General"
    		// ability.
    		if (SettlementMethods.hasBuildingAbility(settlement, "General"))
    			list.add(2);
    		
    		ListDialog lDialog;
    		lDialog = new ListDialog(this, 15, list);
    		lDialog.setOwnerActivity(this);
    		lDialog.show();
    		lDialog.setCanceledOnTouchOutside(true);

    	} else if (id == R.id.btnSettlementImprove) {
        	//  check if button is selected
    		if (!view.isSelected()) {
	    		view.setSelected(true);
	        	this.mapView.setStatus(6);

    		} else {
        		view.setSelected(false);
	        	this.mapView.setStatus(5);
    		}
        	
        	this.mapView.update();
    		
    	} else {
			this.onClickEventButton(view);
		}
		
	}
	
	/**
	 * Handles one tap on an event button. Most list events remove their first entry, so repeated
	 * taps walk the list oldest first, and the button goes once the list is empty. Idle army and
	 * idle fleet events rotate the entry to the back instead, so their buttons stay and taps cycle
	 * through the units. Events without a list (eliminated empire, messages, season) are removed
	 * after one tap; the research redirect is never removed here.
	 */
	public void onClickEventButton(View view) {
		MapEvent mapEvent = (MapEvent) view.getTag();
		
    	int eventType = mapEvent.getEventType();
    	
    	// COMBAT ARMY
		if (eventType == 1000) {
			// The guard keeps remove(0) from running on an empty list; a button whose list is
			// empty does nothing here.
			if (mapEvent.hasEventList()) {
				ReportCombat aCombat = (ReportCombat) mapEvent.getEventList().remove(0);

				// The selection is cleared first, so the empire panel is showing while the map
				// jumps to the report's level and sector.
				this.setStatus(0, -1);
				this.mapView.setMapLevel(aCombat.getLevel());
				this.mapView.selectSector(aCombat.getSector());
				this.mapView.centerOnSector(aCombat.getSector(), 2);

				CombatDialog aDialog = new CombatDialog(this, aCombat);
				aDialog.show();
				aDialog.setCanceledOnTouchOutside(true);

				if (!mapEvent.hasEventList())
					this.removeEventButton(mapEvent);
			}

		// ELIMINATED EMPIRE
		} else if (eventType == 1001) {
			// The event id holds the eliminated empire's id, set when updateEventButtons built
			// this event.
			MemoryEmpire memoryEmpire = MemoryMethods.convertEmpire(GeneralMethods.getEmpire(mapEvent.getEventId()));
			String message = this.getString(R.string.dText_event_textEliminatedEmpire, memoryEmpire.getName());
			TextDialog aDialog = new TextDialog(this, this.getString(R.string.dText_event_headerEliminatedEmpire), message, null, null);
			aDialog.show();
			aDialog.setCanceledOnTouchOutside(true);

			this.removeEventButton(mapEvent);
			
    	// EMPIRE SIGHTING
    	} else if (eventType == 1002) {
			if (mapEvent.hasEventList()) {
				// Sightings take the same path as combat: clear the selection, then move the map
				// to the reported sector before the dialog appears.
				ReportSighting sighting = (ReportSighting) mapEvent.getEventList().remove(0);
				this.setStatus(0, -1);
				this.mapView.setMapLevel(sighting.getLevel());
				this.mapView.selectSector(sighting.getSector());
				this.mapView.centerOnSector(sighting.getSector(), 2);

				EmpireSightingDialog aDialog1 = new EmpireSightingDialog(this, sighting.getEmpireId());
				aDialog1.show();

				if (!mapEvent.hasEventList())
					this.removeEventButton(mapEvent);
			}

        // IDLE ARMY
    	} else if (eventType == 1003) {
			if (mapEvent.hasEventList()) {
				// The army is appended again after being removed, so the list keeps its size and
				// the button stays. With idle armies A, B and C, taps select A, B, C, A and so on.
				Army army = (Army) mapEvent.getEventList().remove(0);
				mapEvent.getEventList().add(army);
				// indexOf turns the army into the position in the empire's army list that
				// setStatus stores as the current selection.
				this.setStatus(1, MainActivity.AppWorldMemory.empire.getArmies().indexOf(army));
			}

		// IDLE FLEET
		} else if (eventType == 1004) {
			if (mapEvent.hasEventList()) {
				// Same rotation as idle armies, over the empire's fleet list.
				Fleet fleet = (Fleet) mapEvent.getEventList().remove(0);
				mapEvent.getEventList().add(fleet);
				this.setStatus(3, MainActivity.AppWorldMemory.empire.getFleets().indexOf(fleet));
			}
    	// LOST SETTLEMENT
   		} else if (eventType == 1005) {
   			if (mapEvent.hasEventList()) {
    			ReportConquest settlement = (ReportConquest) mapEvent.getEventList().remove(0);

    			// Change map view
    			this.setStatus(0, -1);
				this.mapView.setMapLevel(settlement.getLevel());
				this.mapView.selectSector(settlement.getSector());
				this.mapView.centerOnSector(settlement.getSector(), 2);
   				
   				// Display dialog
				String headerString = "";
		        String displayString = "";
				String settlementName = "";
				
				MemorySettlement mSettlement = settlement.getSettlement();				

	        	// A settlement still named after its type is called "A <type>", otherwise "The
	        	// <type> <name>". For example, type "Town" with name "Town" gives "A town".
	        	if (mSettlement.getName().equals(mSettlement.getType()))
	        		settlementName = String.format("A %s", mSettlement.getType().toLowerCase());
	        	else
	        		settlementName = String.format("The %s %s", mSettlement.getType().toLowerCase(), mSettlement.getName());
	        	
	        	// A razed settlement takes precedence over a raid, and anything else counts as
	        	// lost; all three texts get the settlement phrase and the new owner.
	        	if (settlement.getEliminated()) {
	        		headerString = this.getString(R.string.dText_eventLostSettlement_headerRaze);
	        		displayString = this.getString(R.string.dText_eventLostSettlement_textRaze, settlementName, settlement.getNewOwner());
	        	
	        	} else if (settlement.getRaid()) {
	        		headerString = this.getString(R.string.dText_eventLostSettlement_headerRaid);
	        		displayString = this.getString(R.string.dText_eventLostSettlement_textRaid, settlementName, settlement.getNewOwner());
	        		
	        	} else {
	        		headerString = this.getString(R.string.dText_eventLostSettlement_headerLost);
	        		displayString = this.getString(R.string.dText_eventLostSettlement_textLost, settlementName, settlement.getNewOwner());
	        	}
	        	
	        	// Optional parts are appended only when present and non-empty, separated by
	        	// spaces; the sacked buildings follow after a blank line.
	        	if (settlement.getReportCapital() != null && !settlement.getReportCapital().equals(""))
	        		displayString += " " + settlement.getReportCapital();
	        	
	        	if (settlement.getReportPopulation() != null && !settlement.getReportPopulation().equals(""))
	        		displayString += " " + settlement.getReportPopulation();

	        	if (settlement.getReportLeaders() != null && !settlement.getReportLeaders().equals(""))
	        		displayString += " " + settlement.getReportLeaders();
	        	
	        	if (settlement.getPlunderedGold() > 0)
	        		displayString += " " + String.format(this.getString(R.string.dText_eventLostSettlement_textPlunder), settlement.getPlunderedGold());

	        	if (settlement.getSackedBuildings() != null)
	        		displayString += "\n\n" + settlement.getSackedBuildings();

				TextDialog aDialog = new TextDialog(this, headerString, displayString, ImageMethods.getSettlementBitmap(this, mSettlement.getEmpireId(), mSettlement.getTypeInt()), null);
				aDialog.show();
				aDialog.setCanceledOnTouchOutside(true);

				if (!mapEvent.hasEventList())
					this.removeEventButton(mapEvent);
    		}
    			
        // NAVAL COMBAT
		} else if (eventType == 1017) {
			if (mapEvent.hasEventList()) {
				ReportNavalCombat navalCombat = (ReportNavalCombat) mapEvent.getEventList().remove(0);

				this.setStatus(0, -1);
				this.mapView.setMapLevel(navalCombat.getLevel());
				this.mapView.selectSector(navalCombat.getSector());
				this.mapView.centerOnSector(navalCombat.getSector(), 2);

				CombatDialog aDialog = new CombatDialog(this, navalCombat);
				aDialog.show();
				aDialog.setCanceledOnTouchOutside(true);

				if (!mapEvent.hasEventList())
					this.removeEventButton(mapEvent);
			}
			
	    // NEW CONSTRUCTION
   		} else if (eventType == 1006) {
   			// The list can hold ReportWatchtower and ReportProjectArmy entries, collected by
   			// updateEventButtons.
   			String headerString = null;
   			String settlementString = null;
   			
			Bitmap image = null;
			
   			if (mapEvent.hasEventList()) {
	    		Report report = (Report) mapEvent.getEventList().remove(0);
	    		
	    		// WATCHTOWER
	    		if (report instanceof ReportWatchtower) {
	    			ReportWatchtower watchtower = (ReportWatchtower) report;
	    			Settlement settlement = GeneralMethods.getSettlement(watchtower.getSettlementId());
	    			
	    			// When the settlement no longer exists, the entry is already consumed; the
	    			// method returns without a dialog and drops the button if that entry was the
	    			// last one.
	    			if (settlement == null) {
	    				if (!mapEvent.hasEventList())
							this.removeEventButton(mapEvent);
	    				return;
	    			}
	    			
	    	        headerString = String.format(this.getString(R.string.dText_eventNewConstruction_header), settlement.getType());
	    			settlementString = String.format(this.getString(R.string.dText_eventNewConstruction_text), settlement.getType().toLowerCase());
	    			// When the report says the building army was disbanded, a sentence saying so
	    			// is appended to the text.
	    			if (watchtower.getDisbandArmy())
	    				settlementString += String.format(" %s", this.getString(R.string.dText_eventNewConstruction_textArmyDisbanded));
	    			
	    			image = ImageMethods.getSettlementBitmap(this, settlement.getEmpireId(), settlement.getTypeInt());
	    			
	    			this.setStatus(5, MainActivity.AppWorldMemory.empire.getSettlements().indexOf(settlement));
	    			
	    		// PROJECT ARMY
	    		} else if (report instanceof ReportProjectArmy) {
	    			ReportProjectArmy projectArmy = (ReportProjectArmy) report;
	    		
	    			int projectType = projectArmy.getProjectType();
	    			
	    			if (projectType == 1 || projectType == 2) {
		    			// The settlement is found through the remembered map at the report's level
		    			// and sector, then looked up by id among the game's settlements.
		    			Settlement settlement = GeneralMethods.getSettlement(MainActivity.AppWorldMemory.maps.get(projectArmy.getLevel()).get(projectArmy.getSector()).getSettlement().getId());
		    			headerString 		= String.format(this.getString(R.string.dText_eventNewConstruction_header), settlement.getType());
		    			settlementString 	= String.format(this.getString(R.string.dText_eventNewConstruction_text), settlement.getType().toLowerCase());
		    			
		    			image = ImageMethods.getSettlementBitmap(this, settlement.getEmpireId(), settlement.getTypeInt());
		    			
		    			this.setStatus(5, MainActivity.AppWorldMemory.empire.getSettlements().indexOf(settlement));
	    			
	    			} else if (projectType == 3) {
	    				// The displayed level is derived from the sector's current road value: 3
	    				// shows 5, 2 shows 4, anything else shows 3. For example, a sector whose
	    				// road is now 2 gives the text level 4.
	    				int road = MainActivity.AppWorldMemory.maps.get(projectArmy.getLevel()).get(projectArmy.getSector()).getRoad();
	    				int roadLevel = 3;
	    				if (road == 3)
	    					roadLevel = 5;
	    				else if (road == 2)
	    					roadLevel = 4;
	    				
	    				headerString 		= String.format(this.getString(R.string.dText_eventNewConstruction_header), "Road");
	    				
	    				// The two templates are joined and then formatted together with "road" and
	    				// the level, so the combined template must take a string argument followed
	    				// by an integer.
	    				String string = 	String.format("%s %s", this.getString(R.string.dText_eventNewConstruction_text), 
	    									this.getString(R.string.dText_eventNewConstruction_textRoad));
	    				settlementString 	= String.format(string, "road", roadLevel);
	    				
	    				image = ImageMethods.getImage(this, ImageConstants.ARMY_BUILD_ROAD_50);
	    				
		    			// A finished road selects the army that built it instead of a settlement.
		    			this.setStatus(1, MainActivity.AppWorldMemory.empire.getArmies().indexOf(GeneralMethods.getArmy(projectArmy.getId())));
	    			}
	    		}
	    		
				TextDialog aDialog = new TextDialog(this, headerString, settlementString, image, null);
				aDialog.show();
				aDialog.setCanceledOnTouchOutside(true);
	    		
	    		if (!mapEvent.hasEventList())
					this.removeEventButton(mapEvent);
			
			}
   			
		// VIEW MESSAGES
		} else if (eventType == 1007) {
    		// Only messages addressed to the player's empire are listed, the same filter
    		// updateEventButtons uses to decide whether this button exists.
    		TurnReport turnReport = MainActivity.AppWorldMemory.empire.getReport();

    		List<Object> list = new ArrayList<Object>();
    		if (turnReport.hasMessages()) {
    	    	for (Message message : turnReport.getMessages())
    	    		if (message.getToId() == MainActivity.AppWorldMemory.empire.getId())
    	    			list.add(message);
    		}
    		
			ListDialog lDialog;
			lDialog = new ListDialog(this, 13, list);
			lDialog.show();
			lDialog.setCanceledOnTouchOutside(true);
			
			this.removeEventButton(mapEvent);
			
		// NEW PRODUCTION
		} else if (eventType == 1008) {
   			if (mapEvent.hasEventList()) {
	    		// The report's id is used to find the settlement, which is selected before
	    		// NewProductionDialog opens.
	    		ReportUpdateSettlement report = (ReportUpdateSettlement) mapEvent.getEventList().remove(0);
	    		this.setStatus(5, MainActivity.AppWorldMemory.empire.getSettlements().indexOf(GeneralMethods.getSettlement(report.getId())));

	    		NewProductionDialog aDialog = new NewProductionDialog(this, report);
				aDialog.show();
				aDialog.setCanceledOnTouchOutside(true);
				
				if (!mapEvent.hasEventList())
					this.removeEventButton(mapEvent);
   			}
			
        // COMPLETED RESEARCH
		} else if (eventType == 1019) {
			// For each completed technology code, the first technology in the research list with
			// that code is collected; a code with no match adds nothing.
			List<Object> list = new ArrayList<Object>();
			
			ReportUpdateEmpire update = MainActivity.AppWorldMemory.empire.getReport().getEmpireUpdate();
			for(String techCode : update.getCompletedTechs()) {

				for(Technology technology : MainActivity.AppWorldMemory.empire.getResearch().getTechnologies()) {
					if (technology.getData().code.equals(techCode)) {
						list.add(technology);
						break;
					}					
				}
			}

	    	ListDialog listDialog = new ListDialog(this, 1019, list, -1);
			listDialog.show();

			// without a running research the button changes to the research screen redirect
			EmpireResearch aResearch = MainActivity.AppWorldMemory.empire.getResearch();
			// Changing the event type in place keeps the same button but makes the next tap open
			// the research screen, and onLongClick treats both types alike.
			if (aResearch.getPrimary() == null && aResearch.getSecondary() == null)				
				mapEvent.setEventType(1012);
			else 
				this.removeEventButton(mapEvent);
				
		// on CHANGE SEASON
		} else if (eventType == 1010) {
    		TextDialog aDialog = GeneralMethods.getSeasonDialog(this);
			aDialog.show();
			aDialog.setCanceledOnTouchOutside(true);
			
			this.removeEventButton(mapEvent);
			
		// NEW SETTLEMENT
		} else if (eventType == 1011) {
   			// The list can hold Settlement objects (first-turn settlements and new settlements
   			// from settle reports) and ReportConquest entries for conquests, added after them by
   			// updateEventButtons.
   			if (mapEvent.hasEventList()) {
   				Object object = mapEvent.getEventList().remove(0);
   				if (object instanceof Settlement) {
		    		Settlement settlement = (Settlement) object;

		    		this.setStatus(5, MainActivity.AppWorldMemory.empire.getSettlements().indexOf(settlement));
		    		
		    		String message;
		    		// On turn 1 the capital and any other starting settlement get separate welcome
		    		// texts; later settlements share a single text.
		    		if (MainActivity.AppWorldMemory.world.getTurn() == 1) {
		    			if (settlement.getTypeInt() == SettlementData.typeCapital)
		    				message = this.getString(R.string.dText_event_textNewSettlement1stTurnCapital, settlement.getName());
		    			else
		    				message = this.getString(R.string.dText_event_textNewSettlement1stTurnSmallTown, settlement.getName());
		    		
		    		} else
		    			message = this.getString(R.string.dText_event_textNewSettlement, settlement.getName());
		    		TextDialog aDialog = new TextDialog(	this, 
		    												settlement.getName(), 
		    												message, 
		    												ImageMethods.getSettlementBitmap(this, settlement.getEmpireId(), settlement.getTypeInt()), 
		    												null);
		    		aDialog.show();
		    		aDialog.setCanceledOnTouchOutside(true);
		    		
		    		if (!mapEvent.hasEventList())
						this.removeEventButton(mapEvent);
   				} else if (object instanceof ReportConquest) {
   					ReportConquest reportConquest = (ReportConquest) object;
    	        	// A razed conquest has no settlement to select, so the map is only moved;
    	        	// otherwise the captured settlement is found by the player's empire id and its
    	        	// unique id, then selected.
    	        	if (reportConquest.getEliminated()) {
    	        		this.setStatus(0, -1);
	        			this.mapView.setMapLevel(reportConquest.getLevel());
	        			this.mapView.selectSector(reportConquest.getSector());
	        			this.mapView.centerOnSector(reportConquest.getSector(), 2);
    	        	} else {
    	        		Settlement mSettlement = GeneralMethods.getSettlement(MainActivity.AppWorldMemory.empire.getId(), reportConquest.getSettlement().getUniqueId());
    	        		this.setStatus(5, MainActivity.AppWorldMemory.empire.getSettlements().indexOf(mSettlement));
    	        	}
    				
   					// Display dialog
					String header = "";
			        String display = "";
					String settlementName = "";
					
					MemorySettlement mSettlement = reportConquest.getSettlement();				

		        	// Same "A <type>" / "The <type> <name>" rule as for lost settlements.
		        	if (mSettlement.getName().equals(mSettlement.getType()))
		        		settlementName = String.format("A %s", mSettlement.getType().toLowerCase());
		        	else
		        		settlementName = String.format("The %s %s", mSettlement.getType().toLowerCase(), mSettlement.getName());
		        	
		        	if (reportConquest.getEliminated()) {
		        		// A razed outpost and a razed settlement get different headers but the
		        		// same text.
		        		if (MemoryMethods.isOutpost(mSettlement))
		        			header = this.getString(R.string.dText_eventNewSettlement_headerRazeOutpost);
		        		else
		        			header = this.getString(R.string.dText_eventNewSettlement_headerRazeSettlement);
		        		
		        		display = this.getString(R.string.dText_eventNewSettlement_textRaze, settlementName, reportConquest.getOldOwner());
		        	
		        	} else {
		        		header = this.getString(R.string.dText_eventNewSettlement_headerConquer);
		        		display = this.getString(R.string.dText_eventNewSettlement_textConquer, settlementName, reportConquest.getOldOwner());
		        	}
		        	
		        	// Optional parts are appended only when present: population, plunder and
		        	// research bonus on the same line, then sacked buildings and captured ships
		        	// each after a blank line.
		        	if (reportConquest.getReportPopulation() != null && !reportConquest.getReportPopulation().equals(""))
		        		display += " " + reportConquest.getReportPopulation();
		        	
		        	if (reportConquest.getPlunderedGold() > 0)
		        		display += " " + String.format(this.getString(R.string.dText_eventNewSettlement_textPlunder), reportConquest.getPlunderedGold());

		        	if (reportConquest.getBonusResearch() > 0)
		        		display += " " + String.format(this.getString(R.string.dText_eventNewSettlement_textResearch), reportConquest.getBonusResearch());

		        	if (reportConquest.getSackedBuildings() != null)
		        		display += "\n\n" + reportConquest.getSackedBuildings();
		        	
		        	if (reportConquest.getReportShips() != null && !reportConquest.getReportShips().equals(""))
		        		display += "\n\n" + reportConquest.getReportShips();
					
					TextDialog aDialog = new TextDialog(this, header, display, ImageMethods.getSettlementBitmap(this, mSettlement.getEmpireId(), mSettlement.getTypeInt()), null);
					aDialog.show();
					aDialog.setCanceledOnTouchOutside(true);

		    		if (!mapEvent.hasEventList())
						this.removeEventButton(mapEvent);
   				}
	    	}

    	// REDIRECT ->> DISPLAY RESEARCH SCREEN
		} else if (eventType == 1012) {
	    	// The button stays after the redirect; it is only dropped by a rebuild or by a queued
	    	// removal.
	    	Intent intent = new Intent();
		    intent.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.ResearchActivity");
			MapActivity.this.startActivity(intent);

        // on PILLAGE SECTOR
		} else if (eventType == 1013) {
			if (mapEvent.hasEventList()) {
				// The pillaging army is selected before the dialog shows how much gold it took.
				ReportPillageTerrain reportPillage = (ReportPillageTerrain) mapEvent.getEventList().remove(0);
				
	    		this.setStatus(1, MainActivity.AppWorldMemory.empire.getArmies().indexOf(GeneralMethods.getArmy(reportPillage.getArmyId())));

	    		TextDialog aDialog = new TextDialog(this, this.getString(R.string.dText_eventPillage_header), String.format(this.getString(R.string.dText_eventPillage_text), reportPillage.getPillagedGold()), ImageMethods.getImage(this, ImageConstants.ARMY_PILLAGE_100), null);
				aDialog.show();
				aDialog.setCanceledOnTouchOutside(true);
				
				if (!mapEvent.hasEventList())
					this.removeEventButton(mapEvent);
			}
			
        // on REPORT
		} else if (eventType == 1014) {
			if (mapEvent.hasEventList()) {
				// The list mixes ReportAutoDemolish, ReportAutoDisband and ReportCorruption
				// entries; each branch sets the header, text and image and moves the selection or
				// the map.
				Object object = mapEvent.getEventList().remove(0);
	    		String headerString = null;
	    		String textString = null;
	    		Bitmap image = null;
				if (object instanceof ReportAutoDemolish) {
					ReportAutoDemolish reportDemolish = (ReportAutoDemolish) object;
					BuildingData bData = MainActivity.AppWorldMemory.data.getBuildingData().get(reportDemolish.getBuildingType());
					image = ImageMethods.getBuildingBitmap(this, bData);
					
					Settlement mSettlement = GeneralMethods.getSettlement(MainActivity.AppWorldMemory.empire.getId(), reportDemolish.getSettlementId());
					// Plural ending for the templates: 1 building gives "", 3 buildings give "s".
					String ending = (reportDemolish.getNumber() > 1 ? "s" : "");
					
					headerString = String.format(this.getString(R.string.dText_eventReport_headerAutoDemolish), ending);
					
					if (reportDemolish.getReason() == 0) {
						// The verb is adjusted to the building count before it is placed into the
						// economy text.
						String textHas = TextMethods.correctSpelling(this, this.getString(R.string.word_has), reportDemolish.getNumber(), false);
						textString = String.format(this.getString(R.string.dText_eventReport_textAutoDemolish_economy), reportDemolish.getNumber(), bData.name, ending, textHas, mSettlement.getType(), mSettlement.getName());
					} else if (reportDemolish.getReason() == 1)
						textString = String.format(this.getString(R.string.dText_eventReport_textAutoDemolish_maxLimit), mSettlement.getType(), mSettlement.getName(), bData.name);
					
			    	this.setStatus(5, MainActivity.AppWorldMemory.empire.getSettlements().indexOf(mSettlement));
					
				} else if (object instanceof ReportAutoDisband) {
					ReportAutoDisband reportDisband = (ReportAutoDisband) object;
					CompanyData cData = reportDisband.getC().getData();
					image = ImageMethods.getCompanyBitmap(MainActivity.AppWorldMemory.empire.getId(), cData);
					
					headerString = this.getString(R.string.dText_eventReport_headerAutoDisband);
					// Two templates share one argument list: company type, company strength and
					// army name.
					textString = String.format((reportDisband.isArmyEliminated() ? this.getString(R.string.dText_eventReport_textAutoDisbandArmy) : this.getString(R.string.dText_eventReport_textAutoDisband)), cData.type, reportDisband.getC().getStrength(), reportDisband.getArmyName());
					
					// Select army or move map
					if (reportDisband.isArmyEliminated()) {
						this.setStatus(0, -1);
		    			this.mapView.setMapLevel(reportDisband.getLevel());
		    			this.mapView.selectSector(reportDisband.getSector());
		    			this.mapView.centerOnSector(reportDisband.getSector(), 2);
						
					} else 
						this.setStatus(1, MainActivity.AppWorldMemory.empire.getArmies().indexOf(GeneralMethods.getArmy(reportDisband.getArmyId())));
					
				} else if (object instanceof ReportCorruption) {
					ReportCorruption reportCorruption = (ReportCorruption) object;
						
					// A settlement id of -1 marks empire-wide corruption. Settlement types 12, 11
					// and 13 differ only in image and share the gold text; empire types 1 and 2
					// use the gold and research texts.
					if (reportCorruption.getSettlementId() != -1) {
						headerString = this.getString(R.string.dText_eventReport_headerCorruptionSettlement);
						Settlement mSettlement = GeneralMethods.getSettlement(MainActivity.AppWorldMemory.empire.getId(), reportCorruption.getSettlementId());
						if (reportCorruption.getCorruptionType() == 12) {
							image = ImageMethods.getImage(this, ImageConstants.PRODUCTION_BUILDING_50);
							textString = String.format(this.getString(R.string.dText_eventReport_textCorruptionGold), mSettlement.getName(), reportCorruption.getValue());
					
						} else if (reportCorruption.getCorruptionType() == 11) {
							image = ImageMethods.getImage(this, ImageConstants.PRODUCTION_COMPANY_50);
							textString = String.format(this.getString(R.string.dText_eventReport_textCorruptionGold), mSettlement.getName(), reportCorruption.getValue());
							
						} else if (reportCorruption.getCorruptionType() == 13) {
							image = ImageMethods.getImage(this, ImageConstants.BUILDING_FOOD_50);
							textString = String.format(this.getString(R.string.dText_eventReport_textCorruptionGold), mSettlement.getName(), reportCorruption.getValue());
						}
						
					} else {
						headerString = this.getString(R.string.dText_eventReport_headerCorruptionEmpire);
						if (reportCorruption.getCorruptionType() == 1) {
							image = ImageMethods.getImage(this, ImageConstants.TREASURY_50);
							textString = String.format(this.getString(R.string.dText_eventReport_textCorruptionGold), MainActivity.AppWorldMemory.empire.getName(), reportCorruption.getValue());
							
						} else if (reportCorruption.getCorruptionType() == 2) {
							image = ImageMethods.getImage(this, ImageConstants.RESEARCH_50);
							textString = String.format(this.getString(R.string.dText_eventReport_textCorruptionResearch), reportCorruption.getValue(), MainActivity.AppWorldMemory.empire.getName());
						}
					}
					
					// Every corruption report clears the selection and moves the map to the
					// report's sector, even when it names a settlement.
					this.setStatus(0, -1);
	    			this.mapView.setMapLevel(reportCorruption.getLevel());
	    			this.mapView.selectSector(reportCorruption.getSector());
	    			this.mapView.centerOnSector(reportCorruption.getSector(), 2);
				}
				
				TextDialog aDialog = new TextDialog(this, headerString, textString, image, null);
				aDialog.show();
				aDialog.setCanceledOnTouchOutside(true);
				
				if (!mapEvent.hasEventList())
					this.removeEventButton(mapEvent);
			}
				
		// HOSTILE SIGHTING
		} else if (eventType == 1015) {
			if (mapEvent.hasEventList()) {
				// Hostile sightings carry only a level and sector, so a tap just moves the map
				// there.
				MemoryLevelSector aSector = (MemoryLevelSector) mapEvent.getEventList().remove(0);
				this.setStatus(0, -1);
				this.mapView.setMapLevel(aSector.getLevel());
				this.mapView.selectSector(aSector.getSector());
				this.mapView.centerOnSector(aSector.getSector(), 2);
				if (!mapEvent.hasEventList())
					this.removeEventButton(mapEvent);
			}
			
        // REPORT STARVATION
		} else if (eventType == 1016) {
   			if (mapEvent.hasEventList()) {
	    		// The text shows the settlement type in lower case and the population lost to
	    		// starvation.
	    		ReportUpdateSettlement report = (ReportUpdateSettlement) mapEvent.getEventList().remove(0);
				Settlement mSettlement = GeneralMethods.getSettlement(report.getId());
	    		this.setStatus(5, MainActivity.AppWorldMemory.empire.getSettlements().indexOf(mSettlement));

	    		TextDialog aDialog = new TextDialog(this, mSettlement.getName(), String.format(this.getString(R.string.dText_event_textStarvation), mSettlement.getType().toLowerCase(), report.getPopLostFromStarvation()), ImageMethods.getImage(this, ImageConstants.EVENT_STARVATION_100), null);
				aDialog.show();
				aDialog.setCanceledOnTouchOutside(true);
				
				if (!mapEvent.hasEventList())
					this.removeEventButton(mapEvent);
			}
		
        // REPORT BLOCKADE
		} else if (eventType == 1018) {
			if (mapEvent.hasEventList()) {
				ReportBlockade reportBlockade = (ReportBlockade) mapEvent.getEventList().remove(0);
				Settlement settlement = GeneralMethods.getSettlement(MainActivity.AppWorldMemory.empire.getId(), reportBlockade.getSettlementId());
				
				this.setStatus(0, -1);
				this.mapView.setMapLevel(reportBlockade.getLevel());
				this.mapView.selectSector(reportBlockade.getSector());
				this.mapView.centerOnSector(reportBlockade.getSector(), 2);
				
	    		// The efficiency is multiplied by 100 and truncated to an int for the text; for
	    		// example, 0.456 shows as 45.
	    		TextDialog aDialog = new TextDialog(this, this.getString(R.string.dText_eventReport_headerBlockadeSettlement), String.format(this.getString(R.string.dText_eventReport_textBlockade), settlement.getName(), reportBlockade.getShips(), (int) (reportBlockade.getBlockadeEfficiency() * 100)), ImageMethods.getImage(this, ImageConstants.FLEETS_50), null);
				aDialog.show();
				aDialog.setCanceledOnTouchOutside(true);
				
				if (!mapEvent.hasEventList())
					this.removeEventButton(mapEvent);
			}
		}
	}

    /**
     * The hardware menu key opens OptionsDialog and consumes the event; every other key goes to
     * the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_MENU){
            OptionsDialog eDialog; 

			eDialog = new OptionsDialog(this);
			eDialog.show();
            
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

	/**
	 * Picks a heading, text and image for a help TextDialog by view id, or by event type for event
	 * buttons. It returns true on every path, so a long press never also fires onClick; an event
	 * type without an entry, such as 1018, gets no dialog.
	 */
	public boolean onLongClick(View view) {
		int heading = -1;
		int image = -1;
		int text = -1;
		
		int id = view.getId();
		if (id == R.id.btnChangeLevel) {
			// Both map levels use the same heading and text; only the image differs.
			if (this.mapView.getMapLevel() == 0) {
				heading = R.string.helpH_aMap_changeLevel;
				text 	= R.string.helpT_aMap_changeLevel;
				image 	= 1371;
	
			} else {
				heading = R.string.helpH_aMap_changeLevel;
				text 	= R.string.helpT_aMap_changeLevel;
				image 	= 1381;
						
			}
			
		} else if (id == R.id.btnOpenEmpireStats) {
			heading = R.string.helpH_aMap_openEmpireStats;
			text 	= R.string.helpT_aMap_openEmpireStats;
			image	= 1671;
	
		} else if (id == R.id.btnEndTurn) {
    		heading = R.string.helpH_aMap_endTurn;
			text 	= R.string.helpT_aMap_endTurn;
			image 	= 1221;
    	
    	} else if (id == R.id.btnListArmies) {
			heading = R.string.helpH_aMap_findArmy;
			text 	= R.string.helpT_aMap_findArmy;
			image 	= 1001;
    	
    	} else if (id == R.id.btnListFleets) {
			heading = R.string.helpH_aMap_findFleet;
			text 	= R.string.helpT_aMap_findFleet;
			image 	= 1760;
    	
    	} else if (id == R.id.btnListSettlements) {
    		heading = R.string.helpH_aMap_findSettlement;
			text 	= R.string.helpT_aMap_findSettlement;
			image 	= 1551;
    	
    	} else if (id == R.id.btnOpenGameMenu) {
    		heading = R.string.helpH_aMap_openMenu;
			text 	= R.string.helpT_aMap_openMenu;
			image 	= 1321;
    		
    	} else if (id == R.id.btnZoomOut) {
    		heading = R.string.helpH_aMap_zoom;
			text 	= R.string.helpT_aMap_zoom;
			image 	= 1611;
    	
    	} else if (id == R.id.btnArmyMove) {
			heading = R.string.helpH_aMap_armyMove;
			text 	= R.string.helpT_aMap_armyMove;
			image 	= 1081;
    	
    	} else if (id == R.id.btnOpenArmy) {
			heading = R.string.helpH_aMap_openArmy;
			text 	= R.string.helpT_aMap_openArmy;
			image 	= 1071;
    	 
    	} else if (id == R.id.btnOpenArmyMenu) {
			heading = R.string.helpH_aMap_openArmyMenu;
			text 	= R.string.helpT_aMap_openArmyMenu;
			image 	= 1421;
    		
    	} else if (id == R.id.btnFleetMove) {
			heading = R.string.helpH_aMap_fleetMove;
			text 	= R.string.helpT_aMap_fleetMove;
			image 	= 1770;
    	
    	} else if (id == R.id.btnOpenFleet) {
			heading = R.string.helpH_aMap_openFleet;
			text 	= R.string.helpT_aMap_openFleet;
			image 	= 1780;
    	
    	} else if (id == R.id.btnOpenFleetMenu) {
			heading = R.string.helpH_aMap_openFleetMenu;
			text 	= R.string.helpT_aMap_openFleetMenu;
			image 	= 1421;

    	} else if (id == R.id.btnOpenOutpostMenu) {
			heading = R.string.helpH_aMap_openOutpostMenu;
			text 	= R.string.helpT_aMap_openOutpostMenu;
			image 	= 1421;
    		
    	} else if (id == R.id.btnOpenSettlement) {
			heading = R.string.helpH_aMap_openSettlement;
			text 	= R.string.helpT_aMap_openSettlement;
			image 	= 1591;
    	
    	} else if (id == R.id.btnOpenSettlementMenu) {
			heading = R.string.helpH_aMap_openSettlementMenu;
			text 	= R.string.helpT_aMap_openSettlementMenu;
			image 	= 1421;
    		
    	} else if (id == R.id.btnSettlementImprove) {
			heading = R.string.helpH_aMap_settlementImprove;
			text 	= R.string.helpT_aMap_settlementImprove;
			image 	= 1581;
    		
    	} else {
    		MapEvent event = (MapEvent) view.getTag();
        	int eventType = event.getEventType();
    		
    		if (eventType == 1000) {
	    		heading = R.string.helpH_aMap_eventCombat;
    			text 	= R.string.helpT_aMap_eventCombat;
    			image 	= 1231;
    			
    		} else if (eventType == 1001) {
    			heading = R.string.helpH_aMap_eventEliminatedEmpire;
    			text 	= R.string.helpT_aMap_eventEliminatedEmpire;
    			image 	= -1;
    			
    		} else if (eventType == 1002) {
    			heading = R.string.helpH_aMap_eventEmpireSighting;
    			text 	= R.string.helpT_aMap_eventEmpireSighting;
    			image 	= 1251;
    		
	    	} else if (eventType == 1003) {
	    		heading = R.string.helpH_aMap_eventIdleArmies;
    			text 	= R.string.helpT_aMap_eventIdleArmies;
    			image 	= 1261;
    			
    		} else if (eventType == 1004) {
    			heading = R.string.helpH_aMap_eventIdleFleets;
    			text 	= R.string.helpT_aMap_eventIdleFleets;
    			image 	= 1770;
    			
    		} else if (eventType == 1005) {
    			heading = R.string.helpH_aMap_eventLostSettlement;
    			text 	= R.string.helpT_aMap_eventLostSettlement;
    			image 	= 1271;

	    	} else if (eventType == 1017) {
	    		heading = R.string.helpH_aMap_eventNavalCombat;
    			text 	= R.string.helpT_aMap_eventNavalCombat;
    			image 	= 1720;
    			
    		} else if (eventType == 1006) {
    			heading = R.string.helpH_aMap_eventNewConstruction;
    			text 	= R.string.helpT_aMap_eventNewConstruction;
    			image 	= 1281;
				
			} else if (eventType == 1007) {
    			heading = R.string.helpH_aMap_eventNewMessages;
    			text 	= R.string.helpT_aMap_eventNewMessages;
    			image 	= 1411;
				
			} else if (eventType == 1008) {
    			heading = R.string.helpH_aMap_eventNewProduction;
    			text 	= R.string.helpT_aMap_eventNewProduction;
    			image 	= 1451;
				
			} else if (eventType == 1010) {
				// The season help image is one above the id returned by
				// ImageMethods.getSeasonBitmapId.
				image 	= ImageMethods.getSeasonBitmapId() + 1;
    			heading = R.string.helpH_aMap_eventNewSeason;
    			text 	= R.string.helpT_aMap_eventNewSeason;
    			
    		} else if (eventType == 1011) {
    			heading = R.string.helpH_aMap_eventNewSettlement;
    			text 	= R.string.helpT_aMap_eventNewSettlement;
    			image 	= 1241;
				
    		} else if (eventType == 1013) {
    			heading = R.string.helpH_aMap_eventPillage;
    			text 	= R.string.helpT_aMap_eventPillage;
    			image 	= 1631;
    			
			} else if (eventType == 1014) {
    			heading = R.string.helpH_aMap_eventReport;
    			text 	= R.string.helpT_aMap_eventReport;
    			image 	= 1661;
				
    		} else if (eventType == 1019 || eventType == 1012) {
    			heading = R.string.helpH_aMap_eventResearch;
    			text 	= R.string.helpT_aMap_eventResearch;
    			image 	= 1681;
    			
	    	} else if (eventType == 1015) {
    			heading = R.string.helpH_aMap_eventSightings;
    			text 	= R.string.helpT_aMap_eventSightings;
    			image 	= 1291;
    			
	    	} else if (eventType == 1016) {
    			heading = R.string.helpH_aMap_eventStarvation;
    			text 	= R.string.helpT_aMap_eventStarvation;
    			image 	= 1301;

    		} else {
    			return true;
    		}
    	}

		TextDialog aDialog = new TextDialog(this, heading, text, image, true);
		aDialog.show();
		aDialog.setCanceledOnTouchOutside(true);
		
		return true;
	}

	/**
	 * Map threads are paused and given 100 ms before the activity's own pause handling runs.
	 */
	protected void onPause() {
		this.mapView.pauseThreads();
		this.mapView.sleepThreads(100);
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * In new-turn mode it rebuilds the event buttons and maps, resets the view to the start level
	 * and the remembered centre sector, and then handles first-run, rating and game-end dialogs.
	 * Otherwise it re-reads the selected object's name and panel and removes queued event buttons.
	 * The memory usage log runs in both cases.
	 */
	public void initializeResume() {
		
		if (MapActivity.newTurn) {
			// Event buttons are rebuilt before the maps are updated.
			this.updateEventButtons ();
			this.mapView.updateMaps();
			
	    	// A preferred area of 9 is replaced by level 0; any other value is used directly as
	    	// the start level.
	    	int startLevel = MainActivity.AppWorldMemory.empire.getRace().preferredArea;
	    	if (startLevel == 9) 
	    		startLevel = 0;
	    	
	        this.setStatus(0, -1);
	        this.mapView.setMapLevel(startLevel);
	        this.mapView.centerOnSector(MainActivity.AppWorldMemory.centerSector, 1);
	        
		    // The list buttons are hidden while the empire has no armies or no fleets, so those
		    // lists cannot be opened empty.
		    if (MainActivity.AppWorldMemory.empire.hasArmies())	
		        this.findViewById(R.id.btnListArmies) .setVisibility(View.VISIBLE);
		    else
		    	this.findViewById(R.id.btnListArmies) .setVisibility(View.GONE);

		    if (MainActivity.AppWorldMemory.empire.hasFleets())
		        this.findViewById(R.id.btnListFleets) .setVisibility(View.VISIBLE);
		    else
		        this.findViewById(R.id.btnListFleets) .setVisibility(View.GONE);
		    
			this.updateChangeLevelButton();

		    // SHOW WELCOME DIALOG
			if (MapActivity.first) {
		    	// The welcome text appears only while the settings say no game was created yet,
		    	// and the flag is set right away so it shows once across games.
		    	if (!MainActivity.AppLayoutMemory.settings.getCreatedGame()) {
		    		TextDialog aDialog = new TextDialog(this, R.string.welcome_header, R.string.welcome_text);
		    		aDialog.show();
					MainActivity.AppLayoutMemory.settings.setCreatedGame(true);
				}
		    	
				// The installed version code is stored in the settings; if the package cannot be
				// found the stored value stays unchanged, and the settings are saved either way.
				try {
		            PackageInfo info;
					info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		            MainActivity.AppLayoutMemory.settings.setVersionCode(info.versionCode);
				} catch (PackageManager.NameNotFoundException e) { }
				
				FileMethods.saveSettings(this);
				
				MapActivity.first = false;
			}

	        // DISPLAY RATE GAME DIALOG
	        if (MainActivity.AppWorldMemory.world.getTurn() == 250) {
				new RateDialog(this).show();
			}
	    	
	    	// CHECK FOR VICTORY DIALOG
			if (!MainActivity.AppWorldMemory.world.isActive()) {
				// DISPLAY END DIALOG
				String headerString = null;
				String textString = null;
				
				// checkVictoryConditions packs the winner's empire id in x and the kind of victory
				// in y; y values 1 to 4 select the dominator, sole survivor, head-of-the-pack and
				// lord-of-the-realms texts.
				Point result = GeneralMethods.checkVictoryConditions();

				String headerStringYou = "your";
	        	
				// The header holds the string resource id as decimal text and is turned back into
				// an int by Integer.parseInt when EndDialog is built; the possessive word switches
				// to "their" when someone else won.
				if (result.x == MainActivity.AppWorldMemory.empire.getId())
					headerString = Integer.toString(R.string.dEnd_headerVictor);
				else {
					headerString = Integer.toString(R.string.dEnd_headerDefeat);
	        		headerStringYou = "their";
	        	}

				if (result.y == 1)
					textString = String.format(this.getString(R.string.dEnd_textDominator), 
								GeneralMethods.getEmpire(result.x).getName());

				else if (result.y == 3)
					textString = String.format(this.getString(R.string.dEnd_textHeadOfThePack), 
							GeneralMethods.getEmpire(result.x).getName(), 
							headerStringYou);
	        		
				else if (result.y == 4)
					textString = String.format(this.getString(R.string.dEnd_textLordOfTheRealms), 
							GeneralMethods.getEmpire(result.x).getName(), 
							headerStringYou);
					
				else if (result.y == 2)
					textString = String.format(this.getString(R.string.dEnd_textSoleSurvivor), 
							GeneralMethods.getEmpire(result.x).getName());

				EndDialog endDialog = new EndDialog(this, this.getString(Integer.parseInt(headerString)), textString, BitmapFactory.decodeResource(this.getResources(), R.drawable.wyvern_king));
	    		endDialog.show();
			}
	    	// Cleared only after all new-turn work, so later calls take the refresh path until the
	    	// flag is raised again.
	    	MapActivity.newTurn = false;
		} else {
	    	if (this.mapView.getStatus() != 0) {
		    	// Statuses come in pairs (1–2 army, 3–4 fleet, 5–6 settlement), so the header
		    	// shows the selected object's current name, which may have changed on another
		    	// screen.
		    	switch (this.mapView.getStatus()) {
		    		case 1:
		    		case 2:
		    			((TextView) findViewById(R.id.textHeader)).setText(GeneralMethods.getArmy().getName());
		    			break;
		    			
		    		case 3:
		    		case 4:
		    			((TextView) findViewById(R.id.textHeader)).setText(GeneralMethods.getFleet().getName());
		    			break;
		    			
		    		case 5:
		    		case 6:
		    			((TextView) findViewById(R.id.textHeader)).setText(GeneralMethods.getSettlement().getName());
		    			break;
		    	}
		    	
		    	this.updateObjectText();
	    	}
			
	    	// REMOVE QUEUED EVENT BUTTONS
	    	if (!MapActivity.removeButtonTypes.isEmpty()) {

	        	// Each queued type is removed with event id -1, the id of every event built with a
	        	// list and of the research and season events; only the first button per type is
	        	// removed.
	        	for (Integer eventType : MapActivity.removeButtonTypes) 
	        		this.removeEventButton(eventType, -1);
	    		
	    		MapActivity.removeButtonTypes.clear();
	    	}
		} 
 
		// output of device memory
		Runtime runtime = Runtime.getRuntime();
		// Used memory is total minus free heap, and available memory is the maximum heap minus
		// used; dividing by 1048576 gives megabytes, so 50331648 bytes print as 48.00 MB.
		long usedMem = runtime.totalMemory()-runtime.freeMemory();
	    long availableMem = runtime.maxMemory()-usedMem;
	    Log.d(MapActivity.TAG, String.format("Used memory: %.2f MB; Available memory: %.2f MB", (usedMem/1048576.0), (availableMem/1048576.0)));
	    TextMethods.logMemoryUsage();
		
	}
	
	/**
	 * Shows a non-cancelable progress dialog and finishes the activity from a background thread.
	 * If the AI thread is running, it is told to stop and raised to top priority, then polled
	 * every 500 ms until it reports no longer running, and lowered again. Only after that is the
	 * world memory reset, so the AI thread is never still running on the data when reset is
	 * called.
	 */
	public void quit() {
		final ProgressDialog aDialog = ProgressDialog.show(this, "", "Exiting game. Please wait!", true,	false);
		aDialog.getWindow().setGravity(Gravity.CENTER);
		new Thread(new Runnable() {
			// Runs in a background thread
			public void run() {
				if (MainActivity.AppWorldMemory.aiThread.getRun()) {
					MainActivity.AppWorldMemory.aiThread.setStop(true);
	    			MainActivity.AppWorldMemory.aiThread.setPriority(Thread.MAX_PRIORITY);
					
					Log.d(MapActivity.TAG, "Waiting for AI to stop running");
					// The wait is on the runnable itself with a 500 ms timeout, so it acts as a
					// timed poll of getRun.
					synchronized (this) {
						while (MainActivity.AppWorldMemory.aiThread.getRun()) {
							try { wait(500); } catch (InterruptedException e) { }
						}
				    }
					
	    			MainActivity.AppWorldMemory.aiThread.setPriority(Thread.MIN_PRIORITY);
				}

				MainActivity.AppWorldMemory.reset();
				
				aDialog.dismiss();
				MapActivity.this.finish();				
			}
		}).start();
	}
	
	/**
	 * Removes only the first button whose event matches both type and id. The break is needed
	 * because removeEventButton removes from the map being iterated, and continuing the loop would
	 * throw ConcurrentModificationException.
	 */
	public void removeEventButton(int eventType, int eventId) {
		for(MapEvent mapEvent : this.eventButtons.keySet()) {
			if (mapEvent.getEventType() == eventType
					&& mapEvent.getEventId() == eventId) {
				this.removeEventButton(mapEvent);
				break;
			}
		}		
	}
	
	public void removeEventButton(MapEvent mapEvent) {
		// The map entry and the view are removed together, so eventButtons and layoutMapEvents
		// stay in step.
		Button button = this.eventButtons.remove(mapEvent);
		((LinearLayout) findViewById(R.id.layoutMapEvents)).removeView(button);
		((LinearLayout) findViewById(R.id.layoutMapEvents)).invalidate();
	}
	
	/**
	 * Removes one object from the list of the first event with the given type, matched by equals,
	 * and drops the button once that list is empty. As in removeEventButton(int, int), the break
	 * is needed because the map may just have been changed during iteration.
	 */
	public void removeEventListItem(int eventType, Object object) {
		for(MapEvent mapEvent : this.eventButtons.keySet()) {
			if (mapEvent.getEventType() == eventType) {
				mapEvent.getEventList().remove(object);
				if (!mapEvent.hasEventList())
					this.removeEventButton(mapEvent);
				break;
			}
		}
	}

	/**
	 * Switches the selection mode. The map is put into status 0 while the previously selected
	 * object's sector is redrawn, and then moved to the new status. Panels are reconfigured only
	 * for status 0, or for 1, 3 and 5 with a real index; param becomes the stored army, fleet or
	 * settlement index. A non-zero status with param -1 changes only the map status.
	 */
	public void setStatus(int newStatus, int param) {
        int oldStatus = this.mapView.getStatus();
    	this.mapView.setStatus(0);

		// The old sector is redrawn only when an object of that kind is actually selected, checked
		// through the stored index for that kind.
		if ((oldStatus == 1 
				|| oldStatus == 2)
				&& MainActivity.AppWorldMemory.indexArmy != -1) {
			Army army = GeneralMethods.getArmy();
	        this.mapView.updateMapViewSector(army.getLevel(), army.getSector());

		} else if ((oldStatus == 3 
				|| oldStatus == 4)
				&& MainActivity.AppWorldMemory.indexFleet != -1) {
        	Fleet fleet = GeneralMethods.getFleet();
        	this.mapView.updateMapViewSector(fleet.getLevel(), fleet.getSector());
        	
		} else if ((oldStatus == 5 
				|| oldStatus == 6)
				&& MainActivity.AppWorldMemory.indexSettlement != -1) {
			Settlement settlement = GeneralMethods.getSettlement();
        	// The selected settlement can be missing, so it is checked for null before its sector
        	// is redrawn.
        	if (settlement != null) 
        		this.mapView.updateMapViewSector(settlement.getLevel(), settlement.getSector());
        }
        
        this.mapView.setStatus(newStatus);
        
        // With no selection the empire panel returns, the header shows "Turn" and the turn number,
        // and any movement path and sector highlight are cleared.
        if (newStatus == 0) {
            this.findViewById(R.id.layoutMapEmpire).			setVisibility(View.VISIBLE);
            this.findViewById(R.id.layoutMapArmyButtons).		setVisibility(View.GONE);
            this.findViewById(R.id.layoutMapFleetButtons).		setVisibility(View.GONE);
            this.findViewById(R.id.layoutMapOutpostButtons).	setVisibility(View.GONE);
            this.findViewById(R.id.layoutMapSettlementButtons).	setVisibility(View.GONE);
            this.findViewById(R.id.btnExit).					setVisibility(View.GONE);
            this.findViewById(R.id.btnInfo).					setVisibility(View.VISIBLE);
            
            ((TextView) this.findViewById(R.id.textHeader)).setText("Turn " + MainActivity.AppWorldMemory.world.getTurn());

            this.mapView.clearMovementPath();
            this.mapView.selectSector(null);
        
        } else if (param != -1) {
            // Any object selection swaps the info button for the exit button that clears the
            // selection.
            this.findViewById(R.id.btnExit).		setVisibility(View.VISIBLE);
            this.findViewById(R.id.btnInfo).		setVisibility(View.GONE);
            
        	if (newStatus == 1) {
        		MainActivity.AppWorldMemory.indexArmy = param;
        		Army army = GeneralMethods.getArmy();
        		Log.d(MapActivity.TAG, String.format("Selecting army %s (%d) on sector %s", army.getName(), army.getId(), army.getSector()));
        		
                this.findViewById(R.id.layoutMapEmpire).			setVisibility(View.GONE);
                this.findViewById(R.id.layoutMapArmyButtons).		setVisibility(View.VISIBLE);
                this.findViewById(R.id.layoutMapFleetButtons).		setVisibility(View.GONE);
                this.findViewById(R.id.layoutMapOutpostButtons).	setVisibility(View.GONE);
                this.findViewById(R.id.layoutMapSettlementButtons).	setVisibility(View.GONE);
                
                // The move button is reset on every new army selection, matching the plain status
                // 1 just set; embarked armies do not get the move button at all.
                this.findViewById(R.id.btnArmyMove).setSelected(false);

                if (army.getEmbarked()) 
                	this.findViewById(R.id.btnArmyMove).setVisibility(View.GONE);
                else
                	this.findViewById(R.id.btnArmyMove).setVisibility(View.VISIBLE);

                // Update display
    			this.updateObjectText();
	            // The panel text is filled first; the army's sector is then redrawn and its path
	            // rebuilt before the map switches to its level, highlights its sector and centres
	            // on it.
	            this.mapView.updateMapViewSector(army.getLevel(), army.getSector());
	            this.mapView.updateMovementPath();
	        	this.mapView.setMapLevel(army.getLevel());
	            this.mapView.selectSector(army.getSector());
	            this.mapView.centerOnSector(army.getSector(), 2);
    		            		
        	} else if (newStatus == 3) {
        		MainActivity.AppWorldMemory.indexFleet = param;
        		Fleet fleet = GeneralMethods.getFleet();
        		Log.d(MapActivity.TAG, String.format("Selecting fleet %s (%d) on sector %s", fleet.getName(), fleet.getId(), fleet.getSector()));
        		
                this.findViewById(R.id.layoutMapEmpire).			setVisibility(View.GONE);
                this.findViewById(R.id.layoutMapArmyButtons).		setVisibility(View.GONE);
                this.findViewById(R.id.layoutMapFleetButtons).		setVisibility(View.VISIBLE);
                this.findViewById(R.id.layoutMapOutpostButtons).	setVisibility(View.GONE);
                this.findViewById(R.id.layoutMapSettlementButtons).	setVisibility(View.GONE);
                
                // The fleet move button is reset so it matches status 3.
                this.findViewById(R.id.btnFleetMove).setSelected(false);

        		// Update display
    			this.updateObjectText();
        		this.mapView.updateMapViewSector(fleet.getLevel(), fleet.getSector());
	        	this.mapView.updateMovementPath();
        		this.mapView.setMapLevel(fleet.getLevel());
        		this.mapView.selectSector(fleet.getSector());
        		this.mapView.centerOnSector(fleet.getSector(), 2);
                
        	} else if (newStatus == 5) {
        		MainActivity.AppWorldMemory.indexSettlement = param;
        		Settlement settlement = GeneralMethods.getSettlement();
        		Log.d(MapActivity.TAG, String.format("Selecting settlement %s (%d) on sector %s", settlement.getName(), settlement.getId(), settlement.getSector()));
        		
                this.findViewById(R.id.layoutMapEmpire).	setVisibility(View.GONE);
                this.findViewById(R.id.layoutMapArmyButtons).setVisibility(View.GONE);
                this.findViewById(R.id.layoutMapFleetButtons).setVisibility(View.GONE);
            	// Outposts get the outpost menu panel; full settlements get the settlement panel
            	// with the improve button reset to match status 5.
            	if (SettlementMethods.isOutpost(settlement)) {
		            this.findViewById(R.id.layoutMapOutpostButtons).setVisibility(View.VISIBLE);
		            this.findViewById(R.id.layoutMapSettlementButtons).setVisibility(View.GONE);
                    
            	} else {
            		this.findViewById(R.id.layoutMapOutpostButtons).setVisibility(View.GONE);
                	this.findViewById(R.id.layoutMapSettlementButtons).setVisibility(View.VISIBLE);
                	
                    this.findViewById(R.id.btnSettlementImprove).setSelected(false);
            	}

        		// Update display
    			this.updateObjectText();
        		this.mapView.updateMapViewSector(settlement.getLevel(), settlement.getSector());
        		// Settlements have no path, so any path left from an earlier army or fleet is
        		// cleared.
        		this.mapView.clearMovementPath();
        		this.mapView.setMapLevel(settlement.getLevel());
        		this.mapView.selectSector(settlement.getSector());
        		this.mapView.centerOnSector(settlement.getSector(), 2);
            }
        }

	}

	/**
	 * Sets the level button's icon from the current level (level 0 uses 1380, level 1 uses 1370);
	 * any other level passes -1 to getImage.
	 */
	private void updateChangeLevelButton() {
		int tempId = -1;
		if (this.mapView.getMapLevel() == 0) 
			tempId = 1380;
		else if (this.mapView.getMapLevel() == 1)
			tempId = 1370;
		((ImageView) this.findViewById(R.id.btnChangeLevel)
				.findViewById(R.id.iconButton)).setImageBitmap(ImageMethods.getImage(this, tempId));
	}

	/**
	 * Rebuilds every event button from the current turn report. It clears existing buttons and
	 * queued removals, sorts report entries into per-kind lists, and then adds one button per
	 * non-empty list in a fixed order, which becomes the on-screen order. Eliminated-empire
	 * buttons are added during the scan and so come first. Finally the auto-improve flag is set on
	 * new and conquered settlements.
	 */
	public void updateEventButtons() {
		((LinearLayout) findViewById(R.id.layoutMapEvents)).removeAllViews();
		this.eventButtons.clear();
		MapActivity.removeButtonTypes.clear();

		// get all messages from report that are meant for the player
		TurnReport turnReport = MainActivity.AppWorldMemory.empire.getReport();		
		// Only messages addressed to the player's empire count, the same filter the messages event
		// applies when its button is tapped.
		List<Message> messages = new ArrayList<Message>();
		if (turnReport.hasMessages()) {
	    	for (Message message : turnReport.getMessages())
	    		if (message.getToId() == MainActivity.AppWorldMemory.empire.getId())
	    			messages.add(message);
		}

		// get image of new season
		int newSeason = -1;
		int turn = MainActivity.AppWorldMemory.world.getTurn();
		// A 20-turn cycle picks the season image: remainders 0, 5, 7 and 18, plus turn 1, give a
		// button. For example, turn 45 gives 5 and image 1520, turn 60 gives 0 and 1540, and turn
		// 21 gives 1 and no season button.
		int turnMod = turn % 20;
		if (turn == 1 || turnMod == 0)
			newSeason = 1540;
		else if (turnMod == 5)
			newSeason = 1520;
		else if (turnMod == 7)
			newSeason = 1530;
		else if (turnMod == 18)
			newSeason = 1510;

		// get idle armies
    	List<Object> idleArmies = new ArrayList<Object>();
    	for(Army army : MainActivity.AppWorldMemory.empire.getArmies()) {
    		// An army counts as idle only when it is not garrisoned or embarked, has an empty move
    		// sequence, has move points left, has no project and has no orders under its key.
    		if (!army.getGarrison() 
    				&& !army.getEmbarked()
    				&& army.getMoveSequence().equals("")
    				&& army.getMovePoints() > 0
    				&& army.getProject() == null
    				&& !OrderMethods.hasOrders(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army)))
    			idleArmies.add(army);	
    	}

		// get idle fleets
    	List<Object> idleFleets = new ArrayList<Object>();
    	for(Fleet fleet : MainActivity.AppWorldMemory.empire.getFleets()) {
    		// Fleets are idle when not anchored, with an empty move sequence, move points left and
    		// no project; their orders are not checked.
    		if (!fleet.getAnchored() 
    				&& fleet.getMoveSequence().equals("")
    				&& fleet.getMovePoints() > 0
    				&& fleet.getProject() == null)
    			idleFleets.add(fleet);	
    	}

		// get update settlements from report
    	List<Object> updateSettlements = new ArrayList<Object>();
    	List<Object> starvationSettlements = new ArrayList<Object>();
		for(ReportUpdateSettlement updateSettlement : turnReport.getUpdateSettlementReport()) {
			// A report qualifies when it has a finished building, a company placed in an army, a
			// squadron placed in a fleet, or completed terrain work. With option 8 on, a report
			// whose only content is completed terrain work is listed only when the settlement does
			// not improve automatically. For example, terrain-only reports from auto-improving
			// settlements are hidden.
			if (updateSettlement.getBuildingType() != null
					|| (updateSettlement.getCompanyType() != null && updateSettlement.getArmyId() != -1)
					|| (updateSettlement.getSquadronType() != null && updateSettlement.getFleetId() != -1)
					|| updateSettlement.getTerrainCompleted())
				if (GeneralMethods.isOptionTrue(8)
						&& updateSettlement.getTerrainCompleted() 
						&& updateSettlement.getBuildingType() == null
						&& updateSettlement.getCompanyType() == null
						&& updateSettlement.getSquadronType() == null) {
					Settlement mSettlement = GeneralMethods.getSettlement(MainActivity.AppWorldMemory.empire.getId(), updateSettlement.getUniqueId());
					if (!mSettlement.getAutoImprove())
						updateSettlements.add(updateSettlement);
				} else
					updateSettlements.add(updateSettlement);
    		
			// Starvation is collected independently, so one report can feed both the production
			// and the starvation buttons.
			if (updateSettlement.getStarvation()) {
				starvationSettlements.add(updateSettlement);
    		}
		}			

		// get new research message
		int researchType = -1;
		// Completed technologies give the research result event (1019); otherwise an empire with
		// neither primary nor secondary research gets the redirect event (1012); otherwise no
		// research button is added.
		ReportUpdateEmpire empireUpdate = MainActivity.AppWorldMemory.empire.getReport().getEmpireUpdate();
		if (empireUpdate.getCompletedTechs() != null && empireUpdate.getCompletedTechs().size() > 0)
			researchType = 1019;
			
		else {
			EmpireResearch aResearch = MainActivity.AppWorldMemory.empire.getResearch();
			if (aResearch.getPrimary() == null && aResearch.getSecondary() == null)				
				researchType = 1012;
		}
		
		// get report combat
		// get report empireSighting
		// get report locationSighting
		// get report blockades
    	List<Object> combats 					= new ArrayList<Object>();
    	List<Object> navalCombats 				= new ArrayList<Object>();
    	List<Object> conqueredSettlements 		= new ArrayList<Object>();
    	List<Object> newConstructions 			= new ArrayList<Object>();
    	List<Object> newSettlements 			= new ArrayList<Object>();
    	List<Object> pillageSectors 			= new ArrayList<Object>();
    	List<Object> reports 					= new ArrayList<Object>();
    	List<Object> empireSightings 			= new ArrayList<Object>();
    	List<Object> lostSettlements 			= new ArrayList<Object>();
		List<Object> blockades = new ArrayList<Object>();
    	Map<Object, MemoryLevelSector> sightingSectors 	= new HashMap<Object, MemoryLevelSector>();

    	// INITIAL SETTLEMENT MESSAGE
    	if (turn == 1) {
    		newSettlements.add(MainActivity.AppWorldMemory.empire.getSettlements().get(0));
    		if (MainActivity.AppWorldMemory.empire.getSettlements().size() > 1)
        		newSettlements.add(MainActivity.AppWorldMemory.empire.getSettlements().get(1));
    	
    	} else {
	    	for(Report reportEvent : turnReport.getProcessReport()) {
	    		// Each process report goes to exactly one list by its class; the order of the
	    		// instanceof checks decides where a report lands if it could match more than one.
	    		if (reportEvent instanceof ReportAutoDisband
	    				|| reportEvent instanceof ReportAutoDemolish)
	    			reports.add(reportEvent);

	    		else if (reportEvent instanceof ReportBlockade)
	    			blockades.add(reportEvent);

	    		else if (reportEvent instanceof ReportCombat)
	    			combats.add(reportEvent);
	    		
	    		else if (reportEvent instanceof ReportNavalCombat)
	    			navalCombats.add(reportEvent);
	    		
	    		else if (reportEvent instanceof ReportConquest) {
	    			ReportConquest conquest = (ReportConquest) reportEvent;
		    		// A conquest of one of the player's settlements goes to the lost list; every
		    		// other conquest goes to the conquered list.
		    		if (conquest.getOldOwnerId() == MainActivity.AppWorldMemory.empire.getId())
		    			lostSettlements.add(reportEvent);
		    		else
		    			conqueredSettlements.add(reportEvent);
		    		
	    		} else if (reportEvent instanceof ReportCorruption)
	    			reports.add(reportEvent);
	    		
	    		else if (reportEvent instanceof ReportEliminatedEmpire) {
	    			ReportEliminatedEmpire eliminatedEmpire = (ReportEliminatedEmpire) reportEvent;
	    			MemoryEmpire mEmpire = MemoryMethods.convertEmpire(GeneralMethods.getEmpire(eliminatedEmpire.getEmpireId())); 
		    		// Eliminated empires get their own button immediately, with the race image,
		    		// the empire id as event id and no list, so each elimination has a separate
		    		// button.
		    		MapEvent mapEvent = new MapEvent(1001, ImageMethods.getRaceBitmapId(mEmpire.getRace()), eliminatedEmpire.getEmpireId(), null);
	    			this.addEventButton(mapEvent);

	    		} else if (reportEvent instanceof ReportMove) {
	    			ReportMove reportMove = (ReportMove) reportEvent;
	    			if (reportMove.hasSightings()) {
	    				for(ReportSighting reportSighting : reportMove.getSightings()) {
			    			// Army sightings are keyed by the army found in the turn report, so an
			    			// army seen several times keeps only the last sector put for it;
			    			// empire sightings are collected as they are.
			    			if (reportSighting.getSightType().equals("Army")) 
			    				sightingSectors.put(ReportMethods.getArmy(turnReport, reportSighting.getEmpireId(), reportSighting.getId()), 
			    						new MemoryLevelSector(reportSighting.getLevel(), reportSighting.getSector()));
			    			
			    			else if (reportSighting.getSightType().equals("Empire"))
			    				empireSightings.add(reportSighting);
	    				}
	    			}
	    			
	    		} else if (reportEvent instanceof ReportPillageTerrain)
	    			pillageSectors.add(reportEvent);
	    		
	    		else if (reportEvent instanceof ReportProjectArmy) {
	    			ReportProjectArmy reportProject = (ReportProjectArmy) reportEvent;
	    			
	    			int projectType = reportProject.getProjectType();
	    			
	    			// Only completed projects produce a construction entry; projects still in
	    			// progress are skipped.
	    			if (reportProject.getCompletion()) {
		    			if (projectType == 1 || projectType == 2) {
		    				newConstructions.add(reportProject);
		    				
		    				// rename settlements that still carry the name of their former type
			    			Settlement mSettlement = GeneralMethods.getSettlement(MainActivity.AppWorldMemory.maps.get(reportProject.getLevel()).get(reportProject.getSector()).getSettlement().getId());
		    				// A castle still named typeNames[5] becomes typeNames[6], and a
		    				// citadel still named typeNames[6] becomes typeNames[7].
		    				if (mSettlement.getTypeInt() == SettlementData.typeCastle 
		    						&& mSettlement.getName().equals(SettlementData.typeNames[5])) 
		    					mSettlement.setName(SettlementData.typeNames[6]);
		    				else if (mSettlement.getTypeInt() == SettlementData.typeCitadel 
		    						&& mSettlement.getName().equals(SettlementData.typeNames[6])) 
		    					mSettlement.setName(SettlementData.typeNames[7]);

		    			} else if (projectType == 3) {
		    				newConstructions.add(reportProject);
		    				
		    				// The road value of the world location is copied into the remembered
		    				// map so memory shows the new road immediately.
		    				int road = ((Location) ((Map) MainActivity.AppWorldMemory.world.getMaps().get(reportProject.getLevel())).get(reportProject.getSector())).getRoad();
		    				MainActivity.AppWorldMemory.maps.get(reportProject.getLevel()).get(reportProject.getSector()).setRoad(road);
		    			}
	    			}
	    			
	    		} else if (reportEvent instanceof ReportSettle) {
	    			ReportSettle reportSettle = (ReportSettle) reportEvent;
					// Settle reports count only when they created a new settlement; the settlement
					// is looked up by its id.
					if (reportSettle.getNewSettlement()) 
						newSettlements.add(GeneralMethods.getSettlement(reportSettle.getSettlementId()));
	    			
	    		} else if (reportEvent instanceof ReportSighting) {
	    			ReportSighting reportSighting = (ReportSighting) reportEvent;
	    			if (reportSighting.getSightType().equals("Army")) 
	    				sightingSectors.put(ReportMethods.getArmy(turnReport, reportSighting.getEmpireId(), reportSighting.getId()), 
	    						new MemoryLevelSector(reportSighting.getLevel(), reportSighting.getSector()));
	    			
	    			else if (reportSighting.getSightType().equals("Empire"))
	    				empireSightings.add(reportEvent);
	    			
	    		} else if (reportEvent instanceof ReportWatchtower) {
	    			newConstructions.add(reportEvent);
	    		}
	    	}
    	}
    	
    	// Conquered settlements are appended after newly founded ones, so their dialogs come after
    	// the founding ones.
    	newSettlements.addAll(conqueredSettlements);

    	List<Object> pseudoreports = new ArrayList<Object>();
    	
    	// A sighted sector becomes a hostile-sighting entry when its remembered location exists
    	// and holds at least one army of another empire; a sector already in the list, as judged
    	// by contains, is skipped.
    	if (!sightingSectors.isEmpty()) {
	    	for(MemoryLevelSector mSector : sightingSectors.values()) {
	    		if (!pseudoreports.contains(mSector)
	    				&& MainActivity.AppWorldMemory.maps.get(mSector.getLevel()).get(mSector.getSector()) != null) {

	    			for(MemoryArmy mArmy : MainActivity.AppWorldMemory.maps.get(mSector.getLevel()).get(mSector.getSector()).getArmies()) {
	    				if (mArmy.getEmpireId() != MainActivity.AppWorldMemory.empire.getId()) {
	        				pseudoreports.add(mSector);
	    					break;
	    				}
	    			}
	    		}
	    	}
    	} 
		
    	// add button REPORT
    	if (!reports.isEmpty()) {
    		// Buttons are added in this order: reports, starvation, messages, season, blockade,
    		// combat, pillage, new settlements, lost settlements, naval combat, construction,
    		// production, research, empire sightings, hostile sightings, idle armies, idle fleets.
    		MapEvent mapEvent = new MapEvent(1014, 1660, -1, reports);
    		this.addEventButton(mapEvent);
    	}
    	
		// add button STARVATION
    	if (!starvationSettlements.isEmpty()) {
    		MapEvent mapEvent = new MapEvent(1016, 1300, -1, starvationSettlements);
    		this.addEventButton(mapEvent);
    	}

    	// add button on NEW MESSAGES
    	if (!messages.isEmpty()) {
    		// The messages event carries no list; tapping it reads the messages from the turn
    		// report again.
    		MapEvent mapEvent = new MapEvent(1007, 1410);
    		this.addEventButton(mapEvent);
    	}

    	// add button ON NEW SEASON
    	if (newSeason != -1) {
    		MapEvent mapEvent = new MapEvent(1010, newSeason);
    		this.addEventButton(mapEvent);
    	}

		// add button BLOCKADE
    	if (!blockades.isEmpty()) {
    		MapEvent mapEvent = new MapEvent(1018, 1761, -1, blockades);
    		this.addEventButton(mapEvent);
    	}

		// add button COMBAT
    	if (!combats.isEmpty()) {
    		MapEvent mapEvent = new MapEvent(1000, 1230, -1, combats);
    		this.addEventButton(mapEvent);
    	}

		// add button PILLAGE
    	if (!pillageSectors.isEmpty()) {
    		MapEvent mapEvent = new MapEvent(1013, 1630, -1, pillageSectors);
    		this.addEventButton(mapEvent);
    	}

		// add button ON NEW/CONQUERED SETTLEMENT
    	if (!newSettlements.isEmpty()) {
    		MapEvent mapEvent = new MapEvent(1011, 1240, -1, newSettlements);
    		this.addEventButton(mapEvent);
    	}

		// add button ON LOST SETTLEMENT
    	if (!lostSettlements.isEmpty()) {
    		MapEvent mapEvent = new MapEvent(1005, 1270, -1, lostSettlements);
    		this.addEventButton(mapEvent);
    	}

		// add button COMBAT NAVAL
    	if (!navalCombats.isEmpty()) {
    		MapEvent mapEvent = new MapEvent(1017, 1721, -1, navalCombats);
    		this.addEventButton(mapEvent);
    	}

    	// add button NEW CONSTRUCTION
    	if (!newConstructions.isEmpty()) {
    		MapEvent mapEvent = new MapEvent(1006, 1280, -1, newConstructions);
    		this.addEventButton(mapEvent);
    	}

    	// add button ON NEW PRODUCTION
    	if (!updateSettlements.isEmpty()) {
    		MapEvent mapEvent = new MapEvent(1008, 1450, -1, updateSettlements);
    		this.addEventButton(mapEvent);
    	}
    	
		// add button ON COMPLETED RESEARCH
    	if (researchType != -1) {
    		// Both research event types use the same image; which one is built was decided when
    		// the report was read.
    		MapEvent mapEvent = new MapEvent(researchType, 2340);
    		this.addEventButton(mapEvent);
    	}
    	
    	// add button EMPIRE SIGHTING
    	if (!empireSightings.isEmpty()) {
    		MapEvent mapEvent = new MapEvent(1002, 1250, -1, empireSightings);
    		this.addEventButton(mapEvent);
    	}
    	
    	// add button HOSTILE SIGHTING
    	if (!pseudoreports.isEmpty()) {
    		MapEvent mapEvent = new MapEvent(1015, 1290, -1, pseudoreports);
    		this.addEventButton(mapEvent);
    	}
    	
    	// add button IDLE ARMY
		if (idleArmies.size() > 0) {
    		MapEvent mapEvent = new MapEvent(1003, 1260, -1, idleArmies);
    		this.addEventButton(mapEvent);
		}
		
    	// add button IDLE FLEET
		if (idleFleets.size() > 0) {
    		MapEvent mapEvent = new MapEvent(1004, 1771, -1, idleFleets);
    		this.addEventButton(mapEvent);
		}

		// automatically start improvements
		if (!newSettlements.isEmpty()) {
			// Option 5 enables automatic improvement, but observe mode forces it off. Razed
			// conquests are skipped and outposts are left untouched. Every other new or conquered
			// settlement gets the flag set, to false as well, and starts an improve sector only
			// when it is true.
			boolean autoImprove = GeneralMethods.isOptionTrue(5);
			
			if (MainActivity.AppWorldMemory.observeMode)
				autoImprove = false;
				
			for(Object object : newSettlements) {
				Settlement mSettlement;
				if (object instanceof Settlement)
					mSettlement = (Settlement) object;
					
				else if (object instanceof ReportConquest) {					
	    			ReportConquest reportConquest = (ReportConquest) object;
	    			if (reportConquest.getEliminated())
	    				continue;

	    			mSettlement = GeneralMethods.getSettlement(MainActivity.AppWorldMemory.empire.getId(), reportConquest.getSettlement().getUniqueId());
				} else
					mSettlement = null;

				if (!SettlementMethods.isOutpost(mSettlement)) {
					mSettlement.setAutoImprove(autoImprove);
					if (autoImprove)
						GeneralMethods.updateImproveSector(mSettlement);
				}
			}
		}
	}
	
	/**
	 * Fills the panel of the current status with the selected object's figures and an activity
	 * icon, plus a turn counter where one can be computed; a turns value of -1 hides the counter.
	 * Statuses outside 1 to 6 change nothing.
	 */
	public void updateObjectText() {
        switch (this.mapView.getStatus()) {
			case 1:
			case 2:
				Army army = GeneralMethods.getArmy();
				((TextView) findViewById(R.id.textHeader)).setText(army.getName());

				// Displayed strength excludes settlers: a total of 120 with 20 settlers shows
				// strength 100 and settlers 20.
				int settlerCount = ArmyMethods.getTotalSettlers(army);
		        int total = ArmyMethods.getTotalStrength(army);
		        int strength = total - settlerCount;

		        // Five lines: move points over maximum, regeneration per turn, fighting strength
		        // and settler count.
		        String string = String.format("%d/%d\n+%d\n%d\n%d",
		        		army.getMovePoints(),
		        		ArmyMethods.getMaxMovement(army),
		        		ArmyMethods.getMovementRegeneration(army),
		        		strength,
		        		settlerCount);
		        ((TextView) findViewById(R.id.text5)) .setText(string);

				int image = -1;
				int turns = 1;
				
				// The checks run in priority order, so an embarked army without orders shows the
				// embarked icon even if it also has a move sequence.
				if (army.getEmbarked() 
						&& !OrderMethods.hasOrders(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army))) {
					image = 1761;
					turns = -1;
					
				} else if (army.getGarrison()) {
					image = 1060;
					turns = -1;
					
				} else if (army.getMoveSequence() != null && army.getMoveSequence().length() > 0) {
					// For an immediate-move sequence the counter is the number of regeneration
					// turns needed to reach 20 points. For example, 5 points with regeneration 6
					// go to 11, 17 and 23, so turns is 3; at 20 or more points it is 0.
					if (army.getMoveSequence().equals("0")) {
						image = 1050;
						int newPoints = army.getMovePoints();
						turns = 0;
						while (newPoints < 20) {
							turns = turns + 1;
							newPoints = newPoints + ArmyMethods.getMovementRegeneration(army);
						}
					} else {
						image = 1080;
						int newPoints = army.getMovePoints();
						String moveSequence = army.getMoveSequence();
						// The sector is cloned so that walking the path does not move the army's
						// own sector.
						Sector sector = MapMethods.cloneSector(army.getSector());
						turns = 1;
						while (!moveSequence.equals("")) {
							// Each character of the sequence is one direction digit from 1 to 8;
							// the branches below step the cloned sector one square, starting with
							// direction 1 as y+1 and going round to 8 as x-1, y+1.
							int moveDirection = Integer.parseInt(moveSequence.substring(0, 1));
							if (moveSequence.length() == 1) {
								moveSequence = "";
							} else {
								moveSequence = moveSequence.substring(1);
							}
							if (moveDirection == 1)
								sector.setY(sector.getY() + 1);
							else if (moveDirection == 2) {
								sector.setX(sector.getX() + 1);
								sector.setY(sector.getY() + 1);										
							} else if (moveDirection == 3)
								sector.setX(sector.getX() + 1);
							else if (moveDirection == 4) {
								sector.setX(sector.getX() + 1);
								sector.setY(sector.getY() - 1);										
							} else if (moveDirection == 5)
								sector.setY(sector.getY() - 1);
							else if (moveDirection == 6) {
								sector.setX(sector.getX() - 1);
								sector.setY(sector.getY() - 1);										
							} else if (moveDirection == 7)
								sector.setX(sector.getX() - 1);
							else if (moveDirection == 8) {
								sector.setX(sector.getX() - 1);
								sector.setY(sector.getY() + 1);																
							}
							// Each step is priced at the destination location on the army's level,
							// with the direction passed along.
							int moveCost = MovementMethods.getMoveCost(MainActivity.AppWorldMemory.empire, army, 
									(Location) ((Map) MainActivity.AppWorldMemory.world.getMaps().get(army.getLevel())).get(sector), moveDirection);
		
							// Points are paid after the check, so a step may push them below zero,
							// and the next step then waits for regeneration. For example, 4
							// points, regeneration 10 and two steps costing 6 give -2, then one
							// extra turn to 8 and then 2, so turns is 2.
							while (newPoints <= 0) {
								turns = turns + 1;
								newPoints = newPoints + ArmyMethods.getMovementRegeneration(army);
							}
							newPoints = newPoints - moveCost;
						}
					}
				} else if (army.hasProject()) {
        			// Project type 5 shows its icon with no counter. Types 1 to 3 divide the
        			// remaining work by the summed strength times hit points of every Engineer
        			// company, rounding up; a time of -1 means the project has not started and the
        			// full amount for its type is used.
        			int type = army.getProject().getType();
        			if (type == 5) {
        				image = 1090;
        				turns = -1;
        			} else if (type == 1 
        					|| type == 2 
        					|| type == 3) {
						int timeRequired = army.getProject().getTimeLeft();
						int carpenterPower = 0;
			        	for(Company company : army.getCompanies()) {
					    	if (company.getData().abilities.contains("Engineer"))
					    		carpenterPower += (company.getStrength() * company.getData().hitPoints);
			        	}
	        			if (type == 1) {
	        				image = 1010;
	        				if (timeRequired == -1)
	        					timeRequired = 10000;
	        			} else if (type == 2) {
	        				image = 1020;
	        				if (timeRequired == -1)
	        					timeRequired = 30000;
	        			} else if (type == 3) {
	        				image = 1620;
	        				if (timeRequired == -1)
	        					timeRequired = 5000;
	        			}
						turns = -1;
						// For example, 10000 work with power 3000 gives 3 remainder 1000, so turns
						// is 4. Without engineers the counter stays hidden.
						if (carpenterPower > 0) {
							turns = timeRequired / carpenterPower;
						}	    
						if (carpenterPower > 0 && timeRequired % carpenterPower != 0)
							turns = turns + 1;
	        		} else
	        			turns = -1;
	        	
	        	} else if (OrderMethods.hasOrders(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army))) {
					// Only the first order under the army's key decides the icon; an order type
					// not listed leaves the image at -1 and hides the counter.
					Order order = MainActivity.AppWorldMemory.empire.getOrders().get(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army)).get(0);
					
					if (order instanceof OrderBuildWatchtower)
						image = 1030;
					else if (order instanceof OrderPillageTerrain)
						image = 1630;
					else if (order instanceof OrderSettleSector)
						image = 1100;
					else if (order instanceof OrderDisembarkArmy)
						image = 1831;
					else
						turns = -1;
					
				} else {
					// Nothing pending means idle, with the same image as the idle army event
					// button.
					image = 1260;
					turns = -1;
				}

		        ((ImageView) findViewById(R.id.icon5)) 	.setImageBitmap(ImageMethods.getImage(this, image));
				
		        if (turns != -1) {
					((TextView) findViewById(R.id.text9)) .setText("" + turns);						
					findViewById(R.id.icon10)				.setVisibility(View.VISIBLE);
					
				} else {
					((TextView) findViewById(R.id.text9)) .setText("");						
					findViewById(R.id.icon10)				.setVisibility(View.GONE);					    					
				}
				
				break;
				
			case 3:
			case 4:
				Fleet fleet = GeneralMethods.getFleet();
				((TextView) findViewById(R.id.textHeader)).setText(fleet.getName());

		        int cargo = FleetMethods.getTotalCargo(fleet);
		        int freeSpace = FleetMethods.getFreeCargo(fleet);
		        int ships = FleetMethods.getTotalShips(fleet);
				
				// Five lines: move points over maximum, regeneration, ship count and free cargo
				// over total cargo.
				String string1 = String.format("%d/%d\n+%d\n%d\n%d/%d",
						fleet.getMovePoints(),
						FleetMethods.getMaxMovement(fleet),
						FleetMethods.getMovementRegeneration(fleet),
						ships,
						freeSpace,
						cargo);
		        ((TextView) findViewById(R.id.text10)).setText(string1);

				image = -1;
				turns = -1;
				
				// Fleet steps are priced from the world and the direction alone, not from the
				// location, and use the same wait-then-pay loop as army paths.
				if (fleet.getMoveSequence() != null && fleet.getMoveSequence().length() > 0) {
					image = 1771;
					int newPoints = fleet.getMovePoints();
					String moveSequence = fleet.getMoveSequence();
					MapMethods.cloneSector(fleet.getSector());
					turns = 1;
					while (!moveSequence.equals("")) {
						int moveDirection = Integer.parseInt(moveSequence.substring(0, 1));
						if (moveSequence.length() == 1) {
							moveSequence = "";
						} else {
							moveSequence = moveSequence.substring(1);
						}
						int moveCost = MovementMethods.getMoveCostFleet(MainActivity.AppWorldMemory.world, moveDirection);

						while (newPoints <= 0) {
							turns = turns + 1;
							newPoints = newPoints + FleetMethods.getMovementRegeneration(fleet);
						}
						newPoints = newPoints - moveCost;
					}
				} else if (fleet.hasProject()) {
        			int type = fleet.getProject().getType();
        			if (type == 6)
        				image = 1801;
				
				} else if (!OrderMethods.hasOrders(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, fleet)))
					image = 1260;

		        ((ImageView) findViewById(R.id.icon11)) .setImageBitmap(ImageMethods.getImage(this, image));
				
		        if (turns != -1) {
					((TextView) findViewById(R.id.text12)) .setText("" + turns);						
					findViewById(R.id.icon12)				.setVisibility(View.VISIBLE);
					
				} else {
					((TextView) findViewById(R.id.text12)) .setText("");						
					findViewById(R.id.icon12)				.setVisibility(View.GONE);					    					
				}
				
				break;

			case 5:
			case 6:
				Settlement settlement = GeneralMethods.getSettlement();
				((TextView) findViewById(R.id.textHeader)).setText(settlement.getName());
				
		        // Outposts show only their name; the figures, queue icons and terrain icon belong
		        // to full settlements.
		        if (!SettlementMethods.isOutpost(settlement)) {
		        	// Lines: total population, food per population with two decimals, loyalty and
		        	// buildings over the building limit.
		        	string = String.format("%d\n%.2f\n%d\n%d/%d",
		        			SettlementMethods.getTotalPopulation(settlement),
		        			settlement.getLog().getFoodPerPop(),
		        			SettlementMethods.getTotalLoyalty(settlement),
		        			SettlementMethods.getNumberBuildings(settlement),
		        			SettlementMethods.getMaxBuildings(settlement));
		        	((TextView) findViewById(R.id.text7)).setText(string);

		        	if (settlement.hasBuildingQueue())	findViewById(R.id.icon6)		.setVisibility(View.VISIBLE);
		        	else								findViewById(R.id.icon6)		.setVisibility(View.GONE);

		        	if (settlement.hasCompanyQueue())	findViewById(R.id.icon7)		.setVisibility(View.VISIBLE);
		        	else								findViewById(R.id.icon7)		.setVisibility(View.GONE);

		        	if (settlement.hasSquadronQueue())	findViewById(R.id.icon8)		.setVisibility(View.VISIBLE);
		        	else								findViewById(R.id.icon8)		.setVisibility(View.GONE);

		        	int image2 = -1;
		        	// Terrain project types 5, 4 and 1 map to graphics 5320, 5340 and 5330 from
		        	// the shared map graphics; any other type looks up -1.
		        	if (settlement.hasTerrainProject()) {
		        		TerrainProject terrainProject = settlement.getTerrainProject();
		        		if (terrainProject.getType() == 5)	
		        			image2 = 5320;
		        		else if (terrainProject.getType() == 4)	
		        			image2 = 5340;
		        		else if (terrainProject.getType() == 1)	
		        			image2 = 5330;
		        		
					    ((ImageView) findViewById(R.id.icon9))	.setImageBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(image2));
					    findViewById(R.id.icon9)				.setVisibility(View.VISIBLE);
		        	}
		        	else   			    	
					    findViewById(R.id.icon9)				.setVisibility(View.GONE);	
		        }
				break;
		}
	}
}
