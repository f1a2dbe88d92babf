package com.norlevio.king.empires.world.military;

import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.empire.Project;
import com.norlevio.king.empires.world.map.Sector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of companies that moves and fights together on one sector and map level. Held in the
 * saved World through Empire.getArmies(), and while embarked also in Fleet.getArmies().
 */
public class Army implements Serializable {
	private static final long serialVersionUID = 4719206613859027311L;

	private int empireId;
	private int id;
	private String name;
	private Sector sector;
	private int level;
	private int movePoints;
	/** Digit string of move directions; "" means no move. */
	private String moveSequence;
	private List<Company> companies;
	private List<Leader> leaders;
	private Project project;
	/** Fought this turn, so a further battle costs no extra move points. */
	private boolean combat;
	/** Aboard a fleet. */
	private boolean embarked;
	private boolean garrison;
	/** Moved this turn, which cancels army projects. */
	private boolean moved;
	/** Sight radius, set by ArmyMethods.prepareArmy. */
	private int sight;

	/**
	 * Creates an army without companies. The creation turn and the last flag are accepted for the
	 * callers' form but not kept, since nothing reads them.
	 */
	public Army(int empireId, int id, String name, Sector sector, int level, int movePoints, String moveSequence, int turn, boolean flag) {
		this.empireId = empireId;
		this.id = id;
		this.name = name;
		this.sector = sector;
		this.level = level;
		this.movePoints = movePoints;
		this.moveSequence = moveSequence;
		this.companies = new ArrayList<Company>();
	}

	/** True if the army has fought this turn. */
	public boolean getCombat() { return combat; }

	/** The army's companies (live list). */
	public List<Company> getCompanies() { return companies; }

	/** True while the army is aboard a fleet. */
	public boolean getEmbarked() { return embarked; }

	/** Id of the owning empire. */
	public int getEmpireId() { return empireId; }

	/** True if the army is ordered to garrison. */
	public boolean getGarrison() { return garrison; }

	/** Per-empire army id. */
	public int getId() { return id; }

	/** Army leaders; may be null. */
	public List<Leader> getLeaders() { return leaders; }

	/** Map level, key of World.getMaps(). */
	public int getLevel() { return level; }

	/** Remaining move points; may be negative. */
	public int getMovePoints() { return movePoints; }

	/** Pending move directions; "" for none. */
	public String getMoveSequence() { return moveSequence; }

	/** True if the army moved this turn. */
	public boolean getMoved() { return moved; }

	/** Army name. */
	public String getName() { return name; }

	/** Current army project, or null. */
	public Project getProject() { return project; }

	/** Sector the army stands on. */
	public Sector getSector() { return sector; }

	/** Sight radius. */
	public int getSight() { return sight; }

	/** True if the army has at least one company. */
	public boolean hasCompanies() { return companies != null && !companies.isEmpty(); }

	/** True if the army has at least one leader. */
	public boolean hasLeaders() { return leaders != null && !leaders.isEmpty(); }

	/** True if the army has a project. */
	public boolean hasProject() { return project != null; }

	/** Marks whether the army has fought this turn. */
	public void setCombat(boolean combat) { this.combat = combat; }

	/** Replaces the company list. */
	public void setCompanies(List<Company> companies) { this.companies = companies; }

	/** Marks whether the army is aboard a fleet. */
	public void setEmbarked(boolean embarked) { this.embarked = embarked; }

	/** Sets the garrison order flag. */
	public void setGarrison(boolean garrison) { this.garrison = garrison; }

	/** Replaces the leader list; null removes all leaders. */
	public void setLeaders(List<Leader> leaders) { this.leaders = leaders; }

	/** Sets the map level. */
	public void setLevel(int level) { this.level = level; }

	/** Sets the move points. */
	public void setMovePoints(int movePoints) { this.movePoints = movePoints; }

	/** Sets the pending move directions. */
	public void setMoveSequence(String moveSequence) { this.moveSequence = moveSequence; }

	/** Marks whether the army moved this turn. */
	public void setMoved(boolean moved) { this.moved = moved; }

	/** Renames the army. */
	public void setName(String name) { this.name = name; }

	/** Sets the project; null clears it. */
	public void setProject(Project project) { this.project = project; }

	/** Moves the army to a sector. */
	public void setSector(Sector sector) { this.sector = sector; }

	/** Sets the sight radius. */
	public void setSight(int sight) { this.sight = sight; }
}
