package com.norlevio.king.rising;

import static com.norlevio.king.rising.MapJobsTest.clickItem;
import static com.norlevio.king.rising.MapJobsTest.eventButton;
import static com.norlevio.king.rising.MapJobsTest.items;
import static com.norlevio.king.rising.MapJobsTest.tap;
import static com.norlevio.king.rising.MapJobsTest.text;
import static com.norlevio.king.rising.MapOrdersTest.army;
import static com.norlevio.king.rising.MapOrdersTest.menu;
import static com.norlevio.king.rising.MapOrdersTest.menuItem;
import static com.norlevio.king.rising.MapOrdersTest.settlementOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.MapEvent;
import com.norlevio.king.empires.process.report.ReportPillageTerrain;
import com.norlevio.king.empires.process.report.ReportProjectArmy;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Technology;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.dialogs.ImproveSectorDialog;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.MapViewMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Army-menu projects and company transfers, and the settlement panel's improve and hire jobs, carried out by the turn. */
@RunWith(RobolectricTestRunner.class)
public class ArmyMenuJobsTest {

	/** Terrain ids that may be farmed, as ImproveSectorDialog has them. */
	private static final List<Integer> FARMABLE = Arrays.asList(20, 30, 70, 80, 200, 210, 260);

	@Test
	public void engineersBuildARoadAndUpgradeTheirWatchtowerToACastle() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		Empire empire = MainActivity.AppWorldMemory.empire;
		Settlement capital = empire.getSettlements().get(0);
		Sector site = roadless(capital.getSector());
		Location location = MainActivity.AppWorldMemory.world.getMaps().get(capital.getLevel()).get(site);
		// Engineers enough to finish a road or a castle in one turn, and the gold to pay for them
		Army engineers = engineers(map, site, capital.getLevel(), 21);
		empire.setGold(Math.max(empire.getGold(), 20000));

		// No road without RB01, nor a castle outside an outpost
		assertFalse(EmpireMethods.findTechnology(empire, "RB01"));
		List<Object> items = menu(map, engineers);
		assertTrue(items.contains(1));
		assertFalse(items.contains(2) || items.contains(11) || items.contains(12));
		learn(empire, "RB01");
		assertTrue(menu(map, engineers).contains(2));

		// The road project shows its turns and ends with a road
		menuItem(map, engineers, 1);
		menuItem(map, engineers, 2);
		assertEquals(3, engineers.getProject().getType());
		assertEquals("1", text(map, R.id.text9));
		map = AppDriver.endTurn(map);
		assertEquals(1, location.getRoad());
		assertNull(engineers.getProject());
		Settlement tower = settlementOn(site);
		assertNotNull("no watchtower", tower);
		assertEquals(5, tower.getTypeInt());
		assertEquals(engineers.getId(), completed(map, 3).getId());

		// The map memory shows the new watchtower from the next turn on (the empire's sight is
		// taken before the build orders); then the castle needs CC01, and no road is offered without RB02
		map = AppDriver.endTurn(map);
		items = menu(map, engineers);
		assertFalse(items.contains(2) || items.contains(11) || items.contains(12));
		learn(empire, "CC01");
		assertTrue(menu(map, engineers).contains(11));
		menuItem(map, engineers, 11);
		assertEquals(1, engineers.getProject().getType());
		assertEquals("1", text(map, R.id.text9));
		map = AppDriver.endTurn(map);
		assertEquals(6, tower.getTypeInt());
		assertEquals(SettlementData.typeNames[6], tower.getName());
		assertNull(engineers.getProject());
		assertEquals(engineers.getId(), completed(map, 1).getId());
	}

	@Test
	public void companiesChangeArmiesAndArmiesReinforceAndPillage() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		Empire empire = MainActivity.AppWorldMemory.empire;
		Settlement capital = empire.getSettlements().get(0);
		Army guard = army(null), scout = army("Scout"), settler = army("Settler");
		Company scouts = scout.getCompanies().get(0);
		List<Company> militia = new ArrayList<Company>(guard.getCompanies());

		// The scout company joins the guard; the emptied scout army is gone
		menuItem(map, scout, 10);
		Dialog armies = AppDriver.lastDialog();
		List<Object> rows = items(armies);
		assertTrue(rows.containsAll(Arrays.asList(guard, settler)));
		assertEquals(-1, ((Army) rows.get(rows.size() - 1)).getId());
		clickItem(armies, guard);
		Dialog companies = AppDriver.lastDialog();
		assertEquals(Collections.<Object>singletonList(scouts), items(companies));
		clickItem(companies, scouts);
		assertTrue(guard.getCompanies().contains(scouts));
		assertFalse(empire.getArmies().contains(scout));
		assertEquals(guard, GeneralMethods.getArmy());

		// The "new army" row splits the company off again
		int count = empire.getArmies().size();
		menuItem(map, guard, 10);
		armies = AppDriver.lastDialog();
		rows = items(armies);
		clickItem(armies, rows.get(rows.size() - 1));
		companies = AppDriver.lastDialog();
		clickItem(companies, scouts);
		companies.dismiss();
		assertEquals(count + 1, empire.getArmies().size());
		Army split = empire.getArmies().get(count);
		assertEquals(Collections.singletonList(scouts), split.getCompanies());
		assertEquals(guard.getSector(), split.getSector());
		assertEquals(militia, guard.getCompanies());

		// A depleted guard is reinforced in the capital by the turn
		for (Company company : militia)
			company.setStrength(company.getData().strength / 2);
		int depleted = ArmyMethods.getTotalStrength(guard);
		assertTrue(menu(map, guard).contains(8));
		menuItem(map, guard, 8);
		assertEquals(5, guard.getProject().getType());
		map = AppDriver.endTurn(map);
		assertTrue("not reinforced", ArmyMethods.getTotalStrength(guard) > depleted);
		// the town's recruits are shared out per turn; the project goes on until the army is full
		assertEquals(5, guard.getProject().getType());

		// Civilians can't pillage; the guard pillages the farms of its sector by the turn
		assertFalse(menu(map, settler).contains(7));
		Location farms = MainActivity.AppWorldMemory.world.getMaps().get(capital.getLevel()).get(guard.getSector());
		farms.setFarmLevel(3);
		menuItem(map, guard, 7);
		map = AppDriver.endTurn(map);
		assertTrue("not pillaged", farms.getFarmLevel() < 3);
		List<Object> pillages = ((MapEvent) eventButton(map, 1013).getTag()).getEventList();
		assertEquals(1, pillages.size());
		assertEquals(guard.getId(), ((ReportPillageTerrain) pillages.get(0)).getArmyId());
	}

	@Test
	public void aTownImprovesASectorAndHiresALeader() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		Empire empire = MainActivity.AppWorldMemory.empire;
		Settlement capital = empire.getSettlements().get(0);
		Map<Sector, Location> world = MainActivity.AppWorldMemory.world.getMaps().get(capital.getLevel());
		Sector field = farmable(capital.getSector(), null);
		Sector other = farmable(capital.getSector(), field);
		// The other sector was farmed once; its next level needs a technology the empire lacks
		world.get(other).setFarmLevel(1);
		String key = nextFarmingTechnology(world.get(other));
		assertFalse(EmpireMethods.findTechnology(empire, key));
		select(map, capital);

		// Improve mode, then a tap opens the dialog; Accept is disabled without the technology
		AppDriver.click(map, R.id.btnSettlementImprove);
		assertEquals(6, map.mapView.getStatus());
		tap(map, other);
		Dialog dialog = AppDriver.lastDialog();
		assertTrue(dialog instanceof ImproveSectorDialog);
		assertFalse(dialog.findViewById(R.id.btnAccept).isEnabled());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.text7).getVisibility());
		dialog.findViewById(R.id.btnExit).performClick();
		assertFalse(dialog.isShowing());
		assertNull(capital.getTerrainProject());

		// Improve farming on a field, carried out by the turn
		int level = world.get(field).getFarmLevel();
		tap(map, field);
		dialog = AppDriver.lastDialog();
		assertTrue(dialog instanceof ImproveSectorDialog);
		assertTrue(dialog.findViewById(R.id.btnAccept).isEnabled());
		dialog.findViewById(R.id.btnAccept).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, capital.getTerrainProject().getType());
		assertEquals(field, capital.getTerrainProject().getSector());
		map = AppDriver.endTurn(map);
		assertEquals(level + 1, world.get(field).getFarmLevel());
		assertNull(capital.getTerrainProject());
		assertTrue(((MapEvent) eventButton(map, 1008).getTag()).getEventList().size() > 0);

		// Hiring a leader needs a building with the General ability
		select(map, capital);
		assertEquals(Collections.<Object>singletonList(1), settlementMenu(map));
		capital.getBuildings().add(new Building(MainActivity.AppWorldMemory.data.getBuildingData().get(3070), 1));
		assertEquals(Arrays.<Object>asList(1, 2), settlementMenu(map));
		empire.setGold(Math.max(empire.getGold(), 2 * WorldData.cost_Purchase_Commander));
		int gold = empire.getGold();
		int leaders = capital.hasLeaders() ? capital.getLeaders().size() : 0;
		AppDriver.click(map, R.id.btnOpenSettlementMenu);
		clickItem(AppDriver.lastDialog(), 2);
		Dialog types = AppDriver.lastDialog();
		assertEquals(Arrays.<Object>asList(1, 5, 6), items(types));
		clickItem(types, 1);
		assertEquals(leaders + 1, capital.getLeaders().size());
		assertEquals("Commander", capital.getLeaders().get(leaders).getData().type);
		assertEquals(gold - WorldData.cost_Purchase_Commander, empire.getGold());
	}

	// ------------------------------------------------------------------------------------------

	/** Gives the empire a researched technology. */
	private static void learn(Empire empire, String code) {
		empire.getResearch().getTechnologies().add(new Technology(MainActivity.AppWorldMemory.data.getTechnologyData().get(code), 0, true));
	}

	/** Places a new army of engineer companies of the empire's race on a sector, as if it had been trained. */
	private static Army engineers(MapActivity map, Sector sector, int level, int companies) {
		Empire empire = MainActivity.AppWorldMemory.empire;
		CompanyData data = EmpireMethods.getCompanyData(empire.getRace().race, "Engineer", empire, MainActivity.AppWorldMemory.data.getCompanyData());
		assertNotNull("no engineers", data);
		Army army = new Army(empire.getId(), EmpireMethods.getNewArmyId(empire), "Engineers", sector, level, data.maxMove, "",
				MainActivity.AppWorldMemory.world.getTurn(), true);
		army.setCompanies(new ArrayList<Company>());
		empire.getArmies().add(army);
		for (int i = 0; i < companies; i++)
			army.getCompanies().add(new Company(EmpireMethods.getNewCompanyId(empire), "Engineer", data, data.strength, 0, 0, true));
		ArmyMethods.prepareArmy(army);
		MapViewMethods.prepareMaps();
		map.mapView.updateMaps();
		return army;
	}

	/** A known sector next to the capital without road or settlement where an outpost may stand. */
	private static Sector roadless(Sector capital) {
		for (Sector sector : near(capital)) {
			Location location = MainActivity.AppWorldMemory.world.getMaps().get(level()).get(sector);
			if (location.getRoad() == 0 && !location.hasSettlement() && !location.hasCaveOpening()
					&& FARMABLE.contains(location.getData().id) && GeneralMethods.getTerrainMoveCost(MainActivity.AppWorldMemory.maps.get(level()).get(sector)) > 0)
				return sector;
		}
		throw new AssertionError("no roadless land next to the capital");
	}

	/** A known farmable sector next to the capital other than the one given, without settlement and below farm level 1. */
	private static Sector farmable(Sector capital, Sector not) {
		for (Sector sector : near(capital)) {
			Location location = MainActivity.AppWorldMemory.world.getMaps().get(level()).get(sector);
			if (!sector.equals(not) && !location.hasSettlement() && location.getFarmLevel() == 0 && FARMABLE.contains(location.getData().id))
				return sector;
		}
		throw new AssertionError("no farmable land next to the capital");
	}

	/** The known sectors at range 1 of a sector, in a fixed order. */
	private static List<Sector> near(Sector center) {
		List<Sector> sectors = new ArrayList<Sector>();
		for (Sector sector : MainActivity.AppWorldMemory.maps.get(level()).keySet())
			if (MapMethods.calculateRange(center, sector) == 1)
				sectors.add(sector);
		Collections.sort(sectors, (a, b) -> a.getX() != b.getX() ? a.getX() - b.getX() : a.getY() - b.getY());
		return sectors;
	}

	private static int level() {
		return MainActivity.AppWorldMemory.empire.getSettlements().get(0).getLevel();
	}

	/** The technology ImproveSectorDialog asks for to farm a location one level higher. */
	private static String nextFarmingTechnology(Location location) {
		String type = location.getData().type;
		String prefix = type.equals("Forest") || type.equals("Forest Cave") ? "HU0"
				: type.equals("Plains") || type.equals("Open Cave") || type.equals("Oasis") ? "FA0" : "AH0";
		return prefix + location.getFarmLevel();
	}

	/** Selects a settlement from the list button. */
	private static void select(MapActivity map, Settlement settlement) {
		AppDriver.click(map, R.id.btnListSettlements);
		clickItem(AppDriver.lastDialog(), settlement);
		assertEquals(5, map.mapView.getStatus());
		assertEquals(settlement, GeneralMethods.getSettlement());
	}

	/** The items of the selected settlement's menu (the menu is closed again). */
	private static List<Object> settlementMenu(MapActivity map) {
		AppDriver.click(map, R.id.btnOpenSettlementMenu);
		Dialog menu = AppDriver.lastDialog();
		List<Object> items = items(menu);
		menu.dismiss();
		return items;
	}

	/** The completed army project of the type queued on the construction button (1006). */
	private static ReportProjectArmy completed(MapActivity map, int projectType) {
		for (Object report : ((MapEvent) eventButton(map, 1006).getTag()).getEventList())
			if (report instanceof ReportProjectArmy && ((ReportProjectArmy) report).getProjectType() == projectType)
				return (ReportProjectArmy) report;
		throw new AssertionError("no completed project " + projectType);
	}
}
