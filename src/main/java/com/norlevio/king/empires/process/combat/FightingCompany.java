package com.norlevio.king.empires.process.combat;

import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Company;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A company taking part in one ground battle: its target, attackers, leader state, losses and
 * what it did, for the battle reports. Changes to strength, morale and XP go to the company.
 */
public class FightingCompany {

	private final Empire empire;
	private final Army army;
	private final Company company;
	/** Battle-wide id; 0 is never a target. */
	private final int id;
	/** Id of the company attacked, 0 for none. */
	private int attacking;
	/** Ids of the companies attacking this one. */
	private final List<Integer> attackedBy = new ArrayList<Integer>();
	private boolean activeLeader;
	private String mageSpell = "";
	private final int startStrength;
	/** Damage points taken that have not yet killed a soldier. */
	private int wounds;
	/** Morale after a failed check, -1 if none. */
	private int moraleChange = -1;
	/** Round the company was eliminated in, -1 if never (0 = ranged phase). */
	private int eliminated = -1;
	private final Map<FightingCompany, Integer> killData = new LinkedHashMap<FightingCompany, Integer>();
	private final Map<FightingCompany, Integer> lostData = new LinkedHashMap<FightingCompany, Integer>();
	private int experienceGained;
	private int capturedSouls;
	private String performanceReport = "";

	public FightingCompany(Empire empire, Army army, Company company, int id) {
		this.empire = empire;
		this.army = army;
		this.company = company;
		this.id = id;
		this.startStrength = company.getStrength();
	}

	public Empire getEmpire() { return empire; }

	public Army getArmy() { return army; }

	public Company getCompany() { return company; }

	public int getId() { return id; }

	public int getAttacking() { return attacking; }

	public void setAttacking(int attacking) { this.attacking = attacking; }

	public List<Integer> getAttackedBy() { return attackedBy; }

	public boolean getActiveLeader() { return activeLeader; }

	public void setActiveLeader(boolean activeLeader) { this.activeLeader = activeLeader; }

	public String getMageSpell() { return mageSpell; }

	public void setMageSpell(String mageSpell) { this.mageSpell = mageSpell; }

	/** Strength when the battle began. */
	public int getStartStrength() { return startStrength; }

	/**
	 * Applies damage points. Each soldier has the design's hit points; damage short of a whole
	 * soldier is kept for the next attack. Returns the soldiers killed.
	 */
	public int decreaseStrength(int damage) {
		if (damage <= 0 || company.getStrength() <= 0) {
			return 0;
		}
		int hitPoints = Math.max(1, company.getData().hitPoints);
		int total = wounds + damage;
		int killed = Math.min(total / hitPoints, company.getStrength());
		company.setStrength(company.getStrength() - killed);
		wounds = company.getStrength() > 0 ? total - killed * hitPoints : 0;
		return killed;
	}

	/**
	 * Turns captured souls into soldiers: one soldier per hitPoints captures, no more than the
	 * enemies killed and no more than the company has room for. Returns the soldiers added.
	 */
	public int increaseStrength(int captures, int hitPoints, int casualties) {
		int souls = Math.min(captures / Math.max(1, hitPoints), casualties);
		souls = Math.min(souls, company.getData().strength - company.getStrength());
		if (souls <= 0) {
			return 0;
		}
		company.setStrength(company.getStrength() + souls);
		return souls;
	}

	/** Lowers the company's morale one step (0 to 1 to 2); false if already broken. */
	public boolean decreaseMorale() {
		if (company.getMorale() >= 2) {
			return false;
		}
		company.setMorale(company.getMorale() + 1);
		return true;
	}

	/** Records the company's current morale as the morale change of this battle. */
	public void setMoraleChange() { moraleChange = company.getMorale(); }

	public int getMoraleChange() { return moraleChange; }

	public void setEliminated(int round) { eliminated = round; }

	public int getEliminated() { return eliminated; }

	/** Adds soldiers killed in a target company. */
	public void addKillData(FightingCompany target, int killed) {
		Integer old = killData.get(target);
		killData.put(target, (old == null ? 0 : old) + killed);
	}

	public Map<FightingCompany, Integer> getKillData() { return killData; }

	public boolean hasKillData() { return !killData.isEmpty(); }

	/** Adds soldiers lost to an attacking company. */
	public void addLostData(FightingCompany attacker, int lost) {
		Integer old = lostData.get(attacker);
		lostData.put(attacker, (old == null ? 0 : old) + lost);
	}

	public Map<FightingCompany, Integer> getLostData() { return lostData; }

	public boolean hasLostData() { return !lostData.isEmpty(); }

	/** Adds experience to the company. */
	public void addXP(int xp) { company.setXP(company.getXP() + xp); }

	/** Adds experience to the company's leader, if any. */
	public void addLeaderXP(int xp) {
		Leader leader = company.getLeader();
		if (leader != null) {
			leader.setXP(leader.getXP() + xp);
		}
	}

	public void addExperienceGained(int xp) { experienceGained += xp; }

	public int getExperienceGained() { return experienceGained; }

	public void addCapturedSouls(int souls) { capturedSouls += souls; }

	public int getCapturedSouls() { return capturedSouls; }

	public void setPerformanceReport(String performanceReport) { this.performanceReport = performanceReport; }

	public String getPerformanceReport() { return performanceReport; }
}
