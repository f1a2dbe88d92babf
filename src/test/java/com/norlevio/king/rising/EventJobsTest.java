/*
 * Sets up a game so that ending a turn produces certain events, then presses the map screen's
 * event buttons by numeric type and checks each dialog and what the map selects. Setup and lookup
 * helpers come from other test classes; press, rowHeader and around are local. When one button
 * holds several reports, the tests press and dismiss until the wanted report leads the list. This
 * is because each press is expected to show the head report and remove it. All game state is read
 * from MainActivity.AppWorldMemory.
 */
package com.norlevio.king.rising;

import static com.norlevio.king.rising.FleetJobsTest.place;
import static com.norlevio.king.rising.FleetJobsTest.remember;
import static com.norlevio.king.rising.FleetJobsTest.selectedSector;
import static com.norlevio.king.rising.MapJobsTest.eventButton;
import static com.norlevio.king.rising.MapJobsTest.text;
import static com.norlevio.king.rising.MapOrdersTest.army;
import static com.norlevio.king.rising.MapOrdersTest.endTurnUndisturbed;
import static com.norlevio.king.rising.MapOrdersTest.eventButtonList;
import static com.norlevio.king.rising.MapOrdersTest.land;
import static com.norlevio.king.rising.MapOrdersTest.menuItem;
import static com.norlevio.king.rising.MapOrdersTest.move;
import static com.norlevio.king.rising.MapOrdersTest.settlementOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.process.report.ReportAutoDemolish;
import com.norlevio.king.empires.process.report.ReportAutoDisband;
import com.norlevio.king.empires.process.report.ReportPillageTerrain;
import com.norlevio.king.empires.process.report.ReportSighting;
import com.norlevio.king.empires.process.report.ReportUpdateSettlement;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.WorldMethods;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.memory.MemoryLevelSector;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.ProductionItem;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.dialogs.EmpireSightingDialog;
import com.norlevio.king.rising.app.dialogs.NewProductionDialog;
import com.norlevio.king.rising.app.dialogs.TextDialog;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.empires.app.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The turn-event buttons of the map screen: completions, sightings and warnings, pressed after a turn. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

	@Test
	public void completedBuildingAndWatchtowerButtonsShowTheirReports() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		Empire empire = MainActivity.AppWorldMemory.empire;
		Settlement capital = empire.getSettlements().get(0);
		// A granary one step from done at the head of the queue, a market behind it
		ProductionItem granary = new ProductionItem(0, "Granary", 1);
		granary.setFirstTurn(false);
		capital.getBuildingQueue().add(0, granary);
		// The market, created with 0, is expected to stay queued and to appear in the second list
		// of the production dialog.
		capital.getBuildingQueue().add(1, new ProductionItem(0, "Market", 0));
		// The scout stands on open land and builds a watchtower there (army menu item 1)
		Army scout = army("Scout");
		Sector site = land(capital.getSector(), 2, null);
		place(map, scout, site, capital.getLevel());
		// Math.max only ever raises the values, so the scout has at least 20 move points and the
		// treasury at least 20000 gold for the build.
		scout.setMovePoints(Math.max(scout.getMovePoints(), 20));
		empire.setGold(Math.max(empire.getGold(), 20000));
		menuItem(map, scout, 1);

		// After the turn, the chosen site must hold a settlement.
		map = endTurnUndisturbed(map, scout);
		Settlement outpost = settlementOn(site);
		assertNotNull("no watchtower", outpost);

		// 1008 selects the capital and lists the finished granary and the market still queued
		ReportUpdateSettlement granaryReport = null;
		// Finds the report for this capital's granary among all 1008 reports; if there are
		// several, the last match is kept.
		for (Object report : eventButtonList(map, 1008))
			if (((ReportUpdateSettlement) report).getId() == capital.getId() && "Granary".equals(((ReportUpdateSettlement) report).getBuildingType()))
				granaryReport = (ReportUpdateSettlement) report;
		assertNotNull("no granary report", granaryReport);
		Dialog production = null;
		// The head of the list is read before each press. Dialogs for other reports are dismissed,
		// so lastDialog refers to the granary's dialog when the loop stops.
		while (production == null) {
			Object head = eventButtonList(map, 1008).get(0);
			press(map, 1008);
			if (head == granaryReport)
				production = AppDriver.lastDialog();
			else
				AppDriver.lastDialog().dismiss();
		}
		assertTrue(production instanceof NewProductionDialog);
		assertTrue(production.isShowing());
		// The map view must show status 5 with the capital selected. The watchtower and starvation
		// checks expect the same status.
		assertEquals(5, map.mapView.getStatus());
		assertEquals(capital, GeneralMethods.getSettlement());
		assertEquals(capital.getName(), text(production, R.id.textHeader));
		assertEquals("Granary", rowHeader(production, R.id.list1, 0));
		assertEquals("Market", rowHeader(production, R.id.list2, 0));
		assertEquals(View.GONE, production.findViewById(R.id.text3).getVisibility());
		production.findViewById(R.id.btnExit).performClick();
		assertFalse(production.isShowing());
		assertTrue("the emptied button stays", eventButtonList(map, 1008).isEmpty());

		// 1006 tells of the watchtower and selects it
		assertEquals(1, eventButtonList(map, 1006).size());
		press(map, 1006);
		Dialog tower = AppDriver.lastDialog();
		assertTrue(tower instanceof TextDialog);
		assertTrue(tower.isShowing());
		// Both texts use entry 5 of SettlementData.typeNames, the header as it stands and the body
		// in lower case; the body only has to start with it.
		assertEquals(map.getString(R.string.dText_eventNewConstruction_header, SettlementData.typeNames[5]), text(tower, R.id.textHeader));
		assertTrue(text(tower, R.id.text1).startsWith(map.getString(R.string.dText_eventNewConstruction_text, SettlementData.typeNames[5].toLowerCase())));
		assertEquals(5, map.mapView.getStatus());
		assertEquals(outpost, GeneralMethods.getSettlement());
		assertTrue(eventButtonList(map, 1006).isEmpty());
	}

	@Test
	public void sightingAnotherEmpireOpensItsDescriptionAndDiplomacy() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		Empire empire = MainActivity.AppWorldMemory.empire;
		// A computer empire the player has not met, and one of its towns
		Settlement town = null;
		Empire other = null;
		// Picks the first empire in world order that is not the player, has an id below 100, is
		// active, has settlements and is not in the player's memory. The town == null check stops
		// later matches from replacing it.
		for (Empire e : MainActivity.AppWorldMemory.world.getEmpires())
			if (town == null && e.getId() != empire.getId() && e.getId() < 100 && e.isActive() && e.hasSettlements()
					&& !empire.getMemory().getMemoryEmpires().contains(new MemoryEmpire(e.getId()))) {
				other = e;
				town = e.getSettlements().get(0);
			}
		assertNotNull("no unmet computer empire", town);
		int level = town.getLevel();
		// One of its armies keeps garrison in the town
		Army garrison = other.getArmies().get(0);
		garrison.setSector(town.getSector());
		garrison.setLevel(level);
		garrison.setMoveSequence("");
		garrison.setGarrison(true);
		MapMethods.addEmpire(MainActivity.AppWorldMemory.world.getMaps().get(level).get(town.getSector()), other.getId());
		// The scout is set down out of sight of the town and walks one sector into sight of it
		Sector from = null, to = null;
		// Looks for a sector three steps from the town that the player's line of sight reaches,
		// then a neighbour of it four steps from the town. One move then takes the scout from
		// range 4 to range 3. The first pair found is kept.
		for (Sector a : around(town.getSector(), 3, level))
			if (from == null && MapMethods.lineOfSight(MainActivity.AppWorldMemory.world, empire.getId(), a, town.getSector(), level, true))
				for (Sector b : around(a, 1, level))
					if (from == null && MapMethods.calculateRange(town.getSector(), b) == 4) {
						to = a;
						from = b;
					}
		assertNotNull("no way into sight of the town", from);
		Army scout = army("Scout");
		remember(to, level);
		place(map, scout, from, level);
		scout.setMovePoints(Math.max(scout.getMovePoints(), 20));
		move(map, scout, to);

		map = AppDriver.endTurn(map);
		// Ending the turn must add the other empire to the player's memory.
		assertTrue("not met", empire.getMemory().getMemoryEmpires().contains(new MemoryEmpire(other.getId())));

		// 1002 centres on the sighting and shows the empire
		ReportSighting sighting = null;
		for (Object report : eventButtonList(map, 1002))
			if (((ReportSighting) report).getEmpireId() == other.getId())
				sighting = (ReportSighting) report;
		assertNotNull("no sighting of " + other.getName(), sighting);
		// Each press shows the head report; other reports are dismissed until the sighting leads.
		while (eventButtonList(map, 1002).get(0) != sighting) {
			press(map, 1002);
			AppDriver.lastDialog().dismiss();
		}
		press(map, 1002);
		Dialog dialog = AppDriver.lastDialog();
		assertTrue(dialog instanceof EmpireSightingDialog);
		assertTrue(dialog.isShowing());
		MapView view = map.mapView;
		// Status 0, the sighting's level and its sector as the selection show that the map is
		// centred on the sighting.
		assertEquals(0, view.getStatus());
		assertEquals(sighting.getLevel(), view.getMapLevel());
		assertEquals(sighting.getSector(), selectedSector(view));
		assertEquals(map.getString(R.string.dEmpireSighting_headerEmpire), text(dialog, R.id.textHeader));
		assertEquals(other.getName(), text(dialog, R.id.text1));
		// The second text begins with the race name from WorldData.race, indexed by the empire's
		// race value.
		assertTrue(text(dialog, R.id.text2).startsWith(WorldData.race[other.getRace().race]));

		// Its diplomacy button opens the diplomacy screen
		dialog.findViewById(R.id.btnOpenDiplomacy).performClick();
		assertFalse(dialog.isShowing());
		// The button starts an activity by intent rather than opening a dialog. The test takes
		// that intent, starts the named class itself, checks that it is not finishing, then
		// resumes the map.
		Intent intent = AppDriver.waitFor(map);
		assertNotNull("nothing started", intent);
		assertTrue(intent.getComponent().getClassName().endsWith(".DiplomacyActivity"));
		assertFalse(AppDriver.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).isFinishing());
		AppDriver.resume(map);

		// 1015 centres the map on the hostile army it shows
		List<Object> hostile = eventButtonList(map, 1015);
		assertFalse("no hostile army sighted", hostile.isEmpty());
		// Each 1015 entry is a MemoryLevelSector, and the press must move the map to its level and
		// sector.
		MemoryLevelSector army = (MemoryLevelSector) hostile.get(0);
		press(map, 1015);
		assertEquals(0, view.getStatus());
		assertEquals(army.getLevel(), view.getMapLevel());
		assertEquals(army.getSector(), selectedSector(view));
	}

	@Test
	public void warningsOfDebtPillageAndStarvationShowTheirReports() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		Empire empire = MainActivity.AppWorldMemory.empire;
		Settlement capital = empire.getSettlements().get(0);
		Army guard = army(null), scout = army("Scout");
		// The scout alone stands outside a town, so the debt disbands it; the guard pillages the farms of the capital
		Sector site = land(capital.getSector(), 1, null);
		place(map, scout, site, capital.getLevel());
		// The farm level is raised on the guard's own sector, where menu item 7 is expected to set
		// it pillaging.
		Location farms = MainActivity.AppWorldMemory.world.getMaps().get(capital.getLevel()).get(guard.getSector());
		farms.setFarmLevel(3);
		menuItem(map, guard, 7);
		// Deep in debt with a granary to lose, and winter with an empty store
		capital.getBuildings().add(new Building(MainActivity.AppWorldMemory.data.getBuildingData().get(6020), 1));
		empire.setGold(-1000000);
		capital.setStoredFood(0);
		// The test expects a new game to start in winter and fails here if it does not.
		assertEquals("Winter", WorldMethods.getSeason(MainActivity.AppWorldMemory.world));

		map = endTurnUndisturbed(map, scout);
		assertTrue(empire.getGold() < 0);
		// The scout, standing alone outside a town, must be gone from the empire's armies after
		// the debt.
		assertFalse(empire.getArmies().contains(scout));

		// Each 1014 report shows a TextDialog and selects the settlement or centres on the lost army
		List<Object> reports = new ArrayList<Object>(eventButtonList(map, 1014));
		boolean disbanded = false, demolished = false;
		for (Object report : reports) {
			press(map, 1014);
			Dialog dialog = AppDriver.lastDialog();
			assertTrue(dialog instanceof TextDialog);
			assertTrue(dialog.isShowing());
			if (report instanceof ReportAutoDisband) {
				ReportAutoDisband disband = (ReportAutoDisband) report;
				disbanded = true;
				assertEquals(scout.getId(), disband.getArmyId());
				assertTrue(disband.isArmyEliminated());
				assertEquals(map.getString(R.string.dText_eventReport_headerAutoDisband), text(dialog, R.id.textHeader));
				// The disband text is built from the lost unit's type and strength, as the report
				// holds them, and the scout's name.
				assertEquals(map.getString(R.string.dText_eventReport_textAutoDisbandArmy, disband.getC().getData().type,
						disband.getC().getStrength(), scout.getName()), text(dialog, R.id.text1));
				assertEquals(0, map.mapView.getStatus());
				assertEquals(site, selectedSector(map.mapView));
			} else if (report instanceof ReportAutoDemolish) {
				ReportAutoDemolish demolish = (ReportAutoDemolish) report;
				demolished = true;
				// Only reason 0 is accepted, and the text must end with the settlement's name and
				// the treasury phrase.
				assertEquals(0, demolish.getReason());
				Settlement settlement = GeneralMethods.getSettlement(empire.getId(), demolish.getSettlementId());
				assertEquals(5, map.mapView.getStatus());
				assertEquals(settlement, GeneralMethods.getSettlement());
				assertTrue(text(dialog, R.id.text1).endsWith(settlement.getName() + " because the treasury is empty."));
			}
			dialog.dismiss();
		}
		assertTrue("no auto-disband report", disbanded);
		assertTrue("no auto-demolish report", demolished);
		assertTrue(eventButtonList(map, 1014).isEmpty());

		// 1013 selects the pillaging army and tells the gold
		List<Object> pillages = eventButtonList(map, 1013);
		// Exactly one pillage report is expected, from the guard.
		assertEquals(1, pillages.size());
		ReportPillageTerrain pillage = (ReportPillageTerrain) pillages.get(0);
		press(map, 1013);
		Dialog dialog = AppDriver.lastDialog();
		assertTrue(dialog instanceof TextDialog);
		assertEquals(map.getString(R.string.dText_eventPillage_header), text(dialog, R.id.textHeader));
		assertEquals(map.getString(R.string.dText_eventPillage_text, pillage.getPillagedGold()), text(dialog, R.id.text1));
		// A pillage report leaves status 1 with the guard selected as the army.
		assertEquals(1, map.mapView.getStatus());
		assertEquals(guard, GeneralMethods.getArmy());
		dialog.dismiss();

		// 1016 selects the starving capital and tells the dead
		ReportUpdateSettlement starving = null;
		for (Object report : eventButtonList(map, 1016))
			if (((ReportUpdateSettlement) report).getId() == capital.getId())
				starving = (ReportUpdateSettlement) report;
		assertNotNull("no starvation in the capital", starving);
		// Presses and dismisses until the capital's starvation report leads the 1016 list.
		while (eventButtonList(map, 1016).get(0) != starving) {
			press(map, 1016);
			AppDriver.lastDialog().dismiss();
		}
		press(map, 1016);
		dialog = AppDriver.lastDialog();
		assertTrue(dialog instanceof TextDialog);
		assertTrue(dialog.isShowing());
		assertEquals(capital.getName(), text(dialog, R.id.textHeader));
		// The starvation text takes the settlement type in lower case and the population lost, as
		// the report holds it.
		assertEquals(map.getString(R.string.dText_event_textStarvation, capital.getType().toLowerCase(), starving.getPopLostFromStarvation()),
				text(dialog, R.id.text1));
		assertEquals(5, map.mapView.getStatus());
		assertEquals(capital, GeneralMethods.getSettlement());
	}

	// ------------------------------------------------------------------------------------------

	/** Presses the event button of a type. */
	private static void press(MapActivity map, int type) {
		eventButton(map, type).performClick();
		// Runs the work posted to the main thread, so the dialog and map changes are in place
		// before the caller checks them.
		ShadowLooper.idleMainLooper();
	}

	/** The header text of a row of a list in a dialog. */
	private static String rowHeader(Dialog dialog, int listId, int position) {
		ListView list = (ListView) dialog.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		assertNotNull("no rows in list " + listId, adapter);
		assertTrue("no row " + position, adapter.getCount() > position);
		// Builds the row view through the adapter with no recycled view, so the header can be read
		// without the list laying out its rows.
		View row = adapter.getView(position, null, list);
		return ((TextView) row.findViewById(R.id.textHeader)).getText().toString();
	}

	/** The land sectors at a range from a sector on a level where an army may stand, in a fixed order. */
	private static List<Sector> around(Sector center, int range, int level) {
		// Scans the square of side 2 * range + 1 around the centre, x outer and y inner, and keeps
		// only sectors whose calculateRange equals range. A kept sector must have a location, a
		// move cost above 0 and no settlement, cave opening or present nation, and must not be
		// Ocean or Sea. For example, range 1 checks 9 sectors, and the centre drops out because
		// its range is 0.
		Map<Sector, Location> world = MainActivity.AppWorldMemory.world.getMaps().get(level);
		List<Sector> sectors = new ArrayList<Sector>();
		for (int x = center.getX() - range; x <= center.getX() + range; x++)
			for (int y = center.getY() - range; y <= center.getY() + range; y++) {
				Sector sector = new Sector(x, y);
				Location location = world.get(sector);
				if (location != null && MapMethods.calculateRange(center, sector) == range && !location.hasSettlement()
						&& !location.hasCaveOpening() && location.getPresentNations().isEmpty()
						&& GeneralMethods.getTerrainMoveCost(MemoryMethods.convertLocation(location)) > 0
						&& !location.getData().type.equals("Ocean") && !location.getData().type.equals("Sea"))
					sectors.add(sector);
			}
		return sectors;
	}



}
