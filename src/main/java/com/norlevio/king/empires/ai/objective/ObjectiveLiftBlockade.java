package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

/**
 * State for breaking an enemy blockade of one settlement. Fleets gather at staging while warships
 * are built to 5 more than the recorded enemy ships. The fleets then guard or chase at the target.
 */
public class ObjectiveLiftBlockade extends Objective
{
    private static final long serialVersionUID = 8078147236555768910L;

    private Sector target; //Settlement sector to be protected
    private int enemyShips; //Enemy ship count at time of setup
    private int status; //1: gathering and moving fleet; 2: protecting or chasing enemy blockade
    /**
     * Starts at -1. The methods class sets it to 5 and counts it down on turns with no enemy fleet
     * found.
     */
    private int timer; //Timer to return to target settlement

    public ObjectiveLiftBlockade(int id, int empireID, Sector stagingSector, int stagingLevel, Sector target, int enemyShips)
    {
        super(id, empireID, stagingSector, stagingLevel);
        this.target = target;
        this.enemyShips = enemyShips;
        this.status = 1;
        this.timer = -1;
    }

    public int getEnemyShips()
    {
        return enemyShips;
    }

    public int getStatus()
    {
        return status;
    }

    public Sector getTarget()
    {
        return target;
    }

    public int getTimer()
    {
        return timer;
    }

    public void setEnemyShips(int enemyShips)
    {
        this.enemyShips = enemyShips;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setTimer(int timer)
    {
        this.timer = timer;
    }

    public void setTarget(Sector target)
    {
        this.target = target;
    }
}
