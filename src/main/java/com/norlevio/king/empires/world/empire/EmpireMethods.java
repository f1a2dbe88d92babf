/*
 * Static helpers that read and update an Empire's settlements, armies, fleets, research,
 * diplomacy, memory maps and turn report. Lookups scan the empire's lists in order and return the
 * first match, or null or a default when nothing matches. Id allocators work in one of two ways:
 * armies and fleets get the lowest free id, while companies, leaders, settlements and squadrons
 * get one above the highest id in use. The report helpers append to the empire's TurnReport and
 * create the combat lists on first use. Nothing is cached, so each call reads the empire's current
 * lists.
 */
package com.norlevio.king.empires.world.empire;

import com.norlevio.king.empires.process.report.FullCombatReport;
import com.norlevio.king.empires.process.report.FullNavalCombatReport;
import com.norlevio.king.empires.process.report.Report;
import com.norlevio.king.empires.process.report.ReportUpdateSettlement;
import com.norlevio.king.empires.process.report.TurnReport;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.memory.MemorySettlement;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.Population;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmpireMethods {

	/**
	 * Stores the location only if a memory map already exists for this level; otherwise nothing is
	 * stored and false is returned, so level maps must be created before this is called.
	 */
	public static boolean addMapMemory(Empire empire, Sector sector, MemoryLocation loc, int level) {
		if (empire.getMemory().getMemoryMaps().containsKey(level)) {
			empire.getMemory().getMemoryMaps().get(level).put(sector, loc);
			return true;
		} else {
			return false;
		}
	}

	public static void addProcessReport(Empire empire, Report report) {
		empire.getReport().getProcessReport().add(report);
	}

	public static void addUpdateSettlementReport(Empire empire, ReportUpdateSettlement rus) {
		empire.getReport().getUpdateSettlementReport().add(rus);
	}

	/**
	 * When hasCombats is false, a new one-element list replaces whatever the report held;
	 * otherwise the report is appended to the existing list. addReportNavalCombat follows the same
	 * pattern for naval combats.
	 */
	public static void addReportCombat(Empire empire, FullCombatReport fcr) {
		TurnReport tr = empire.getReport();
		if (tr.hasCombats()) {
			tr.getCombats().add(fcr);
		} else {
			List<FullCombatReport> combats = new ArrayList<>();
			combats.add(fcr);
			tr.setCombats(combats);
		}
	}

	public static void addReportNavalCombat(Empire empire, FullNavalCombatReport fncr) {
		TurnReport tr = empire.getReport();
		if (tr.hasNavalCombats()) {
			tr.getNavalCombats().add(fncr);
		} else {
			List<FullNavalCombatReport> combats = new ArrayList<>();
			combats.add(fncr);
			tr.setNavalCombats(combats);
		}
	}

	/**
	 * Shifts every population's loyalty by change and then clamps it to 1..100. For example, 95
	 * with +10 gives 105, stored as 100, and 3 with -5 gives -2, stored as 1.
	 */
	public static void changeEmpireLoyalty(Empire empire, int change) {
		for (Settlement s : empire.getSettlements()) {
			if (s.hasPopulations()) {
				for (Population p : s.getPopulations()) {
					p.setLoyalty(p.getLoyalty() + change);
					if (p.getLoyalty() < 1) {
						p.setLoyalty(1);
					} else if (p.getLoyalty() > 100) {
						p.setLoyalty(100);
					}
				}
			}
		}
	}

	/**
	 * Matches on getId, whereas getSettlement matches on getUniqueId.
	 */
	public static boolean controlSettlement(Empire empire, MemorySettlement ms) {
		for (Settlement s : empire.getSettlements()) {
			if (s.getId() == ms.getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The code "NA" always counts as known, so an empty prerequisite slot holding it imposes no
	 * requirement. Any other code must be in the research list and complete; a technology that is
	 * only in progress does not count.
	 */
	public static boolean findTechnology(Empire empire, String code) {
		if (code.equals("NA")) {
			return true;
		} else {
			for (Technology t : empire.getResearch().getTechnologies()) {
				if (t.getData().code.equals(code) && t.isComplete()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns null when no army has the id; getNewArmyId depends on this to detect free ids.
	 */
	public static Army getArmy(Empire empire, int id) {
		for (Army a : empire.getArmies()) {
			if (a.getId() == id) {
				return a;
			}
		}
		return null;
	}

	public static Sector getCapitalSector(Empire empire) {
		for (Settlement s : empire.getSettlements()) {
			if (s.getTypeInt() == SettlementData.typeCapital) {
				return s.getSector();
			}
		}
		// With no capital settlement this returns a new Sector(0, 0), not null.
		return new Sector(0, 0);
	}

	/**
	 * Keys have the form "<race name>,<type>". When the race index maps to an empty name, the
	 * empire's own race key is tried first and then the "All" key. Otherwise, or when both of
	 * those miss, the key for the given race name is tried. As a last resort the first entry of
	 * the empire's remembered company data with the same type is returned, or null if there is
	 * none.
	 */
	public static CompanyData getCompanyData(int race, String type, Empire empire, Map<String, CompanyData> companyDatas) {
		String rt = WorldData.race[race];
		if (rt.equals("") && companyDatas.containsKey(WorldData.race[empire.getRace().race] + "," + type)) {
			return companyDatas.get(WorldData.race[empire.getRace().race] + "," + type);
		} else if (rt.equals("") && companyDatas.containsKey("All," + type)) {
			return companyDatas.get("All," + type);
		} else if (companyDatas.containsKey(rt + "," + type)) {
			return companyDatas.get(rt + "," + type);
		} else {
			if (empire.getMemory().getCompanyData() != null) {
				for (CompanyData cd : empire.getMemory().getCompanyData()) {
					if (type.equals(cd.type)) {
						return cd;
					}
				}
			}
		}
		return null;
	}

	/**
	 * For a company whose race is RACE_ALL, the first race name found in its abilities decides the
	 * result, checked from index 2 through 8 in order. Otherwise cd.race is returned, and -1 is
	 * returned for null.
	 */
	public static int getCompanyDataRace(CompanyData cd) {
		if (cd != null) {
			if (cd.race == WorldData.RACE_ALL) {

				if (cd.abilities.contains(WorldData.race[2])) {
					return 2;
				} else if (cd.abilities.contains(WorldData.race[3])) {
					return 3;
				} else if (cd.abilities.contains(WorldData.race[4])) {
					return 4;
				} else if (cd.abilities.contains(WorldData.race[5])) {
					return 5;
				} else if (cd.abilities.contains(WorldData.race[6])) {
					return 6;
				} else if (cd.abilities.contains(WorldData.race[7])) {
					return 7;
				} else if (cd.abilities.contains(WorldData.race[8])) {
					return 8;
				}
			}
			return cd.race;

		}
		return -1;
	}

	public static Empire getEmpire(List<Empire> list, int id) {
		for (Empire e : list) {
			if (e.getId() == id) {
				return e;
			}
		}
		return null;
	}

	public static Fleet getFleet(Empire empire, int id) {
		for (Fleet f : empire.getFleets()) {
			if (f.getId() == id) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Returns null when no memory map exists for the level.
	 */
	public static Map<Sector, MemoryLocation> getMapMemory(Empire empire, int level) {
		return empire.getMemory().getMemoryMaps().get(level);
	}

	/**
	 * Probes ids 1, 2, 3 and so on until getArmy finds no army with that id. For example, armies
	 * with ids 1, 2 and 4 give 3. Each probe scans the full army list, so the cost grows with the
	 * square of the army count. An empire with no armies gets 1.
	 */
	public static int getNewArmyId(Empire empire) {
		int id = 1;
		if (empire.hasArmies()) {
			boolean found = false;
			int itter = 1;
			while (!found) {
				if (getArmy(empire, itter) == null) {
					found = true;
					id = itter;
				}
				itter++;
			}
		}
		return id;
	}

	/**
	 * Unlike army ids, company ids are one above the highest company id across all armies, so gaps
	 * are never reused. With no companies the result is 1.
	 */
	public static int getNewCompanyId(Empire empire) {
		int maxId = 0;
		// get the maximum Id of company in use
		if (empire.hasArmies()) {
			for (Army a : empire.getArmies()) {
				if (a.hasCompanies()) {
					for (Company c : a.getCompanies()) {
						if (c.getId() > maxId) {
							maxId = c.getId();
						}
					}

				}
			}
		}
		return maxId + 1;
	}

	public static int getNewFleetId(Empire empire) {
		int id = 1;
		if (empire.hasFleets()) {
			boolean found = false;
			int itter = 1;
			while (!found) {
				if (getFleet(empire, itter) == null) {
					found = true;
					id = itter;
				}
				itter++;
			}
		}
		return id;
	}

	/**
	 * Leader ids share one number space across army leaders, company leaders, fleet leaders,
	 * squadron leaders and settlement leaders. The result is one above the highest id among all of
	 * them, which keeps it unique empire-wide.
	 */
	public static int getNewLeaderId(Empire empire) {
		int maxId = 0;
		// get the maximum Id of leaders in use
		if (empire.hasArmies()) {
			for (Army a : empire.getArmies()) {
				if (a.hasLeaders()) {
					for (Leader l : a.getLeaders()) {
						if (l.getId() > maxId) {
							maxId = l.getId();
						}
					}
				}
				if (a.hasCompanies()) {
					for (Company c : a.getCompanies()) {
						if (c.hasLeader()) {
							if (c.getLeader().getId() > maxId) {
								maxId = c.getLeader().getId();
							}
						}
					}
				}
			}
		}
		if (empire.hasFleets()) {
			for (Fleet f : empire.getFleets()) {
				if (f.hasLeaders()) {
					for (Leader l : f.getLeaders()) {
						if (l.getId() > maxId) {
							maxId = l.getId();
						}
					}
				}
				if (f.hasSquadrons()) {
					for (Squadron s : f.getSquadrons()) {
						if (s.hasLeader()) {
							if (s.getLeader().getId() > maxId) {
								maxId = s.getLeader().getId();
							}
						}
					}
				}
			}
		}
		if (empire.hasSettlements()) {
			for (Settlement s : empire.getSettlements()) {
				if (s.hasLeaders()) {
					for (Leader l : s.getLeaders()) {
						if (l.getId() > maxId) {
							maxId = l.getId();
						}
					}
				}
			}
		}
		return maxId + 1;
	}

	public static int getNewSettlementId(Empire empire) {
		int maxId = 0;
		// get the maximum Id of settelment in use
		if (empire.hasSettlements()) {
			for (Settlement s : empire.getSettlements()) {
				if (s.getId() > maxId) {
					maxId = s.getId();
				}
			}
		}
		return maxId + 1;
	}

	public static int getNewSquadronId(Empire empire) {
		int maxId = 0;
		// get the maximum Id of squadron in use
		if (empire.hasFleets()) {
			for (Fleet f : empire.getFleets()) {
				if (f.hasSquadrons()) {
					for (Squadron s : f.getSquadrons()) {
						if (s.getId() > maxId) {
							maxId = s.getId();
						}
					}

				}
			}
		}
		return maxId + 1;
	}

	/**
	 * Sums each settlement's count for this race via SettlementMethods.
	 */
	public static int getRacePopulation(Empire empire, int race) {
		int pop = 0;
		for (Settlement s : empire.getSettlements()) {
			pop += SettlementMethods.getRacePopulation(s, race);
		}
		return pop;
	}

	/**
	 * Builds the list in two passes. The first adds technologies already under way, meaning those
	 * with research points above zero. The second adds each technology defined for the empire's
	 * race or for all races that is not yet complete and whose three prerequisites all pass
	 * findTechnology. Dwarf empires never receive "RI01".
	 */
	public static List<Technology> getResearchableTechs(Data d, Empire empire) {
		List<Technology> researchable = new ArrayList<>();
		for (Technology t : empire.getResearch().getTechnologies()) {
			if (t.getResearchPoints() > 0) {
				researchable.add(t);
			}
		}
		for (TechnologyData tec : d.getTechnologyData().values()) {
			if (tec.race == WorldData.RACE_ALL || tec.race == empire.getRace().race) {
				if (!findTechnology(empire, tec.code)) {
					if (findTechnology(empire, tec.tech1) && findTechnology(empire, tec.tech2) && findTechnology(empire, tec.tech3)) {
						if (!(empire.getRace().race == WorldData.RACE_DWARF && tec.code.equals("RI01"))) {
							// A new entry starts with its full cost as remaining research points
							// and is marked incomplete. The contains check relies on Technology's
							// equality to skip entries already added in the first pass.
							Technology t = new Technology(tec, tec.cost, false);
							if (!researchable.contains(t)) {
								researchable.add(t);
							}
						}
					}
				}
			}
		}
		return researchable;
	}

	public static Settlement getSettlement(Empire empire, int uniqueId) {
		for (Settlement s : empire.getSettlements()) {
			if (s.getUniqueId() == uniqueId) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Only the "All,<type>" key is consulted; there is no race-specific or remembered-data
	 * fallback as in getCompanyData.
	 */
	public static SquadronData getSquadronData(String type, Empire empire, Map<String, SquadronData> squadronDatas) {
		if (squadronDatas.containsKey("All," + type)) {
			return squadronDatas.get("All," + type);
		} else {
			return null;
		}
	}

	public static int getSquadronDataRace(SquadronData cd) {
		if (cd != null) {
			if (cd.race == WorldData.RACE_ALL) {

				if (cd.abilities.contains(WorldData.race[2])) {
					return 2;
				} else if (cd.abilities.contains(WorldData.race[3])) {
					return 3;
				} else if (cd.abilities.contains(WorldData.race[4])) {
					return 4;
				} else if (cd.abilities.contains(WorldData.race[5])) {
					return 5;
				} else if (cd.abilities.contains(WorldData.race[6])) {
					return 6;
				} else if (cd.abilities.contains(WorldData.race[7])) {
					return 7;
				} else if (cd.abilities.contains(WorldData.race[8])) {
					return 8;
				}
			}
			return cd.race;

		}
		return -1;
	}

	/**
	 * Returns the population-weighted average loyalty using integer division. For example, 100
	 * people at 80 and 300 at 40 give (8000 + 12000) / 400 = 50. An empire with no population
	 * reports 50, which avoids division by zero.
	 */
	public static int getTotalLoyalty(Empire empire) {
		int loyalty = 0;
		for (Settlement s : empire.getSettlements()) {
			if (s.hasPopulations()) {
				for (Population p : s.getPopulations()) {
					loyalty += p.getLoyalty() * p.getPopulation();
				}
			}
		}
		if (getTotalPopulation(empire) == 0) {
			return 50;
		}
		return loyalty / getTotalPopulation(empire);
	}

	public static int getTotalPopulation(Empire empire) {
		int dpop = 0;
		if (empire.hasSettlements()) {
			for (Settlement s : empire.getSettlements()) {
				dpop += SettlementMethods.getTotalPopulation(s);
			}
		}
		return dpop;
	}

	/**
	 * Searches the target empire's own issue list. The target id and the sender id must both
	 * match, in addition to the fixed type and issue codes.
	 */
	public static boolean hasActiveNAPProposal(Empire targetEmpire, int senderId) {

		for (DiplomaticIssue di : targetEmpire.getDiplomacy().getDiplomaticIssues()) {
			if (di.getType() == 3 && di.getIssue() == 1 && di.getTargetId() == targetEmpire.getId() && di.getSenderId() == senderId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An army at the location counts only if its total strength is above zero.
	 */
	public static boolean hasArmyPresence(Empire empire, Sector sector, int level) {
		for (Army a : empire.getArmies()) {
			if (a.getSector().equals(sector) && a.getLevel() == level && ArmyMethods.getTotalStrength(a) > 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasDiplomaticIssue(Empire proposingEmpire, Empire targetEmpire) {

		for (DiplomaticIssue di : proposingEmpire.getDiplomacy().getDiplomaticIssues()) {
			if (di.getSenderId() == proposingEmpire.getId() && di.getTargetId() == targetEmpire.getId()) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasFleetPresence(Empire empire, Sector sector, int level) {
		for (Fleet f : empire.getFleets()) {
			if (f.getSector().equals(sector) && f.getLevel() == level && FleetMethods.getTotalShips(f) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Combines the army and fleet presence checks. The fleet list is read only when hasFleets is
	 * true.
	 */
	public static boolean hasMilitaryPresence(Empire empire, Sector sector, int level) {
		for (Army a : empire.getArmies()) {
			if (a.getSector().equals(sector) && a.getLevel() == level && ArmyMethods.getTotalStrength(a) > 0) {
				return true;
			}
		}
		if (empire.hasFleets()) {
			for (Fleet f : empire.getFleets()) {
				if (f.getSector().equals(sector) && f.getLevel() == level && FleetMethods.getTotalShips(f) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An empire is coastal if the sector of any of its settlements is coastal on the map for that
	 * settlement's level.
	 */
	public static boolean isCoastalEmpire(World world, Empire empire) {
		for (Settlement s : empire.getSettlements()) {
			if (MapMethods.isCoastal(world.getMaps().get(s.getLevel()), s.getSector())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empire is always its own friend. Branch order matters: if the empire has any
	 * non-aggression pacts, that list alone decides the answer and alliance membership is never
	 * checked.
	 */
	public static boolean isFriend(Empire empire, int targetId) {
		if (empire.getId() == targetId) {
			return true;
		} else if (empire.hasDiplomacy() && empire.getDiplomacy().hasNonAgressionPacts()) {
			return empire.getDiplomacy().getNonAggressionPacts().contains(targetId);
		} else if (empire.hasDiplomacy() && empire.getDiplomacy().hasAlliance()) {
			return empire.getDiplomacy().getAlliance().getMembers().contains(targetId);
		}
		return false;
	}

	/**
	 * A pact counts only if the partner empire, looked up in the world's empire list, is still
	 * active.
	 */
	public static boolean isNAP(World world, Empire empire, int targetId) {
		for (Integer i : empire.getDiplomacy().getNonAggressionPacts()) {
			if (targetId == i && getEmpire(world.getEmpires(), i).isActive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same filter as hasArmyPresence but collects every matching army. The result is an
	 * empty list, never null.
	 */
	public static List<Army> locationArmies(Sector sector, int level, Empire empire) {

		List<Army> armies = new ArrayList<>();
		for (Army a : empire.getArmies()) {
			if (a.getSector().equals(sector) && a.getLevel() == level && ArmyMethods.getTotalStrength(a) > 0) {
				armies.add(a);
			}
		}
		return armies;

	}

	public static List<Fleet> locationFleets(Sector sector, int level, Empire empire) {
		List<Fleet> fleets = new ArrayList<>();
		if (empire.hasFleets()) {
			for (Fleet f : empire.getFleets()) {
				if (f.getSector().equals(sector) && f.getLevel() == level && FleetMethods.getTotalShips(f) > 0) {
					fleets.add(f);
				}
			}
		}
		return fleets;
	}

}
