package com.norlevio.king.rising;

import static com.norlevio.king.rising.MapJobsTest.clickItem;
import static com.norlevio.king.rising.MapJobsTest.drag;
import static com.norlevio.king.rising.MapJobsTest.eventButton;
import static com.norlevio.king.rising.MapJobsTest.items;
import static com.norlevio.king.rising.MapJobsTest.offset;
import static com.norlevio.king.rising.MapJobsTest.tap;
import static com.norlevio.king.rising.MapJobsTest.text;
import static com.norlevio.king.rising.MapJobsTest.texts;
import static com.norlevio.king.rising.MapOrdersTest.army;
import static com.norlevio.king.rising.MapOrdersTest.menu;
import static com.norlevio.king.rising.MapOrdersTest.menuItem;
import static com.norlevio.king.rising.MapOrdersTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.MapView;
import com.norlevio.king.empires.process.movement.MovementMethods;
import com.norlevio.king.empires.process.orders.OrderKey;
import com.norlevio.king.empires.process.orders.OrderMethods;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.dialogs.CombatDialog;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.MapViewMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Fleet orders, embarking, cave openings and battle reports, given on the map and carried out by the turn. */
@RunWith(RobolectricTestRunner.class)
public class FleetJobsTest {

	/** Steps of directions 1 to 8, clockwise from north; y grows northwards. */
	static final int[] DX = {0, 0, 1, 1, 1, 0, -1, -1, -1};
	static final int[] DY = {0, 1, 1, 0, -1, -1, -1, 0, 1};

	@Test
	public void fleetsAreSplitRepairedMovedAndDisbanded() throws Exception {
		MapActivity map = coastalGame();
		Empire empire = MainActivity.AppWorldMemory.empire;
		Settlement port = coastalTown();
		// A damaged galley squadron and a transport squadron in port, and a dockyard to repair them
		Fleet fleet = fleet(map, port, "Galley", "Transport Galley");
		Squadron galley = fleet.getSquadrons().get(0), transport = fleet.getSquadrons().get(1);
		galley.setShips(galley.getShips() - 1);
		galley.setStructure(galley.getData().structureValue / 2);
		port.getBuildings().add(new Building(MainActivity.AppWorldMemory.data.getBuildingData().get(3021), 1));

		// In an own town every item is offered
		assertEquals(Arrays.<Object>asList(1, 2, 3, 4), fleetMenu(map, fleet));

		// The "new fleet" row (id -1) takes the transport squadron into a new fleet
		fleetMenuItem(map, fleet, 4);
		Dialog targets = AppDriver.lastDialog();
		assertEquals(1, items(targets).size());
		Fleet placeholder = (Fleet) items(targets).get(0);
		assertEquals(-1, placeholder.getId());
		clickItem(targets, placeholder);
		Dialog squadrons = AppDriver.lastDialog();
		assertEquals(Arrays.<Object>asList(galley, transport), items(squadrons));
		clickItem(squadrons, transport);
		squadrons.dismiss();
		assertEquals(2, empire.getFleets().size());
		Fleet split = empire.getFleets().get(1);
		assertTrue(split.getId() > 0);
		assertEquals(port.getSector(), split.getSector());
		assertEquals(Arrays.asList(transport), split.getSquadrons());
		assertEquals(Arrays.asList(galley), fleet.getSquadrons());

		// The damaged fleet repairs in port
		fleetMenuItem(map, fleet, 3);
		assertEquals(6, fleet.getProject().getType());

		// The new fleet sails two sectors out; the panel shows the turns
		Sector target = sea(port.getSector(), port.getLevel());
		selectFleet(map, split);
		AppDriver.click(map, R.id.btnFleetMove);
		assertEquals(4, map.mapView.getStatus());
		tap(map, target);
		assertEquals(2, split.getMoveSequence().length());
		assertEquals(View.VISIBLE, map.findViewById(R.id.icon12).getVisibility());
		int turns = Integer.parseInt(text(map, R.id.text12));
		assertEquals(MainActivity.AppWorldMemory.world.getWeather() == 9 ? 2 : 1, turns);

		map = AppDriver.endTurn(map);
		assertTrue("fleet not repaired", FleetMethods.isUndamaged(fleet));
		assertFalse(fleet.hasProject());
		// The estimate uses this turn's wind; a storm blowing up in the turn slows the fleet
		if (MainActivity.AppWorldMemory.world.getWeather() == 9)
			turns++;
		for (int turn = 2; !split.getSector().equals(target); turn++) {
			assertTrue("the fleet takes longer than shown", turn <= turns);
			map = AppDriver.endTurn(map);
			if (MainActivity.AppWorldMemory.world.getWeather() == 9)
				turns++;
		}

		// The fleet at sea is disbanded (no repair there)
		assertEquals(Arrays.<Object>asList(1, 2, 4), fleetMenu(map, split));
		fleetMenuItem(map, split, 2);
		assertFalse(empire.getFleets().contains(split));
		assertTrue(empire.getFleets().contains(fleet));
		assertEquals(0, map.mapView.getStatus());
	}

	@Test
	public void armiesEmbarkOnAFleetAndGoAshore() throws Exception {
		MapActivity map = coastalGame();
		Settlement port = coastalTown();
		Army army = null;
		for (Army a : MainActivity.AppWorldMemory.empire.getArmies())
			if (a.getSector().equals(port.getSector()) && (army == null || ArmyMethods.getTotalStrength(a) < ArmyMethods.getTotalStrength(army)))
				army = a;
		assertNotNull("no army in port", army);
		assertFalse(menu(map, army).contains(13));
		String[] types = new String[ArmyMethods.getTotalStrength(army) / 500 + 1];
		Arrays.fill(types, "Transport Galley");
		Fleet fleet = fleet(map, port, types);

		// Embark through the menu and the fleet list; carried out by the turn
		List<Object> armyMenu = menu(map, army);
		assertTrue(armyMenu.contains(13));
		assertFalse(armyMenu.contains(14));
		menuItem(map, army, 13);
		Dialog fleets = AppDriver.lastDialog();
		assertEquals(Arrays.<Object>asList(fleet), items(fleets));
		clickItem(fleets, fleet);
		// The fleet's Move cancels the embark order, which is then given again
		OrderKey key = OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army);
		assertTrue(OrderMethods.hasOrders(key));
		selectFleet(map, fleet);
		AppDriver.click(map, R.id.btnFleetMove);
		assertFalse(OrderMethods.hasOrders(key));
		AppDriver.click(map, R.id.btnFleetMove);
		menuItem(map, army, 13);
		clickItem(AppDriver.lastDialog(), fleet);
		assertFalse(army.getEmbarked());
		map = AppDriver.endTurn(map);
		assertTrue(army.getEmbarked());
		assertEquals(Arrays.asList(army), fleet.getArmies());

		// A fleet with armies aboard is neither disbanded nor split
		assertEquals(Arrays.<Object>asList(1, 3), fleetMenu(map, fleet));
		armyMenu = menu(map, army);
		assertTrue(armyMenu.contains(14));
		assertFalse(armyMenu.contains(13) || armyMenu.contains(4));
		assertEquals(View.GONE, map.findViewById(R.id.btnArmyMove).getVisibility());

		// Disembark onto the land next to the port
		int direction = landDirection(army, port.getSector());
		Sector shore = new Sector(port.getSector().getX() + DX[direction], port.getSector().getY() + DY[direction]);
		menuItem(map, army, 14);
		Dialog directions = AppDriver.lastDialog();
		assertEquals(Arrays.<Object>asList(0, 1, 2, 3, 4, 5, 6, 7, 8), items(directions));
		clickItem(directions, direction);
		assertTrue(army.getEmbarked());
		map = AppDriver.endTurn(map);
		assertFalse(army.getEmbarked());
		assertFalse(fleet.hasArmies());
		assertEquals(shore, army.getSector());
	}

	@Test
	public void armiesEnterACaveAndBattlesAreReported() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		Empire empire = MainActivity.AppWorldMemory.empire;
		int level = empire.getSettlements().get(0).getLevel();

		// A scout set on a cave opening is offered "Enter cave" and comes out on the other level
		Location opening = null;
		Sector entrance = null;
		for (Map.Entry<Sector, Location> e : MainActivity.AppWorldMemory.world.getMaps().get(level).entrySet())
			if (e.getValue().hasCaveOpening() && !e.getValue().hasPresentNations() && !e.getValue().hasSettlement()
					&& !exit(e.getValue().getCaveOpening(), e.getKey(), level).hasPresentNations()) {
				opening = e.getValue();
				entrance = e.getKey();
				break;
			}
		assertNotNull("no free cave opening", opening);
		Army scout = army("Scout");
		place(map, scout, entrance, level);
		scout.setMovePoints(Math.max(scout.getMovePoints(), 20));
		assertTrue(menu(map, scout).contains(5));
		menuItem(map, scout, 5);
		assertEquals("0", scout.getMoveSequence());
		Portal portal = opening.getCaveOpening();
		boolean down = portal.getPortalSector().equals(entrance) && portal.getPortalLevel() == level;

		// The strongest army is set next to an army of the computer empire and attacks it
		Army guard = army(null);
		Army enemy = null;
		for (Empire other : MainActivity.AppWorldMemory.world.getEmpires())
			if (other.getId() != empire.getId() && other.getId() < 100 && other.isActive() && other.hasArmies())
				for (Army a : other.getArmies())
					if (enemy == null && !a.getEmbarked())
						enemy = a;
		assertNotNull("no enemy army", enemy);
		Sector enemySector = enemy.getSector();
		int direction = landDirection(guard, enemySector);
		Sector start = new Sector(enemySector.getX() + DX[direction], enemySector.getY() + DY[direction]);
		remember(enemySector, enemy.getLevel());
		place(map, guard, start, enemy.getLevel());
		select(map, guard);
		AppDriver.click(map, R.id.btnArmyMove);
		tap(map, enemySector);
		assertEquals(1, guard.getMoveSequence().length());

		map = AppDriver.endTurn(map);
		assertEquals(down ? portal.getExitLevel() : portal.getPortalLevel(), scout.getLevel());
		assertEquals(down ? portal.getExitSector() : portal.getPortalSector(), scout.getSector());

		// The battle button centres the map on the battle and shows the report
		MapView view = map.mapView;
		scrollAway(view, enemySector);
		eventButton(map, 1000).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, view.getStatus());
		assertEquals(enemy.getLevel(), view.getMapLevel());
		assertEquals(enemySector, selectedSector(view));
		assertTrue(onScreen(view, enemySector));
		Dialog report = AppDriver.lastDialog();
		assertTrue(report instanceof CombatDialog);
		assertTrue(report.isShowing());
		assertTrue(texts(report).contains("Land combat"));
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * A new game in which the player has a town by open sea. Few capitals lie at the coast, so when
	 * none does, the two free land sectors in a line from the capital become sea.
	 */
	static MapActivity coastalGame() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		for (Settlement s : MainActivity.AppWorldMemory.empire.getSettlements())
			if (s.getTypeInt() < 5 && sea(s.getSector(), s.getLevel()) != null)
				return map;
		Settlement capital = MainActivity.AppWorldMemory.empire.getSettlements().get(0);
		Map<Sector, Location> world = MainActivity.AppWorldMemory.world.getMaps().get(capital.getLevel());
		Sector c = capital.getSector();
		for (int d = 1; d <= 8; d++) {
			Sector near = new Sector(c.getX() + DX[d], c.getY() + DY[d]), far = new Sector(c.getX() + 2 * DX[d], c.getY() + 2 * DY[d]);
			if (free(world.get(near)) && free(world.get(far))) {
				for (Sector sector : Arrays.asList(near, far)) {
					world.get(sector).setData(MainActivity.AppWorldMemory.data.getTerrainData().get(11));
					world.get(sector).setRoad(0);
					world.get(sector).setRiver(false);
					remember(sector, capital.getLevel());
				}
				refresh(map);
				return map;
			}
		}
		throw new AssertionError("no room for a sea by " + capital.getName());
	}

	/** True for land with no settlement, cave opening or unit. */
	static boolean free(Location location) {
		return location != null && !water(location) && !location.hasSettlement() && !location.hasCaveOpening() && !location.hasPresentNations();
	}

	/** The player's first town by open sea. */
	private static Settlement coastalTown() {
		for (Settlement s : MainActivity.AppWorldMemory.empire.getSettlements())
			if (s.getTypeInt() < 5 && sea(s.getSector(), s.getLevel()) != null)
				return s;
		throw new AssertionError("no coastal town");
	}

	/** Gives the empire a fleet in the town with a full squadron of each type, ready to sail. */
	private static Fleet fleet(MapActivity map, Settlement town, String... types) {
		return fleet(map, MainActivity.AppWorldMemory.empire, "Home fleet", town.getSector(), town.getLevel(), types);
	}

	/** Gives an empire a fleet on a sector with a full squadron of each type, ready to sail. */
	static Fleet fleet(MapActivity map, Empire empire, String name, Sector sector, int level, String... types) {
		Fleet fleet = new Fleet(empire.getId(), EmpireMethods.getNewFleetId(empire), name, MapMethods.cloneSector(sector), level, 0, "",
				MainActivity.AppWorldMemory.world.getTurn(), true);
		List<Squadron> squadrons = new ArrayList<Squadron>();
		fleet.setSquadrons(squadrons);
		for (String type : types) {
			SquadronData design = null;
			for (SquadronData d : MainActivity.AppWorldMemory.data.getSquadronData().values())
				if (d.type.equals(type))
					design = d;
			squadrons.add(new Squadron(EmpireMethods.getNewSquadronId(empire), type + " squadron", design, design.structureValue, design.ships, 0, 0, true));
		}
		FleetMethods.prepareFleet(fleet);
		fleet.setMovePoints(FleetMethods.getMaxMovement(fleet));
		if (empire.getFleets() == null)
			empire.setFleets(new ArrayList<Fleet>());
		empire.getFleets().add(fleet);
		MapMethods.addEmpire(MainActivity.AppWorldMemory.world.getMaps().get(level).get(sector), empire.getId());
		remember(sector, level);
		refresh(map);
		return fleet;
	}

	/** Selects the fleet from the list button. */
	static void selectFleet(MapActivity map, Fleet fleet) {
		AppDriver.click(map, R.id.btnListFleets);
		clickItem(AppDriver.lastDialog(), fleet);
		assertEquals(fleet, GeneralMethods.getFleet());
		assertEquals(3, map.mapView.getStatus());
	}

	/** The items of the fleet's menu (the menu is closed again). */
	private static List<Object> fleetMenu(MapActivity map, Fleet fleet) {
		selectFleet(map, fleet);
		AppDriver.click(map, R.id.btnOpenFleetMenu);
		Dialog menu = AppDriver.lastDialog();
		List<Object> items = items(menu);
		menu.dismiss();
		return items;
	}

	/** Picks an item of the fleet's menu. */
	private static void fleetMenuItem(MapActivity map, Fleet fleet, int item) {
		selectFleet(map, fleet);
		AppDriver.click(map, R.id.btnOpenFleetMenu);
		clickItem(AppDriver.lastDialog(), item);
	}

	/** A water sector two steps from the port through a water sector next to it, or null. */
	private static Sector sea(Sector port, int level) {
		Map<Sector, Location> world = MainActivity.AppWorldMemory.world.getMaps().get(level);
		for (int d1 = 1; d1 <= 8; d1++) {
			Sector first = new Sector(port.getX() + DX[d1], port.getY() + DY[d1]);
			if (!water(world.get(first)))
				continue;
			for (int d2 = 1; d2 <= 8; d2++) {
				Sector second = new Sector(first.getX() + DX[d2], first.getY() + DY[d2]);
				if (MapMethods.calculateRange(port, second) == 2 && water(world.get(second)) && !world.get(second).hasPresentNations())
					return second;
			}
		}
		return null;
	}

	static boolean water(Location location) {
		return location != null && (location.getData().id == 10 || location.getData().id == 11);
	}

	/** A direction from the sector to free land the army may enter from there. */
	private static int landDirection(Army army, Sector from) {
		Empire empire = MainActivity.AppWorldMemory.empire;
		Map<Sector, Location> world = MainActivity.AppWorldMemory.world.getMaps().get(army.getLevel());
		for (int d = 1; d <= 8; d++) {
			Location location = world.get(new Sector(from.getX() + DX[d], from.getY() + DY[d]));
			if (MovementMethods.getMoveCost(empire, army, location, d) > 0 && !location.hasSettlement() && !location.hasPresentNations()
					&& !location.hasCaveOpening())
				return d;
		}
		throw new AssertionError("no free land next to " + from);
	}

	/** The other end of a cave opening. */
	private static Location exit(Portal portal, Sector sector, int level) {
		boolean entrance = portal.getPortalSector().equals(sector) && portal.getPortalLevel() == level;
		return MainActivity.AppWorldMemory.world.getMaps().get(entrance ? portal.getExitLevel() : portal.getPortalLevel())
				.get(entrance ? portal.getExitSector() : portal.getPortalSector());
	}

	/** Sets an army down on a sector, which the empire then knows. */
	static void place(MapActivity map, Army army, Sector sector, int level) {
		Map<Sector, Location> world = MainActivity.AppWorldMemory.world.getMaps().get(level);
		army.setSector(sector);
		army.setLevel(level);
		army.setMoveSequence("");
		MapMethods.addEmpire(world.get(sector), army.getEmpireId());
		remember(sector, level);
		refresh(map);
	}

	/** Adds a sector to the player's map memory. */
	static void remember(Sector sector, int level) {
		EmpireMethods.addMapMemory(MainActivity.AppWorldMemory.empire, sector,
				MemoryMethods.convertLocation(MainActivity.AppWorldMemory.world.getMaps().get(level).get(sector)), level);
	}

	/** Rebuilds the map memory and view after the model was changed. */
	static void refresh(MapActivity map) {
		MapViewMethods.prepareMaps();
		map.mapView.updateMaps();
		map.updateObjectText();
		ShadowLooper.idleMainLooper();
	}

	/** The sector highlighted on the map. */
	static Sector selectedSector(MapView view) throws Exception {
		Field field = MapView.class.getDeclaredField("selectedSector");
		field.setAccessible(true);
		return (Sector) field.get(view);
	}

	/** Drags the map, towards each corner in turn, until the sector is off the screen. */
	static void scrollAway(MapView view, Sector sector) throws Exception {
		int w = view.getWidth(), h = view.getHeight();
		float[][] drags = {{100, 100, w - 10, h - 10}, {w - 100, h - 100, 10, 10}, {w - 100, 100, 10, h - 10}, {100, h - 100, w - 10, 10}};
		for (float[] d : drags)
			for (int i = 0; i < 2 && onScreen(view, sector); i++)
				drag(view, d[0], d[1], d[2], d[3]);
		assertFalse("the map cannot be scrolled away from " + sector, onScreen(view, sector));
	}

	/** True when the sector's tile lies on the map view. */
	static boolean onScreen(MapView view, Sector sector) throws Exception {
		int size = MainActivity.AppLayoutMemory.zoomLevels[view.getZoomLevel()];
		float x = sector.getX() * size - offset(view, "offsetX");
		float y = -sector.getY() * size - offset(view, "offsetY");
		return x >= 0 && y >= 0 && x + size <= view.getWidth() && y + size <= view.getHeight();
	}
}
