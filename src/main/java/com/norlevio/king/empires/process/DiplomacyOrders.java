/*
 * Turns each message order into a report Message shared by sender and receiver, logs it as HTML
 * and, for negotiation types, changes the non-aggression-pact state of both empires. A proposal
 * (type 3) puts one DiplomaticIssue object into both empires' issue lists. Accepting (1) or
 * rejecting (2) looks up that proposal in both lists and removes it, and accepting also adds each
 * empire's id to the other's pact collection. Cancelling (4) removes those ids.
 * writeDiplomaticIssue renders a single issue for a report, and escapeHtml escapes every name and
 * text written to the log.
 */
package com.norlevio.king.empires.process;

import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderSendMessage;
import com.norlevio.king.empires.process.report.Message;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.DiplomaticIssue;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireDiplomacy;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.memory.MemoryMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state; both public methods are static and work only on the World and order lists passed
 * in.
 */
public class DiplomacyOrders {
    /**
     * Expects allOrdersMap to hold a list under "OrderSendMessage" whose entries are all
     * OrderSendMessage instances, since the list is iterated without a null check and each entry
     * is cast. Orders run in list order, and each one sees the pact and issue changes made by the
     * orders before it.
     */
    public static void sendMessage(World world, Map<String, List<Order>> allOrdersMap) {
        List<Empire> empires = world.getEmpires();
        List<Order> ordersSendMessage = allOrdersMap.get("OrderSendMessage");
        // Keyed by empire id; each list collects the messages that empire sent or received this
        // turn.
        Map<Integer, List<Message>> allReportMessagesMap = new HashMap<>();

        // Every empire gets an empty list whatever its race, so the lookups when storing a message
        // and at the end find a list for any empire in world.getEmpires().
        for (Empire empire : empires) {
            if (empire.getRace().race == WorldData.RACE_HUMAN || empire.getRace().race == WorldData.RACE_ELF) {
                allReportMessagesMap.put(empire.getId(), new ArrayList<>());
            } else {
                allReportMessagesMap.put(empire.getId(), new ArrayList<>());
            }
        }

        // Counts every order whose sender and receiver both resolve, including negotiations that
        // fail, and is logged as the turn total at the end.
        int messageNumber = 0;
        for (Order order : ordersSendMessage) {
            OrderSendMessage orderSendMessage = (OrderSendMessage) order;
            // An order with an unknown sender or receiver id is skipped with no log line, no count
            // and no report entry.
            Empire empireFrom = EmpireMethods.getEmpire(empires, orderSendMessage.getEmpireId());
            Empire empireTo = EmpireMethods.getEmpire(empires, orderSendMessage.getToEmpireId());
            String orderSendMessageText = orderSendMessage.getMessage();
            if (empireFrom != null && empireTo != null) {
                // The Message keeps its default type unless a negotiation below succeeds, so a
                // failed proposal, accept, reject or cancel is still delivered as a plain message.
                Message reportMessage = new Message(world.getTurn(), empireFrom.getId(), empireTo.getId(),
                        orderSendMessageText);

                // Count messages this turn.
                ++messageNumber;
                ///////////////////////////////////////////////////////////////////////////////////////
                // Output
                LogWriter.outputMessage(
                        String.format(
                                "<b><font size=+1 color=#0000CC>Message from %s (%d) to %s (%d)</font></b><br>%s",
                                escapeHtml(empireFrom.getName()), empireFrom.getId(),
                                escapeHtml(empireTo.getName()), empireTo.getId(),
                                escapeHtml(orderSendMessageText)));
                ///////////////////////////////////////////////////////////////////////////////////////

                // If this is not just a message but instead some kind of negotiation.
                if (orderSendMessage.getType() != 0) {
                    // NAP Proposal (Non Aggression Pact).
                    if (orderSendMessage.getType() == 3) {
                        // Only if there is no diplomatic issue, NAP or friendly relation between
                        // these empires.
                        if (!EmpireMethods.hasDiplomaticIssue(empireFrom, empireTo)
                                && !EmpireMethods.isNAP(world, empireFrom, empireTo.getId())
                                && !EmpireMethods.isFriend(empireFrom, empireTo.getId())) {
                            // Set sent message protocol type.
                            reportMessage.setType(3);

                            // The expiry is world.getTurn() + 5, so an issue created on turn 12
                            // expires on turn 17, the value the log line below prints through
                            // getTurnExpires.
                            DiplomaticIssue diplomaticIssue = new DiplomaticIssue(3, world.getTurn(),
                                    world.getTurn() + 5, 1, empireFrom.getId(),
                                    empireTo.getId());
                            // The same DiplomaticIssue object goes into both lists, so a later
                            // removal from each side takes out one shared instance, and a change
                            // made through one list is visible through the other.
                            empireFrom.getDiplomacy().getDiplomaticIssues().add(diplomaticIssue);
                            empireTo.getDiplomacy().getDiplomaticIssues().add(diplomaticIssue);

                            LogWriter.outputMessage(String.format(
                                    "<b>NEW ISSUE:</b> NAP proposal from empire %s (%d) to empire %s (%d). Expire turn: %d.",
                                    escapeHtml(empireFrom.getName()), empireFrom.getId(), escapeHtml(empireTo.getName()),
                                    empireTo.getId(), diplomaticIssue.getTurnExpires()));
                        } else {
                            LogWriter.outputMessage(String.format(
                                    "<b>FAILED ISSUE:</b> NAP proposal from empire %s (%d) to empire %s (%d) fails. Diplomatic issue/relation already exists.",
                                    escapeHtml(empireFrom.getName()), empireFrom.getId(),
                                    escapeHtml(empireTo.getName()), empireTo.getId()));
                        }
                    }
                    // Accept proposal.
                    else if (orderSendMessage.getType() == 1) {
                        // If accepting a NAP Proposal issue (Non Aggression Pact).
                        if (EmpireMethods.hasActiveNAPProposal(empireFrom, empireTo.getId())) {
                            // Set sent message protocol type.
                            reportMessage.setType(1);

                            // There is a NAP between these empires now.
                            EmpireDiplomacy empireFromDiplomacy = empireFrom.getDiplomacy();
                            // When accepting, empireFrom is the accepter and empireTo the
                            // proposer; each empire's id is added to the other's pact collection
                            // before the proposal is looked up.
                            empireFromDiplomacy.getNonAggressionPacts().add(empireTo.getId());
                            EmpireDiplomacy empireToDiplomacy = empireTo.getDiplomacy();
                            empireToDiplomacy.getNonAggressionPacts().add(empireFrom.getId());

                            // Try to remove the issue for Empire From.
                            DiplomaticIssue diplomaticIssue = null;
                            // Matches a pact-proposal issue sent by empireTo and targeting
                            // empireFrom. If several match, the last one in list order wins and
                            // only that one is removed. The removal waits until after the loop
                            // because removing from a list while a for-each walks it throws
                            // ConcurrentModificationException.
                            for (DiplomaticIssue diplomaticIssueFrom : empireFromDiplomacy
                                    .getDiplomaticIssues()) {
                                // Look for same diplomatic issue for this empire but waiting to be removed.
                                if (diplomaticIssueFrom.getType() == 3
                                        && diplomaticIssueFrom.getIssue() == 1
                                        && diplomaticIssueFrom.getTargetId() == empireFrom.getId()
                                        && diplomaticIssueFrom.getSenderId() == empireTo.getId()) {
                                    // Keeps scanning after a match, so a later matching issue
                                    // replaces this one.
                                    diplomaticIssue = diplomaticIssueFrom;
                                }
                            }
                            // Collects one "Issue removed" line per side that held the issue. It
                            // stays empty if neither list held a match, and the NAP is created
                            // anyway.
                            String extraMessage = "";
                            if (diplomaticIssue != null) {
                                // Remove empire issue slot.
                                empireFromDiplomacy.getDiplomaticIssues().remove(diplomaticIssue);

                                // Set extra message.
                                extraMessage = extraMessage + String.format(
                                        "<br>--> Issue removed from %s (%d)",
                                        escapeHtml(empireFrom.getName()), empireFrom.getId());
                            }
                            // Reset so that an issue found in empireFrom's list is not removed
                            // again from empireTo's list when that list holds no match of its own.
                            diplomaticIssue = null;

                            // Try to remove the issue for Empire To.
                            for (DiplomaticIssue diplomaticIssueTo : empireToDiplomacy.getDiplomaticIssues()) {
                                // Look for same diplomatic issue for this empire but waiting to be removed.
                                if (diplomaticIssueTo.getType() == 3
                                        && diplomaticIssueTo.getIssue() == 1
                                        && diplomaticIssueTo.getTargetId() == empireFrom.getId()
                                        && diplomaticIssueTo.getSenderId() == empireTo.getId()) {
                                    // Uses the same test as the search for empireFrom, so when the
                                    // proposal was stored as one shared object, both searches find
                                    // the same instance.
                                    diplomaticIssue = diplomaticIssueTo;
                                }
                            }
                            if (diplomaticIssue != null) {
                                // Remove empire issue slot.
                                empireToDiplomacy.getDiplomaticIssues().remove(diplomaticIssue);

                                // Set extra message.
                                extraMessage = extraMessage + String.format(
                                        "<br>--> Issue removed from %s (%d)",
                                        escapeHtml(empireTo.getName()), empireTo.getId());
                            }

                            ///////////////////////////////////////////////////////////////////////////////
                            // Output
                            LogWriter.outputMessage(String.format(
                                    "<b>NEW ISSUE:</b> A NAP has been created between empire %s (%d) and empire %s (%d).%s",
                                    escapeHtml(empireFrom.getName()), empireFrom.getId(),
                                    escapeHtml(empireTo.getName()), empireTo.getId(),
                                    extraMessage));
                        } else {
                            ///////////////////////////////////////////////////////////////////////////////
                            // Output
                            LogWriter.outputMessage(String.format(
                                    "<b>FAILED ISSUE:</b> %s (%d) tried to accept a NAP proposal from empire %s (%d) but no diplomatic issue exists.",
                                    escapeHtml(empireFrom.getName()), empireFrom.getId(),
                                    escapeHtml(empireTo.getName()), empireTo.getId()));
                            ///////////////////////////////////////////////////////////////////////////////
                        }

                    }
                    // Reject proposal.
                    else if (orderSendMessage.getType() == 2) {
                        // If rejecting a NAP Proposal issue (Non Aggression Pact).
                        if (EmpireMethods.hasActiveNAPProposal(empireFrom, empireTo.getId())) {
                            // Set sent message protocol type.
                            reportMessage.setType(2);

                            // Try to remove the issue for Empire From.
                            EmpireDiplomacy empireFromDiplomacy = empireFrom.getDiplomacy();
                            // Unlike accepting, rejecting only removes the proposal from both
                            // issue lists; neither pact collection changes.
                            EmpireDiplomacy empireToDiplomacy = empireTo.getDiplomacy();
                            // Same last-match search and removal-after-loop as in the accept
                            // branch.
                            DiplomaticIssue diplomaticIssue = null;
                            for (DiplomaticIssue diplomaticIssueFrom : empireFromDiplomacy
                                    .getDiplomaticIssues()) {
                                // Look for same diplomatic issue for this empire but waiting to be removed.
                                if (diplomaticIssueFrom.getType() == 3
                                        && diplomaticIssueFrom.getIssue() == 1
                                        && diplomaticIssueFrom.getTargetId() == empireFrom.getId()
                                        && diplomaticIssueFrom.getSenderId() == empireTo.getId()) {
                                    diplomaticIssue = diplomaticIssueFrom;
                                }
                            }
                            // Stays empty when neither side held the issue, and the rejection is
                            // still logged.
                            String extraMessage = "";
                            if (diplomaticIssue != null) {
                                // Remove empire issue slot.
                                empireFromDiplomacy.getDiplomaticIssues().remove(diplomaticIssue);

                                // Set extra message.
                                extraMessage = extraMessage + String.format(
                                        "<br>--> Issue removed from %s (%d)",
                                        escapeHtml(empireFrom.getName()), empireFrom.getId());
                            }
                            // Reset so a match found for empireFrom is not reused for empireTo.
                            diplomaticIssue = null;

                            // Try to remove the issue for Empire To.
                            for (DiplomaticIssue diplomaticIssueTo : empireToDiplomacy.getDiplomaticIssues()) {
                                // Look for same diplomatic issue for this empire but waiting to be removed.
                                if (diplomaticIssueTo.getType() == 3
                                        && diplomaticIssueTo.getIssue() == 1
                                        && diplomaticIssueTo.getTargetId() == empireFrom.getId()
                                        && diplomaticIssueTo.getSenderId() == empireTo.getId()) {
                                    diplomaticIssue = diplomaticIssueTo;
                                }
                            }
                            // In the log below, empireTo is printed as the proposer and empireFrom
                            // as the rejecting empire.
                            if (diplomaticIssue != null) {
                                // Remove empire issue slot.
                                empireToDiplomacy.getDiplomaticIssues().remove(diplomaticIssue);

                                // Set extra message.
                                extraMessage = extraMessage + String.format(
                                        "<br>--> Issue removed from %s (%d)",
                                        escapeHtml(empireTo.getName()), empireTo.getId());
                            }

                            ///////////////////////////////////////////////////////////////////////////////
                            // Output
                            LogWriter.outputMessage(String.format(
                                    "<b>NEW ISSUE:</b> A NAP proposal from empire %s (%d) has been rejected by empire %s (%d).%s",
                                    escapeHtml(empireTo.getName()), empireTo.getId(),
                                    escapeHtml(empireFrom.getName()), empireFrom.getId(),
                                    extraMessage));
                        } else {
                            ///////////////////////////////////////////////////////////////////////////////
                            // Output
                            LogWriter.outputMessage(String.format(
                                    "<b>FAILED ISSUE:</b> %s (%d) tried to reject a NAP proposal from empire %s (%d) but no diplomatic issue exists.",
                                    escapeHtml(empireFrom.getName()), empireFrom.getId(),
                                    escapeHtml(empireTo.getName()), empireTo.getId()));
                            ///////////////////////////////////////////////////////////////////////////////
                        }
                    }
                    // Cancel NAP (Non Aggression Pact).
                    else if (orderSendMessage.getType() == 4) {
                        // If there is a NAP between the empires.
                        if (EmpireMethods.isNAP(world, empireFrom, empireTo.getId())) {
                            // Set sent message protocol type.
                            reportMessage.setType(4);

                            // Remove NAP between empires.
                            EmpireDiplomacy empireFromDiplomacy = empireFrom.getDiplomacy();
                            // The Integer cast selects remove(Object), so where the collection is
                            // a List the id is removed by value rather than used as an index. Both
                            // sides are cleared so the pact ends for each empire.
                            empireFromDiplomacy.getNonAggressionPacts().remove((Integer) empireTo.getId());
                            EmpireDiplomacy empireToDiplomacy = empireTo.getDiplomacy();
                            empireToDiplomacy.getNonAggressionPacts().remove((Integer) empireFrom.getId());

                            ///////////////////////////////////////////////////////////////////////////////
                            // Output
                            LogWriter.outputMessage(String.format(
                                    "<b>NEW ISSUE:</b> The NAP between empire %s (%d) and empire %s (%d) has been cancelled.",
                                    escapeHtml(empireFrom.getName()), empireFrom.getId(),
                                    escapeHtml(empireTo.getName()), empireTo.getId()));
                        } else {
                            // /////////////////////////////////////////////////////////////////////////////
                            // Output
                            LogWriter.outputMessage(String.format(
                                    "<b>FAILED ISSUE:</b> %s (%d) tried to cancel a NAP with empire %s (%d) but they have no NAP.",
                                    escapeHtml(empireFrom.getName()), empireFrom.getId(),
                                    escapeHtml(empireTo.getName()), empireTo.getId()));
                            ///////////////////////////////////////////////////////////////////////////////
                        }
                    }
                }

                // Add the message to both parties.
                List<Message> empireToMessageList = allReportMessagesMap.get(empireTo.getId());
                // The same Message object is added to both lists. If sender and receiver are the
                // same empire, it lands in that empire's list twice.
                empireToMessageList.add(reportMessage);
                List<Message> empireFromMessageList = allReportMessagesMap.get(empireFrom.getId());
                empireFromMessageList.add(reportMessage);

                // Create a memory empire when the receiver does not have this empire in memory.
                if (!empireTo.getMemory().getMemoryEmpires()
                        .contains(new MemoryEmpire(empireFrom.getId()))) {
                    // The receiver gains a memory record converted from the sender's live empire.
                    // The probe in the check holds only the sender's id, so the check depends on
                    // how MemoryEmpire defines equality.
                    MemoryEmpire memoryEmpire = MemoryMethods.convertEmpire(empireFrom);
                    empireTo.getMemory().getMemoryEmpires().add(memoryEmpire);
                }
            }

        }
        // Only empires with at least one message get their report's message list replaced; an
        // empire with none keeps whatever its report already held.
        for (Empire empire : empires) {
            if (!allReportMessagesMap.get(empire.getId()).isEmpty()) {
                empire.getReport().setMessages(allReportMessagesMap.get(empire.getId()));
            }
        }

        ///////////////////////////////////////////////////////////////////////////////
        // Output
        LogWriter
                .outputMessage(String.format("<br><b><i>Total number of messages this turn: %d.</i></b>", messageNumber));
        ///////////////////////////////////////////////////////////////////////////////
    }

    /**
     * Types 1 and 2 give only a heading, type 3 adds sender, receiver and turns, and any other
     * type returns an empty string. For type 3, both sender and target ids must resolve to empires
     * in the world, because their names are read without a null check.
     */
    public static String writeDiplomaticIssue(World world, DiplomaticIssue issue) {
        String report = "";

        if (issue.getType() == 1) {
            report = report + "<b>Alliance issue</b><br>";
        } else if (issue.getType() == 2) {
            report = report + "<b>Alliance invitation</b><br>";
        } else if (issue.getType() == 3) {
            Empire empireFrom = EmpireMethods.getEmpire(world.getEmpires(), issue.getSenderId());
            Empire empireTo = EmpireMethods.getEmpire(world.getEmpires(), issue.getTargetId());
            report = report + "<b>Non-aggression pact</b><br>";
            final String HTML_ENTER = "<br>";
            report = report + String.format("Sender: %s (%d), Receiver: %s (%d)" + HTML_ENTER,
                    escapeHtml(empireFrom.getName()), empireFrom.getId(),
                    escapeHtml(empireTo.getName()), empireTo.getId());

            // For example, an issue created on turn 12 with expiry 17, read while the world is on
            // turn 14, prints "Created turn: 12, Expires turn: 17, Current turn: 14".
            report = report + String.format("Created turn: %d, Expires turn: %d, Current turn: %d",
                    issue.getTurnCreated(), issue.getTurnExpires(), world.getTurn());
        }

        return report;
    }

    /**
     * Escapes the five HTML special characters. For example, "A&B<C" becomes "A&amp;B&lt;C". Null
     * comes back as null, which String.format prints as "null".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // Sized to the input length; each escape makes the result longer, and the builder grows as
        // needed.
        StringBuilder sb = new StringBuilder(text.length());
        // Works per UTF-16 char, so any character outside the five, including both halves of a
        // surrogate pair, is copied unchanged.
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
