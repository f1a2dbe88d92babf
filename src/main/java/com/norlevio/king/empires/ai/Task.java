package com.norlevio.king.empires.ai;

import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Fleet;

import java.io.Serializable;

/**
 * A unit of work handed out by the AI. The kind of task is one of the TASK_ constants, and only
 * the fields that kind uses are expected to be set. Serializing a task with a non-null army,
 * fleet, settlement AI or sector needs those types to be Serializable as well.
 */
public class Task implements Serializable {
    
	/**
	 * Changing this value makes tasks serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 3760753615157710234L;
	
	/**
	 * Codes fall in ranges: 0-9 movement, 100s terrain and construction, 190 demolition, 500s
	 * diplomacy. The code is stored as a plain int in serialized tasks, so renumbering changes the
	 * meaning of saved tasks.
	 */
	public static final int TASK_MOVE = 0;
    public static final int TASK_MOVE_CHANGE_LEVEL = 1;
    public static final int TASK_CHANGE_LEVEL = 2;
    public static final int TASK_GARRISON = 3;
    public static final int TASK_SETTLE = 4;
    public static final int TASK_BUILD_WATCHTOWER = 5;
    public static final int TASK_PILLAGE = 6;
    public static final int TASK_MOVE_ONE_SECTOR = 7;
    public static final int TASK_MOVE_MULTIPLE_ARMIES_ONE_SECTOR = 8;
    public static final int TASK_MOVE_MULTIPLE_ARMIES = 9;
    
    // Terrain and forest tasks
    public static final int TASK_IMPROVE_TERRAIN = 100;
    public static final int TASK_GROW_FOREST = 101;
    public static final int TASK_BURN_FOREST = 102;
    
    // Construction tasks
    public static final int TASK_CONSTRUCT_FOOD_BUILDING = 110;
    public static final int TASK_CONSTRUCT_WALL = 111;
    
    public static final int TASK_CONSTRUCT_ECONOMY = 112;
    public static final int TASK_CONSTRUCT_RESEARCH = 113;
    public static final int TASK_CONSTRUCT_PRODUCTION = 114;
    public static final int TASK_CONSTRUCT_POPULATION = 115;
    public static final int TASK_CONSTRUCT_FESTIVAL = 116;
    public static final int TASK_CONSTRUCT_LOYALTY = 117;
    public static final int TASK_CONSTRUCT_COURTHOUSE = 118;
    public static final int TASK_CONSTRUCT_GRANARY = 119;
    
    /**
     * Unit construction codes. These read race, companyType and squadronType, which stay 0 unless
     * set.
     */
    public static final int TASK_CONSTRUCT_SETTLER = 120;
    public static final int TASK_CONSTRUCT_SCOUT = 121;
    public static final int TASK_CONSTRUCT_ESCORT = 122;
    public static final int TASK_CONSTRUCT_GARRISON = 123;
    public static final int TASK_CONSTRUCT_ARMY = 124;
    public static final int TASK_CONSTRUCT_ENGINEER = 125;
    public static final int TASK_CONSTRUCT_NAVAL_PRODUCTION = 126;
    public static final int TASK_CONSTRUCT_FLEET = 127;
    
    public static final int TASK_DEMOLISH_BUILDING = 190;
    
    // Diplomacy
    public static final int TASK_SEND_GREETING = 500;
    public static final int TASK_PROPOSE_NAP = 501;
    public static final int TASK_ACCEPT_NAP = 502;
    public static final int TASK_REJECT_NAP = 503;
    public static final int TASK_BREAK_NAP = 504;

	/**
	 * Holds one of the TASK_ codes; nothing here checks that the value is a known code.
	 */
	private int task;
	private boolean aggressive;
	/**
	 * -1 when the task was created without an objective.
	 */
	private int objectiveId;
	private Army army;
	private Fleet fleet;
	private SettlementAI settlementAI;
	/**
	 * allowedCost, targetEmpire and targetLevel stay 0 and targetSector stays null until their
	 * setters are called.
	 */
	private int allowedCost;
	private int targetEmpire;
	private Sector targetSector;
	private int targetLevel;
	// Fields for construction
	private int race;
	private int companyType;
	private int squadronType;
	
	/**
	 * Constructs a task with the given parameters.
	 * 
	 * @param task The type of task.
	 * @param objectiveId The id of the objective for the task.
	 * @param army The army tasked with the objective.
	 * @param fleet The fleet to perform the objective.
	 * @param settlementAI The AI of the source settlement.
	 */
	public Task( int task, int objectiveId, Army army, Fleet fleet, SettlementAI settlementAI ) {
		
		this.task = task;
		this.objectiveId = objectiveId;
		this.army = army;
		this.fleet = fleet;
		this.settlementAI = settlementAI;
		
	}
	
	/**
	 * Constructs a task with the given parameters.
	 * 
	 * @param task The type of task.
	 * @param army The army tasked with the objective.
	 * @param fleet The fleet to perform the objective.
	 * @param settlementAI The AI of the settlement with the task.
	 */
	public Task( int task, Army army, Fleet fleet, SettlementAI settlementAI ) {
		
		this.task = task;
		this.objectiveId = -1;
		this.army = army;
		this.fleet = fleet;
		this.settlementAI = settlementAI;
		
	}
	
	/**
	 * @return the aggressive
	 */
	public boolean getAggressive() {
		return aggressive;
	}

	/**
	 * @return the allowedCost
	 */
	public int getAllowedCost() {
		return allowedCost;
	}

	/**
	 * @return the army
	 */
	public Army getArmy() {
		return army;
	}
	
	/**
	 * @return the fleet
	 */
	public Fleet getFleet() {
		return fleet;
	}
	
	/**
	 * @return the settlementAI
	 */
	public SettlementAI getSettlementAI() {
		return settlementAI;
	}

	/**
	 * @return the task
	 */
	public int getTask() {
		return task;
	}
	
	/**
	 * @return the objectiveId
	 */
	public int getObjectiveId() {
		return objectiveId;
	}

	/**
	 * @return the targetEmpire
	 */
	public int getTargetEmpire() {
		return targetEmpire;
	}

	/**
	 * @return the targetSector
	 */
	public Sector getTargetSector() {
		return targetSector;
	}

	/**
	 * @return the target level
	 */
	public int getTargetLevel() {
		return targetLevel;
	}
	
	/**
	 * @return the race
	 */
	public int getRace( ) {
		return race;
	}
	
	/**
	 * @return the company type
	 */
	public int getCompanyType( ) {
		return companyType;
	}
	
	/**
	 * @return the squadron type
	 */
	public int getSquadronType( ) {
		return squadronType;
	}

	/**
	 * @param aggressive the aggressive to set
	 */
	public void setAggressive(boolean aggressive) {
		this.aggressive = aggressive;
	}

	/**
	 * @param allowedCost the allowedCost to set
	 */
	public void setAllowedCost(int allowedCost) {
		this.allowedCost = allowedCost;
	}

	/**
	 * @param army the army to set
	 */
	public void setArmy(Army army) {
		this.army = army;
	}
	
	/**
	 * @param fleet the fleet to set
	 */
	public void setFleet(Fleet fleet) {
		this.fleet = fleet;
	}

	/**
	 * @param settlementAI the settlementAI to set
	 */
	public void setSettlementAI(SettlementAI settlementAI) {
		this.settlementAI = settlementAI;
	}

	/**
	 * @param task the task to set
	 */
	public void setTask(int task) {
		this.task = task;
	}
	
	/**
	 * @param objectiveId the objectiveId to set
	 */
	public void setObjectiveId(int objectiveId) {
		this.objectiveId = objectiveId;
	}

	/**
	 * @param targetEmpire the targetEmpire to set
	 */
	public void setTargetEmpire(int targetEmpire) {
		this.targetEmpire = targetEmpire;
	}

	/**
	 * @param targetSector the targetSector to set
	 */
	public void setTargetSector(Sector targetSector) {
		this.targetSector = targetSector;
	}

	/**
	 * @param targetLevel the targetLevel to set
	 */
	public void setTargetLevel(int targetLevel) {
		this.targetLevel = targetLevel;
	}

	/**
	 * @param race the race to set for construction.
	 */
	public void setRace(int race) {
		this.race = race;
	}
	
	/**
	 * @param companyType The company type to set for construction.
	 */
	public void setCompanytype(int companyType) {
		this.companyType = companyType;
	}
	
	/**
	 * @param squadronType The squadron type to set for construction.
	 */
	public void setSquadrontype(int squadronType) {
		this.squadronType = squadronType;
	}
	
}
