package com.norlevio.king.empires.world.memory;

import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.settlement.Population;
import com.norlevio.king.empires.world.settlement.Settlement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns live world objects into the snapshots kept in an empire's memory, and small look-ups on
 * that memory.
 */
public class MemoryMethods {

	/** Remembers a company type seen in battle for the given empire, once. A null empire is ignored. */
	public static void addCompanyData(MemoryEmpire memoryEmpire, CompanyData companyData) {
		if (memoryEmpire != null && companyData != null && !memoryEmpire.getCompanyData().contains(companyData)) {
			memoryEmpire.getCompanyData().add(companyData);
		}
	}

	/** Snapshot of an army with its companies counted per race and type; the level sector is left unset. */
	public static MemoryArmy convertArmy(Army army) {
		Map<MemoryRaceType, Integer> companies = new HashMap<>();
		if (army.hasCompanies()) {
			for (Company company : army.getCompanies()) {
				CompanyData data = company.getData();
				if (data != null) {
					addCount(companies, new MemoryRaceType(data.race, data.type));
				}
			}
		}
		return new MemoryArmy(army.getEmpireId(), army.getId(), army.getName(), companies);
	}

	/** Snapshot of another empire; the religion becomes its index in WorldData.religions (0 if unknown). */
	public static MemoryEmpire convertEmpire(Empire empire) {
		int religion = 0;
		if (empire.getReligion() != null) {
			for (int i = 0; i < WorldData.religions.length; i++) {
				if (WorldData.religions[i].equals(empire.getReligion().type)) {
					religion = i;
					break;
				}
			}
		}
		return new MemoryEmpire(empire.getId(), empire.getName(), empire.getType(), empire.getRace().race, religion);
	}

	/** Snapshot of a fleet with its squadrons counted per race and type; embarked armies and level sector are left unset. */
	public static MemoryFleet convertFleet(Fleet fleet) {
		Map<MemoryRaceType, Integer> squadrons = new HashMap<>();
		if (fleet.hasSquadrons()) {
			for (Squadron squadron : fleet.getSquadrons()) {
				if (squadron.getData() != null) {
					addCount(squadrons, new MemoryRaceType(squadron.getData().race, squadron.getData().type));
				}
			}
		}
		return new MemoryFleet(fleet.getEmpireId(), fleet.getId(), fleet.getName(), squadrons);
	}

	/** Snapshot of a sector as seen now: terrain, farm, road, river, cave opening and settlement. */
	public static MemoryLocation convertLocation(Location location) {
		MemoryPortal portal = null;
		if (location.hasCaveOpening()) {
			Portal p = location.getCaveOpening();
			portal = new MemoryPortal(p.getId(), p.getPortalSector(), p.getPortalLevel(), p.getExitSector(), p.getExitLevel());
		}
		MemorySettlement settlement = location.hasSettlement() ? convertSettlement(location.getSettlement()) : null;
		MemoryLocation memoryLocation = new MemoryLocation(location.getData().id, location.getFarmLevel(), location.getRoad(), location.getRiver(), portal, settlement);
		memoryLocation.setNewlySighted(true);
		return memoryLocation;
	}

	/** Snapshot of a settlement with population per race; the level sector is left unset. */
	public static MemorySettlement convertSettlement(Settlement settlement) {
		Map<Integer, Integer> populations = new HashMap<>();
		if (settlement.hasPopulations()) {
			for (Population population : settlement.getPopulations()) {
				Integer old = populations.get(population.getRace());
				populations.put(population.getRace(), (old == null ? 0 : old) + (int) population.getPopulation());
			}
		}
		return new MemorySettlement(settlement.getEmpireId(), settlement.getId(), settlement.getUniqueId(), settlement.getName(), settlement.getType(), settlement.getTypeInt(), populations);
	}

	/** The remembered empire with this id, or null. */
	public static MemoryEmpire getMemoryEmpire(List<MemoryEmpire> memoryEmpires, int empireId) {
		if (memoryEmpires != null) {
			for (MemoryEmpire memoryEmpire : memoryEmpires) {
				if (memoryEmpire.getId() == empireId) {
					return memoryEmpire;
				}
			}
		}
		return null;
	}

	/** Outposts are settlement types 5 to 8, as SettlementMethods.isOutpost. */
	public static boolean isOutpost(MemorySettlement settlement) {
		int type = settlement.getTypeInt();
		return type == 5 || type == 6 || type == 7 || type == 8;
	}

	private static void addCount(Map<MemoryRaceType, Integer> counts, MemoryRaceType key) {
		Integer old = counts.get(key);
		counts.put(key, old == null ? 1 : old + 1);
	}
}
