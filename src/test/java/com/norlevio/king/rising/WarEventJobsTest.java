/*
 * Plays turns in which a computer empire fights the player, then presses the map's event buttons
 * and checks the dialog each one shows, where the map centres, and that the button is gone once
 * its report is read. Setup relies on helpers from FleetJobsTest, MapJobsTest and MapOrdersTest
 * for a coastal game, fleets on chosen sectors and army orders. The private helpers here pick a
 * computer empire that is not a friend, a port beside free water, and free land beside a town.
 * There they plant an enemy army with a one-step order into the town, so the next endTurn yields
 * the reports under test.
 */
package com.norlevio.king.rising;

import static com.norlevio.king.rising.FleetJobsTest.DX;
import static com.norlevio.king.rising.FleetJobsTest.DY;
import static com.norlevio.king.rising.FleetJobsTest.coastalGame;
import static com.norlevio.king.rising.FleetJobsTest.fleet;
import static com.norlevio.king.rising.FleetJobsTest.free;
import static com.norlevio.king.rising.FleetJobsTest.onScreen;
import static com.norlevio.king.rising.FleetJobsTest.refresh;
import static com.norlevio.king.rising.FleetJobsTest.scrollAway;
import static com.norlevio.king.rising.FleetJobsTest.selectFleet;
import static com.norlevio.king.rising.FleetJobsTest.selectedSector;
import static com.norlevio.king.rising.FleetJobsTest.water;
import static com.norlevio.king.rising.MapJobsTest.clickItem;
import static com.norlevio.king.rising.MapJobsTest.eventButton;
import static com.norlevio.king.rising.MapJobsTest.rename;
import static com.norlevio.king.rising.MapJobsTest.tap;
import static com.norlevio.king.rising.MapJobsTest.texts;
import static com.norlevio.king.rising.MapOrdersTest.army;
import static com.norlevio.king.rising.MapOrdersTest.endTurnUndisturbed;
import static com.norlevio.king.rising.MapOrdersTest.eventButtonList;
import static com.norlevio.king.rising.MapOrdersTest.land;
import static com.norlevio.king.rising.MapOrdersTest.menuItem;
import static com.norlevio.king.rising.MapOrdersTest.settlementOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.MapView;
import com.norlevio.king.empires.process.movement.MovementMethods;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.dialogs.CombatDialog;
import com.norlevio.king.rising.app.dialogs.TextDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Turn-event buttons of war: naval battles, blockades and lost settlements, pressed after the turn. */
@RunWith(RobolectricTestRunner.class)
public class WarEventJobsTest {

	@Test
	public void navalBattleButtonCentresTheMapAndShowsTheReport() throws Exception {
		MapActivity map = coastalGame();
		AppDriver.waitForAi();
		Empire empire = MainActivity.AppWorldMemory.empire;
		Settlement port = coastalTown();
		Empire enemy = computerEmpire();

		// A computer galley squadron lies off the port; the player's carracks sail out onto it
		Sector battle = openWater(port.getSector(), port.getLevel());
		// One enemy galley goes on open water beside the port, and three player carracks go in the
		// port itself.
		fleet(map, enemy, enemy.getName() + " fleet", battle, port.getLevel(), "Galley");
		Fleet home = fleet(map, empire, empire.getName() + " fleet", port.getSector(), port.getLevel(), "Carrack", "Carrack", "Carrack");
		selectFleet(map, home);
		AppDriver.click(map, R.id.btnFleetMove);
		// After Move the map's status reads 4, and one tap on the battle sector queues a single
		// step.
		assertEquals(4, map.mapView.getStatus());
		tap(map, battle);
		assertEquals(1, home.getMoveSequence().length());

		map = AppDriver.endTurn(map);

		// The button centres the map on the battle and shows the naval report
		MapView view = map.mapView;
		// Scrolls the view away from the battle first, so the onScreen check proves that the
		// button brought it back.
		scrollAway(view, battle);
		eventButton(map, 1017).performClick();
		ShadowLooper.idleMainLooper();
		// The map's status must return to 0 after the button is pressed.
		assertEquals(0, view.getStatus());
		assertEquals(port.getLevel(), view.getMapLevel());
		assertEquals(battle, selectedSector(view));
		assertTrue(onScreen(view, battle));
		Dialog report = AppDriver.lastDialog();
		assertTrue(report instanceof CombatDialog);
		assertTrue(report.isShowing());
		String text = texts(report);
		assertTrue(text, text.contains("Naval combat"));
		// The player's empire is named first because its fleet moved onto the enemy's.
		assertTrue(text, text.contains(empire.getName() + " attacks " + enemy.getName()));
		// The only report was taken, so the button is gone
		assertTrue(eventButtonList(map, 1017).isEmpty());
	}

	@Test
	public void blockadeAndLostTownButtonsShowTheirNews() throws Exception {
		MapActivity map = coastalGame();
		Empire empire = MainActivity.AppWorldMemory.empire;
		Settlement port = coastalTown();
		Settlement capital = empire.getSettlements().get(0);

		// A town is founded two sectors from the capital, so that it stands undefended
		Army settler = army("Settler");
		// Picks land two sectors from the capital and puts the settler there with 20 move points
		// before menu row 9 is given.
		Sector site = land(capital.getSector(), 2, null);
		settler.setSector(MapMethods.cloneSector(site));
		settler.setMovePoints(20);
		menuItem(map, settler, 9);
		map = endTurnUndisturbed(map, settler);
		Settlement town = settlementOn(site);
		assertNotNull("no town founded", town);
		// The new town must differ from the port, so the blockade and loss reports concern
		// different settlements.
		assertTrue(town != port);
		AppDriver.waitForAi();
		// The player names it with a percent sign, which the loss is told with as typed
		AppDriver.click(map, R.id.btnListSettlements);
		// Selects the town in the list, then settlement menu row 1 leads to the rename.
		clickItem(AppDriver.lastDialog(), town);
		AppDriver.click(map, R.id.btnOpenSettlementMenu);
		clickItem(AppDriver.lastDialog(), 1);
		rename(map, "Fort 50% Oak");

		// A computer empire's fleet lies off the port, and its army stands next to the new town with the
		// order to march in
		Empire enemy = computerEmpire();
		Sector blockade = openWater(port.getSector(), port.getLevel());
		fleet(map, enemy, enemy.getName() + " fleet", blockade, port.getLevel(), "Galley", "Galley");
		Army raiders = raiders(map, enemy, town);
		// Before the turn, the enemy move into the town must not count as combat, so the town is
		// expected to change hands without a battle.
		assertFalse(MovementMethods.isArmyCombat(MainActivity.AppWorldMemory.world, enemy, raiders, site, town.getLevel(),
				location(site, town.getLevel()), MainActivity.AppWorldMemory.world.getEmpires()));

		map = AppDriver.endTurn(map);
		// The town must leave the player's list and join the enemy's.
		assertFalse("the town was not taken", empire.getSettlements().contains(town));
		assertTrue(enemy.getSettlements().contains(town));

		// The blockade names the port and its ships, and selects the port's sector
		eventButton(map, 1018).performClick();
		ShadowLooper.idleMainLooper();
		Dialog notice = AppDriver.lastDialog();
		assertTrue(notice instanceof TextDialog);
		assertTrue(notice.isShowing());
		String text = texts(notice);
		assertTrue(text, text.contains(map.getString(R.string.dText_eventReport_headerBlockadeSettlement)));
		assertTrue(text, text.contains(port.getName() + " is blockaded by 10 enemy ships"));
		assertEquals(0, map.mapView.getStatus());
		assertEquals(port.getSector(), selectedSector(map.mapView));
		notice.dismiss();
		// Dismissing the notice removes the only blockade button.
		assertTrue(eventButtonList(map, 1018).isEmpty());

		// The loss is told and the map is centred on the town
		MapView view = map.mapView;
		// Scrolled away first so the onScreen check below shows the button centred the map on the
		// lost town.
		scrollAway(view, site);
		eventButton(map, 1005).performClick();
		ShadowLooper.idleMainLooper();
		Dialog loss = AppDriver.lastDialog();
		assertTrue(loss instanceof TextDialog);
		assertTrue(loss.isShowing());
		text = texts(loss);
		assertTrue(text, text.contains(map.getString(R.string.dText_eventLostSettlement_headerLost)));
		// The percent sign must appear literally as typed in the loss text.
		assertTrue(text, text.contains("Fort 50% Oak has been conquered by " + enemy.getName()));
		assertEquals(0, view.getStatus());
		assertEquals(town.getLevel(), view.getMapLevel());
		assertEquals(site, selectedSector(view));
		assertTrue(onScreen(view, site));
		assertTrue(eventButtonList(map, 1005).isEmpty());
	}

	// ------------------------------------------------------------------------------------------


	/** The first active computer empire, at war with the player. */
	private static Empire computerEmpire() {
		// Walks empires in world order and takes the first that is not the player, has an id below
		// 100 and is active. It also asserts that empire is not a friend, so setup fails instead
		// of staging a fight with an ally.
		Empire empire = MainActivity.AppWorldMemory.empire;
		for (Empire other : MainActivity.AppWorldMemory.world.getEmpires())
			if (other.getId() != empire.getId() && other.getId() < 100 && other.isActive()) {
				assertFalse(EmpireMethods.isFriend(empire, other.getId()));
				return other;
			}
		throw new AssertionError("no computer empire");
	}



	/** The player's first town by open sea. */
	private static Settlement coastalTown() {
		// Takes the first settlement whose type number is below 5 and that has a free water
		// neighbour.
		for (Settlement s : MainActivity.AppWorldMemory.empire.getSettlements())
			if (s.getTypeInt() < 5 && openWater(s.getSector(), s.getLevel()) != null)
				return s;
		throw new AssertionError("no coastal town");
	}

	/** A water sector next to the sector with no unit on it, or null. */
	private static Sector openWater(Sector from, int level) {
		// Tries the eight offsets DX[d], DY[d] for d from 1 to 8 in turn; the first water location
		// with no nations present wins.
		for (int d = 1; d <= 8; d++) {
			Sector sector = new Sector(from.getX() + DX[d], from.getY() + DY[d]);
			Location location = location(sector, level);
			if (water(location) && !location.hasPresentNations())
				return sector;
		}
		return null;
	}


	private static Location location(Sector sector, int level) {
		// Looks up the location on the map of the given level, keyed by sector.
		return MainActivity.AppWorldMemory.world.getMaps().get(level).get(sector);
	}


	/**
	 * Gives an empire an army like the player's guard on free land next to the town, ordered to
	 * march into it.
	 */
	private static Army raiders(MapActivity map, Empire empire, Settlement town) {
		// Copies the type, data, strength and morale of each company of the player's guard, under
		// fresh company ids of the enemy empire.
		Army guard = army(null);
		// Made on the town's own sector; it is moved to a neighbour once one qualifies.
		Army army = new Army(empire.getId(), EmpireMethods.getNewArmyId(empire), "Raiders", town.getSector(), town.getLevel(), 0, "",
				MainActivity.AppWorldMemory.world.getTurn(), true);
		List<Company> companies = new ArrayList<Company>();
		for (Company c : guard.getCompanies())
			companies.add(new Company(EmpireMethods.getNewCompanyId(empire), c.getData().type, c.getData(), c.getStrength(), 0, c.getMorale(), true));
		army.setCompanies(companies);
		// A civilian army would not take the town, so one is rejected here.
		assertFalse(ArmyMethods.isCivilian(army));
		Location target = location(town.getSector(), town.getLevel());
		for (int d = 1; d <= 8; d++) {
			Sector start = new Sector(town.getSector().getX() + DX[d], town.getSector().getY() + DY[d]);
			// Turns d into the direction four steps round the eight: d=1 gives 5, d=4 gives 8, d=5
			// gives 1, and d=8 gives 4.
			int direction = (d + 3) % 8 + 1;
			// The start must be free, and moving into the town's location in that direction must
			// cost more than 0.
			if (free(location(start, town.getLevel())) && MovementMethods.getMoveCost(empire, army, target, direction) > 0) {
				army.setSector(start);
				army.setMoveSequence(String.valueOf(direction));
				// Prepared first, then given its full movement, so the one-step order can be
				// carried out this turn.
				ArmyMethods.prepareArmy(army);
				army.setMovePoints(ArmyMethods.getMaxMovement(army));
				// Creates the army list when the empire has none yet.
				if (empire.getArmies() == null)
					empire.setArmies(new ArrayList<Army>());
				empire.getArmies().add(army);
				// Registers the empire on the start location so the map and movement code see the
				// army standing there.
				MapMethods.addEmpire(location(start, town.getLevel()), empire.getId());
				// Refreshes the map so it shows the new army before the turn.
				refresh(map);
				return army;
			}
		}
		throw new AssertionError("no free land next to " + town.getName());
	}






}
