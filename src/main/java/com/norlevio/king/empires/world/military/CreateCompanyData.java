/*
 * Builds the stats and costs of a military company design from its chosen type, rating strings and
 * name variables, together with the technologies the empire has researched. A single static method
 * works in fixed stages. Technology ladders set raw attack, armour and resistance values, and flat
 * technology bonuses are added to them. The rating strings then scale those values. Race defaults
 * and name variables set hit points, attacks, initiative, equipment, actions and movement, which
 * are then clamped. Costs are derived from all of these, and combat mode and unit class are picked
 * before the CompanyData is constructed.
 */
package com.norlevio.king.empires.world.military;

import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;

import java.util.Arrays;
import java.util.List;

/**
 * Holds no state; the static factory below reads the empire and world only through technology
 * lookups, the race, and a new company id.
 */
public class CreateCompanyData {

	/** Create the company data from the name variables selected */
	public static CompanyData createCompanyData(	World world, Empire empire, int companyClass, String name,
												String companyType, String attackRatingPrimary,
												String attackRatingSecondary, String armourRating, String resistanceRating,
												String combatType, List<String> nameVariables,
												String image) {
		
		// Every local declared without a value is assigned on each path below, because Java's
		// definite-assignment check rejects any read that some path leaves unset; a new branch
		// must set all of them.
		CompanyData companyData;
		
		int unitClass;
		int hitPoints;
		int attacks;
		int initiative;
		int equipment;
		int actions;
		int movement;
		
		int ratingPrimary;
		int ratingSecondary;
		int armour;
		int resistance;

		//Set up base values
		ratingPrimary = 4;
		// These are only starting values: a branch below can overwrite any of them, and the
		// primary rating keeps 4 only where a ladder finds no tier and has no else.
		ratingSecondary = 4;
		armour = 11;
		resistance = 18;

		// The undead route applies only to Footmen whose name variables include "Unliving";
		// Footmen without it fall through to the ordinary Footmen ladders in the else branch.
		if (companyType.equals("Footmen") && nameVariables.contains("Unliving")) {   //Skeletons
			// Each ladder tests the highest tier first, so the best tier the empire owns wins,
			// whatever lower tiers it also has; with none of them owned, the primary stays at 4.
			if (EmpireMethods.findTechnology(empire, "SC09")) {
				ratingPrimary = 20;
			}
			else if (EmpireMethods.findTechnology(empire, "SC08")) {
				ratingPrimary = 18;
			}
			else if (EmpireMethods.findTechnology(empire, "SC07")) {
				ratingPrimary = 17;
			}
			else if (EmpireMethods.findTechnology(empire, "SC06")) {
				ratingPrimary = 16;
			}
			else if (EmpireMethods.findTechnology(empire, "SC05")) {
				ratingPrimary = 14;
			}
			else if (EmpireMethods.findTechnology(empire, "SC04")) {
				ratingPrimary = 13;
			}
			else if (EmpireMethods.findTechnology(empire, "SC03")) {
				ratingPrimary = 12;
			}
			else if (EmpireMethods.findTechnology(empire, "SC02")) {
				ratingPrimary = 11;
			}
			else if (EmpireMethods.findTechnology(empire, "SC01")) {
				ratingPrimary = 10;
			}
			else if (EmpireMethods.findTechnology(empire, "MO01")) {
				ratingPrimary = 7;
			}
			
			// This route sets armour to zero here and never reads an armour ladder, so any armour
			// it ends with comes only from the later class 3 bonus.
			armour = 0;
			if (EmpireMethods.findTechnology(empire, "CD09")) {
				ratingSecondary = 20;
			}
			else if (EmpireMethods.findTechnology(empire, "CD08")) {
				ratingSecondary = 18;
			}
			else if (EmpireMethods.findTechnology(empire, "CD07")) {
				ratingSecondary = 17;
			}
			else if (EmpireMethods.findTechnology(empire, "CD06")) {
				ratingSecondary = 16;
			}
			else if (EmpireMethods.findTechnology(empire, "CD05")) {
				ratingSecondary = 14;
			}
			else if (EmpireMethods.findTechnology(empire, "CD04")) {
				ratingSecondary = 13;
			}
			else if (EmpireMethods.findTechnology(empire, "CD03")) {
				ratingSecondary = 12;
			}
			else if (EmpireMethods.findTechnology(empire, "CD02")) {
				ratingSecondary = 11;
			}
			else if (EmpireMethods.findTechnology(empire, "CD01")) {
				ratingSecondary = 10;
			}
			else if (EmpireMethods.findTechnology(empire, "MO01")) {
				ratingSecondary = 7;
			}
			else {
				ratingSecondary = 4;
			}
			
			// Resistance starts at zero on this route, so the magic weapon technologies added
			// later are its only source.
			resistance = 0;
		}
		else {   //Other types
			
			// Footmen read four separate ladders: weapons for the primary, SP for the secondary,
			// AR for armour and AM for resistance, with MO01 as the lowest attack tier.
			if (companyType.equals("Footmen")) {   //Footmen
				
				//Weapon attack
				if (EmpireMethods.findTechnology(empire, "WE09")){
					ratingPrimary = 20;
				}
				else if (EmpireMethods.findTechnology(empire, "WE08")) {
					ratingPrimary = 18;
				}
				else if (EmpireMethods.findTechnology(empire, "WE07")) {
					ratingPrimary = 17;
				}
				else if (EmpireMethods.findTechnology(empire, "WE06")){
					ratingPrimary = 16;
				}
				else if (EmpireMethods.findTechnology(empire, "WE05")){
					ratingPrimary = 14;
				}
				else if (EmpireMethods.findTechnology(empire, "WE04")){
					ratingPrimary = 13;
				}
				else if (EmpireMethods.findTechnology(empire, "WE03")){
					ratingPrimary = 12;
				}
				else if (EmpireMethods.findTechnology(empire, "WE02")){
					ratingPrimary = 11;
				}
				else if (EmpireMethods.findTechnology(empire, "WE01")){
					ratingPrimary = 10;
				}
				else if (EmpireMethods.findTechnology(empire, "MO01")){
					ratingPrimary = 7;
				}
				
				//Fist attack
				if (EmpireMethods.findTechnology(empire, "SP09")) {
					ratingSecondary = 20;
				}
				else if (EmpireMethods.findTechnology(empire, "SP08")) {
					ratingSecondary = 18;
				}
				else if (EmpireMethods.findTechnology(empire, "SP07")) {
					ratingSecondary = 17;
				}
				else if (EmpireMethods.findTechnology(empire, "SP06")) {
					ratingSecondary = 16;
				}
				else if (EmpireMethods.findTechnology(empire, "SP05")) {
					ratingSecondary = 14;
				}
				else if (EmpireMethods.findTechnology(empire, "SP04")) {
					ratingSecondary = 13;
				}
				else if (EmpireMethods.findTechnology(empire, "SP03")) {
					ratingSecondary = 12;
				}
				else if (EmpireMethods.findTechnology(empire, "SP02")) {
					ratingSecondary = 11;
				}
				else if (EmpireMethods.findTechnology(empire, "SP01")) {
					ratingSecondary = 10;
				}
				else if (EmpireMethods.findTechnology(empire, "MO01")) {
					ratingSecondary = 7;
				}
				else {
					ratingSecondary = 4;
				}
				
				//Armour
				if (EmpireMethods.findTechnology(empire, "AR09")) {
					armour = 15;
				}
				else if (EmpireMethods.findTechnology(empire, "AR08")) {
					armour = 14;
				}
				else if (EmpireMethods.findTechnology(empire, "AR07")) {
					armour = 13;
				}
				else if (EmpireMethods.findTechnology(empire, "AR06")) {
					armour = 12;
				}
				else if (EmpireMethods.findTechnology(empire, "AR05")) {
					armour = 11;
				}
				else if (EmpireMethods.findTechnology(empire, "AR04")) {
					armour = 10;
				}
				else if (EmpireMethods.findTechnology(empire, "AR03")) {
					armour = 9;
				}
				else if (EmpireMethods.findTechnology(empire, "AR02")) {
					armour = 8;
				}
				else if (EmpireMethods.findTechnology(empire, "AR01")) {
					armour = 7;
				}
				else {
					armour = 0;
				}
				
				//Magic resistance
				if (EmpireMethods.findTechnology(empire, "AM09")) {
					resistance = 20;
				}
				else if (EmpireMethods.findTechnology(empire, "AM08")) {
					resistance = 18;
				}
				else if (EmpireMethods.findTechnology(empire, "AM07")) {
					resistance = 15;
				}
				else if (EmpireMethods.findTechnology(empire, "AM06")) {
					resistance = 13;
				}
				else if (EmpireMethods.findTechnology(empire, "AM05")) {
					resistance = 12;
				}
				else if (EmpireMethods.findTechnology(empire, "AM04")) {
					resistance = 10;
				}
				else if (EmpireMethods.findTechnology(empire, "AM03")) {
					resistance = 9;
				}
				else if (EmpireMethods.findTechnology(empire, "AM02")) {
					resistance = 7;
				}
				else if (EmpireMethods.findTechnology(empire, "AM01")) {
					resistance = 5;
				}
				else {
					resistance = 0;
				}
				
				// The cap is applied before the magic weapon bonuses further down, so those
				// bonuses can still lift resistance past this value.
				if (resistance > 20) {
					resistance = 20;
				}
			}
			else if (companyType.equals("Cavalry")) {   //Cavalry
				
				//Ride Impact
				if (EmpireMethods.findTechnology(empire, "RI09")) {
					// Cavalry has no MO01 tier, so without any RI technology the primary keeps the
					// base 4 and the secondary gets 4 from its else branch.
					ratingPrimary = 20;
				}
				else if (EmpireMethods.findTechnology(empire, "RI08")) {
					ratingPrimary = 18;
				}
				else if (EmpireMethods.findTechnology(empire, "RI07")) {
					ratingPrimary = 17;
				}
				else if (EmpireMethods.findTechnology(empire, "RI06")) {
					ratingPrimary = 16;
				}
				else if (EmpireMethods.findTechnology(empire, "RI05")) {
					ratingPrimary = 14;
				}
				else if (EmpireMethods.findTechnology(empire, "RI04")) {
					ratingPrimary = 13;
				}
				else if (EmpireMethods.findTechnology(empire, "RI03")) {
					ratingPrimary = 12;
				}
				else if (EmpireMethods.findTechnology(empire, "RI02")) {
					ratingPrimary = 11;
				}
				else if (EmpireMethods.findTechnology(empire, "RI01")) {
					ratingPrimary = 10;
				}
				
				//Cavalry Fighting
				if (EmpireMethods.findTechnology(empire, "RI09")) {
					// The secondary reads the same RI ladder as the primary, so for Cavalry both
					// ratings are equal until the rating strings scale them.
					ratingSecondary = 20;
				}
				else if (EmpireMethods.findTechnology(empire, "RI08")) {
					ratingSecondary = 18;
				}
				else if (EmpireMethods.findTechnology(empire, "RI07")) {
					ratingSecondary = 17;
				}
				else if (EmpireMethods.findTechnology(empire, "RI06")) {
					ratingSecondary = 16;
				}
				else if (EmpireMethods.findTechnology(empire, "RI05")) {
					ratingSecondary = 14;
				}
				else if (EmpireMethods.findTechnology(empire, "RI04")) {
					ratingSecondary = 13;
				}
				else if (EmpireMethods.findTechnology(empire, "RI03")) {
					ratingSecondary = 12;
				}
				else if (EmpireMethods.findTechnology(empire, "RI02")) {
					ratingSecondary = 11;
				}
				else if (EmpireMethods.findTechnology(empire, "RI01")) {
					ratingSecondary = 10;
				}
				else {
					ratingSecondary = 4;
				}
				
				//Armour
				if (EmpireMethods.findTechnology(empire, "AR09")) {
					armour = 15;
				}
				else if (EmpireMethods.findTechnology(empire, "AR08")) {
					armour = 14;
				}
				else if (EmpireMethods.findTechnology(empire, "AR07")) {
					armour = 13;
				}
				else if (EmpireMethods.findTechnology(empire, "AR06")) {
					armour = 12;
				}
				else if (EmpireMethods.findTechnology(empire, "AR05")) {
					armour = 11;
				}
				else if (EmpireMethods.findTechnology(empire, "AR04")) {
					armour = 10;
				}
				else if (EmpireMethods.findTechnology(empire, "AR03")) {
					armour = 9;
				}
				else if (EmpireMethods.findTechnology(empire, "AR02")) {
					armour = 8;
				}
				else if (EmpireMethods.findTechnology(empire, "AR01")) {
					armour = 7;
				}
				else {
					armour = 0;
				}
				
				//Magic resistance
				if (EmpireMethods.findTechnology(empire, "AM09")) {
					resistance = 20;
				}
				else if (EmpireMethods.findTechnology(empire, "AM08")) {
					resistance = 18;
				}
				else if (EmpireMethods.findTechnology(empire, "AM07")) {
					resistance = 15;
				}
				else if (EmpireMethods.findTechnology(empire, "AM06")) {
					resistance = 13;
				}
				else if (EmpireMethods.findTechnology(empire, "AM05")) {
					resistance = 12;
				}
				else if (EmpireMethods.findTechnology(empire, "AM04")) {
					resistance = 10;
				}
				else if (EmpireMethods.findTechnology(empire, "AM03")) {
					resistance = 9;
				}
				else if (EmpireMethods.findTechnology(empire, "AM02")) {
					resistance = 7;
				}
				else if (EmpireMethods.findTechnology(empire, "AM01")) {
					resistance = 5;
				}
				else {
					resistance = 0;
				}
				
				// Like the other caps, this runs before the magic weapon bonuses are added.
				if (resistance > 40) {
					resistance = 40;
				}
			}
			else if (companyType.equals("Flying")) {
				
				//Weapon attack
				if (EmpireMethods.findTechnology(empire, "WE09")){
					// Flying uses the same weapon, SP, armour and resistance ladders as Footmen;
					// only the resistance cap after them differs.
					ratingPrimary = 20;
				}
				else if (EmpireMethods.findTechnology(empire, "WE08")) {
					ratingPrimary = 18;
				}
				else if (EmpireMethods.findTechnology(empire, "WE07")) {
					ratingPrimary = 17;
				}
				else if (EmpireMethods.findTechnology(empire, "WE06")){
					ratingPrimary = 16;
				}
				else if (EmpireMethods.findTechnology(empire, "WE05")){
					ratingPrimary = 14;
				}
				else if (EmpireMethods.findTechnology(empire, "WE04")){
					ratingPrimary = 13;
				}
				else if (EmpireMethods.findTechnology(empire, "WE03")){
					ratingPrimary = 12;
				}
				else if (EmpireMethods.findTechnology(empire, "WE02")){
					ratingPrimary = 11;
				}
				else if (EmpireMethods.findTechnology(empire, "WE01")){
					ratingPrimary = 10;
				}
				else if (EmpireMethods.findTechnology(empire, "MO01")){
					ratingPrimary = 7;
				}
				
				//Melee attack
				if (EmpireMethods.findTechnology(empire, "SP09")) {
					ratingSecondary = 20;
				}
				else if (EmpireMethods.findTechnology(empire, "SP08")) {
					ratingSecondary = 18;
				}
				else if (EmpireMethods.findTechnology(empire, "SP07")) {
					ratingSecondary = 17;
				}
				else if (EmpireMethods.findTechnology(empire, "SP06")) {
					ratingSecondary = 16;
				}
				else if (EmpireMethods.findTechnology(empire, "SP05")) {
					ratingSecondary = 14;
				}
				else if (EmpireMethods.findTechnology(empire, "SP04")) {
					ratingSecondary = 13;
				}
				else if (EmpireMethods.findTechnology(empire, "SP03")) {
					ratingSecondary = 12;
				}
				else if (EmpireMethods.findTechnology(empire, "SP02")) {
					ratingSecondary = 11;
				}
				else if (EmpireMethods.findTechnology(empire, "SP01")) {
					ratingSecondary = 10;
				}
				else if (EmpireMethods.findTechnology(empire, "MO01")) {
					ratingSecondary = 7;
				}
				else {
					ratingSecondary = 4;
				}
				
				//Armour
				if (EmpireMethods.findTechnology(empire, "AR09")) {
					armour = 15;
				}
				else if (EmpireMethods.findTechnology(empire, "AR08")) {
					armour = 14;
				}
				else if (EmpireMethods.findTechnology(empire, "AR07")) {
					armour = 13;
				}
				else if (EmpireMethods.findTechnology(empire, "AR06")) {
					armour = 12;
				}
				else if (EmpireMethods.findTechnology(empire, "AR05")) {
					armour = 11;
				}
				else if (EmpireMethods.findTechnology(empire, "AR04")) {
					armour = 10;
				}
				else if (EmpireMethods.findTechnology(empire, "AR03")) {
					armour = 9;
				}
				else if (EmpireMethods.findTechnology(empire, "AR02")) {
					armour = 8;
				}
				else if (EmpireMethods.findTechnology(empire, "AR01")) {
					armour = 7;
				}
				else {
					armour = 0;
				}
				
				//Magic resistance
				if (EmpireMethods.findTechnology(empire, "AM09")) {
					resistance = 20;
				}
				else if (EmpireMethods.findTechnology(empire, "AM08")) {
					resistance = 18;
				}
				else if (EmpireMethods.findTechnology(empire, "AM07")) {
					resistance = 15;
				}
				else if (EmpireMethods.findTechnology(empire, "AM06")) {
					resistance = 13;
				}
				else if (EmpireMethods.findTechnology(empire, "AM05")) {
					resistance = 12;
				}
				else if (EmpireMethods.findTechnology(empire, "AM04")) {
					resistance = 10;
				}
				else if (EmpireMethods.findTechnology(empire, "AM03")) {
					resistance = 9;
				}
				else if (EmpireMethods.findTechnology(empire, "AM02")) {
					resistance = 7;
				}
				else if (EmpireMethods.findTechnology(empire, "AM01")) {
					resistance = 5;
				}
				else {
					resistance = 0;
				}
				
				// This cap does bite: an empire with AM05 gets 12, which is cut to 10 here, and
				// the magic weapon bonuses can still add up to 15 afterwards.
				if (resistance > 10) {
					resistance = 10;
				}
			}
			else {   //None of the above types
				// Any unrecognised company type starts with minimal attacks and no armour or
				// resistance, which the later steps only adjust.
				ratingPrimary = 4;
				ratingSecondary = 4;
				armour = 0;
				resistance = 0;
			}
			
		}
		
		//Class 3 gets extra armour
		if (companyClass == 3) {
			// The class 3 bonus is added before the armour rating scales armour, so it is scaled
			// too: 12 + 5 = 17, and at Medium (int)(17 × 0.7) gives 11.
			armour = armour + 5;
		}
		
		//Advanced Drilling +2 attack per tech
		if (EmpireMethods.findTechnology(empire, "MD01")) {
			// The three drilling technologies stack and are added after the ladders, so a tier 9
			// rating of 20 can reach 26 before scaling.
			ratingPrimary = ratingPrimary + 2;
			ratingSecondary = ratingSecondary + 2;
		}
		
		if (EmpireMethods.findTechnology(empire, "MD02")) {
			ratingPrimary = ratingPrimary + 2;
			ratingSecondary = ratingSecondary + 2;
		}
		
		if (EmpireMethods.findTechnology(empire, "MD03")) {
			ratingPrimary = ratingPrimary + 2;
			ratingSecondary = ratingSecondary + 2;
		}
		
		//Magic Weapons +5 resistance per tech
		if (EmpireMethods.findTechnology(empire, "MW01")) {
			// These bonuses also stack and are added after the per-type caps: a Flying company
			// capped at 10 ends at 25 with all three.
			resistance = resistance + 5;
		}
		
		if (EmpireMethods.findTechnology(empire, "MW02")) {
			resistance = resistance + 5;
		}
		
		if (EmpireMethods.findTechnology(empire, "MW03")) {
			resistance = resistance + 5;
		}
		
		//Base unit is 70% effect, with combat experience adding 10% per tech
		double combatPercentage;
		// The base is 0.7 and each SO tech adds 0.1, independently of the others. With all three
		// it is 1.0, and the High/Medium step above that lets the primary rise past its raw
		// value and be skipped.
		if (EmpireMethods.findTechnology(empire, "SO01")) {
			// The percentage is counted in whole tenths, from 7 to 10, and divided once below,
			// giving exactly 0.7, 0.8, 0.9 or 1.0.
			combatPercentage = 7 + 1;
		}
		else {
			combatPercentage = 7;
		}
		
		if (EmpireMethods.findTechnology(empire, "SO02")) {
			combatPercentage = combatPercentage + 1;
		}
		
		if (EmpireMethods.findTechnology(empire, "SO03")) {
			combatPercentage = combatPercentage + 1;
		}
		// From here on, combatPercentage is the multiplier used by every attack rating branch.
		combatPercentage = combatPercentage / 10;
		
		// The combined score is taken from the unscaled ratings, so the High and Medium mixes
		// below can share it out between the two ratings. Example: 10 and 10 at 0.7 give (int)14.0
		// = 14.
		int combatScore = (int)((ratingPrimary + ratingSecondary)*combatPercentage); 
		
		// The two rating strings are matched as a pair, and the first matching branch wins;
		// identical pairs scale both ratings by the same factor. With High and High at 0.7, a
		// rating of 10 becomes 7.
		if (attackRatingPrimary.equals(attackRatingSecondary) && attackRatingPrimary.equals("High")) {
			ratingPrimary = (int)(ratingPrimary*combatPercentage);
			ratingSecondary = (int)(ratingSecondary*combatPercentage); 
		}
		else if (attackRatingPrimary.equals(attackRatingSecondary) && attackRatingPrimary.equals("Medium")) {
			ratingPrimary = (int)(ratingPrimary*combatPercentage*0.5);
			ratingSecondary = (int)(ratingSecondary*combatPercentage*0.5);
		}
		else if (attackRatingPrimary.equals(attackRatingSecondary) && attackRatingPrimary.equals("Poor")) {
			ratingPrimary = (int)(ratingPrimary*combatPercentage*0.25);
			ratingSecondary = (int)(ratingSecondary*combatPercentage*0.25);
		}
		else if (attackRatingPrimary.equals("High") && attackRatingSecondary.equals("Medium")) {
			// Example at 0.7 with both ratings at 10: halfPrimary is (int)(10 × 0.8) = 8, which is
			// at most 10, so the primary becomes 8. The secondary gets 14 − 8 = 6, keeping the
			// total at the combined score of 14.
			int halfPrimary = (int)(ratingPrimary*(combatPercentage+0.1));
			if (halfPrimary <= ratingPrimary) {
				ratingPrimary = halfPrimary;
			}
			int halfSecondary = combatScore-ratingPrimary;
			if (halfSecondary <= ratingSecondary) {
				ratingSecondary = halfSecondary;
			}
		}
		else if (attackRatingPrimary.equals("Medium") && attackRatingSecondary.equals("High")) {
			// This mirrors the High and Medium case with the roles swapped: the secondary is
			// scaled first, and the primary takes what is left of combatScore, but only where that
			// leftover does not exceed its current value.
			int halfSecondary = (int)(ratingSecondary*(combatPercentage+0.1));
			if (halfSecondary <= ratingSecondary) {
				ratingSecondary = halfSecondary;
			}
			int halfPrimary = combatScore-ratingSecondary;
			if (halfPrimary <= ratingPrimary) {
				ratingPrimary = halfPrimary;
			}
		}
		else if (attackRatingPrimary.equals("Medium") && attackRatingSecondary.equals("Poor")) {
			// Here the Medium side uses a flat 0.7 that ignores the SO technologies, while the
			// Poor side follows them at half strength.
			ratingPrimary = (int)(ratingPrimary*0.7);
			ratingSecondary = (int)(ratingSecondary*combatPercentage*0.5);
		}
		else if (attackRatingPrimary.equals("Poor") && attackRatingSecondary.equals("Medium")) {
			ratingPrimary = (int)(ratingPrimary*combatPercentage*0.5);
			ratingSecondary = (int)(ratingSecondary*0.7);
		}
		else if (attackRatingPrimary.equals("None") && attackRatingSecondary.equals("High")) {
			// A "None" primary is zeroed outright, and the secondary is scaled by its own rating.
			// That zero later drops the recruit cost multiplier from 3 to 1.
			ratingPrimary = 0;
			ratingSecondary = (int)(ratingSecondary*combatPercentage*0.75);
		}
		else if (attackRatingPrimary.equals("None") && attackRatingSecondary.equals("Medium")) {
			ratingPrimary = 0;
			ratingSecondary = (int)(ratingSecondary*combatPercentage*0.5);
		}
		else if (attackRatingPrimary.equals("None") && attackRatingSecondary.equals("Poor")) {
			ratingPrimary = 0;
			ratingSecondary = (int)(ratingSecondary*combatPercentage*0.25);
		}
		else {
			// Any pair not listed above, such as High with Poor, High with None or None with None,
			// leaves both ratings at zero.
			ratingPrimary = 0;
			ratingSecondary = 0;
		}
	
		// Armour Rating
		if (armourRating.equals("High")) {}
		else if (armourRating.equals("Medium")) {
			// Medium keeps 70% and Poor keeps 35%, each truncated: for armour 12, Medium gives
			// (int)8.4 = 8 and Poor gives (int)4.2 = 4.
			armour = (int)((double)armour*0.7);
		}
		else if (armourRating.equals("Poor")) {
			armour = (int)((double)armour*0.7*0.5);
		}
		else {   //None or unknown rating
			armour = 0;
		}
		
		//Magic Resistance Rating
		if (resistanceRating.equals("High")) {
			// The resistance rating also sets the initiative baseline that the unit type adds to
			// below, from +5 for High down to −5 for None. High leaves resistance unscaled.
			initiative = 5;
		}
		else if (resistanceRating.equals("Medium")) {
			resistance = (int)((double)resistance*0.6);
			initiative = 0;
		}
		else if (resistanceRating.equals("Poor")) {
			resistance = (int)((double)resistance*0.3);
			initiative = -2;
		}
		else if (resistanceRating.equals("None")) {
			resistance = 0;
			initiative = -5;
		}
		else {
			// An unknown rating string clears resistance and gives a neutral initiative of 0.
			resistance = 0;
			initiative = 0;
		}
		
		//Start with race defaults
		hitPoints = empire.getRace().hitPoints;
		attacks = empire.getRace().attacks;
		
		// Unit-type
		if (companyType.equals("Footmen")) {
			// Example: a Footmen company with High resistance starts at 5 + 90 = 95 initiative. A
			// Pike raises it to 105, which the clamp below cuts back to 100.
			initiative = initiative + 90;
			if (nameVariables.contains("Heavy armour")) {
				equipment = 8;
			}
			else {
				equipment = 10;
			}
			if (nameVariables.contains("Deer rider")) {
				equipment = equipment + 3;
				initiative = initiative - 10;
			}
			if (nameVariables.contains("Pike")) {
				initiative = initiative + 10;
			}
			if (nameVariables.contains("Spider rider")) {
				equipment = equipment + 3;
				initiative = initiative - 10;
			}
			if (nameVariables.contains("Ogre")) {
				equipment = equipment - 2;
				initiative = initiative + 10;
				hitPoints = hitPoints + 1;
			}
			if (nameVariables.contains("Siege")) {
				equipment = equipment - 3;
			}
			if (nameVariables.contains("Windrunner")) {
				initiative = initiative - 10;
			}
			// Windrunner costs 10 initiative, plus another 10 when the empire has RW04; this
			// pattern repeats for each of the three company types.
			if (nameVariables.contains("Windrunner") && EmpireMethods.findTechnology(empire, "RW04")) {
				initiative = initiative - 10;
			}
			// Footmen and Cavalry share 2 actions and 20 movement; Flying gets 3 and 30.
			actions = 2;
			movement = 20;
		}
		else if (companyType.equals("Cavalry")) {   //Cavalry
			// Cavalry gets less initiative than Footmen but more base equipment: 15, or 12 with
			// heavy armour.
			initiative = initiative + 60;
			actions = 2;
			movement = 20;
			if (nameVariables.contains("Heavy armour")) {
				equipment = 12;
			}
			else {
				equipment = 15;
			}
			if (nameVariables.contains("Saddle")) {
				equipment = equipment + 5;
				initiative = initiative - 10;
			}
			if (nameVariables.contains("Elephant")) {
				equipment = equipment - 5;
				hitPoints = hitPoints + 1;
			}
			if (nameVariables.contains("Siege")) {
				equipment = equipment - 3;
			}
			if (nameVariables.contains("Windrunner")) {
				initiative = initiative - 10;
			}
			if (nameVariables.contains("Windrunner") && EmpireMethods.findTechnology(empire, "RW04")) {
				initiative = initiative - 10;
			}
		}
		else if (companyType.equals("Flying")) {
			initiative = initiative + 30;
			actions = 3;
			movement = 30;
			if (nameVariables.contains("Heavy armour")) {
				equipment = 16;
			}
			else{
				equipment = 20;
			}
			if (nameVariables.contains("Saddle")) {
				equipment = equipment + 5;
				initiative = initiative - 10;
			}
			// For Flying companies, class 2 lowers equipment by 3, and equipment multiplies the
			// base cost below.
			if (companyClass == 2) {
				equipment = equipment - 3;
			}
			if (nameVariables.contains("Windrunner")) {
				initiative = initiative - 10;
			}
			if (nameVariables.contains("Windrunner") && EmpireMethods.findTechnology(empire, "RW04")) {
				initiative = initiative - 10;
			}
		}
		else {   //Default
			// The default type overwrites the initiative that the resistance rating set, so it
			// always ends at 1 after the clamp.
			initiative = 0;
			equipment = 0;
			actions = 2;
			movement = 0;
		}
		
		// Class 3 companies trade 10 initiative for the 5 extra armour they received earlier.
		if (companyClass == 3) {
			initiative = initiative - 10;
		}
		if (nameVariables.contains("Goblin warriors")) {
			hitPoints = hitPoints - 1;
		}
		if (nameVariables.contains("Scout")) {
			// A Scout gains one action, which lets a Flying scout reach the cap of 4.
			actions = actions + 1;
		}
		
		//Correct for limits
		if (initiative < 1) {
			initiative = 1;
		}
		else if (initiative > 100) {
			initiative = 100;
		}
		
		// Only the upper bound is enforced for actions; nothing below raises the value.
		if (actions > 4) {
			actions = 4;
		}
		
		// Hit points never fall below 1, even for a race with 1 hit point fielding Goblin
		// warriors.
		if (hitPoints < 1) {
			hitPoints = 1;
		}
		
		//Determine the costs for recruitment, upkeep, and rebuilding based on the details
		//Start with the cost from the company type
		int utilities = 0;
		int baseValue = 0;
		int recruitCost = 0;
		int upkeep = 0;
		int constructionPoints = 500;
		
		// An unrecognised type keeps utilities at 0. Its equipment is also 0, so its base cost
		// reduces to the combat value term.
		if (companyType.equals("Footmen")) {
			utilities = 1500;
		}
		else if (companyType.equals("Cavalry")) {
			utilities = 2000;
		}
		else if (companyType.equals("Flying")) {
			utilities = 3000;
		}
		
		//Then modify this with selected characteristics
		if (nameVariables.contains("Amphibious")) {
			// Some surcharges are skipped for one company class: Amphibious for class 8, Cave
			// runner for class 2, Fearless for class 7 and Pathfinder for class 3.
			if (companyClass != 8) {
				utilities = utilities + 500;
			}
		}
		if (nameVariables.contains("Archer")) {
			utilities = utilities + 0;
		}
		if (nameVariables.contains("Beast handler")) {
			utilities = utilities + 150;
		}
		if (nameVariables.contains("Cave runner")) {
			if (companyClass != 2) {
				utilities = utilities + 50;
			}
		}
		if (nameVariables.contains("Charge")) {
			utilities = utilities + 250;
		}
		if (nameVariables.contains("Cheap construction")) {
			utilities = utilities + 0;
		}
		if (nameVariables.contains("Conquered settler")) {
			utilities = utilities + 0;
		}
		if (nameVariables.contains("Corridors")) {
			utilities = utilities + 150;
		}
		if (nameVariables.contains("Deer rider")) {
			utilities = utilities + 50;
		}
		if (nameVariables.contains("Demon")) {
			utilities = utilities + 0;
		}
		if (nameVariables.contains("Discipline")) {
			utilities = utilities + 250;
		}
		if (nameVariables.contains("Elephant")) {
			utilities = utilities + 1000;
		}
		if (nameVariables.contains("Engineer")) {
			utilities = utilities + 50;
		}
		if (nameVariables.contains("Fearless")) {
			if (companyClass != 7) {
				utilities = utilities + 500;
			}
		}
		if (nameVariables.contains("Forested")) {
			utilities = utilities + 150;
		}
		if (nameVariables.contains("Heavy armour")) {
			utilities = utilities + 200;
		}
		if (nameVariables.contains("Hills")) {
			utilities = utilities + 150;
		}
		if (nameVariables.contains("Holy")) {
			utilities = utilities + 0;
		}
		if (nameVariables.contains("Marine")) {
			utilities = utilities + 100;
		}
		if (nameVariables.contains("Monk")) {
			utilities = utilities + 0;
		}
		if (nameVariables.contains("Moranth munitions")) {
			utilities = utilities + 100;
		}
		if (nameVariables.contains("Ogre")) {
			utilities = utilities + 2000;
		}
		if (nameVariables.contains("Open")) {
			utilities = utilities + 150;
		}
		if (nameVariables.contains("Pathfinder")) {
			if (companyClass != 3) {
				utilities = utilities + 50;
			}
		}
		if (nameVariables.contains("Pike")) {
			utilities = utilities + 400;
		}
		if (nameVariables.contains("Recruit")) {
			// Recruit is the only discount, and it can push utilities below zero. For example, an
			// unrecognised type with Recruit gives −500.
			utilities = utilities - 500;
		}
		if (nameVariables.contains("Retarget")) {
			utilities = utilities + 100;
		}
		if (nameVariables.contains("Saddle")) {
			utilities = utilities + 0;
		}
		if (nameVariables.contains("Sapper")) {
			utilities = utilities + 50;
		}
		if (nameVariables.contains("Scout")) {
			utilities = utilities + 200;
		}
		if (nameVariables.contains("Siege")) {
			utilities = utilities + 100;
		}
		if (nameVariables.contains("Settler")) {
			utilities = utilities + 0;
		}
		if (nameVariables.contains("Skirmisher")) {
			utilities = utilities + 100;
		}
		if (nameVariables.contains("Spider rider")) {
			utilities = utilities + 50;
		}
		if (nameVariables.contains("Tactics")) {
			utilities = utilities + 250;
		}
		if (nameVariables.contains("Undead")) {
			utilities = utilities + 0;
		}
		if (nameVariables.contains("Unliving")) {
			utilities = utilities + 0;
		}
		if (nameVariables.contains("Windrunner")) {
			utilities = utilities + 0;
		}
	
		//Value is based on utilities, equipment, initiative, resistance, attacks and armour
		if (companyClass == 7) {
			// Class 7 doubles the build effort to 1000 points and, below, takes 40% off the base
			// value.
			constructionPoints = 1000;
		}
		// The attack average uses integer division, so 7 + 8 gives 7 × 25 = 175; armour adds 5 per
		// point, and this value counts twice in the base value.
		int combatValue = ((ratingPrimary+ratingSecondary)/2)*25 + armour*5;
		// Example for Footmen with no extras: 1500 × 10 / 10 = 1500. At initiative 95 the factor
		// is 1.025, giving 1537. With zero resistance this adds 175 × 2 for ratings of 7 and 7,
		// for a total of 1887.
		baseValue = (int)((double)utilities * (double)equipment / 10);
		baseValue = (int)((double)baseValue * (1.0 + ((((100.0 - (double)initiative)/2.0)/100))));
		// Resistance raises the cost by half a percent per point. For example, 20 resistance
		// multiplies the running value by 1.1 before the doubled combat value is added.
		baseValue = (int)((double)baseValue * (1.0 + (((double)resistance/2.0)/100))) + combatValue*2;
		
		//Goblins have a 40% reduction in cost
		if (nameVariables.contains("Goblin warriors")) {
			// Goblin warriors and class 7 each multiply by 0.6, so a company with both pays 0.36
			// of the value.
			baseValue = (int)((double)baseValue * 0.6);
		}
		
		if (companyClass == 7) {
			baseValue = (int)((double)baseValue * 0.6);
		}
		
		if (companyType.equals("Footmen")) {   //Footmen
			// Example continuing 1887: Footmen upkeep is 188 + 50 = 238. Cavalry and Flying add
			// 100 instead, and an unknown type has no upkeep.
			upkeep = baseValue/10 + 50;
		}
		else if (companyType.equals("Cavalry")) {   //Cavalry
			upkeep = baseValue/10 + 100;
		}
		else if (companyType.equals("Flying")) {   //Flying
			upkeep = baseValue/10 + 100;
		}
		else {   //Default
			upkeep = 0;
		}
		
		if (nameVariables.contains("Cheap construction")) {
			// Cheap construction trades upkeep for recruitment: upkeep triples here, and the
			// recruit cost halves below.
			upkeep = (int)((double)upkeep * 3.0);
		}
		
		//Units without a primary attack cost less to recruit
		if (ratingPrimary == 0) {
			// A primary of zero can come from a "None" rating or from truncation: 4 × 0.7 × 0.25
			// gives (int)0.7 = 0, which then takes the lower multiplier.
			recruitCost = (int)((double)baseValue * 1.0);
		}
		else {
			recruitCost = (int)((double)baseValue * 3.0);
		}
		
		if (nameVariables.contains("Cheap construction")) {
			recruitCost = (int)((double)recruitCost * 0.5);
		}
		
		//Scouts are cheaper and quicker to build
		if (nameVariables.contains("Scout")) {
			// Upkeep and recruit cost were already derived from the full base value, so cutting
			// the stored base value to a tenth here does not change them further. Construction
			// points drop to 50, even for class 7.
			upkeep = (int)((double)upkeep * 0.5);
			baseValue = (int)((double)baseValue * 0.1);
			recruitCost = (int)((double)recruitCost * 0.5);
			constructionPoints = 50;
		}
		
		// Combat Type
		int combatMode;
		// Mode 2 results only from "Ranged combat" with some armour left after the armour rating;
		// every other combination, including the close combat test, yields 1.
		if (combatType.equals("Close combat") && armour == 0) {
			combatMode = 1;
		}
		else if (combatType.equals("Ranged combat")) {
			if (armour > 0) {
				combatMode = 2;
			}
			else {
				combatMode = 1;
			}
		}
		else {
			combatMode = 1;
		}
		
		//Class
		if (nameVariables.contains("Settler") || nameVariables.contains("Conquered settler")) {
			// The first matching name variable decides the class, so a Settler that is also a
			// Scout is class 0.
			unitClass = 0;
		}
		else if (nameVariables.contains("Engineer")) {
			unitClass = 1;
		}
		else if (nameVariables.contains("Scout")) {
			unitClass = 2;
		}
		else if (nameVariables.contains("Archer")) {
			unitClass = 6;
		}
		else if (nameVariables.contains("Cavalry")) {
			unitClass = 7;
		}
		else if (nameVariables.contains("Flying")) {
			unitClass = 8;
		}
		else {	//Kind of depends on attack type
			// Without any of those name variables, the class follows the larger scaled rating: 4
			// for primary, 5 for secondary, and 3 when they are equal, including both at zero.
			if (ratingPrimary > ratingSecondary) {
				unitClass = 4;
			}
			else if (ratingSecondary > ratingPrimary) {
				unitClass = 5;
			}
			else {
				unitClass = 3;
			}	
		}
		
		//Build the company data
		companyData = new CompanyData(	companyClass, name, world.getNewCompanyId(), unitClass, ratingPrimary, ratingSecondary,
										armour, resistance, hitPoints, attacks, initiative, equipment, movement, actions,
										combatMode, image, constructionPoints, baseValue, upkeep, recruitCost,
										nameVariables);
		//Keep the choices, so the design can be made again with later technologies
		companyData.choices = Arrays.asList(companyType, attackRatingPrimary, attackRatingSecondary, armourRating, resistanceRating, combatType);
		
		// Each call draws a new company id from the world. The returned data keeps the choices in
		// the order type, primary rating, secondary rating, armour rating, resistance rating and
		// combat type, as a fixed-size list from Arrays.asList.
		return companyData;
	}

}
