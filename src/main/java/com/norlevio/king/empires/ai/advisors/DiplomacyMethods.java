/*
 * Runs one turn of an AI empire's diplomacy reasoning and records each change in the AI log. All
 * its state lives in the per-empire maps of the AI's diplomacy advisor, keyed by other empires'
 * ids: a relation score, a diplomatic status and a countdown timer. The main routine first adjusts
 * those maps from pacts, alliances, normalisation, this turn's reports, received messages and
 * combat results. It then decides on active moves: proposing or answering non-aggression pacts,
 * choosing a focus enemy, requesting army reserves, or going to war. Those moves are added as
 * tasks or requests to the AI rather than carried out here.
 */
package com.norlevio.king.empires.ai.advisors;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.Request;
import com.norlevio.king.empires.ai.Task;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.report.FullCombatReport;
import com.norlevio.king.empires.process.report.Message;
import com.norlevio.king.empires.process.report.Report;
import com.norlevio.king.empires.process.report.ReportConquest;
import com.norlevio.king.empires.process.report.ReportMove;
import com.norlevio.king.empires.process.report.ReportSighting;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.rising.MainActivity;

import java.util.Map;

/**
 * All members are static and keep no fields, so every result depends only on the World and AI
 * objects passed in and the advisor maps they hold.
 */
public class DiplomacyMethods {

    /**
     * The diplomacy advisor process main sub-routine
     *
     * @param world
     * @param ai
     */
    public static void advisor(World world, AI ai) {

        // The steps below run in a fixed order. Step 1 updates existing relations before Step 2
        // adds new ones, so an empire met this turn keeps its base value and timer of 1 unchanged
        // until the next call.
        LogWriter.outputAI(ai.getEmpire(), "<br><b>Diplomacy advisor:</b>");

        //Step 1 - decrease the diplomatic timer, adjust relations toward base-values based on personality, and change status as applicable
        for (Map.Entry<Integer, Integer> empireRelation : ai.getDiplomacyAdvisor().getRelations().entrySet()) {

            // Each relation key is read from the timer map without a containsKey check, so every
            // empire added to relations must also get timer and status entries, as each
            // first-encounter branch below does.
            ai.getDiplomacyAdvisor().getDiplomaticTimer().put(empireRelation.getKey(), ai.getDiplomacyAdvisor().getDiplomaticTimer().get(empireRelation.getKey()) - 1);

            //Change diplomatic status first if applicable
            if (ai.getEmpire().getDiplomacy().hasNonAgressionPacts() && ai.getEmpire().getDiplomacy().getNonAggressionPacts().contains(empireRelation.getKey())) {
                // Status is resynced from the empire's real treaties before any status-based
                // relation change. A pact member gets 2 and an alliance member gets 3; the pact
                // check wins if an empire is in both.
                ai.getDiplomacyAdvisor().getDiplomaticStatus().put(empireRelation.getKey(), 2);
            } else if (ai.getEmpire().getDiplomacy().hasAlliance() && ai.getEmpire().getDiplomacy().getAlliance().getMembers().contains(empireRelation.getKey())) {
                ai.getDiplomacyAdvisor().getDiplomaticStatus().put(empireRelation.getKey(), 3);
            } else if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(empireRelation.getKey()) >= 2) {
                // A status of 2 or 3 with no matching pact or alliance drops back to 1. Status 0
                // or 1 is left as it is, so war is never cleared here.
                ai.getDiplomacyAdvisor().getDiplomaticStatus().put(empireRelation.getKey(), 1);
            }

            // Normalisation only runs on turns that divide evenly by the personality value. For
            // example, with a value of 5 it runs on turns 5, 10 and 15. A value of zero would
            // throw ArithmeticException from the modulo.
            if (world.getTurn() % ai.getPersonality().getValueDiplomaticNormalisation() == 0) {
                //Find the empire object connected to this relation
                Empire temp = null;
                // Linear search by id; if ids repeat, the last matching empire in the list wins.
                for (Empire tempEmpire : world.getEmpires()) {
                    if (tempEmpire.getId() == empireRelation.getKey())
                        temp = tempEmpire;
                }

                int baseRelation;
                // Only empires of the regular empire type get a race- and religion-based target.
                // Every other type is pulled toward 0.
                if (temp.getType() == WorldData.EMPIRE_TYPE_EMPIRE)
                    baseRelation = baseRelationValue(ai, temp);
                else
                    baseRelation = 0;

                // Relations move by exactly one step toward the base per normalisation turn. For
                // example, a relation of 12 with a base of 10 becomes 11, and one of 7 becomes 8.
                if (empireRelation.getValue() > baseRelation) {
                    empireRelation.setValue(empireRelation.getValue() - 1);
                    LogWriter.outputAI(ai.getEmpire(), String.format("<i>Normalisation of relations: Relation to empire %d decreased with %d.</i>", empireRelation.getKey(), 1));
                } else if (empireRelation.getValue() < baseRelation) {
                    empireRelation.setValue(empireRelation.getValue() + 1);
                    LogWriter.outputAI(ai.getEmpire(), String.format("<i>Normalisation of relations: Relation to empire %d increased with %d.</i>", empireRelation.getKey(), 1));
                }
            }

            //Lower relation if the empire can't expand peacefully and is't at war
            if (!ai.getDiplomacyAdvisor().isPeacefulExpansionPossible() && !isAtWar(world, ai.getDiplomacyAdvisor())) {
                // isAtWar is re-evaluated for every relation in the loop. While the empire has no
                // room to grow peacefully and is at war with no active empire, every known empire
                // loses one point each turn.
                empireRelation.setValue(empireRelation.getValue() - 1);
                LogWriter.outputAI(ai.getEmpire(), String.format("<i>Empire can't expand: Relation to empire %d changed with %d.</i>", empireRelation.getKey(), -1));
            }

            //Lower relation if the empire is the current enemy focus
            if (empireRelation.getKey() == ai.getDiplomacyAdvisor().getFocusEnemy()) {
                // The focus enemy loses one point on every turn it stays the focus, so its
                // relation keeps falling for as long as it is targeted.
                empireRelation.setValue(empireRelation.getValue() - 1);
                LogWriter.outputAI(ai.getEmpire(), String.format("<i>Focus enemy: Relation to empire %d changed with %d.</i>", empireRelation.getKey(), -1));
            }

            //Change relation based on diplomatic status
            if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(empireRelation.getKey()) == 2) {
                // Runs after the status resync above, so only an empire still in the pact list
                // this turn gets the bonus. Together with normalisation, a pact partner at 5 can
                // reach 6 or 7 in one turn.
                empireRelation.setValue(empireRelation.getValue() + 1);
                LogWriter.outputAI(ai.getEmpire(), String.format("<i>Non-Aggression Pact: Relation to empire %d changed with %d.</i>", empireRelation.getKey(), 1));
            }
        }

        //Step 2 - Check the last report and look for first encounters making changes to the advisors data as applicable
        for (Report report : ai.getEmpire().getReport().getProcessReport()) {

            // Only the three report kinds below are handled; all other report types in the process
            // report are ignored.
            if (report instanceof ReportMove) {
                ReportMove cast = (ReportMove) report;
                if (cast.getSightings() != null) {
                    for (ReportSighting temp : cast.getSightings()) {
                        // Each sighting of type "Empire" overwrites the stored relation, status
                        // and timer without checking whether the empire is already known. A
                        // repeated sighting therefore resets the values and queues another
                        // greeting.
                        if (temp.getSightType().equals("Empire")) {
                            //Find the sighted empire
                            Empire empire = null;
                            for (Empire tempEmpire : world.getEmpires()) {
                                if (tempEmpire.getId() == temp.getEmpireId())
                                    empire = tempEmpire;
                            }

                            // A regular empire starts at its computed base relation with status 1
                            // and gets a greeting task.
                            if (empire.getType() == WorldData.EMPIRE_TYPE_EMPIRE) {
                                int base = baseRelationValue(ai, empire);

                                // The timer starts at 1, so with one decrement per turn it reaches
                                // -1 two turns later. Only then can Step 6 consider this empire
                                // for a pact proposal.
                                ai.getDiplomacyAdvisor().getRelations().put(empire.getId(), base);
                                ai.getDiplomacyAdvisor().getDiplomaticStatus().put(empire.getId(), 1);
                                ai.getDiplomacyAdvisor().getDiplomaticTimer().put(empire.getId(), 1);

                                LogWriter.outputAI(ai.getEmpire(), String.format("<i>First encounter: Relation to empire %d set to %d.</i>", empire.getId(), base));

                                //Send an encounter greeting message
                                message_encounterGreeting(ai, empire);
                            } else { //Monster Empire
                                // Empires that are not of the regular type start at relation 0
                                // with status 0 and get no greeting.
                                ai.getDiplomacyAdvisor().getRelations().put(empire.getId(), 0);
                                ai.getDiplomacyAdvisor().getDiplomaticStatus().put(empire.getId(), 0);
                                ai.getDiplomacyAdvisor().getDiplomaticTimer().put(empire.getId(), 1);

                                LogWriter.outputAI(ai.getEmpire(), String.format("<i>First encounter: Relation to empire %d set to %d.</i>", empire.getId(), 0));
                            }

                        }
                    }
                }


            } else if (report instanceof ReportSighting) {
                // A standalone sighting report is handled the same way as a sighting inside a move
                // report.
                ReportSighting temp = (ReportSighting) report;
                if (temp.getSightType().equals("Empire")) {
                    //Find the sighted empire
                    Empire empire = null;
                    for (Empire tempEmpire : world.getEmpires()) {
                        if (tempEmpire.getId() == temp.getEmpireId())
                            empire = tempEmpire;
                    }

                    if (empire.getType() == WorldData.EMPIRE_TYPE_EMPIRE) {
                        int base = baseRelationValue(ai, empire);

                        ai.getDiplomacyAdvisor().getRelations().put(empire.getId(), base);
                        ai.getDiplomacyAdvisor().getDiplomaticStatus().put(empire.getId(), 1);
                        ai.getDiplomacyAdvisor().getDiplomaticTimer().put(empire.getId(), 1);

                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>First encounter: Relation to empire %d set to %d.</i>", empire.getId(), base));

                        //Send an encounter greeting message
                        message_encounterGreeting(ai, empire);
                    } else { //Monster Empire
                        ai.getDiplomacyAdvisor().getRelations().put(empire.getId(), 0);
                        ai.getDiplomacyAdvisor().getDiplomaticStatus().put(empire.getId(), 0);
                        ai.getDiplomacyAdvisor().getDiplomaticTimer().put(empire.getId(), 1);

                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>First encounter: Relation to empire %d set to %d.</i>", empire.getId(), 0));
                    }
                }

            } else if (report instanceof ReportConquest) {
                ReportConquest temp = (ReportConquest) report;
                // Only conquests where this AI was the old owner count. The new owner's relation
                // is read without a containsKey check, so it is expected to be known already.
                if (temp.getOldOwnerId() == ai.getEmpire().getId()) {

                    // Losing a watchtower costs 5 relation points but leaves the status unchanged.
                    // Every larger settlement type below also sets the status to 0.
                    if (temp.getSettlement().getTypeInt() == SettlementData.typeWatchtower) {
                        ai.getDiplomacyAdvisor().getRelations().put(temp.getNewOwnerId(), ai.getDiplomacyAdvisor().getRelations().get(temp.getNewOwnerId()) - 5);
                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>Lost a watchtower: Relation to empire %d changed with %d.</i>", temp.getNewOwnerId(), -5));
                    } else if (temp.getSettlement().getTypeInt() == SettlementData.typeCastle) {
                        ai.getDiplomacyAdvisor().getRelations().put(temp.getNewOwnerId(), ai.getDiplomacyAdvisor().getRelations().get(temp.getNewOwnerId()) - 10);
                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>Lost a castle: Relation to empire %d changed with %d.</i>", temp.getNewOwnerId(), -10));

                        // The status change is logged only when the status actually changes, so a
                        // second loss to an empire already at status 0 adds no log line.
                        if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(temp.getNewOwnerId()) != 0) {
                            ai.getDiplomacyAdvisor().getDiplomaticStatus().put(temp.getNewOwnerId(), 0);

                            LogWriter.outputAI(ai.getEmpire(), String.format("<i>--> Diplomatic status changed to %s.</i>", Diplomacy.status_names[ai.getDiplomacyAdvisor().getDiplomaticStatus().get(temp.getNewOwnerId())]));
                        }
                    } else if (temp.getSettlement().getTypeInt() == SettlementData.typeCitadel) {
                        ai.getDiplomacyAdvisor().getRelations().put(temp.getNewOwnerId(), ai.getDiplomacyAdvisor().getRelations().get(temp.getNewOwnerId()) - 10);
                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>Lost a citadel: Relation to empire %d changed with %d.</i>", temp.getNewOwnerId(), -10));

                        if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(temp.getNewOwnerId()) != 0) {
                            ai.getDiplomacyAdvisor().getDiplomaticStatus().put(temp.getNewOwnerId(), 0);

                            LogWriter.outputAI(ai.getEmpire(), String.format("<i>--> Diplomatic status changed to %s.</i>", Diplomacy.status_names[ai.getDiplomacyAdvisor().getDiplomaticStatus().get(temp.getNewOwnerId())]));
                        }
                    } else if (temp.getSettlement().getTypeInt() == SettlementData.typeSmallTown ||
                            temp.getSettlement().getTypeInt() == SettlementData.typeLargeTown) {
                        ai.getDiplomacyAdvisor().getRelations().put(temp.getNewOwnerId(), ai.getDiplomacyAdvisor().getRelations().get(temp.getNewOwnerId()) - 10);
                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>Lost a town: Relation to empire %d changed with %d.</i>", temp.getNewOwnerId(), -10));

                        if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(temp.getNewOwnerId()) != 0) {
                            ai.getDiplomacyAdvisor().getDiplomaticStatus().put(temp.getNewOwnerId(), 0);

                            LogWriter.outputAI(ai.getEmpire(), String.format("<i>--> Diplomatic status changed to %s.</i>", Diplomacy.status_names[ai.getDiplomacyAdvisor().getDiplomaticStatus().get(temp.getNewOwnerId())]));
                        }
                    } else if (temp.getSettlement().getTypeInt() == SettlementData.typeCity) {
                        ai.getDiplomacyAdvisor().getRelations().put(temp.getNewOwnerId(), ai.getDiplomacyAdvisor().getRelations().get(temp.getNewOwnerId()) - 25);
                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>Lost a city: Relation to empire %d changed with %d.</i>", temp.getNewOwnerId(), -25));

                        if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(temp.getNewOwnerId()) != 0) {
                            ai.getDiplomacyAdvisor().getDiplomaticStatus().put(temp.getNewOwnerId(), 0);

                            LogWriter.outputAI(ai.getEmpire(), String.format("<i>--> Diplomatic status changed to %s.</i>", Diplomacy.status_names[ai.getDiplomacyAdvisor().getDiplomaticStatus().get(temp.getNewOwnerId())]));
                        }
                    } else if (temp.getSettlement().getTypeInt() == SettlementData.typeProvinceCapital ||
                            temp.getSettlement().getTypeInt() == SettlementData.typeCapital) {
                        // The largest penalty goes to a province capital or capital, at -50. For
                        // comparison, a city costs -25 and a castle, citadel or town costs -10.
                        ai.getDiplomacyAdvisor().getRelations().put(temp.getNewOwnerId(), ai.getDiplomacyAdvisor().getRelations().get(temp.getNewOwnerId()) - 50);
                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>Lost a capital: Relation to empire %d changed with %d.</i>", temp.getNewOwnerId(), -50));

                        if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(temp.getNewOwnerId()) != 0) {
                            ai.getDiplomacyAdvisor().getDiplomaticStatus().put(temp.getNewOwnerId(), 0);

                            LogWriter.outputAI(ai.getEmpire(), String.format("<i>--> Diplomatic status changed to %s.</i>", Diplomacy.status_names[ai.getDiplomacyAdvisor().getDiplomaticStatus().get(temp.getNewOwnerId())]));
                        }
                    }
                }
            }
        }


        //Step 3 - Check if any new diplomatic messages have been received
        if (ai.getEmpire().getReport().hasMessages()) {
            // The first message from a sender with no relation entry only registers that sender,
            // and its message type is not examined on this pass. Messages the AI sent itself are
            // skipped by the id check.
            for (Message msg : ai.getEmpire().getReport().getMessages()) {

                //First, check if an empire is reported for the first time
                if (msg.getFromId() != ai.getEmpire().getId() && !ai.getDiplomacyAdvisor().getRelations().containsKey(msg.getFromId())) {
                    Empire empire = null;
                    for (Empire tempEmpire : world.getEmpires()) {
                        if (tempEmpire.getId() == msg.getFromId())
                            empire = tempEmpire;
                    }

                    // Unlike the sighting branches, there is no type check here, so any unknown
                    // sender gets a race- and religion-based base value and a greeting.
                    int base = baseRelationValue(ai, empire);

                    ai.getDiplomacyAdvisor().getRelations().put(empire.getId(), base);
                    ai.getDiplomacyAdvisor().getDiplomaticStatus().put(empire.getId(), 1);
                    ai.getDiplomacyAdvisor().getDiplomaticTimer().put(empire.getId(), 1);
                    LogWriter.outputAI(ai.getEmpire(), String.format("<i>First encounter: Relation to empire %d set to %d.</i>", empire.getId(), base));

                    //Send an encounter greeting message
                    message_encounterGreeting(ai, empire);

                } else {  //Look for specific messages which might require actions

                    // Message type 4 addressed to this AI lowers the sender's relation by 10 and
                    // sets its status to 1. The log line shows the resulting relation, not the
                    // delta.
                    if (msg.getToId() == ai.getEmpire().getId() && msg.getType() == 4) { //This empire has broken the NAP
                        ai.getDiplomacyAdvisor().getRelations().put(msg.getFromId(), ai.getDiplomacyAdvisor().getRelations().get(msg.getFromId()) - 10);
                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>Broken NAP: Relation to empire %d changed to %d.</i>", msg.getFromId(), ai.getDiplomacyAdvisor().getRelations().get(msg.getFromId())));

                        ai.getDiplomacyAdvisor().getDiplomaticStatus().put(msg.getFromId(), 1);
                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>--> Diplomatic status changed to %s.</i>", Diplomacy.status_names[ai.getDiplomacyAdvisor().getDiplomaticStatus().get(msg.getFromId())]));

                    } else if (msg.getToId() == ai.getEmpire().getId() && msg.getType() == 1) { //This empire has accepted the NAP
                        // Message type 1 addressed to this AI sets the sender's status to 2
                        // without changing its relation.
                        ai.getDiplomacyAdvisor().getDiplomaticStatus().put(msg.getFromId(), 2);
                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>Accepts NAP: Diplomatic status to empire %d changed to %s</i>.", msg.getFromId(), Diplomacy.status_names[ai.getDiplomacyAdvisor().getDiplomaticStatus().get(msg.getFromId())]));
                    }
                }
            }
        }

        //Step 4 - Check if any relations have been changed from the current turns combat report
        if (ai.getEmpire().getReport().getCombats() != null) {
            for (FullCombatReport temp : ai.getEmpire().getReport().getCombats()) {
                // The AI counts as defender whenever its id is absent from the attacking side's
                // ids.
                boolean attacker = temp.getAttSideIds().contains(ai.getEmpire().getId());

                // Relations drop only after a loss. Wins, and combats where the AI attacked and
                // won, change nothing.
                if (attacker && !temp.getVictory()) { //AI was an attacker but did not win
                    for (int defenderId : temp.getDefSideIds()) {
                        if (ai.getDiplomacyAdvisor().getRelations().containsKey(defenderId)) {
                            // The penalty scales with the opponent's starting strength. For
                            // example, a defender that started at 800 costs 2 points, while one at
                            // 1000 or more costs 5.
                            if (temp.getDefStartStrength() < 1000) {
                                ai.getDiplomacyAdvisor().getRelations().put(defenderId, ai.getDiplomacyAdvisor().getRelations().get(defenderId) - 2);
                                LogWriter.outputAI(ai.getEmpire(), String.format("<i>Lost minor battle: Relation to empire %d changed with %d.</i>", defenderId, -2));
                            } else {
                                ai.getDiplomacyAdvisor().getRelations().put(defenderId, ai.getDiplomacyAdvisor().getRelations().get(defenderId) - 5);
                                LogWriter.outputAI(ai.getEmpire(), String.format("<i>Lost major battle: Relation to empire %d changed with %d.</i>", defenderId, -5));
                            }
                        }
                    }
                } else if (!attacker && temp.getVictory()) { //AI was defender and attackers won
                    // Mirror case: the attackers won against the AI, so each attacker id that is
                    // already a known relation is penalised by its own starting strength.
                    for (int attackerId : temp.getAttSideIds()) {
                        if (ai.getDiplomacyAdvisor().getRelations().containsKey(attackerId)) {
                            if (temp.getAttStartStrength() < 1000) {
                                ai.getDiplomacyAdvisor().getRelations().put(attackerId, ai.getDiplomacyAdvisor().getRelations().get(attackerId) - 2);
                                LogWriter.outputAI(ai.getEmpire(), String.format("<i>Lost minor battle: Relation to empire %d changed with %d.</i>", attackerId, -2));
                            } else {
                                ai.getDiplomacyAdvisor().getRelations().put(attackerId, ai.getDiplomacyAdvisor().getRelations().get(attackerId) - 5);
                                LogWriter.outputAI(ai.getEmpire(), String.format("<i>Lost major battle: Relation to empire %d changed with %d.</i>", attackerId, -5));
                            }
                        }
                    }
                }
            }
        }

        //Step 5 - See if any NAPs have been proposed, and if so handle them
        if (ai.getEmpire().getReport().hasMessages()) {
            for (Message msg : ai.getEmpire().getReport().getMessages()) {
                // Only type 3 messages addressed to this AI are treated as proposals. The sender's
                // relation is read without a check, so the sender must already be registered, for
                // instance by Step 3.
                if (msg.getToId() == ai.getEmpire().getId() && msg.getType() == 3) {
                    Empire empire = null;
                    for (Empire tempEmpire : world.getEmpires()) {
                        if (tempEmpire.getId() == msg.getFromId())
                            empire = tempEmpire;
                    }

                    // The acceptance chance is the personality base plus the current relation,
                    // minus a per-pact penalty. For example, with base 30, relation 20, decrease
                    // 10 and 2 existing pacts, the chance is 30 + 20 - 20 = 30.
                    int chance = ai.getPersonality().getValueDiplomaticNAPBaseValue() + ai.getDiplomacyAdvisor().getRelations().get(empire.getId())
                            - (ai.getPersonality().getValueDiplomaticNAPDecrease() * numberOfNAPs(ai.getDiplomacyAdvisor()));

                    // Math.random() * 100 lies in [0, 100). A chance of 0 or less is therefore
                    // never accepted, one of 100 or more always is, and a chance of 30 passes
                    // about 30% of the time.
                    if ((Math.random() * 100) < chance) {
                        // Both the accept and the reject branch subtract 5 from the proposer's
                        // relation. The status becomes 2 only on acceptance.
                        ai.getDiplomacyAdvisor().getRelations().put(msg.getFromId(), ai.getDiplomacyAdvisor().getRelations().get(msg.getFromId()) - 5);
                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>Accept proposed NAP: AI decided to accept proposal for NAP from empire %s (%d). Relation changed to %d.</i>", empire.getName(), empire.getId(), ai.getDiplomacyAdvisor().getRelations().get(empire.getId())));

                        ai.getDiplomacyAdvisor().getDiplomaticStatus().put(msg.getFromId(), 2);
                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>--> Diplomatic status changed to %s.</i>", Diplomacy.status_names[ai.getDiplomacyAdvisor().getDiplomaticStatus().get(empire.getId())]));

                        //Send message accepting be a party to a NAP
                        message_acceptNAP(ai, empire, chance);
                    } else {
                        // The rejection path leaves the status as it was and queues a reject task.
                        ai.getDiplomacyAdvisor().getRelations().put(msg.getFromId(), ai.getDiplomacyAdvisor().getRelations().get(msg.getFromId()) - 5);
                        LogWriter.outputAI(ai.getEmpire(), String.format("<i>Reject proposed NAP: AI decided to reject proposal for NAP from empire %s (%d). Relation changed to %d.</i>", empire.getName(), empire.getId(), ai.getDiplomacyAdvisor().getRelations().get(empire.getId())));

                        //Send message rejecting the NAP
                        message_rejectNAP(ai, empire, chance);
                    }
                }
            }
        }

        //---------------------- END OF THE MAIN PART OF THE ADVISOR. THE REST OF THE ADVISOR DECIDES IF THE AI IS TO TAKE ACTIVE ACTIONS, SUCH AS MESSAGES -----------//

        //Step 6 - see if a new proposal for a NAP should be sent out
        int efficientRelation = -1;

        // Picks the known empire with status 1, an expired timer and the highest relation. On
        // equal relations the first one met in map iteration order is kept.
        for (Map.Entry<Integer, Integer> empire : ai.getDiplomacyAdvisor().getRelations().entrySet()) {
            // Only a timer below zero counts as expired; a timer of exactly 0 still waits one more
            // turn.
            if (ai.getDiplomacyAdvisor().getDiplomaticTimer().get(empire.getKey()) < 0) { //Timer has run out
                //Empire must have a neutral diplomatic status
                if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(empire.getKey()) == 1) {
                    if (efficientRelation == -1) {
                        efficientRelation = empire.getKey();
                    } else {
                        // Compares against the stored relation of the current pick, so each later
                        // candidate must be strictly higher to replace it.
                        if (empire.getValue() > ai.getDiplomacyAdvisor().getRelations().get(efficientRelation))
                            efficientRelation = empire.getKey();
                    }
                }
            }
        }
        //Diplomatic NAP message should be sent based on chance
        if (efficientRelation != -1) {
            // Same chance formula as for answering a proposal, here applied to the chosen target's
            // relation.
            int chance = ai.getPersonality().getValueDiplomaticNAPBaseValue() + ai.getDiplomacyAdvisor().getRelations().get(efficientRelation)
                    - (ai.getPersonality().getValueDiplomaticNAPDecrease() * numberOfNAPs(ai.getDiplomacyAdvisor()));

            // Whether or not the roll succeeds, the timer is reset. After a proposal, 20 means the
            // empire becomes eligible again 21 turns later; after a failed roll, 5 means 6 turns
            // later.
            if ((Math.random() * 100) < chance) {
                Empire target = null;
                for (Empire tempEmpire : world.getEmpires()) {
                    if (tempEmpire.getId() == efficientRelation)
                        target = tempEmpire;
                }

                message_proposeNAP(ai, target, chance);

                //If the proposal is sent, reset the diplomatic timer to a longer delay
                ai.getDiplomacyAdvisor().getDiplomaticTimer().put(efficientRelation, 20);
            } else
                ai.getDiplomacyAdvisor().getDiplomaticTimer().put(efficientRelation, 5);
        }

        //Step 7 - Check if focus enemy is still active, if not reset the focus enemy
        if (ai.getDiplomacyAdvisor().getFocusEnemy() != -1 && !isFocusEnemyActive(world, ai.getDiplomacyAdvisor().getFocusEnemy())) {
            // Clearing the focus first lets Step 8 pick a replacement in the same call.
            ai.getDiplomacyAdvisor().setFocusEnemy(-1);
            LogWriter.outputAI(ai.getEmpire(), String.format("<i>Focus enemy eliminated: Focus enemy has been reset as the current focus enemy is in-active.</i>"));
        }

        //Step 8 - See if a new focus enemy is to be selected
        if (ai.getDiplomacyAdvisor().getFocusEnemy() == -1 && isAtWar(world, ai.getDiplomacyAdvisor())) {
            // The first active war-status empire whose type differs from EMPIRE_TYPE_NEUTRALS
            // becomes the focus. Later ones replace it only when their relation is strictly lower.
            for (Map.Entry<Integer, Integer> empireRelation : ai.getDiplomacyAdvisor().getDiplomaticStatus().entrySet()) {
                if (empireRelation.getValue() == 0 && ai.getDiplomacyAdvisor().getFocusEnemy() == -1) { //Status is at war and no FE has been selected
                    Empire tempEmpire = EmpireMethods.getEmpire(world.getEmpires(), empireRelation.getKey());
                    if (tempEmpire.isActive() && tempEmpire.getType() != WorldData.EMPIRE_TYPE_NEUTRALS) //Make sure empire is active and not a monster-empire
                        ai.getDiplomacyAdvisor().setFocusEnemy(empireRelation.getKey());
                } else if (empireRelation.getValue() == 0 && ai.getDiplomacyAdvisor().getRelations().get(empireRelation.getKey()) < ai.getDiplomacyAdvisor().getRelations().get(ai.getDiplomacyAdvisor().getFocusEnemy())) { //At war and has lower relation than current FE
                    // An empire at war with a lower relation replaces the current focus, but only
                    // if it passes the same active and type test.
                    Empire tempEmpire = EmpireMethods.getEmpire(world.getEmpires(), empireRelation.getKey());
                    if (tempEmpire.isActive() && tempEmpire.getType() != WorldData.EMPIRE_TYPE_NEUTRALS) //Make sure empire is active and not a monster-empire
                        ai.getDiplomacyAdvisor().setFocusEnemy(empireRelation.getKey());
                }
            }

            // Logged only when a focus was set. If every war-status empire was inactive or of the
            // excluded type, the focus stays -1.
            if (ai.getDiplomacyAdvisor().getFocusEnemy() != -1)
                LogWriter.outputAI(ai.getEmpire(), String.format("<i>New focus enemy: Empire %d has been set as the new focus enemy.</i>", ai.getDiplomacyAdvisor().getFocusEnemy()));
        } else if (ai.getDiplomacyAdvisor().getFocusEnemy() == -1 && !isAtWar(world, ai.getDiplomacyAdvisor()) && ai.getDiplomacyAdvisor().getRelations().size() > 0 &&
                ai.getFinancialAdvisor().getTotalMilitaryWages() < (int) (ai.getFinancialAdvisor().getMaxMilitaryWages() / ai.getPersonality().getValueArmyAggressiveness())) { //Not at war but have spare money so increase army


            //Request more army reserves before starting an invasion
            Request newRequest = new Request(11, 20);
            // The request is added to the AI's request list; this advisor does not act on it
            // further. Its priority is read back from the request for the log line.
            ai.getRequests().add(newRequest);
            LogWriter.outputAI(ai.getEmpire(), String.format("<i>Build-up for war: A priority %d request for more army reserves has been created.</i>", newRequest.getPriority()));

        } else if (ai.getDiplomacyAdvisor().getFocusEnemy() == -1 && !isAtWar(world, ai.getDiplomacyAdvisor()) && ai.getDiplomacyAdvisor().getRelations().size() > 0 &&
                ai.getFinancialAdvisor().getTotalMilitaryWages() > (int) (ai.getFinancialAdvisor().getMaxMilitaryWages() / ai.getPersonality().getValueArmyAggressiveness())) { //After a role out from increasing army go to attack mode
            Empire empireNonaggression = null;
            int empireNonaggressionRelation = 0;

            // Reached only when wages are strictly above the threshold. For example, with max
            // wages 1000 and aggressiveness 2 the threshold is 500: wages of 400 take the request
            // branch above, and wages of exactly 500 take neither branch.
            empireNonaggression = findWeakestNeutralEmpire(ai, world);

            if (empireNonaggression != null) {
                // Despite its name, this variable holds the target's old ranking value, not a
                // relation score.
                empireNonaggressionRelation = empireNonaggression.getReport().getOldRankingValue();
            }

            // Declares war when the AI's own ranking scaled by aggressiveness reaches the target's
            // ranking. For example, 300 times 2 gives 600, which is at least a target ranking of
            // 500, so the status becomes 0.
            if (empireNonaggression != null && (ai.getEmpire().getReport().getOldRankingValue() * ai.getPersonality().getValueArmyAggressiveness()) >= empireNonaggressionRelation) { //Strong enough to attack the weakest neutral empire
                ai.getDiplomacyAdvisor().getDiplomaticStatus().put(empireNonaggression.getId(), 0);
                LogWriter.outputAI(ai.getEmpire(), String.format("<i>Build-up completed: Diplomatic status to empire %d changed to %s.</i>", empireNonaggression.getId(), Diplomacy.status_names[ai.getDiplomacyAdvisor().getDiplomaticStatus().get(empireNonaggression.getId())]));
            } else
                LogWriter.outputAI(ai.getEmpire(), String.format("<i>Build-up completed: AI dare no attack any other empire. It's to weak!.</i>"));

            // The else log line above is also written when no neutral empire exists. Only in that
            // case does the code look for a pact to break.
            if (empireNonaggression == null) { //If no neutral empire was found - check for NAP breaking opportunities
                Empire empireEnemy = null;

                for (Map.Entry<Integer, Integer> relation : ai.getDiplomacyAdvisor().getDiplomaticStatus().entrySet()) {
                    // A first candidate needs status 2, an active empire and a relation of -50 or
                    // below. Any replacement must be strictly lower than that, so the final pick
                    // always meets the -50 limit.
                    if (empireEnemy == null && (relation.getValue() == 2 && ai.getDiplomacyAdvisor().getRelations().get(relation.getKey()) <= -50)) {
                        Empire empire = EmpireMethods.getEmpire(world.getEmpires(), relation.getKey());
                        if (empire.isActive())
                            empireEnemy = empire;

                    } else if (empireEnemy != null && relation.getValue() == 2) {
                        Empire empire = EmpireMethods.getEmpire(world.getEmpires(), relation.getKey());
                        if (empire.isActive() && ai.getDiplomacyAdvisor().getRelations().get(empire.getId()) < ai.getDiplomacyAdvisor().getRelations().get(empireEnemy.getId()))
                            empireEnemy = empire;
                    }
                }

                // Only a task is queued here; the status to this empire stays 2 in the advisor
                // maps.
                if (empireEnemy != null) //If a break-up should be made - send out that message
                    message_breakNAP(ai, EmpireMethods.getEmpire(world.getEmpires(), empireEnemy.getId()));
            }
        }

        //Log the current diplomatic values
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            // The whole block is diagnostic output and runs only when the simulation's log flag is
            // on.
            LogWriter.outputAI(ai.getEmpire(), String.format("<br>%s religion type: %s.<br>", ai.getEmpire().getName(), ai.getEmpire().getReligion().type));

            for (Map.Entry relation : ai.getDiplomacyAdvisor().getRelations().entrySet()) {
                //Find the empire
                Empire empire = null;
                for (Empire tempempire : world.getEmpires()) {
                    // The entry is a raw Map.Entry, so the key is an Object and must be cast to
                    // int before it is compared with the empire id.
                    if (tempempire.getId() == (int) relation.getKey())
                        empire = tempempire;
                }

                // Inactive empires stay in the maps but are left out of the listing.
                if (empire.isActive())
                    LogWriter.outputAI(ai.getEmpire(), String.format("Empire: %s (%d), race: %s, religion: %s - Relation value: %d (<b>%s</b>). Timer: %d.",
                            empire.getName(), empire.getId(), WorldData.race[empire.getRace().race], empire.getReligion().type, relation.getValue(), Diplomacy.status_names[ai.getDiplomacyAdvisor().getDiplomaticStatus().get(relation.getKey())], ai.getDiplomacyAdvisor().getDiplomaticTimer().get(relation.getKey())));
            }

            // Printed when the relation map is empty, meaning no empire has been registered by any
            // encounter path yet.
            if (ai.getDiplomacyAdvisor().getRelations().size() == 0)
                LogWriter.outputAI(ai.getEmpire(), String.format("No other empires have been encountered."));
        }
    }

    /**
     * Calculates the base diplomatic relation value between two empires
     *
     * @param ai
     * @param relation
     */
    private static int baseRelationValue(AI ai, Empire relation) {

        // The other empire's race value is used directly as an index into the AI's own race table.
        int relationID = relation.getRace().race;

        // Turns the other empire's religion name into a column index for the religion tables. A
        // name that matches none of the listed strings leaves the index at -1.
        int religion = -1;
        if (relation.getReligion().type.equals("Cash is king"))
            religion = 1;
        else if (relation.getReligion().type.equals("Protection of the weak"))
            religion = 3;
        else if (relation.getReligion().type.equals("There can be only one"))
            religion = 7;
        else if (relation.getReligion().type.equals("Survival of the strongest"))
            religion = 6;
        else if (relation.getReligion().type.equals("Wisdom of the ages"))
            religion = 8;
        else if (relation.getReligion().type.equals("Working the land"))
            religion = 9;
        else if (relation.getReligion().type.equals("Strength in neutrality"))
            religion = 4;

        // The result is the sum of two table entries: one row chosen by the AI's own race, and one
        // chosen by its own religion. For example, a human AI following "Cash is king" that faces
        // an elf of "Working the land" gets relations_Human[elf race] + relations_CashIsKing[9].
        int value = 0;

        //Base relation for the race
        if (ai.getEmpire().getRace().race == WorldData.RACE_DWARF)
            value += AdvisorData.relations_Dwarf[relationID];
        else if (ai.getEmpire().getRace().race == WorldData.RACE_ELF)
            value += AdvisorData.relations_Elf[relationID];
        else if (ai.getEmpire().getRace().race == WorldData.RACE_ENDE)
            value += AdvisorData.relations_Ende[relationID];
        else if (ai.getEmpire().getRace().race == WorldData.RACE_GREENSKIN)
            value += AdvisorData.relations_Greenskin[relationID];
        else if (ai.getEmpire().getRace().race == WorldData.RACE_HUMAN)
            value += AdvisorData.relations_Human[relationID];
        else if (ai.getEmpire().getRace().race == WorldData.RACE_KRANT)
            value += AdvisorData.relations_Krant[relationID];

        //Base relation for the religion
        if (ai.getEmpire().getReligion().type.equals("Cash is king"))
            value += AdvisorData.relations_CashIsKing[religion];
        else if (ai.getEmpire().getReligion().type.equals("Protection of the weak"))
            value += AdvisorData.relations_ProtectionOfTheWeak[religion];
        else if (ai.getEmpire().getReligion().type.equals("There can be only one"))
            value += AdvisorData.relations_ThereCanBeOnlyOne[religion];
        else if (ai.getEmpire().getReligion().type.equals("Survival of the strongest"))
            value += AdvisorData.relations_SurvivalOfTheStrongest[religion];
        else if (ai.getEmpire().getReligion().type.equals("Wisdom of the ages"))
            value += AdvisorData.relations_WisdomOfTheAges[religion];
        else if (ai.getEmpire().getReligion().type.equals("Working the land"))
            value += AdvisorData.relations_WorkingTheLand[religion];
        else if (ai.getEmpire().getReligion().type.equals("Strength in neutrality"))
            value += AdvisorData.relations_StrengthInNeutrality[religion];

        // If the AI's own race or religion matches none of the branches, that part adds nothing,
        // so the result can be just the other term or 0.
        return value;
    }

    /**
     * Checks the current diplomacy advisor and returns the weakest empire this AI has a neutral diplomatic status with
     *
     * @param ai
     * @param world
     * @return
     */
    public static Empire findWeakestNeutralEmpire(AI ai, World world) {
        // Only status-1 entries whose empire is active are considered. The empire with the lowest
        // old ranking value is returned, or null when there is none.
        Empire returnEmpire = null;

        int relatedID = -1;
        int strength = -1;

        for (Map.Entry<Integer, Integer> relation : ai.getDiplomacyAdvisor().getDiplomaticStatus().entrySet()) {
            // An inactive first candidate leaves the id at -1, so the next neutral entry is tried
            // as the first pick instead.
            if (relatedID == -1 && relation.getValue() == 1) { //If no empire is selected yet, use the first active empire with neutral relations
                Empire empire = EmpireMethods.getEmpire(world.getEmpires(), relation.getKey());
                if (empire.isActive()) {
                    relatedID = empire.getId();
                    strength = empire.getReport().getOldRankingValue();
                }
            } else if (relation.getValue() == 1) { //Any other neutral empire replaces the selected one if its ranking is lower
                // This branch is reached only after a pick exists. A strictly lower ranking
                // replaces it, so on ties the earlier entry in map order stays.
                Empire empire = EmpireMethods.getEmpire(world.getEmpires(), relation.getKey());
                if (empire.isActive() && empire.getReport().getOldRankingValue() < strength) {
                    relatedID = empire.getId();
                    strength = empire.getReport().getOldRankingValue();
                }
            }
        }

        // The empire is looked up again by the saved id, so the returned object comes from the
        // world list.
        if (relatedID != -1)
            returnEmpire = EmpireMethods.getEmpire(world.getEmpires(), relatedID);

        return returnEmpire;
    }

    /**
     * Checks the current diplomacy advisor and returns true at least one other empire has a status set to war
     *
     * @param world
     * @param advisor
     * @return
     */
    public static boolean isAtWar(World world, Diplomacy advisor) {
        // Returns on the first status-0 entry whose empire is active. Inactive empires at war do
        // not count.
        for (Map.Entry<Integer, Integer> status : advisor.getDiplomaticStatus().entrySet()) {
            if (status.getValue() == 0 && EmpireMethods.getEmpire(world.getEmpires(), status.getKey()).isActive())
                return true;
        }

        return false;
    }

    /**
     * Checks if an empire is in-active or still active
     *
     * @param world
     * @param id
     * @return
     */
    public static boolean isFocusEnemyActive(World world, int id) {
        // Looks the id up in the world's empire list and reports that empire's isActive flag.
        return EmpireMethods.getEmpire(world.getEmpires(), id).isActive();
    }

    /**
     * Calculates the numbers of diplomatic status defined as NAP for the current empire
     *
     * @param diplomacy
     * @return
     */
    private static int numberOfNAPs(Diplomacy diplomacy) {
        int result = 0;

        // Only status 2 is counted. Alliance entries with status 3 do not raise the pact penalty
        // in the chance formula.
        for (Map.Entry<Integer, Integer> diplomaticStatus : diplomacy.getDiplomaticStatus().entrySet()) {
            if (diplomaticStatus.getValue() == 2)
                result++;
        }

        return result;
    }

    /**
     * Creates and sends a message to the new encountered empire
     *
     * @param ai
     * @param empire
     */
    private static void message_encounterGreeting(AI ai, Empire empire) {
        // Adds a task with the target empire's id to the AI's task list; nothing is sent to the
        // other empire in this method.
        Task taskGreeting = new Task(500, null, null, null);
        taskGreeting.setTargetEmpire(empire.getId());
        ai.getTasks().add(taskGreeting);

        LogWriter.outputAI(ai.getEmpire(), String.format("Emperor is ordered to send a welcome message to the newly encountered empire %s (%d).", empire.getName(), empire.getId()));
    }

    /**
     * Creates and sends a message to an empire asking them to share a NAP
     *
     * @param ai
     * @param empire
     * @param chance
     */
    private static void message_proposeNAP(AI ai, Empire empire, int chance) {
        // Queued by Step 6 only after the random roll succeeds. The chance is passed in only so it
        // can be logged.
        Task task = new Task(501, null, null, null);
        task.setTargetEmpire(empire.getId());
        ai.getTasks().add(task);

        LogWriter.outputAI(ai.getEmpire(), String.format("Emperor is ordered to propose a NAP to empire %s (%d). The chance for this was: %d%%", empire.getName(), empire.getId(), chance));
    }

    /**
     * Creates and sends a message an empire information that the current empire wants to share NAP
     *
     * @param ai
     * @param empire
     * @param chance
     */
    private static void message_acceptNAP(AI ai, Empire empire, int chance) {
        // Queued from Step 5 after the advisor has already set the proposer's status to 2.
        Task taskNAPResponse = new Task(502, null, null, null);
        taskNAPResponse.setTargetEmpire(empire.getId());
        ai.getTasks().add(taskNAPResponse);

        LogWriter.outputAI(ai.getEmpire(), String.format("Emperor is ordered to accept a NAP with empire %s (%d). The chance for this was: %d%%", empire.getName(), empire.getId(), chance));
    }

    /**
     * Creates and sends a message an empire information that the current empire doesn't want to share NAP
     *
     * @param ai
     * @param empire
     * @param chance
     */
    private static void message_rejectNAP(AI ai, Empire empire, int chance) {
        Task taskNAPResponse = new Task(503, null, null, null);
        taskNAPResponse.setTargetEmpire(empire.getId());
        ai.getTasks().add(taskNAPResponse);

        // Logs 100 - chance, the odds of rejecting. For example, a 30% acceptance chance is logged
        // as 70%.
        LogWriter.outputAI(ai.getEmpire(), String.format("Emperor is ordered to reject a NAP with empire %s (%d). The chance for this was: %d%%", empire.getName(), empire.getId(), 100 - chance));
    }

    /**
     * Creates and sends a message an empire information that the current empire wants to break NAP
     *
     * @param ai
     * @param empire
     */
    private static void message_breakNAP(AI ai, Empire empire) {
        // The only caller passes an active empire that holds status 2 and the lowest relation at
        // or below -50.
        Task taskBreak = new Task(504, null, null, null);
        taskBreak.setTargetEmpire(empire.getId());
        ai.getTasks().add(taskBreak);

        LogWriter.outputAI(ai.getEmpire(), String.format("Emperor is ordered to break a NAP to empire %s (%d).", empire.getName(), empire.getId()));
    }

}
