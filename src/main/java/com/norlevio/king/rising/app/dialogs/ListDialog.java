/*
 * One dialog class serves many list screens. The type fixed at construction picks the header in
 * getHeader, the row builder in getRow and the tap action in onItem. The items list is shared with
 * the adapter, so removing an item and calling notifyDataSetChanged redraws the rows. Actions work
 * on the current selection from GeneralMethods and on the owner activity. That owner must be a
 * MapActivity for the map menus and a SettlementActivity for the production types 4 to 6.
 * Follow-up dialogs go through open, so they share the same owner.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.SaveGameData;
import com.norlevio.king.empires.process.construction.BuildOrders;
import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderBuildWatchtower;
import com.norlevio.king.empires.process.orders.OrderDisembarkArmy;
import com.norlevio.king.empires.process.orders.OrderEmbarkArmy;
import com.norlevio.king.empires.process.orders.OrderKey;
import com.norlevio.king.empires.process.orders.OrderMethods;
import com.norlevio.king.empires.process.orders.OrderPillageTerrain;
import com.norlevio.king.empires.process.orders.OrderSettleSector;
import com.norlevio.king.empires.process.report.Message;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.WorldMethods;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.History;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.empire.LeaderData;
import com.norlevio.king.empires.world.empire.Project;
import com.norlevio.king.empires.world.empire.Technology;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.empires.world.settlement.ProductionItem;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.activities.SettlementActivity;
import com.norlevio.king.rising.app.methods.FileMethods;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.ImageMethods.ImageConstants;
import com.norlevio.king.rising.app.methods.ListMethods;
import com.norlevio.king.rising.app.methods.MapViewMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic list picker. The type decides the row builder and what a tap does: select an army (2),
 * fleet (21) or settlement (16); the army (3), fleet (22), outpost (14), settlement (15) and game (7)
 * menus; queue a building (4), company (5) or squadron (6); load or delete a save game (10); the
 * message archive (11, 12), messages (13), completed research (1019) and history (8); and the
 * follow-up lists opened here: leader types to hire (9), transfer targets and the companies (17, 18)
 * or squadrons (23, 24) to move, disembark directions (19) and fleets to embark on (20).
 */
public class ListDialog extends Dialog implements View.OnClickListener {

	private final Context context;
	private final int type;
	private final List<Object> items;
	/** Extra value: the technology row type for 1019, the target army or fleet id (-1 new) for 18 and 24. */
	private int param;
	private ListAdapter adapter;

	public ListDialog(Context context, int type, List<Object> items) {
		// -1 is the default param for lists that do not use it.
		this(context, type, items, -1);
	}

	/**
	 * The list is kept rather than copied. Null removal, transfers and save deletion all change
	 * the caller's list.
	 */
	public ListDialog(Context context, int type, List<Object> items, int param) {
		super(context);
		this.context = context;
		this.type = type;
		this.items = items;
		this.param = param;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_list);

		// Design lookups may give null entries, which have no row.
		items.removeAll(Collections.singleton(null));
		((TextView) findViewById(R.id.textHeader)).setText(getHeader());
		findViewById(R.id.btnExit).setOnClickListener(this);
		adapter = new ListAdapter();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Only Exit is handled here; row taps go through the adapter's own listener.
		if (v.getId() == R.id.btnExit)
			dismiss();
	}

	/** Header text for the list type. */
	private String getHeader() {
		switch (type) {
			case 2: return context.getString(R.string.dList_headerArmies);
			case 3: return GeneralMethods.getArmy().getName();
			case 4: case 5: case 6: return context.getString(R.string.dList_headerProduction);
			case 7: return context.getString(R.string.dList_headerGameMenu);
			case 8: return context.getString(R.string.dList_headerHistory);
			case 9: return context.getString(R.string.dList_headerHireLeader);
			case 10: return context.getString(R.string.dList_headerLoadGame);
			case 11: case 12: return context.getString(R.string.dList_headerMessageArchive);
			case 13: return context.getString(R.string.dList_headerMessages);
			case 14: case 15: return GeneralMethods.getSettlement().getName();
			case 16: return context.getString(R.string.dList_headerSettlements);
			case 17: case 18: case 23: case 24: return context.getString(R.string.dList_headerTransfer);
			case 19: return context.getString(R.string.dList_headerDisembark);
			case 20: return context.getString(R.string.dList_headerEmbark);
			case 21: return context.getString(R.string.dList_headerFleets);
			case 22: return GeneralMethods.getFleet().getName();
			// The default covers type 1019 and any other unlisted type.
			default: return context.getString(R.string.dList_headerResearch);
		}
	}

	/** Builds the row of one item with the ListMethods getter of the list type. */
	private View getRow(Object o, View convertView) {
		// A null convertView makes ListMethods inflate the dialog row. A recycled view is filled
		// in place.
		int vt = convertView == null ? ListMethods.VIEW_TYPE_GENERIC_DIALOG : ListMethods.VIEW_TYPE_NO_INFLATING;
		switch (type) {
			// Type 17 rows include the placeholder army with id -1 that armyOrder appends.
			case 2: case 17: return ListMethods.getArmyView(context, convertView, vt, (Army) o);
			case 3: return ListMethods.getArmyOrderView(context, convertView, vt, (Integer) o);
			case 4: return ListMethods.getBuildingProductionItemView(context, convertView, vt, (BuildingData) o);
			case 5: return ListMethods.getCompanyProductionItemView(context, convertView, vt, (CompanyData) o);
			case 6: return ListMethods.getSquadronProductionItemView(context, convertView, vt, (SquadronData) o);
			case 7: return ListMethods.getGameMenuOptionView(context, convertView, vt, (Integer) o);
			case 8: return ListMethods.getHistoryView(context, convertView, vt, (History) o);
			case 9: return ListMethods.getLeaderTypeView(context, convertView, vt, (Integer) o);
			case 10: return ListMethods.getSaveGameView(context, convertView, vt, (SaveGameData) o);
			case 11: return ListMethods.getEmpireView(context, convertView, vt, ListMethods.LIST_TYPE_ARCHIVE, (MemoryEmpire) o);
			case 12: case 13: return ListMethods.getMessageView(context, convertView, vt, (Message) o, type == 12);
			case 14: return ListMethods.getOutpostOrderView(context, convertView, vt, (Integer) o);
			case 15: return ListMethods.getSettlementOrderView(context, convertView, vt, (Integer) o);
			case 16: return ListMethods.getSettlementView(context, convertView, vt, (Settlement) o);
			case 18: return ListMethods.getCompanyView(context, convertView, vt, (Company) o);
			case 19: return ListMethods.getDirectionView(context, convertView, vt, (Integer) o);
			case 20: case 21: case 23: return ListMethods.getFleetView(context, convertView, vt, (Fleet) o);
			case 22: return ListMethods.getFleetOrderView(context, convertView, vt, (Integer) o);
			case 24: return ListMethods.getSquadronView(context, convertView, vt, (Squadron) o);
			// Any type not listed is drawn as a technology, with param as the row type.
			default: return ListMethods.getTechnologyView(context, convertView, vt, param, (Technology) o);
		}
	}

	/** Carries out a tap on an item. Lists that only inform stay open. */
	private void onItem(Object o) {
		Activity owner = getOwnerActivity();
		// map is null when the owner is not a MapActivity. Every case below that uses map needs a
		// MapActivity owner.
		MapActivity map = owner instanceof MapActivity ? (MapActivity) owner : null;
		Empire empire = MainActivity.AppWorldMemory.empire;
		switch (type) {
			// The tapped object's index in the empire's list becomes the map selection.
			case 2: map.setStatus(1, empire.getArmies().indexOf(o)); break;
			case 21: map.setStatus(3, empire.getFleets().indexOf(o)); break;
			case 16: map.setStatus(5, empire.getSettlements().indexOf(o)); break;
			case 3: armyOrder(map, (Integer) o); break;
			case 22: fleetOrder(map, (Integer) o); break;
			case 14: case 15: settlementOrder(map, (Integer) o); break;
			case 7: gameMenu((Integer) o); break;
			case 4: case 5: case 6: queue(o); break;
			case 9: hireLeader((Integer) o); break;
			case 10: loadGame((SaveGameData) o); break;
			case 11: open(new ListDialog(context, 12, new ArrayList<Object>(empire.getMemory().getMessageArchive().get(((MemoryEmpire) o).getId())))); break;
			case 17: open(new ListDialog(context, 18, new ArrayList<Object>(GeneralMethods.getArmy().getCompanies()), ((Army) o).getId())); break;
			case 23: open(new ListDialog(context, 24, new ArrayList<Object>(GeneralMethods.getFleet().getSquadrons()), ((Fleet) o).getId())); break;
			// The transfer cases return without dismissing, so several companies or squadrons can
			// be moved in a row. Their handlers close the dialog themselves once the source is
			// empty.
			case 18: transferCompany(map, (Company) o); return;
			case 24: transferSquadron(map, (Squadron) o); return;
			case 19: case 20: embark(map, o); break;
			// Types that only inform, such as history, messages and research, keep the dialog
			// open.
			default: return;
		}
		// Every handled tap except a transfer closes the list after its action.
		dismiss();
	}

	/** Army menu: 1 outpost, 2/12 road, 3 rename, 4 disband, 5 cave, 6 garrison, 7 pillage, 8 reinforce, 9 settle, 10 transfer, 11 castle/citadel, 13 embark, 14 disembark. */
	private void armyOrder(MapActivity map, int order) {
		Empire empire = MainActivity.AppWorldMemory.empire;
		Army army = GeneralMethods.getArmy();
		// The key identifies this army's pending orders for the toggles below.
		OrderKey key = OrderMethods.getOrderKey(empire, army);
		if (order == 1) {
			toggleOrder(key, new OrderBuildWatchtower(empire.getId(), army.getId()));
		} else if (order == 2 || order == 12) {
			// Orders 2 and 12 toggle the same project type, so either one cancels a road project
			// started by the other.
			army.setProject(toggleProject(army.getProject(), 3, army.getSector(), army.getLevel()));
		} else if (order == 3) {
			open(new NameDialog(context, NameDialog.TYPE_RENAME_ARMY));
		} else if (order == 4) {
			// The selection is cleared before disbanding, because the army leaves the empire and
			// its list index stops being valid.
			map.setStatus(0, -1);
			map.removeEventListItem(1003, army);
			BuildOrders.disband(MainActivity.AppWorldMemory.world, empire, army, null);
			refreshMap(map);
		} else if (order == 5) {
			// Order 5 switches the move sequence between "0" and empty, always clears garrison,
			// and redraws the movement path.
			army.setMoveSequence("0".equals(army.getMoveSequence()) ? "" : "0");
			army.setGarrison(false);
			map.mapView.updateMovementPath();
			map.mapView.update();
		} else if (order == 6) {
			army.setGarrison(!army.getGarrison());
			// Switching garrison on drops the army's movement and its event entry. Switching it
			// off leaves the path as it is.
			if (army.getGarrison()) {
				army.setMoveSequence("");
				map.removeEventListItem(1003, army);
				map.mapView.updateMovementPath();
				map.mapView.update();
			}
		} else if (order == 7) {
			toggleOrder(key, new OrderPillageTerrain(empire.getId(), army.getId()));
		} else if (order == 8) {
			army.setProject(toggleProject(army.getProject(), 5, army.getSector(), army.getLevel()));
		} else if (order == 9) {
			toggleOrder(key, new OrderSettleSector(empire.getId(), army.getId()));
		} else if (order == 10) {
			// Other armies that are not embarked and share this army's level and sector can
			// receive companies.
			List<Object> list = new ArrayList<Object>();
			for (Army a : empire.getArmies())
				if (a != army && !a.getEmbarked() && a.getLevel() == army.getLevel() && a.getSector().equals(army.getSector()))
					list.add(a);
			// The placeholder row (id -1) splits the companies off into a new army.
			Army newArmy = new Army(empire.getId(), -1, "", army.getSector(), army.getLevel(), 0, "", 0, true);
			// The placeholder borrows the source's company list only so that its row can be drawn.
			// It is never added to the empire, and tapping it opens type 18 with param -1, which
			// creates the real army on the first move.
			newArmy.setCompanies(army.getCompanies());
			list.add(newArmy);
			open(new ListDialog(context, 17, list));
		} else if (order == 11) {
			// A settlement must exist at the army's sector in the map memory. Its type picks the
			// project: type 5 gives project 1, any other type gives project 2.
			int outpost = MainActivity.AppWorldMemory.maps.get(army.getLevel()).get(army.getSector()).getSettlement().getTypeInt();
			army.setProject(toggleProject(army.getProject(), outpost == 5 ? 1 : 2, army.getSector(), army.getLevel()));
		} else if (order == 13 || order == 14) {
			// The prototype only lets getOrderTypeFromKey match orders of its class; its -1 ids
			// are never stored.
			Order prototype = order == 13 ? new OrderEmbarkArmy(empire.getId(), army.getId(), -1) : new OrderDisembarkArmy(empire.getId(), army.getId(), -1, 0);
			List<Order> orders = OrderMethods.getOrderTypeFromKey(key, prototype);
			// If an embark or disembark order is already pending, the menu entry cancels it
			// instead of offering targets.
			if (!orders.isEmpty()) {
				for (Order o : orders)
					OrderMethods.removeOrder(key, o);
			} else {
				List<Object> list = new ArrayList<Object>();
				if (order == 14) {
					// Disembarking offers the nine directions 0 to 8.
					for (int direction = 0; direction <= 8; direction++)
						list.add(direction);
				} else {
					// A fleet qualifies when it is at the same place, has ships, and has free
					// cargo at least equal to the army's strength. For example, an army of
					// strength 40 needs 40 or more free cargo.
					for (Fleet f : empire.getFleets())
						if (f.getLevel() == army.getLevel() && f.getSector().equals(army.getSector()) && FleetMethods.getTotalShips(f) > 0
								&& FleetMethods.getFreeCargo(f) >= ArmyMethods.getTotalStrength(army))
							list.add(f);
				}
				open(new ListDialog(context, order == 14 ? 19 : 20, list));
			}
		}
		// Every army order ends by refreshing the map's object text, which again needs a non-null
		// map.
		map.updateObjectText();
	}

	/** Gives the selected army an embark order on the fleet (20) or a disembark order towards the direction (19). */
	private void embark(MapActivity map, Object o) {
		Empire empire = MainActivity.AppWorldMemory.empire;
		Army army = GeneralMethods.getArmy();
		OrderKey key = OrderMethods.getOrderKey(empire, army);
		if (type == 20) {
			OrderMethods.addOrder(key, new OrderEmbarkArmy(empire.getId(), army.getId(), ((Fleet) o).getId()), true);
		} else {
			// A disembark order is added for each fleet that carries this army, each with the
			// chosen direction.
			for (Fleet f : empire.getFleets())
				if (f.hasArmies() && f.getArmies().contains(army))
					OrderMethods.addOrder(key, new OrderDisembarkArmy(empire.getId(), army.getId(), f.getId(), (Integer) o), true);
		}
		map.updateObjectText();
	}

	/** Fleet menu: 1 rename, 2 disband, 3 repair, 4 transfer squadrons. */
	private void fleetOrder(MapActivity map, int order) {
		Empire empire = MainActivity.AppWorldMemory.empire;
		Fleet fleet = GeneralMethods.getFleet();
		if (order == 1) {
			open(new NameDialog(context, NameDialog.TYPE_RENAME_FLEET));
		} else if (order == 2) {
			// Fleet disbanding mirrors army disbanding: clear the selection, drop the event entry,
			// disband, then rebuild the map.
			map.setStatus(0, -1);
			map.removeEventListItem(1004, fleet);
			BuildOrders.disband(MainActivity.AppWorldMemory.world, empire, null, fleet);
			refreshMap(map);
		} else if (order == 3) {
			fleet.setProject(toggleProject(fleet.getProject(), 6, fleet.getSector(), fleet.getLevel()));
		} else if (order == 4) {
			List<Object> list = new ArrayList<Object>();
			for (Fleet f : empire.getFleets())
				if (f != fleet && f.getLevel() == fleet.getLevel() && f.getSector().equals(fleet.getSector()))
					list.add(f);
			// A placeholder with id -1 that shares the source's squadrons, as in the army
			// transfer.
			Fleet newFleet = new Fleet(empire.getId(), -1, "", fleet.getSector(), fleet.getLevel(), 0, "", 0, true);
			newFleet.setSquadrons(fleet.getSquadrons());
			list.add(newFleet);
			open(new ListDialog(context, 23, list));
			// Returning here skips updateObjectText while the transfer list is open.
			return;
		}
		map.updateObjectText();
	}

	/** Outpost (14) and settlement (15) menus: 1 rename; 2 demolish the outpost or hire a leader. */
	private void settlementOrder(MapActivity map, int order) {
		Settlement settlement = GeneralMethods.getSettlement();
		// Rename applies to both menus. Otherwise type 15 offers leaders to hire and type 14
		// demolishes the outpost.
		if (order == 1) {
			open(new NameDialog(context, NameDialog.TYPE_RENAME_SETTLEMENT));
		} else if (type == 15) {
			List<Object> list = new ArrayList<Object>();
			// The leader types offered are 1, 5 and 6.
			Collections.addAll(list, 1, 5, 6);
			open(new ListDialog(context, 9, list));
		} else {
			map.setStatus(0, -1);
			// The outpost leaves the empire list and both map copies, the world's and the
			// memory's, so that the two stay consistent.
			MainActivity.AppWorldMemory.empire.getSettlements().remove(settlement);
			MainActivity.AppWorldMemory.world.getMaps().get(settlement.getLevel()).get(settlement.getSector()).setSettlement(null);
			MainActivity.AppWorldMemory.maps.get(settlement.getLevel()).get(settlement.getSector()).setSettlement(null);
			map.mapView.updateMapViewSector(settlement.getLevel(), settlement.getSector());
			map.mapView.update();
		}
	}

	/** Hires a leader of the type (1 commander, 5 mage, 6 warrior) for the selected settlement. */
	private void hireLeader(int leaderType) {
		Empire empire = MainActivity.AppWorldMemory.empire;
		// Every leader type costs cost_Purchase_Commander. With less gold, an error is shown and
		// nothing changes.
		if (empire.getGold() < WorldData.cost_Purchase_Commander) {
			new TextDialog(context, context.getString(R.string.dText_error_headerOrderFailed),
					context.getString(R.string.dList_textNoGold, WorldData.cost_Purchase_Commander), ImageMethods.getImage(context, ImageConstants.ERROR_100), null).show();
			return;
		}
		// WorldData.leaders[leaderType] both looks up the leader data and forms the name, "New "
		// followed by that entry.
		LeaderData data = MainActivity.AppWorldMemory.data.getLeaderData().get(WorldData.leaders[leaderType]);
		Map<String, Integer> skills = new HashMap<String, Integer>();
		// Each skill named in the data starts at 0, except those marked "NA".
		for (String skill : data.skills.values())
			if (!skill.equals("NA"))
				skills.put(skill, 0);
		Settlement settlement = GeneralMethods.getSettlement();
		// The settlement's leader list is created on first use.
		if (settlement.getLeaders() == null)
			settlement.setLeaders(new ArrayList<Leader>());
		settlement.getLeaders().add(new Leader(EmpireMethods.getNewLeaderId(empire), "New " + WorldData.leaders[leaderType], data, 0, skills, 0,
				MainActivity.AppWorldMemory.world.getTurn()));
		// The gold is deducted only after the leader has been added.
		empire.setGold(empire.getGold() - WorldData.cost_Purchase_Commander);
	}

	/** Game menu: 1 barracks, 2 diplomacy, 3 history, 4 research, 5 save, 6 season, 7 weather. */
	private void gameMenu(int option) {
		if (option == 1 || option == 2 || option == 4) {
			// These three options open activities named by class string.
			String name = option == 1 ? "BarracksActivity" : option == 2 ? "DiplomacyActivity" : "ResearchActivity";
			Intent intent = new Intent();
			intent.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities." + name);
			context.startActivity(intent);
		} else if (option == 3) {
			open(new ListDialog(context, 8, new ArrayList<Object>(MainActivity.AppWorldMemory.empire.getMemory().getHistory())));
		} else if (option == 5) {
			open(new NameDialog(context, NameDialog.TYPE_SAVEGAME));
		} else if (option == 6) {
			open(GeneralMethods.getSeasonDialog(context));
		} else {
			int weather = MainActivity.AppWorldMemory.world.getWeather();
			// Weather 0 is calm and 9 is a storm; any other value reads as wind with a direction
			// from WorldMethods.
			String text = weather == 0 ? context.getString(R.string.dList_textCalm) : weather == 9 ? context.getString(R.string.dList_textStorm)
					: context.getString(R.string.dList_textWind, WorldMethods.weatherDirection(weather));
			// The 100-pixel weather icon comes just before the 50-pixel one.
			open(new TextDialog(context, context.getString(R.string.dList_headerWeather), text,
					ImageMethods.getImage(context, ImageMethods.getWeatherBitmapId() - 1), null));
		}
	}

	/** Adds a production item for the picked design to the selected settlement's queue. */
	private void queue(Object o) {
		Settlement settlement = GeneralMethods.getSettlement();
		int tab;
		// The production queue is chosen by the design's class. Each item stores race, name or
		// type, and build time.
		if (o instanceof BuildingData) {
			BuildingData d = (BuildingData) o;
			settlement.getBuildingQueue().add(new ProductionItem(d.race, d.name, d.turnsToBuild));
			tab = SettlementActivity.TAB_BUILD_BUILDING;
		} else if (o instanceof CompanyData) {
			CompanyData d = (CompanyData) o;
			settlement.getCompanyQueue().add(new ProductionItem(d.race, d.type, d.buildTime));
			tab = SettlementActivity.TAB_BUILD_COMPANY;
		} else {
			SquadronData d = (SquadronData) o;
			settlement.getSquadronQueue().add(new ProductionItem(d.race, d.type, d.buildTime));
			tab = SettlementActivity.TAB_BUILD_SQUADRON;
		}
		// The owner must be a SettlementActivity. Its empty-list text is hidden and the tab is
		// redrawn.
		SettlementActivity activity = (SettlementActivity) getOwnerActivity();
		activity.setEmptyTextVisibility(tab, View.GONE);
		activity.invalidateViews(tab);
	}

	/** Loads the save game through ProgressActivity (action "3"); saves older than version 62 are refused. */
	private void loadGame(SaveGameData save) {
		// Saves with a version code below 62 are refused with an error, and nothing is loaded.
		if (save.getVersionCode() < 62) {
			new TextDialog(context, R.string.dText_error_headerError, R.string.dText_error_textLoadSave, 1651, true).show();
			return;
		}
		Bundle bundle = new Bundle();
		// The file name and race travel in a Bundle stored under the package name followed by
		// ".Bundle".
		bundle.putString("fileName", save.getSaveGameName());
		bundle.putInt("race", save.getRace());
		Intent intent = new Intent();
		intent.putExtra(MainActivity.AppLayoutMemory.packageName + ".Bundle", bundle);
		intent.setAction("3");
		intent.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.ProgressActivity");
		context.startActivity(intent);
	}

	/** Moves the company from the selected army to the target army, creating the new army on the first move. */
	private void transferCompany(MapActivity map, Company company) {
		Empire empire = MainActivity.AppWorldMemory.empire;
		Army source = GeneralMethods.getArmy();
		// Param -1, or an id that no longer finds an army, leads to creating a new army.
		Army target = param == -1 ? null : EmpireMethods.getArmy(empire, param);
		if (target == null) {
			// The new army starts at the source's place, with its move points and the current
			// turn.
			target = new Army(empire.getId(), EmpireMethods.getNewArmyId(empire), context.getString(R.string.dList_newArmy, source.getName()),
					source.getSector(), source.getLevel(), source.getMovePoints(), "", MainActivity.AppWorldMemory.world.getTurn(), true);
			empire.getArmies().add(target);
			// Storing the new id makes later taps in this list move companies into that same army.
			param = target.getId();
		}
		source.getCompanies().remove(company);
		target.getCompanies().add(company);
		// The target keeps the lower of the two move points. For example, a target with 6 and a
		// source with 3 leaves the target with 3.
		target.setMovePoints(Math.min(target.getMovePoints(), source.getMovePoints()));
		// Both armies' sight is recomputed because their companies changed.
		updateArmySight(source);
		updateArmySight(target);
		// The moved company's row disappears from this list.
		items.remove(company);
		// An empty source army cannot remain, so the dialog ends here.
		if (!source.hasCompanies()) {
			// The emptied army hands its leaders over and disappears; the target becomes the selection.
			map.setStatus(0, -1);
			// The leaders list of the target is created if needed before the source's leaders are
			// added.
			if (source.hasLeaders()) {
				if (target.getLeaders() == null)
					target.setLeaders(new ArrayList<Leader>());
				target.getLeaders().addAll(source.getLeaders());
			}
			map.removeEventListItem(1003, source);
			empire.getArmies().remove(source);
			refreshMap(map);
			// The map is rebuilt before the target is selected, so the selection index is taken
			// from the updated army list.
			map.setStatus(1, empire.getArmies().indexOf(target));
			dismiss();
			return;
		}
		// While the source still has companies, the map and the list refresh and the dialog stays
		// open.
		refreshMap(map);
		map.updateObjectText();
		adapter.notifyDataSetChanged();
	}

	/** Moves the squadron from the selected fleet to the target fleet, creating the new fleet on the first move. */
	private void transferSquadron(MapActivity map, Squadron squadron) {
		Empire empire = MainActivity.AppWorldMemory.empire;
		Fleet source = GeneralMethods.getFleet();
		// The squadron transfer follows the same steps as transferCompany, with fleets, squadrons
		// and fleet event entries.
		Fleet target = param == -1 ? null : EmpireMethods.getFleet(empire, param);
		if (target == null) {
			target = new Fleet(empire.getId(), EmpireMethods.getNewFleetId(empire), context.getString(R.string.dList_newFleet, source.getName()),
					source.getSector(), source.getLevel(), source.getMovePoints(), "", MainActivity.AppWorldMemory.world.getTurn(), true);
			empire.getFleets().add(target);
			// Storing the new id sends later squadrons to the same new fleet.
			param = target.getId();
		}
		source.getSquadrons().remove(squadron);
		target.getSquadrons().add(squadron);
		// As with armies, the target keeps the slower move points of the two.
		target.setMovePoints(Math.min(target.getMovePoints(), source.getMovePoints()));
		updateFleetSight(source);
		updateFleetSight(target);
		items.remove(squadron);
		// An empty source fleet hands over its leaders and is removed, and the target becomes the
		// selection.
		if (!source.hasSquadrons()) {
			map.setStatus(0, -1);
			if (source.hasLeaders()) {
				if (target.getLeaders() == null)
					target.setLeaders(new ArrayList<Leader>());
				target.getLeaders().addAll(source.getLeaders());
			}
			map.removeEventListItem(1004, source);
			empire.getFleets().remove(source);
			refreshMap(map);
			map.setStatus(3, empire.getFleets().indexOf(target));
			dismiss();
			return;
		}
		refreshMap(map);
		map.updateObjectText();
		adapter.notifyDataSetChanged();
	}

	/** Recomputes an army's sight without touching its moved and combat flags. */
	private static void updateArmySight(Army army) {
		// The flags are saved before prepareArmy and restored after it, so the army keeps the
		// moved and combat state it had this turn.
		boolean moved = army.getMoved(), combat = army.getCombat();
		ArmyMethods.prepareArmy(army);
		army.setMoved(moved);
		army.setCombat(combat);
	}

	/** Recomputes a fleet's sight and initiative without touching its moved and combat flags. */
	private static void updateFleetSight(Fleet fleet) {
		// The same save and restore around prepareFleet.
		boolean moved = fleet.getMoved(), combat = fleet.getCombat();
		FleetMethods.prepareFleet(fleet);
		fleet.setMoved(moved);
		fleet.setCombat(combat);
	}

	/** Removes the orders of the order's class under the key, or adds the order when there is none. */
	private static void toggleOrder(OrderKey key, Order order) {
		// Orders under the key are matched by the class of the given order. Any matches are all
		// removed; with no match, the given order is added.
		List<Order> orders = OrderMethods.getOrderTypeFromKey(key, order);
		if (orders.isEmpty())
			OrderMethods.addOrder(key, order, true);
		else
			for (Order o : orders)
				OrderMethods.removeOrder(key, o);
	}

	/** Null when the current project already has the type, otherwise a new unstarted project of it. */
	private static Project toggleProject(Project current, int projectType, Sector sector, int level) {
		// With current type 3, toggling 3 gives null and cancels the project. With current type 5,
		// toggling 3 gives a new type-3 project that replaces it.
		return current != null && current.getType() == projectType ? null : new Project(projectType, sector, level, -1);
	}

	/** Rebuilds the map memory after armies, fleets or settlements changed during the turn. */
	private static void refreshMap(MapActivity map) {
		// The map memory is rebuilt first, then the map view reloads it and redraws.
		MapViewMethods.prepareMaps();
		map.mapView.updateMaps();
		map.mapView.update();
	}

	/** Shows a follow-up dialog owned by the same activity. */
	private void open(Dialog dialog) {
		// The owner can be null, in which case the follow-up dialog is shown without one.
		if (getOwnerActivity() != null)
			dialog.setOwnerActivity(getOwnerActivity());
		dialog.show();
		// NameDialog must close through its buttons, which also hide the keyboard it opened.
		if (!(dialog instanceof NameDialog))
			dialog.setCanceledOnTouchOutside(true);
	}

	/** Adapter over the items; a tap goes to onItem, the delete icon of a save game row removes the save. */
	private class ListAdapter extends ArrayAdapter<Object> implements View.OnClickListener {

		ListAdapter() {
			// The adapter is built over the same items list the dialog edits.
			super(context, R.layout.list_generic_dialog, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = items.get(position);
			View view = getRow(o, convertView);
			view.setTag(o);
			view.setOnClickListener(this);
			// Only save-game rows wire their second icon, which deletes the save.
			if (type == 10) {
				View delete = view.findViewById(R.id.icon2);
				delete.setTag(o);
				delete.setOnClickListener(this);
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			Object o = v.getTag();
			if (v.getId() == R.id.icon2) {
				// The file deleted is the save name plus ".sav". Its row is then removed and the
				// list redrawn.
				FileMethods.deleteFile(context, ((SaveGameData) o).getSaveGameName() + ".sav");
				items.remove(o);
				notifyDataSetChanged();
			} else {
				onItem(o);
			}
		}
	}
}
