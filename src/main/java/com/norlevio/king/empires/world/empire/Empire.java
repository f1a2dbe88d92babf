/*
 * Holds one empire's identity and its mutable game state, and ties its settlements, armies,
 * fleets, memory, report, research, corruption, diplomacy and orders together under one object.
 * The constructor sets only the identity, gold, colour and bonus. Every component except
 * corruption stays null until its setter runs, so callers guard with the has methods, which treat
 * null and empty alike. The id, type, race and bonus are final; the rest can change from turn to
 * turn.
 */
package com.norlevio.king.empires.world.empire;

import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderKey;
import com.norlevio.king.empires.process.report.TurnReport;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.settlement.Settlement;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One empire. Type 1 is a player or AI empire, type 2 a neutral (monster) empire with ids 101 to
 * 104. Bonus 0..3 is the difficulty bonus level. An empire starts active with no corruption.
 */
public class Empire implements Serializable {
	private static final long serialVersionUID = -1967705388265407724L;
	/** Labels of the bonus levels, indexed by getBonus(). */
	public static final String[] BONUS_TYPES = {"None", "Low", "Medium", "High"};

	private final int id;
	private String name;
	private final int type;
	private final RaceData race;
	/**
	 * Not set by the constructor, so getReligion returns null until setReligion is called.
	 */
	private ReligionData religion;
	private int gold;
	private int color;
	/**
	 * Indexes BONUS_TYPES, so a value outside 0..3 makes that lookup throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int bonus;
	private boolean active;
	/**
	 * The setter stores the list passed in and the getter hands back that same reference, so
	 * adding to or removing from it changes the empire directly.
	 */
	private List<Settlement> settlements;
	private List<Army> armies;
	private List<Fleet> fleets;
	private EmpireMemory memory;
	private TurnReport report;
	private EmpireResearch research;
	private Corruption corruption;
	private EmpireDiplomacy diplomacy;
	private Map<OrderKey, List<Order>> orders;

	public Empire(int id, String name, int type, RaceData race, int gold, int color, int bonus) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.race = race;
		this.gold = gold;
		this.color = color;
		this.bonus = bonus;
		this.active = true;
		// Corruption is the only component built here, so getCorruption is non-null from the
		// start; setCorruption can still replace it, including with null.
		this.corruption = new Corruption(0, 0);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public RaceData getRace() {
		return race;
	}

	public ReligionData getReligion() {
		return religion;
	}

	public void setReligion(ReligionData religion) {
		this.religion = religion;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getBonus() {
		return bonus;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public List<Settlement> getSettlements() {
		return settlements;
	}

	public void setSettlements(List<Settlement> settlements) {
		this.settlements = settlements;
	}

	/**
	 * Returns false both before setSettlements is called and after the list has emptied; hasArmies
	 * and hasFleets follow the same rule.
	 */
	public boolean hasSettlements() {
		return settlements != null && !settlements.isEmpty();
	}

	public List<Army> getArmies() {
		return armies;
	}

	public void setArmies(List<Army> armies) {
		this.armies = armies;
	}

	public boolean hasArmies() {
		return armies != null && !armies.isEmpty();
	}

	public List<Fleet> getFleets() {
		return fleets;
	}

	public void setFleets(List<Fleet> fleets) {
		this.fleets = fleets;
	}

	public boolean hasFleets() {
		return fleets != null && !fleets.isEmpty();
	}

	public EmpireMemory getMemory() {
		return memory;
	}

	public void setMemory(EmpireMemory memory) {
		this.memory = memory;
	}

	public TurnReport getReport() {
		return report;
	}

	public void setReport(TurnReport report) {
		this.report = report;
	}

	/**
	 * Checks only for null, because a report is a single object rather than a collection.
	 */
	public boolean hasReport() {
		return report != null;
	}

	public EmpireResearch getResearch() {
		return research;
	}

	public void setResearch(EmpireResearch research) {
		this.research = research;
	}

	public Corruption getCorruption() {
		return corruption;
	}

	public void setCorruption(Corruption corruption) {
		this.corruption = corruption;
	}

	public EmpireDiplomacy getDiplomacy() {
		return diplomacy;
	}

	public void setDiplomacy(EmpireDiplomacy diplomacy) {
		this.diplomacy = diplomacy;
	}

	public boolean hasDiplomacy() {
		return diplomacy != null;
	}

	/** Orders of this turn by key; may be null until set. */
	public Map<OrderKey, List<Order>> getOrders() {
		return orders;
	}

	public void setOrders(Map<OrderKey, List<Order>> orders) {
		this.orders = orders;
	}

	/**
	 * Only the map's own size is checked, so a map holding keys with empty order lists still
	 * counts as having orders.
	 */
	public boolean hasOrders() {
		return orders != null && !orders.isEmpty();
	}
}
