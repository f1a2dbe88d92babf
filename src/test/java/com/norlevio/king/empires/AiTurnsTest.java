package com.norlevio.king.empires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.process.report.Report;
import com.norlevio.king.empires.process.report.ReportConquest;
import com.norlevio.king.empires.process.report.ReportSettle;
import com.norlevio.king.empires.process.report.ReportUpdateSettlement;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldMethods;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.Technology;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.methods.GeneralMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Computer empires of a new game over ended turns, driven as AiThread and ProgressActivity drive them. */
@RunWith(RobolectricTestRunner.class)
public class AiTurnsTest {

	/** What each empire was seen to do over the turns, by empire id. */
	private final Map<Integer, Set<String>> done = new HashMap<>();

	/** Empires that lost a settlement to a conqueror. */
	private final Set<Integer> conquered = new HashSet<>();

	@Test
	public void everyComputerEmpireMovesBuildsAndResearchesOverTenTurns() {
		Data data = WorldCreationTest.loadData();
		// every race on its level, every empire run by its AI (observe mode)
		World world = WorldCreationTest.createGame(data, 0, 4, true, 6);
		MainActivity.AppWorldMemory.observeMode = true;
		for (int turn = 1; turn <= 10; turn++) {
			for (AI ai : world.getAiEmpires()) {
				Empire empire = ai.getEmpire();
				if (empire.isActive() && !ai.getOrdersComplete()) {
					ai.update(world, data);
					assertTrue(empire.getName() + " left its orders incomplete", ai.getOrdersComplete());
					assertNotNull(empire.getName() + " has no orders", empire.getOrders());
					if (empire.getResearch().getPrimary() != null || empire.getResearch().getSecondary() != null) {
						mark(empire, "chose research");
					}
				}
			}
			Map<Integer, Integer> researchBefore = researchLeft(world);
			WorldMethods.processWorld(world, data);
			GeneralMethods.checkVictoryConditions();
			assertEquals(turn + 1, world.getTurn());
			assertTrue("the world ended by turn " + world.getTurn(), world.isActive());
			for (Empire e : world.getEmpires()) {
				for (Report r : e.hasReport() ? e.getReport().getProcessReport() : new ArrayList<Report>()) {
					if (r instanceof ReportConquest) {
						conquered.add(((ReportConquest) r).getOldOwnerId());
					}
				}
				if (e.getType() != 1 || !e.isActive()) {
					continue;
				}
				for (Army a : e.getArmies()) {
					if (a.getMoved()) {
						mark(e, "moved");
					}
				}
				Integer before = researchBefore.get(e.getId());
				if (before != null && researchLeft(e) < before || completed(e) > 0) {
					mark(e, "researched");
				}
				if (built(e)) {
					mark(e, "built");
				}
			}
		}
		for (AI ai : world.getAiEmpires()) {
			Empire e = ai.getEmpire();
			// the rules let neighbours on this small map take every town of an empire in ten turns
			if (!e.isActive() && conquered.contains(e.getId())) {
				continue;
			}
			Set<String> what = done.get(e.getId());
			String name = e.getName() + " (race " + WorldCreationTest.raceNr(e) + ") did only " + what;
			assertTrue(name, e.isActive());
			assertNotNull(name, what);
			assertTrue(name, what.contains("chose research"));
			assertTrue(name, what.contains("researched"));
			assertTrue(name, what.contains("moved"));
			assertTrue(name, what.contains("built"));
		}
	}

	private void mark(Empire empire, String what) {
		done.computeIfAbsent(empire.getId(), k -> new HashSet<>()).add(what);
	}

	/** Research points left on the projects of each empire. */
	private static Map<Integer, Integer> researchLeft(World world) {
		Map<Integer, Integer> left = new HashMap<>();
		for (Empire e : world.getEmpires()) {
			if (e.getType() == 1 && researchLeft(e) >= 0) {
				left.put(e.getId(), researchLeft(e));
			}
		}
		return left;
	}

	/** Research points left on the primary project, -1 without one. */
	private static int researchLeft(Empire e) {
		Technology t = e.getResearch().getPrimary();
		return t == null ? -1 : t.getResearchPoints();
	}

	/** Technologies the empire completed. */
	private static int completed(Empire e) {
		int n = 0;
		for (Technology t : e.getResearch().getTechnologies()) {
			if (t.isComplete()) {
				n++;
			}
		}
		return n;
	}

	/** Whether the turn's report tells of a building, company or squadron completed, or a settlement founded. */
	private static boolean built(Empire e) {
		for (ReportUpdateSettlement r : e.getReport().getUpdateSettlementReport()) {
			if (r.getBuildingType() != null || r.getCompanyType() != null && r.getArmyId() >= 0 || r.getSquadronType() != null && r.getFleetId() >= 0) {
				return true;
			}
		}
		for (Report r : e.getReport().getProcessReport()) {
			if (r instanceof ReportSettle && ((ReportSettle) r).getNewSettlement()) {
				return true;
			}
		}
		return false;
	}
}
