/*
 * Drives a new game's screens under Robolectric and checks that each tap changes the world model
 * held in MainActivity.AppWorldMemory. It covers settlement tabs, the army, fleet and leader
 * screens, barracks designs and research. Each test starts a fresh game through AppDriver, opens
 * screens by clicking map buttons or game menu rows, and reads the dialog that opened through
 * AppDriver.lastDialog. The tap helpers build a row's view from its adapter, click it, then idle
 * the main looper so posted work finishes before the assertions run. Some tests edit the model
 * directly, adding fleets, technologies or buildings, before opening a screen so that it shows the
 * change.
 */
package com.norlevio.king.rising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.ListActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.MapEvent;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.empire.Technology;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.CreateCompanyData;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.empires.world.settlement.Population;
import com.norlevio.king.empires.world.settlement.ProductionItem;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementMethods;
import com.norlevio.king.rising.app.activities.ArmyActivity;
import com.norlevio.king.rising.app.activities.BarracksActivity;
import com.norlevio.king.rising.app.activities.FleetActivity;
import com.norlevio.king.rising.app.activities.LeaderActivity;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.activities.ResearchActivity;
import com.norlevio.king.rising.app.activities.SettlementActivity;
import com.norlevio.king.rising.app.dialogs.BuildingDialog;
import com.norlevio.king.rising.app.dialogs.CompanyDataDialog;
import com.norlevio.king.rising.app.dialogs.ContinueDialog;
import com.norlevio.king.rising.app.dialogs.ListDialog;
import com.norlevio.king.rising.app.dialogs.PopulationDialog;
import com.norlevio.king.rising.app.dialogs.SquadronDataDialog;
import com.norlevio.king.rising.app.dialogs.TextDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Settlement, army, fleet, leader, barracks and research screens, from a new game. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

	private static Empire empire() {
		// Reads the static holder on each call rather than caching it, so it always gives the
		// empire of whichever game was started last.
		return MainActivity.AppWorldMemory.empire;
	}

	/** Taps row i of a dialog's list. */
	static void tapRow(Dialog dialog, int i) {
		ListView list = dialog.findViewById(R.id.list);
		// Builds the row's view from the adapter with no view to recycle and clicks it. The click
		// reaches only listeners the adapter attached to that view, not a ListView item listener.
		list.getAdapter().getView(i, null, list).performClick();
		// Runs the work the click posted to the main looper, such as showing the next dialog,
		// before the caller looks at the state.
		ShadowLooper.idleMainLooper();
	}

	/** The items a dialog's list offers. */
	static List<Object> rows(Dialog dialog) {
		// Works on adapter items rather than rendered text, so callers can compare the offered
		// model objects, cast them, or find one with indexOf.
		ListAdapter adapter = ((ListView) dialog.findViewById(R.id.list)).getAdapter();
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(adapter.getItem(i));
		return items;
	}

	/** Taps row i of a list screen. */
	static void tapRow(ListActivity activity, int i) {
		// Same mechanics as the dialog version: a fresh row view from the screen's own list
		// adapter is clicked, then the looper is idled.
		ListView list = activity.getListView();
		list.getAdapter().getView(i, null, list).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps a child row of an expandable list screen. */
	static void tapChild(ExpandableListActivity activity, int group, int child) {
		ExpandableListAdapter adapter = activity.getExpandableListAdapter();
		// Passes isLastChild as false and no view to recycle; the group need not be expanded on
		// screen because the child view comes straight from the adapter.
		adapter.getChildView(group, child, false, null, activity.getExpandableListView()).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Opens a game menu entry (row of the game menu) from the map. */
	static <T extends Activity> T openGameMenu(MapActivity map, int row) throws Exception {
		// The menu dialog opens first; its chosen row starts the screen that AppDriver.next hands
		// back, typed by the caller's assignment.
		AppDriver.click(map, R.id.btnOpenGameMenu);
		tapRow(AppDriver.lastDialog(), row);
		return AppDriver.next(map);
	}

	/**
	 * Unchecked because the value is cast to whatever type the caller assigns it to.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Class<?> type, Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on that exact class, not inherited ones. For
		// a static field the object passed in is null.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** The page of a settlement tab (a SettlementActivity.TAB_ constant). */
	private static View page(SettlementActivity activity, int tab) throws Exception {
		// The pager adapter's private pages list holds the page views by position.
		Object adapter = ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).getAdapter();
		List<View> pages = field(adapter.getClass(), adapter, "pages");
		// The static tabPositions list maps a pager position to its TAB_ constant, so indexOf(tab)
		// gives the page index. If the tab is not shown, indexOf returns -1 and pages.get throws.
		List<Integer> positions = field(SettlementActivity.class, null, "tabPositions");
		return pages.get(positions.indexOf(tab));
	}

	/** Taps queue row i of a production page. */
	private static void tapQueueRow(View page, int i) {
		ListView list = page.findViewById(R.id.list);
		// The selection this click makes is what the page's Up, Down and Remove buttons act on. No
		// looper idle follows here.
		list.getAdapter().getView(i, null, list).performClick();
	}

	/** Selects the first settlement from the map's list and opens its screen. */
	private static SettlementActivity openSettlement(MapActivity map) throws Exception {
		// Picking row 0 of the settlement list makes that settlement the map's selection, which
		// btnOpenSettlement then opens. The tests pair the screen with getSettlements().get(0) and
		// rely on the list showing that order.
		AppDriver.click(map, R.id.btnListSettlements);
		tapRow(AppDriver.lastDialog(), 0);
		AppDriver.click(map, R.id.btnOpenSettlement);
		return AppDriver.next(map);
	}

	/** The map's event button of the type, or null. */
	private static View eventButton(View view, int type) {
		// Depth-first search of the view tree: a view matches when its tag is a MapEvent of the
		// given type, and the first match in child order is returned.
		if (view.getTag() instanceof MapEvent && ((MapEvent) view.getTag()).getEventType() == type)
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = eventButton(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Reduces a queue to its type names, so that queue order can be compared with plain List
	 * equality.
	 */
	private static List<String> types(List<ProductionItem> queue) {
		List<String> types = new ArrayList<>();
		for (ProductionItem item : queue)
			types.add(item.getType());
		return types;
	}

	/**
	 * Works through the data, groups and building tabs of the first settlement, ending with the
	 * case where nothing more can be queued.
	 */
	@Test
	public void settlementEconomyAutoImproveGroupsAndBuildingQueue() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		SettlementActivity screen = openSettlement(map);
		Settlement s = empire().getSettlements().get(0);
		assertEquals(s.getName(), ((TextView) screen.findViewById(R.id.textHeader)).getText().toString());

		// The data tab; its auto-improve row turns the setting on and starts a project.
		View data = page(screen, SettlementActivity.TAB_DATA);
		// Records the starting setting so the test holds whichever way a new game sets it. The
		// second click must restore it.
		boolean auto = s.getAutoImprove();
		data.findViewById(R.id.layout5).performClick();
		assertEquals(!auto, s.getAutoImprove());
		assertEquals(!auto, ((CheckBox) data.findViewById(R.id.checkbox1)).isChecked());
		// A terrain project is checked only when the click turned the setting on.
		if (s.getAutoImprove())
			assertNotNull("auto improve starts a terrain project", s.getTerrainProject());
		data.findViewById(R.id.layout5).performClick();
		assertEquals(auto, s.getAutoImprove());

		// A population group shows its size.
		ExpandableListAdapterTap groups = new ExpandableListAdapterTap(page(screen, SettlementActivity.TAB_GROUPS));
		Population pop = s.getPopulations().get(0);
		// Group 1 of the groups page is taken to hold the populations, with its first child
		// matching getPopulations().get(0).
		groups.tap(1, 0);
		Dialog popDialog = AppDriver.lastDialog();
		assertTrue(popDialog instanceof PopulationDialog);
		// The population is cut to int before the compare, so 1234.7 must show as text starting
		// with "1234 (".
		assertTrue(((TextView) popDialog.findViewById(R.id.text1)).getText().toString().startsWith((int) pop.getPopulation() + " ("));
		popDialog.dismiss();

		// The building list offers only what the rules allow, and a pick is queued.
		View build = page(screen, SettlementActivity.TAB_BUILD_BUILDING);
		build.findViewById(R.id.btnAdd).performClick();
		Dialog list = AppDriver.lastDialog();
		assertTrue(list instanceof ListDialog);
		List<Object> offered = rows(list);
		assertFalse(offered.isEmpty());
		// Every offered building must have a non-zero limit, a minimum size no greater than the
		// settlement's type number, and all its required technologies known to the empire.
		for (Object o : offered) {
			BuildingData d = (BuildingData) o;
			assertTrue(d.name, d.limit != 0);
			assertTrue(d.name, d.minSize <= s.getTypeInt());
			for (String tech : d.techReqs)
				assertTrue(d.name + " needs " + tech, EmpireMethods.findTechnology(empire(), tech));
		}
		String first = ((BuildingData) offered.get(0)).name;
		tapRow(list, 0);
		// With the queue empty, the pick becomes its first entry.
		assertEquals(first, s.getBuildingQueue().get(0).getType());
		// text5 is hidden while the queue has entries; the test checks further down that it shows
		// again once the queue is emptied.
		assertEquals(View.GONE, build.findViewById(R.id.text5).getVisibility());
		// A limit-1 building once queued is no longer offered.
		build.findViewById(R.id.btnAdd).performClick();
		list = AppDriver.lastDialog();
		// The absence check runs only when the first building's limit is at most 2.
		if (((BuildingData) offered.get(0)).limit <= 2)
			for (Object o : rows(list))
				assertFalse(first.equals(((BuildingData) o).name));
		// Two more picks of whatever row 0 now offers bring the queue to exactly three entries,
		// named a, b and c below.
		tapRow(list, 0);
		build.findViewById(R.id.btnAdd).performClick();
		tapRow(AppDriver.lastDialog(), 0);
		assertEquals(3, s.getBuildingQueue().size());

		// Buttons do nothing without a selection; the last row moves up; the first is removed.
		List<String> before = types(s.getBuildingQueue());
		// With no row selected, Remove and Up leave [a, b, c] as it was.
		build.findViewById(R.id.btnRemove).performClick();
		build.findViewById(R.id.btnUp).performClick();
		assertEquals(before, types(s.getBuildingQueue()));
		// Up on the first row changes nothing, and neither does Down on the last row.
		tapQueueRow(build, 0);
		build.findViewById(R.id.btnUp).performClick();
		assertEquals(before, types(s.getBuildingQueue()));
		tapQueueRow(build, 2);
		build.findViewById(R.id.btnDown).performClick();
		assertEquals(before, types(s.getBuildingQueue()));
		// Up on row 2 swaps it with row 1, so [a, b, c] becomes [a, c, b].
		build.findViewById(R.id.btnUp).performClick();
		assertEquals(List.of(before.get(0), before.get(2), before.get(1)), types(s.getBuildingQueue()));
		// A row selected on one page is let go when another page is shown: Remove there removes nothing.
		tapQueueRow(build, 0);
		androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.pager);
		List<Integer> positions = field(SettlementActivity.class, null, "tabPositions");
		// Showing the company page clears the building page's selection; Remove on both pages then
		// leaves [a, c, b] untouched.
		pager.setCurrentItem(positions.indexOf(SettlementActivity.TAB_BUILD_COMPANY));
		page(screen, SettlementActivity.TAB_BUILD_COMPANY).findViewById(R.id.btnRemove).performClick();
		pager.setCurrentItem(positions.indexOf(SettlementActivity.TAB_BUILD_BUILDING));
		build.findViewById(R.id.btnRemove).performClick();
		assertEquals(List.of(before.get(0), before.get(2), before.get(1)), types(s.getBuildingQueue()));
		tapQueueRow(build, 0);
		// Removing row 0 of [a, c, b] leaves [c, b]. Two more select-and-remove rounds empty the
		// queue.
		build.findViewById(R.id.btnRemove).performClick();
		assertEquals(List.of(before.get(2), before.get(1)), types(s.getBuildingQueue()));
		tapQueueRow(build, 0);
		build.findViewById(R.id.btnRemove).performClick();
		tapQueueRow(build, 0);
		build.findViewById(R.id.btnRemove).performClick();
		assertTrue(s.getBuildingQueue().isEmpty());
		assertEquals(View.VISIBLE, build.findViewById(R.id.text5).getVisibility());

		// Queue until nothing can be built, then the error dialog shows instead of a list.
		Dialog shown = null;
		// Capped at 60 rounds so that a settlement which never runs out of choices fails the
		// assertion instead of looping forever. Each round queues row 0 until Add shows a
		// TextDialog instead of a list.
		for (int i = 0; i < 60; i++) {
			build.findViewById(R.id.btnAdd).performClick();
			shown = AppDriver.lastDialog();
			if (shown instanceof TextDialog)
				break;
			tapRow(shown, 0);
			// The list dialog is dismissed before the next Add, so the next lastDialog is the new
			// one.
			shown.dismiss();
		}
		assertTrue("error when nothing can be built", shown instanceof TextDialog);
		// The error text must equal the max-buildings string resource.
		assertEquals(screen.getString(R.string.dText_error_textMaxBuildings),
				((TextView) shown.findViewById(R.id.text1)).getText().toString());
	}

	/**
	 * Checks company recruiting rules, demolishing through the building dialog, and turns that
	 * turn a queued Scout into a company.
	 */
	@Test
	public void buildingDialogDemolishesAndQueuedItemsAreProducedByTheTurn() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		SettlementActivity screen = openSettlement(map);
		Settlement s = empire().getSettlements().get(0);

		// The company list offers only designs of races living here; Scout is queued.
		View companies = page(screen, SettlementActivity.TAB_BUILD_COMPANY);
		companies.findViewById(R.id.btnAdd).performClick();
		Dialog list = AppDriver.lastDialog();
		List<Object> offered = rows(list);
		int scout = -1;
		// Every offered design must be of a race living here. Designs with offensive above 0 need
		// at least 2000 of that race, and Engineer needs EN01. The row holding Scout is remembered
		// for the tap.
		for (int i = 0; i < offered.size(); i++) {
			CompanyData d = (CompanyData) offered.get(i);
			boolean lives = false;
			for (Population p : s.getPopulations())
				lives |= p.getRace() == d.race;
			assertTrue(d.type, lives);
			if (d.offensive > 0)
				assertTrue(d.type, SettlementMethods.getRacePopulation(s, d.race) >= 2000);
			assertFalse("Engineer needs EN01", d.type.equals("Engineer") && !EmpireMethods.findTechnology(empire(), "EN01"));
			if (d.type.equals("Scout"))
				scout = i;
		}
		assertTrue("Scout offered", scout >= 0);
		tapRow(list, scout);
		assertEquals("Scout", s.getCompanyQueue().get(0).getType());

		// A building shows its data; Demolish takes one away.
		ExpandableListAdapterTap groups = new ExpandableListAdapterTap(page(screen, SettlementActivity.TAB_GROUPS));
		// Group 2 is taken to hold the buildings. The child is read from the adapter before the
		// tap so its count can be compared afterwards.
		Building building = (Building) groups.adapter.getChild(2, 0);
		int number = building.getNumber();
		groups.tap(2, 0);
		Dialog dialog = AppDriver.lastDialog();
		assertTrue(dialog instanceof BuildingDialog);
		assertTrue(((TextView) dialog.findViewById(R.id.textHeader)).getText().toString().contains(building.getData().name));
		dialog.findViewById(R.id.btnAccept).performClick();
		// Accept demolishes one building: a stack of 3 drops to 2, while a single building leaves
		// the settlement's list.
		if (number > 1)
			assertEquals(number - 1, building.getNumber());
		else
			assertFalse(s.getBuildings().contains(building));

		// Production: the turn trains the queued company into an army at the town.
		int companiesBefore = 0;
		// Counts companies across all armies, so the turn's effect is measured as a difference.
		for (Army a : empire().getArmies())
			companiesBefore += a.getCompanies().size();
		// Leaves the settlement screen so that endTurn runs from the map.
		screen.findViewById(R.id.btnExit).performClick();
		// Plays at most six turns and stops early once the queue is empty; if Scout still waits
		// after six turns, the next assertion fails.
		for (int turn = 0; turn < 6 && s.hasCompanyQueue(); turn++)
			map = AppDriver.endTurn(map);
		assertFalse("Scout trained", s.hasCompanyQueue());
		int companiesAfter = 0;
		boolean scoutFound = false;
		// Looks for a Scout company in any army standing on the settlement's sector.
		for (Army a : empire().getArmies()) {
			companiesAfter += a.getCompanies().size();
			for (com.norlevio.king.empires.world.military.Company c : a.getCompanies())
				scoutFound |= c.getData().type.equals("Scout") && a.getSector().equals(s.getSector());
		}
		// Exactly one more company: training added the Scout and nothing else.
		assertEquals(companiesBefore + 1, companiesAfter);
		assertTrue(scoutFound);
	}

	/**
	 * Opens an army from the map, then a hand-built fleet with a leader, a squadron and an
	 * embarked army, and follows each of its rows.
	 */
	@Test
	public void armyFleetAndLeaderScreens() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		Empire empire = empire();
		Settlement s = empire.getSettlements().get(0);

		// AR1: the army list selects an army; its screen shows the details and opens a company.
		AppDriver.click(map, R.id.btnListArmies);
		tapRow(AppDriver.lastDialog(), 0);
		AppDriver.click(map, R.id.btnOpenArmy);
		ArmyActivity armyScreen = AppDriver.next(map);
		Army army = empire.getArmies().get(0);
		assertEquals(army.getName(), ((TextView) armyScreen.findViewById(R.id.textHeader)).getText().toString());
		// text3 shows the army's total strength as a plain number string.
		assertEquals("" + ArmyMethods.getTotalStrength(army), ((TextView) armyScreen.findViewById(R.id.text3)).getText().toString());
		// Child 0 of group 1 is taken to be the army's first company.
		tapChild(armyScreen, 1, 0);
		Dialog company = AppDriver.lastDialog();
		assertTrue(company instanceof CompanyDataDialog);
		assertEquals(army.getCompanies().get(0).getData().type, ((TextView) company.findViewById(R.id.textHeader)).getText().toString());
		company.dismiss();

		// A fleet at the town with a leader, a squadron and an embarked army.
		SquadronData design = null;
		// Keeps the last squadron design, in map iteration order, whose race is 0 or the empire's
		// race. The test needs at least one to match.
		for (SquadronData d : MainActivity.AppWorldMemory.data.getSquadronData().values())
			if (d.race == 0 || d.race == empire.getRace().race)
				design = d;
		// Builds the fleet on the settlement's own sector and level with a fresh id and the
		// current turn. It is added straight to the empire's fleets, and the fleet list's first
		// row is taken to be this fleet.
		Fleet fleet = new Fleet(empire.getId(), EmpireMethods.getNewFleetId(empire), "Home fleet", s.getSector(), s.getLevel(), 0, "",
				MainActivity.AppWorldMemory.world.getTurn(), true);
		List<Squadron> squadrons = new ArrayList<>();
		// The squadron starts at the design's full structure value and ship count.
		squadrons.add(new Squadron(EmpireMethods.getNewSquadronId(empire), "First squadron", design, design.structureValue, design.ships, 0, 0, true));
		fleet.setSquadrons(squadrons);
		List<Leader> leaders = new ArrayList<>();
		// The skills map holds Attack 2 and Admiral 1. It is copied into a HashMap because Map.of
		// builds an immutable map.
		leaders.add(new Leader(EmpireMethods.getNewLeaderId(empire), "Admiral Vane",
				MainActivity.AppWorldMemory.data.getLeaderData().get("Commander"), 0, new HashMap<>(java.util.Map.of("Attack", 2, "Admiral", 1)), 0, 1));
		fleet.setLeaders(leaders);
		List<Army> aboard = new ArrayList<>();
		aboard.add(army);
		fleet.setArmies(aboard);
		// The army is listed in the fleet and also flagged as embarked.
		army.setEmbarked(true);
		empire.getFleets().add(fleet);

		AppDriver.click(map, R.id.btnListFleets);
		tapRow(AppDriver.lastDialog(), 0);
		AppDriver.click(map, R.id.btnOpenFleet);
		FleetActivity fleetScreen = AppDriver.next(map);
		assertEquals("Home fleet", ((TextView) fleetScreen.findViewById(R.id.textHeader)).getText().toString());
		// Groups: leaders, squadrons, embarked armies.
		tapChild(fleetScreen, 1, 0);
		Dialog squadron = AppDriver.lastDialog();
		assertTrue(squadron instanceof SquadronDataDialog);
		squadron.dismiss();
		tapChild(fleetScreen, 2, 0);
		ArmyActivity embarked = AppDriver.next(fleetScreen);
		assertEquals(army.getName(), ((TextView) embarked.findViewById(R.id.textHeader)).getText().toString());

		// The fleet's leader shows its skills, without Admiral.
		tapChild(fleetScreen, 0, 0);
		LeaderActivity leaderScreen = AppDriver.next(fleetScreen);
		assertEquals("Admiral Vane", ((TextView) leaderScreen.findViewById(R.id.textHeader)).getText().toString());
		ListAdapter skills = leaderScreen.getListView().getAdapter();
		// Admiral is left out of the shown skills, so only Attack remains: a count of 1.
		assertEquals(1, skills.getCount());
		assertEquals("Attack", skills.getItem(0));
	}

	/** The design of that name among the empire's designs, or null. */
	private static CompanyData design(String name) {
		// Linear search by type name; the first match wins, and null comes back when none matches.
		for (CompanyData d : empire().getMemory().getCompanyData())
			if (d.type.equals(name))
				return d;
		return null;
	}

	/** Adds a Footmen design made, as the Design button makes it, from the given attack pair. */
	private static CompanyData addDesign(String name, String primary, String secondary) {
		// Fixes every choice except name and attack pair: a Footmen base, no ranged attack,
		// Medium, close combat. The design is added to the empire's memory so the barracks and
		// towns offer it.
		CompanyData data = CreateCompanyData.createCompanyData(MainActivity.AppWorldMemory.world, empire(), empire().getRace().race, name,
				"Footmen", primary, secondary, "None", "Medium", "Close combat", new ArrayList<>(Arrays.asList("Footmen")), "");
		empire().getMemory().getCompanyData().add(data);
		return data;
	}

	/** The entries a spinner offers. */
	private static List<Object> items(Spinner spinner) {
		// Walks the adapter by position with getItemAtPosition, so the result follows the
		// spinner's order.
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++)
			items.add(spinner.getItemAtPosition(i));
		return items;
	}

	/**
	 * Creates a design through the barracks dialog and checks the pairing between primary and
	 * secondary attacks.
	 */
	@Test
	public void barracksDesignsACloseCombatCompanyFromTheAttackPairsItHandles() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		// Game menu row 0 opens the barracks.
		BarracksActivity barracks = openGameMenu(map, 0);

		// The secondary attacks offered are those the chosen primary pairs with.
		AppDriver.click(barracks, R.id.btnAdd);
		Dialog create = AppDriver.lastDialog();
		Spinner primary = create.findViewById(R.id.spinner2);
		// Primary entry 2 must offer exactly Medium and Poor as secondaries; entry 0 must offer
		// High and Medium.
		GameJobsTest.select(primary, 2);
		assertEquals(Arrays.asList("Medium", "Poor"), items(create.findViewById(R.id.spinner3)));
		GameJobsTest.select(primary, 0);
		assertEquals(Arrays.asList("High", "Medium"), items(create.findViewById(R.id.spinner3)));

		// The defaults make a close-combat design without a ranged attack; it joins the designs.
		((EditText) create.findViewById(R.id.editText1)).setText("Pikemen");
		create.findViewById(R.id.btnAccept).performClick();
		// Accept on the create dialog opens a second dialog whose Accept confirms. The looper idle
		// lets both dialogs close before the checks.
		AppDriver.lastDialog().findViewById(R.id.btnAccept).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(create.isShowing());
		CompanyData pikemen = design("Pikemen");
		assertTrue(pikemen.offensive > 0 && pikemen.defensive > 0);
		assertEquals(0, pikemen.ranged);
		// The barracks list shows every design in memory, the new one included.
		assertEquals(empire().getMemory().getCompanyData().size(), barracks.getListView().getAdapter().getCount());
	}

	/**
	 * Covers the Obsolete button: a default design, a deletable unused one, and one in use by a
	 * town queue.
	 */
	@Test
	public void barracksMarksDesignsObsoleteAndDeletesAnUnusedOneAfterConfirmation() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		List<CompanyData> designs = empire().getMemory().getCompanyData();
		// The designs are added before the barracks opens so its list already holds them.
		CompanyData pikemen = addDesign("Pikemen", "High", "Medium");
		CompanyData spears = addDesign("Spears", "Medium", "High");
		BarracksActivity barracks = openGameMenu(map, 0);

		// A default design is marked obsolete at once, never offered for deletion.
		CompanyData militia = design("Militia");
		// Barracks rows follow the memory list's order, so indexOf gives the row to tap.
		tapRow(barracks, designs.indexOf(militia));
		Dialog militiaView = AppDriver.lastDialog();
		militiaView.findViewById(R.id.btnObsolete).performClick();
		// No confirmation replaces the view: lastDialog is still the same design dialog.
		assertSame(militiaView, AppDriver.lastDialog());
		assertTrue(militia.obsolete);
		militiaView.dismiss();

		// An unused design is deleted after confirmation.
		tapRow(barracks, designs.indexOf(spears));
		AppDriver.lastDialog().findViewById(R.id.btnObsolete).performClick();
		Dialog confirm = AppDriver.lastDialog();
		assertTrue(confirm instanceof ContinueDialog);
		// Confirming removes the design from the empire's memory list itself.
		confirm.findViewById(R.id.btnAccept).performClick();
		assertFalse(designs.contains(spears));
		barracks.findViewById(R.id.btnExit).performClick();

		// A design queued in a town is marked obsolete without confirmation, and the town's
		// "hide obsolete" row keeps it out of the recruit list.
		empire().getSettlements().get(0).getCompanyQueue().add(new ProductionItem(pikemen.race, pikemen.type, pikemen.buildTime));
		barracks = openGameMenu(map, 0);
		tapRow(barracks, designs.indexOf(pikemen));
		AppDriver.lastDialog().findViewById(R.id.btnObsolete).performClick();
		// The dialog shown last is not a confirmation, and the flag is set at once.
		assertFalse(AppDriver.lastDialog() instanceof ContinueDialog);
		assertTrue(pikemen.obsolete);
		barracks.findViewById(R.id.btnExit).performClick();
		SettlementActivity screen = openSettlement(map);
		View page = page(screen, SettlementActivity.TAB_BUILD_COMPANY);
		page.findViewById(R.id.btnAdd).performClick();
		// An obsolete design is still offered until the page's hide row, layout2, is clicked.
		assertTrue(rows(AppDriver.lastDialog()).contains(pikemen));
		AppDriver.lastDialog().dismiss();
		page.findViewById(R.id.layout2).performClick();
		page.findViewById(R.id.btnAdd).performClick();
		assertFalse(rows(AppDriver.lastDialog()).contains(pikemen));
	}

	/**
	 * Adds a technology, upgrades a design through the barracks, and checks that a town builds the
	 * new design object.
	 */
	@Test
	public void barracksUpgradeAfterANewTechnologyIsTheDesignATownBuilds() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		List<CompanyData> designs = empire().getMemory().getCompanyData();
		CompanyData spears = addDesign("Spears", "Medium", "High");
		BarracksActivity barracks = openGameMenu(map, 0);

		// No Upgrade until a technology improves the design.
		tapRow(barracks, designs.indexOf(spears));
		// btnUpgrade is hidden until the design can improve.
		assertEquals(View.GONE, AppDriver.lastDialog().findViewById(R.id.btnUpgrade).getVisibility());
		AppDriver.lastDialog().dismiss();
		// MD01 is added straight to the known technologies; reopening the design then offers
		// Upgrade.
		empire().getResearch().getTechnologies().add(new Technology(MainActivity.AppWorldMemory.data.getTechnologyData().get("MD01"), 0, true));
		tapRow(barracks, designs.indexOf(spears));
		AppDriver.lastDialog().findViewById(R.id.btnUpgrade).performClick();

		// The upgrade starts from the design's own choices and takes its place.
		Dialog upgrade = AppDriver.lastDialog();
		// The upgrade dialog starts from the design's own choices: Medium as primary and High as
		// secondary.
		assertEquals("Medium", ((Spinner) upgrade.findViewById(R.id.spinner2)).getSelectedItem());
		assertEquals("High", ((Spinner) upgrade.findViewById(R.id.spinner3)).getSelectedItem());
		upgrade.findViewById(R.id.btnAccept).performClick();
		AppDriver.lastDialog().findViewById(R.id.btnAccept).performClick();
		// The old object is gone from memory and a new one under the same name takes its place,
		// with a higher defensive value.
		CompanyData upgraded = design("Spears");
		assertFalse(designs.contains(spears));
		assertTrue(upgraded.defensive > spears.defensive);
		barracks.findViewById(R.id.btnExit).performClick();

		// A town recruits the upgraded design and builds it.
		SettlementActivity screen = openSettlement(map);
		page(screen, SettlementActivity.TAB_BUILD_COMPANY).findViewById(R.id.btnAdd).performClick();
		Dialog list = AppDriver.lastDialog();
		// Taps the row of the upgraded object itself, found by indexOf over the offered models.
		tapRow(list, rows(list).indexOf(upgraded));
		screen.findViewById(R.id.btnExit).performClick();
		ProductionItem item = empire().getSettlements().get(0).getCompanyQueue().get(0);
		// Forces the queued item to finish on the next turn by clearing its first-turn flag and
		// leaving one turn.
		item.setFirstTurn(false);
		item.setTurnsLeft(1);
		map = AppDriver.endTurn(map);
		// The newest army is the last in the list; its first company must hold the very upgraded
		// object, checked with assertSame.
		Army built = empire().getArmies().get(empire().getArmies().size() - 1);
		assertSame(upgraded, built.getCompanies().get(0).getData());
	}

	/**
	 * Fills both research slots, completes SB01 in one turn, reads its report, then builds the
	 * quickest squadron it unlocks.
	 */
	@Test
	public void researchChoiceCompletesShipbuildingWhichOpensSquadronProduction() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		Empire empire = empire();
		Settlement s = empire.getSettlements().get(0);
		SettlementActivity screen = openSettlement(map);
		// Before SB01 the static tabPositions list has no squadron tab.
		assertFalse("no squadron tab without SB01",
				((List<?>) field(SettlementActivity.class, null, "tabPositions")).contains(SettlementActivity.TAB_BUILD_SQUADRON));
		screen.findViewById(R.id.btnExit).performClick();

		// Start state: fishing known, the town on a coast with a shipyard.
		empire.getResearch().getTechnologies().add(new Technology(MainActivity.AppWorldMemory.data.getTechnologyData().get("FI01"), 0, true));
		java.util.Map<com.norlevio.king.empires.world.map.Sector, com.norlevio.king.empires.world.map.Location> world =
				MainActivity.AppWorldMemory.world.getMaps().get(s.getLevel());
		// Only when isCoastal is false, the first sector one column away on the same row with no
		// settlement is given terrain entry 10, and the loop stops after that one change.
		if (!com.norlevio.king.empires.world.map.MapMethods.isCoastal(world, s.getSector()))
			for (com.norlevio.king.empires.world.map.Sector sector : world.keySet())
				if (Math.abs(sector.getX() - s.getSector().getX()) == 1 && sector.getY() == s.getSector().getY() && !world.get(sector).hasSettlement()) {
					world.get(sector).setData(MainActivity.AppWorldMemory.data.getTerrainData().get(10));
					break;
				}
		s.getBuildings().add(new Building(MainActivity.AppWorldMemory.data.getBuildingData().get(3020), 1));

		// RS1: Shipbuilding I as primary, another technology as secondary.
		ResearchActivity research = openGameMenu(map, 2);
		ListAdapter techs = research.getListView().getAdapter();
		assertTrue(techs.getCount() >= 2);
		Technology primary = (Technology) techs.getItem(techRow(research, "SB01"));
		// The secondary is row 0, or row 1 when row 0 holds SB01, so it never equals the primary.
		Technology secondary = (Technology) techs.getItem(primary.equals(techs.getItem(0)) ? 1 : 0);
		tapRow(research, techRow(research, "SB01"));
		// btnSecondary makes the next tap fill the secondary slot.
		AppDriver.click(research, R.id.btnSecondary);
		tapRow(research, techRow(research, secondary.getData().code));
		assertEquals(primary, empire.getResearch().getPrimary());
		assertEquals(secondary, empire.getResearch().getSecondary());
		assertEquals(primary.getData().name, ((TextView) research.findViewById(R.id.text1)).getText().toString());
		assertEquals(secondary.getData().name, ((TextView) research.findViewById(R.id.text2)).getText().toString());
		// Tapping the technology already in the slot empties it.
		tapRow(research, techRow(research, secondary.getData().code));
		assertNull(empire.getResearch().getSecondary());
		// A third tap fills the slot again, so the turn has a secondary to advance.
		tapRow(research, techRow(research, secondary.getData().code));
		research.findViewById(R.id.btnExit).performClick();

		// The turn advances the secondary; the primary, nearly done, completes and is reported.
		Technology second = empire.getResearch().getSecondary();
		// Research points are read as points still owed: the secondary's must fall, and setting
		// the primary's to 1 makes it complete on this turn.
		int left = second.getResearchPoints();
		empire.getResearch().getPrimary().setResearchPoints(1);
		map = AppDriver.endTurn(map);
		assertTrue(EmpireMethods.findTechnology(empire, "SB01"));
		assertTrue(second.getResearchPoints() < left);
		assertTrue(empire.getReport().getEmpireUpdate().getCompletedTechs().contains("SB01"));
		// Searches the whole window for the map's event button of type 1019.
		View button = eventButton(map.getWindow().getDecorView(), 1019);
		assertNotNull("completed research event", button);
		button.performClick();
		Dialog report = AppDriver.lastDialog();
		assertTrue(report instanceof ListDialog);
		// The report's first row must be the finished SB01.
		assertEquals("SB01", ((Technology) rows(report).get(0)).getData().code);
		report.dismiss();

		// The squadron tab now offers the designs SB01 brought; the turns build the ship.
		screen = openSettlement(map);
		View page = page(screen, SettlementActivity.TAB_BUILD_SQUADRON);
		page.findViewById(R.id.btnAdd).performClick();
		Dialog list = AppDriver.lastDialog();
		List<Object> offered = rows(list);
		assertFalse(offered.isEmpty());
		// The offered list must equal the empire's squadron designs, in the same order.
		assertEquals(new ArrayList<Object>(empire.getMemory().getSquadronData()), offered);
		// Picks the design with the smallest buildTime; with strict less-than, the first one wins
		// a tie.
		int quickest = 0;
		for (int i = 0; i < offered.size(); i++)
			if (((SquadronData) offered.get(i)).buildTime < ((SquadronData) offered.get(quickest)).buildTime)
				quickest = i;
		String type = ((SquadronData) offered.get(quickest)).type;
		tapRow(list, quickest);
		assertEquals(type, s.getSquadronQueue().get(0).getType());
		screen.findViewById(R.id.btnExit).performClick();
		int fleets = empire.getFleets().size();
		// Plays at most eight turns and stops once the queue is empty.
		for (int turn = 0; turn < 8 && s.hasSquadronQueue(); turn++)
			map = AppDriver.endTurn(map);
		assertEquals(fleets + 1, empire.getFleets().size());
		// The new fleet is appended, so it sits at index fleets, the old count.
		Fleet fleet = empire.getFleets().get(fleets);
		assertEquals(s.getSector(), fleet.getSector());
		assertEquals(type, fleet.getSquadrons().get(0).getData().type);
	}

	/** The research screen's row of the technology; fails when it is not offered. */
	private static int techRow(ResearchActivity research, String code) {
		// Throws AssertionError so that a missing technology reads as a test failure, not as an
		// index error.
		ListAdapter techs = research.getListView().getAdapter();
		for (int i = 0; i < techs.getCount(); i++)
			if (((Technology) techs.getItem(i)).getData().code.equals(code))
				return i;
		throw new AssertionError(code + " not offered");
	}

	/** Taps child rows of the settlement's groups page. */
	private static final class ExpandableListAdapterTap {
		final ExpandableListAdapter adapter;
		final android.widget.ExpandableListView list;

		ExpandableListAdapterTap(View page) {
			list = page.findViewById(R.id.list);
			adapter = list.getExpandableListAdapter();
		}

		void tap(int group, int child) {
			adapter.getChildView(group, child, false, null, list).performClick();
			ShadowLooper.idleMainLooper();
		}
	}
}
