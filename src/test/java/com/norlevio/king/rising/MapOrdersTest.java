package com.norlevio.king.rising;

import static com.norlevio.king.rising.FleetJobsTest.DX;
import static com.norlevio.king.rising.FleetJobsTest.DY;
import static com.norlevio.king.rising.MapJobsTest.clickItem;
import static com.norlevio.king.rising.MapJobsTest.eventButton;
import static com.norlevio.king.rising.MapJobsTest.items;
import static com.norlevio.king.rising.MapJobsTest.tap;
import static com.norlevio.king.rising.MapJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.MapEvent;
import com.norlevio.king.empires.process.construction.BuildOrders;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.dialogs.ListDialog;
import com.norlevio.king.rising.app.methods.GeneralMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Orders given on the map screen to armies, fleets and settlements, carried out by the turn. */
@RunWith(RobolectricTestRunner.class)
public class MapOrdersTest {

	private static final List<String> NO_TOWN = Arrays.asList("Ocean", "Sea", "High Mountains", "Desert", "Soft Rock",
			"Solid Rock", "Tunnelled Corridors", "Tiny Tunnelled Corridors");

	@Test
	public void armiesMoveBuildAnOutpostSettleAndAreDisbanded() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		Empire empire = MainActivity.AppWorldMemory.empire;
		Settlement capital = empire.getSettlements().get(0);
		Army guard = army(null), settler = army("Settler"), scout = army("Scout");

		// Items offered at the capital follow each army's abilities
		List<Object> scoutMenu = menu(map, scout);
		assertTrue(scoutMenu.containsAll(Arrays.asList(1, 3, 4, 6, 8, 10)));
		assertFalse(scoutMenu.contains(2) || scoutMenu.contains(9) || scoutMenu.contains(11) || scoutMenu.contains(13) || scoutMenu.contains(14));
		List<Object> guardMenu = menu(map, guard);
		assertTrue(guardMenu.containsAll(Arrays.asList(7, 8)));
		assertFalse(guardMenu.contains(1) || guardMenu.contains(9));
		assertTrue(menu(map, settler).contains(9));

		// A move target picked on the map gives a path and its turns
		Sector scoutTarget = land(capital.getSector(), 2, null);
		Sector settlerTarget = land(capital.getSector(), 2, scoutTarget);
		int scoutTurns = move(map, scout, scoutTarget);
		int settlerTurns = move(map, settler, settlerTarget);

		// Garrison; the first Move press cancels it, a second leaves move mode
		menuItem(map, guard, 6);
		assertTrue(guard.getGarrison());
		AppDriver.click(map, R.id.btnArmyMove);
		assertFalse(guard.getGarrison());
		assertEquals(2, map.mapView.getStatus());
		AppDriver.click(map, R.id.btnArmyMove);
		assertEquals(1, map.mapView.getStatus());
		assertEquals("", guard.getMoveSequence());
		menuItem(map, guard, 6);
		assertTrue(guard.getGarrison());

		for (int turn = 1; !scout.getSector().equals(scoutTarget) || !settler.getSector().equals(settlerTarget); turn++) {
			assertTrue("moves take longer than shown", turn <= Math.max(scoutTurns, settlerTurns));
			map = endTurnUndisturbed(map, scout, settler);
		}
		assertFalse(eventButtonList(map, 1003).contains(guard));
		while (scout.getMovePoints() < 10 || settler.getMovePoints() < 10)
			map = endTurnUndisturbed(map, scout, settler);

		// Outpost and town, paid for at the end of the turn
		assertTrue(menu(map, scout).contains(1));
		menuItem(map, scout, 1);
		assertEquals("1", text(map, R.id.text9));
		menuItem(map, settler, 9);
		int settlements = empire.getSettlements().size();
		map = endTurnUndisturbed(map, scout, settler);
		Settlement outpost = settlementOn(scoutTarget);
		Settlement town = settlementOn(settlerTarget);
		assertNotNull("no outpost", outpost);
		assertEquals(5, outpost.getTypeInt());
		assertNotNull("no town", town);
		assertEquals(settlements + 2, empire.getSettlements().size());
		assertEquals(0, ArmyMethods.getTotalStrength(settler));

		// The new town's button selects it and tells of it
		eventButton(map, 1011).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(5, map.mapView.getStatus());
		assertEquals(town, GeneralMethods.getSettlement());
		assertTrue(AppDriver.lastDialog().isShowing());
		AppDriver.lastDialog().dismiss();

		// The outpost menu offers demolition of a watchtower
		AppDriver.click(map, R.id.btnListSettlements);
		Dialog list = AppDriver.lastDialog();
		assertEquals(outpost, items(list).get(items(list).size() - 1));
		clickItem(list, outpost);
		assertEquals(View.VISIBLE, map.findViewById(R.id.layoutMapOutpostButtons).getVisibility());
		AppDriver.click(map, R.id.btnOpenOutpostMenu);
		Dialog outpostMenu = AppDriver.lastDialog();
		assertEquals(Arrays.<Object>asList(1, 2), items(outpostMenu));
		clickItem(outpostMenu, 2);
		assertFalse(empire.getSettlements().contains(outpost));
		assertNull(settlementOn(scoutTarget));
		assertEquals(0, map.mapView.getStatus());

		// Disbanding removes the army at once
		menuItem(map, scout, 4);
		assertFalse(empire.getArmies().contains(scout));
		assertEquals(0, map.mapView.getStatus());
	}

	@Test
	public void theTurnRefusesASettlementWithoutGoldAndAnOutpostWithoutMovePoints() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		Empire empire = MainActivity.AppWorldMemory.empire;
		Sector capital = empire.getSettlements().get(0).getSector();
		Army settler = army("Settler"), scout = army("Scout");
		Sector settlerSector = land(capital, 2, null);
		Sector scoutSector = land(capital, 2, settlerSector);
		settler.setSector(MapMethods.cloneSector(settlerSector));
		scout.setSector(MapMethods.cloneSector(scoutSector));
		settler.setMovePoints(20);
		scout.setMovePoints(5);
		// enough for an outpost (1000), not for a town (2500)
		empire.setGold(2000);

		menuItem(map, settler, 9);
		menuItem(map, scout, 1);
		int settlements = empire.getSettlements().size();
		map = endTurnUndisturbed(map, settler, scout);
		assertEquals(settlements, empire.getSettlements().size());
		assertNull(settlementOn(settlerSector));
		assertNull(settlementOn(scoutSector));
		assertTrue(empire.getArmies().contains(settler));
		assertTrue(ArmyMethods.getTotalStrength(settler) > 0);
	}

	// ------------------------------------------------------------------------------------------


	/** The first army of the empire with a company ability; null: the one with neither Scout nor Settler. */
	static Army army(String ability) {
		for (Army army : MainActivity.AppWorldMemory.empire.getArmies())
			if (ability == null ? !ArmyMethods.hasAbility(army, "Scout") && !ArmyMethods.hasAbility(army, "Settler")
					: ArmyMethods.hasAbility(army, ability))
				return army;
		throw new AssertionError("no army with " + ability);
	}

	/** Selects the army from the list button. */
	static void select(MapActivity map, Army army) {
		AppDriver.click(map, R.id.btnListArmies);
		clickItem(AppDriver.lastDialog(), army);
		assertEquals(army, GeneralMethods.getArmy());
	}

	/** The items of the army's menu (the menu is closed again). */
	static List<Object> menu(MapActivity map, Army army) {
		select(map, army);
		AppDriver.click(map, R.id.btnOpenArmyMenu);
		Dialog menu = AppDriver.lastDialog();
		assertTrue(menu instanceof ListDialog);
		List<Object> items = items(menu);
		menu.dismiss();
		return items;
	}

	/** Picks an item of the army's menu. */
	static void menuItem(MapActivity map, Army army, int item) {
		select(map, army);
		AppDriver.click(map, R.id.btnOpenArmyMenu);
		clickItem(AppDriver.lastDialog(), item);
	}

	/** Gives a move order by the Move button and a tap; returns the turns shown in the panel. */
	static int move(MapActivity map, Army army, Sector target) throws Exception {
		select(map, army);
		AppDriver.click(map, R.id.btnArmyMove);
		assertEquals(2, map.mapView.getStatus());
		tap(map, target);
		// the cheapest path may take more steps than the range: it must end on the target
		Sector end = army.getSector();
		for (char direction : army.getMoveSequence().toCharArray())
			end = new Sector(end.getX() + DX[direction - '0'], end.getY() + DY[direction - '0']);
		assertEquals(target, end);
		assertEquals(View.VISIBLE, map.findViewById(R.id.icon10).getVisibility());
		return Integer.parseInt(text(map, R.id.text9));
	}

	/**
	 * A known land sector at the range from a sector where a town may stand, at least three from the
	 * one given; one sector further when the coast or the first pick leaves none at the range.
	 */
	static Sector land(Sector from, int range, Sector not) {
		int level = MainActivity.AppWorldMemory.empire.getSettlements().get(0).getLevel();
		Map<Sector, Location> world = MainActivity.AppWorldMemory.world.getMaps().get(level);
		Map<Sector, MemoryLocation> memory = MainActivity.AppWorldMemory.maps.get(level);
		for (int r = range; r <= range + 1; r++)
			for (Map.Entry<Sector, MemoryLocation> entry : memory.entrySet()) {
				Sector sector = entry.getKey();
				Location location = world.get(sector);
				if (MapMethods.calculateRange(from, sector) == r
						&& (not == null || MapMethods.calculateRange(not, sector) >= 3)
						&& !NO_TOWN.contains(location.getData().type) && !location.hasCaveOpening() && !location.hasSettlement()
						&& GeneralMethods.getTerrainMoveCost(entry.getValue()) > 0)
					return sector;
			}
		throw new AssertionError("no land at range " + range);
	}

	/**
	 * Ends the turn once the computers gave their orders and no foreign or neutral army is within
	 * a turn's reach of the armies (30 move points, at least 2 a step), so that no battle drives
	 * them off their sectors.
	 */
	static MapActivity endTurnUndisturbed(MapActivity map, Army... armies) throws Exception {
		AppDriver.waitForAi();
		World world = MainActivity.AppWorldMemory.world;
		for (Empire other : world.getEmpires())
			if (other != MainActivity.AppWorldMemory.empire)
				for (Army foreign : new ArrayList<>(other.getArmies()))
					for (Army army : armies)
						if (other.getArmies().contains(foreign) && foreign.getLevel() == army.getLevel()
								&& MapMethods.calculateRange(foreign.getSector(), army.getSector()) <= 15)
							BuildOrders.disband(world, other, foreign, null);
		return AppDriver.endTurn(map);
	}

	/** The player's settlement on a sector of the capital's level, or null. */
	static Settlement settlementOn(Sector sector) {
		for (Settlement settlement : MainActivity.AppWorldMemory.empire.getSettlements())
			if (settlement.getSector().equals(sector))
				return settlement;
		return null;
	}

	/** The queue of an event button, empty when there is no such button. */
	static List<Object> eventButtonList(MapActivity map, int type) {
		try {
			return ((MapEvent) eventButton(map, type).getTag()).getEventList();
		} catch (AssertionError none) {
			return java.util.Collections.emptyList();
		}
	}
}
