/*
 * Serializable record of one settlement's figures: building and leader wages, food eaten and
 * produced, food per population, research points and tax income. Each value is set and read
 * through plain accessors that do no checking.
 */
package com.norlevio.king.empires.world.settlement;

import java.io.Serializable;

public class SettlementLog implements Serializable
{
	/**
	 * Changing this value makes previously serialized logs fail to deserialize.
	 */
	private static final long serialVersionUID = 3324274638659619225L;

	private int buildingWages;
	private int leaderWages;

	private int foodEaten;
	private int foodProduced;
	private int taxIncome = 0;
	/**
	 * Starts at 1.5 until set, while the int fields start at 0.
	 */
	private double foodPerPop = 1.5;
	private int researchPoints = 0;
	

	//settlement functions
	public int getBuildingWages()   	{ return buildingWages; 	}
	public int getLeaderWages()			{ return leaderWages;		}
	
	public int getFoodEaten()      		{ return foodEaten;			}
	public int getFoodProduced()		{ return foodProduced;		}
	public double getFoodPerPop()		{ return foodPerPop;		}
	public int getResearchPoints()		{ return researchPoints;	}
	public int getTaxIncome()			{ return taxIncome;			}


	public void setBuildingWages(int buildingWages)  	{ this.buildingWages = buildingWages;		}
	public void setLeaderWages(int leaderWages)  		{ this.leaderWages = leaderWages;			}


	public void setFoodEaten(int foodEaten)  		{ this.foodEaten = foodEaten;		}
	public void setFoodProduced(int foodProduced)	{ this.foodProduced = foodProduced;	}
	public void setFoodPerPop(double foodPerPop)	{ this.foodPerPop = foodPerPop;		}
	public void setResearchPoints(int researchPoints)	{ this.researchPoints = researchPoints;	}
	public void setTaxIncome(int taxIncome)		{ this.taxIncome = taxIncome;	}
}
