package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.AIMethods;
import com.norlevio.king.empires.ai.scout.ScoutAIMethods;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for army reserves: counting their companies and handing companies from them to other
 * objectives. Partly claimed armies are split, the claimed companies forming a new army.
 */
public class ObjectiveArmyReserveMethods {

	/** Companies of the given company type in the armies of the given reserves. */
	public static int numberOfCompanyTypeInArmyReserve(List<Objective> reserves, int companyType) {
		int count = 0;
		for (Objective reserve : reserves) {
			for (Army army : reserve.getArmies()) {
				for (Company c : army.getCompanies()) {
					if (c.getData().companyType == companyType) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Takes up to the given number of cavalry (7), melee attack (4), melee defend (5) and archer
	 * (6) companies from the reserves on the same landmass as sector/level, closest first, and
	 * appends the resulting armies to out. Negative counts mean none.
	 */
	public static void claimArmiesFromArmyReserve(AI ai, World world, Data data, List<Army> out, Sector sector, int level,
			int cavalry, int meleeAttack, int meleeDefend, int archers) {
		int[] wanted = new int[9];
		wanted[7] = Math.max(0, cavalry);
		wanted[4] = Math.max(0, meleeAttack);
		wanted[5] = Math.max(0, meleeDefend);
		wanted[6] = Math.max(0, archers);
		for (Objective reserve : reachableReserves(ai, world, data, sector, level, Integer.MAX_VALUE)) {
			for (Army army : new ArrayList<>(reserve.getArmies())) {
				List<Company> claimed = new ArrayList<>();
				for (Company c : army.getCompanies()) {
					int type = c.getData().companyType;
					if (type >= 0 && type < wanted.length && wanted[type] > 0) {
						claimed.add(c);
						wanted[type]--;
					}
				}
				claim(ai, world, reserve, army, claimed, out);
			}
		}
	}

	/**
	 * Takes companies from reserves within the given range of sector/level (same landmass) until
	 * their strength covers wantedStrength, and appends the resulting armies to out.
	 */
	public static void claimDefendArmiesFromArmyReserve(AI ai, World world, Data data, List<Army> out, Sector sector, int level,
			int wantedStrength, int range) {
		int needed = wantedStrength;
		for (Objective reserve : reachableReserves(ai, world, data, sector, level, range)) {
			for (Army army : new ArrayList<>(reserve.getArmies())) {
				if (needed <= 0) {
					return;
				}
				List<Company> claimed = new ArrayList<>();
				for (Company c : army.getCompanies()) {
					if (needed > 0 && !ArmyMethods.isCivilian(army)) {
						claimed.add(c);
						needed -= AIMethods.calculateCompanyStrength(c, data);
					}
				}
				claim(ai, world, reserve, army, claimed, out);
			}
		}
	}

	/** True if a reserve on the same landmass as sector/level holds a company of that type. */
	public static boolean hasCompanyTypeInArmyReserve(AI ai, World world, Data data, Sector sector, int level, int companyType) {
		for (Objective reserve : reachableReserves(ai, world, data, sector, level, Integer.MAX_VALUE)) {
			for (Army army : reserve.getArmies()) {
				for (Company c : army.getCompanies()) {
					if (c.getData().companyType == companyType) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Army reserves within range on the same landmass as sector/level, closest first. */
	private static List<Objective> reachableReserves(AI ai, World world, Data data, Sector sector, int level, int range) {
		List<Objective> result = new ArrayList<>();
		for (Objective o : ai.getObjectives()) {
			if (o instanceof ObjectiveArmyReserve && o.getStagingLevel() == level
					&& MapMethods.calculateRange(sector, o.getStagingSector()) <= range
					&& (sector.equals(o.getStagingSector())
							|| ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai, sector, level, o.getStagingSector(), o.getStagingLevel()))) {
				int d = MapMethods.calculateRange(sector, o.getStagingSector());
				int i = 0;
				while (i < result.size() && MapMethods.calculateRange(sector, result.get(i).getStagingSector()) <= d) {
					i++;
				}
				result.add(i, o);
			}
		}
		return result;
	}

	/**
	 * Moves the claimed companies of a reserve army to out: the whole army when all its companies
	 * are claimed, otherwise a new army split off on the same sector.
	 */
	private static void claim(AI ai, World world, Objective reserve, Army army, List<Company> claimed, List<Army> out) {
		if (claimed.isEmpty()) {
			return;
		}
		if (claimed.size() == army.getCompanies().size()) {
			reserve.getArmies().remove(army);
			out.add(army);
		} else {
			Army split = new Army(ai.getEmpire().getId(), EmpireMethods.getNewArmyId(ai.getEmpire()), army.getName(), army.getSector(),
					army.getLevel(), army.getMovePoints(), "", world.getTurn(), true);
			split.setCompanies(new ArrayList<>(claimed));
			army.getCompanies().removeAll(claimed);
			ArmyMethods.prepareArmy(split);
			ai.getEmpire().getArmies().add(split);
			out.add(split);
		}
		LogWriter.outputAI(ai.getEmpire(), String.format("--> %d companies claimed from army reserve (%d), army %d.",
				claimed.size(), reserve.getId(), army.getId()));
	}
}
