package com.norlevio.king.empires.world.military;

import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.empire.Project;
import com.norlevio.king.empires.world.map.Sector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of squadrons that sails together, carrying embarked armies. Held in the saved World
 * through Empire.getFleets().
 */
public class Fleet implements Serializable {
	private static final long serialVersionUID = -2630554197460215838L;

	private int empireId;
	private int id;
	private String name;
	private Sector sector;
	private int level;
	private int movePoints;
	/** Digit string of move directions; "" means no move. */
	private String moveSequence;
	private List<Squadron> squadrons;
	/** Embarked armies; may be null. */
	private List<Army> armies;
	private List<Leader> leaders;
	private Project project;
	/** Fought this turn, so a further battle costs no extra move points. */
	private boolean combat;
	private boolean anchored;
	/** Moved this turn, which cancels repairs. */
	private boolean moved;
	/** Sight radius, set by FleetMethods.prepareFleet. */
	private int sight;
	/** Initiative, set by FleetMethods.prepareFleet. */
	private int initiative;

	/**
	 * Creates a fleet without squadrons. The creation turn and the last flag are accepted for the
	 * callers' form but not kept, since nothing reads them.
	 */
	public Fleet(int empireId, int id, String name, Sector sector, int level, int movePoints, String moveSequence, int turn, boolean flag) {
		this.empireId = empireId;
		this.id = id;
		this.name = name;
		this.sector = sector;
		this.level = level;
		this.movePoints = movePoints;
		this.moveSequence = moveSequence;
		this.squadrons = new ArrayList<Squadron>();
	}

	/** True if the fleet is ordered to stay anchored. */
	public boolean getAnchored() { return anchored; }

	/** Embarked armies; may be null. */
	public List<Army> getArmies() { return armies; }

	/** True if the fleet has fought this turn. */
	public boolean getCombat() { return combat; }

	/** Id of the owning empire. */
	public int getEmpireId() { return empireId; }

	/** Per-empire fleet id. */
	public int getId() { return id; }

	/** Fleet initiative. */
	public int getInitiative() { return initiative; }

	/** Fleet leaders; may be null. */
	public List<Leader> getLeaders() { return leaders; }

	/** Map level, key of World.getMaps(). */
	public int getLevel() { return level; }

	/** Remaining move points. */
	public int getMovePoints() { return movePoints; }

	/** Pending move directions; "" for none. */
	public String getMoveSequence() { return moveSequence; }

	/** True if the fleet moved this turn. */
	public boolean getMoved() { return moved; }

	/** Fleet name. */
	public String getName() { return name; }

	/** Current fleet project, or null. */
	public Project getProject() { return project; }

	/** Sector the fleet is on. */
	public Sector getSector() { return sector; }

	/** Sight radius. */
	public int getSight() { return sight; }

	/** The fleet's squadrons (live list). */
	public List<Squadron> getSquadrons() { return squadrons; }

	/** True if at least one army is embarked. */
	public boolean hasArmies() { return armies != null && !armies.isEmpty(); }

	/** True if the fleet has at least one leader. */
	public boolean hasLeaders() { return leaders != null && !leaders.isEmpty(); }

	/** True if the fleet has a project. */
	public boolean hasProject() { return project != null; }

	/** True if the fleet has at least one squadron. */
	public boolean hasSquadrons() { return squadrons != null && !squadrons.isEmpty(); }

	/** Replaces the embarked armies. */
	public void setArmies(List<Army> armies) { this.armies = armies; }

	/** Marks whether the fleet has fought this turn. */
	public void setCombat(boolean combat) { this.combat = combat; }

	/** Sets the fleet initiative. */
	public void setInitiative(int initiative) { this.initiative = initiative; }

	/** Replaces the leader list; null removes all leaders. */
	public void setLeaders(List<Leader> leaders) { this.leaders = leaders; }

	/** Sets the map level. */
	public void setLevel(int level) { this.level = level; }

	/** Sets the move points. */
	public void setMovePoints(int movePoints) { this.movePoints = movePoints; }

	/** Sets the pending move directions. */
	public void setMoveSequence(String moveSequence) { this.moveSequence = moveSequence; }

	/** Marks whether the fleet moved this turn. */
	public void setMoved(boolean moved) { this.moved = moved; }

	/** Renames the fleet. */
	public void setName(String name) { this.name = name; }

	/** Sets the project; null clears it. */
	public void setProject(Project project) { this.project = project; }

	/** Moves the fleet to a sector. */
	public void setSector(Sector sector) { this.sector = sector; }

	/** Sets the sight radius. */
	public void setSight(int sight) { this.sight = sight; }

	/** Replaces the squadron list. */
	public void setSquadrons(List<Squadron> squadrons) { this.squadrons = squadrons; }
}
