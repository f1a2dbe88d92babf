package com.norlevio.king.empires.world.settlement;

import com.norlevio.king.empires.world.map.Sector;

import java.io.Serializable;

/**
 * 
 * This is used for improving farming, trade or production on a sector as well as growing/burning forests.
 * 
 */
public class TerrainProject implements Serializable
{
	public static final int TYPE_IMPROVE_FARMING = 1;
	public static final int TYPE_IMPROVE_TRADE = 2;
	public static final int TYPE_IMPROVE_PRODUCTION = 3;
	public static final int TYPE_GROW = 4;
	public static final int TYPE_BURN = 5;
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 8686756291517338131L;
	/** One of the TYPE_ constants */
	private int type;
	/** Sector location in the map/level */
	private Sector sector;
	/** Map level of the sector */
	private int level;
	/** Turns left till this project is done */
	private int turnsLeft;

	/**
	 * The type is not checked against the TYPE_ constants.
	 */
	public TerrainProject(int type, Sector sector, int level, int turnsLeft)
	{
		this.type = type;
		this.sector = sector;
		this.level = level;
		this.turnsLeft = turnsLeft;
	}

	/**
	 * Equality uses type, sector and level only, so two projects that differ only in turnsLeft
	 * compare equal.
	 */
	@Override
	public boolean equals(Object arg0)
	{
		if (arg0 instanceof TerrainProject)
		{
			TerrainProject p = (TerrainProject) arg0;
			if (sector.equals(p.getSector()) && (level == p.getLevel()) && (type == p.getType()))
				return true;
		}
		return false;
	}

	public int getLevel()
	{
		return level;
	}

	public Sector getSector()
	{
		return sector;
	}

	public int getTurnsLeft()
	{
		return turnsLeft;
	}

	public int getType()
	{
		return type;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public void setSector(Sector sector)
	{
		this.sector = sector;
	}

	public void setTurnsLeft(int turnsLeft)
	{
		this.turnsLeft = turnsLeft;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	@Override
	public String toString()
	{
		return String.format("[TerrainProject]type=%d;level=%d;sector=%s;turnsLeft=%d", type, level, sector,
				turnsLeft);
	}
}
