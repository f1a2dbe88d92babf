/*
 * Appends log lines to per-turn HTML report files, but only while the simulation's log flag is on.
 * Every method builds a path under IOMethods.getFilePathTurn for the current world and opens the
 * file in append mode. It writes the text followed by "<br>" and a line separator, then closes the
 * file, so each call is one self-contained write with no state kept between calls. The methods
 * differ only in the target file name and, for outputAI, in which turn folder is used. I/O
 * failures are printed and swallowed, so callers never see them.
 */
package com.norlevio.king.empires.process.io;

import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.rising.MainActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogWriter {

    /**
     * Writes to the next turn's folder (turn + 1), unlike outputAIEndOfTurn, which writes the same
     * AI file name in the current turn's folder. For example, during turn 4, empire 2 named X logs
     * to Turn 5/Output/AI2 - X.html. That Output directory must already exist, because FileWriter
     * does not create missing folders and throws instead.
     */
    public static void outputAI(Empire empire, String output) {
        // When logging is off, the method returns without touching the disk.
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            try {
                // Passing true as the second FileWriter argument opens in append mode, so repeated
                // calls within a turn accumulate in one file instead of overwriting it.
                FileWriter fileWriter = new FileWriter(String.format("%s%sOutput%sAI%d - %s.html", IOMethods.getFilePathTurn(MainActivity.AppWorldMemory.simulation.getWorld().getTurn() + 1, MainActivity.AppWorldMemory.simulation.getWorldName()), File.separator, File.separator, empire.getId(), empire.getName()), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                // The "<br>" keeps each entry on its own line when the file is viewed as HTML;
                // newLine only affects the raw text.
                bufferedWriter.write(output + "<br>");
                bufferedWriter.newLine();
                // Closing the BufferedWriter flushes its buffer and closes the wrapped FileWriter,
                // so the following fileWriter.close has no further effect.
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same AI file name pattern as outputAI but resolves it in the current turn's folder,
     * not the next one.
     */
    public static void outputAIEndOfTurn(Empire empire, String output) {
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            try {
                FileWriter fileWriter = new FileWriter(String.format("%s%sOutput%sAI%d - %s.html", IOMethods.getFilePathTurn(MainActivity.AppWorldMemory.simulation.getWorld().getTurn(), MainActivity.AppWorldMemory.simulation.getWorldName()), File.separator, File.separator, empire.getId(), empire.getName()), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(output + "<br>");
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All build-phase entries for a turn go to one shared BuildPhase.html, in the order the calls
     * arrive.
     */
    public static void outputBuildOrders(String output) {
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            try {
                FileWriter fileWriter = new FileWriter(String.format("%s%sOutput%sBuildPhase.html", IOMethods.getFilePathTurn(MainActivity.AppWorldMemory.simulation.getWorld().getTurn(), MainActivity.AppWorldMemory.simulation.getWorldName()), File.separator, File.separator), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(output + "<br>");
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each battle number gets its own file in a Combat Reports folder beside Output. Calling again
     * with the same number appends to that battle's report.
     */
    public static void outputCombat(int number, String output) {
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            try {
                FileWriter fileWriter = new FileWriter(String.format("%s%sCombat Reports%sBattle %d.html", IOMethods.getFilePathTurn(MainActivity.AppWorldMemory.simulation.getWorld().getTurn(), MainActivity.AppWorldMemory.simulation.getWorldName()), File.separator, File.separator, number), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(output + "<br>");
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares MovementPhase.html with outputMovement, so conquest and movement entries interleave
     * in call order within one file.
     */
    public static void outputConquest(String output) {
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            try {
                FileWriter fileWriter = new FileWriter(String.format("%s%sOutput%sMovementPhase.html", IOMethods.getFilePathTurn(MainActivity.AppWorldMemory.simulation.getWorld().getTurn(), MainActivity.AppWorldMemory.simulation.getWorldName()), File.separator, File.separator), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(output + "<br>");
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file name puts the empire name before its id in brackets, e.g. Update - X (2).html,
     * which is the reverse of the AI log naming.
     */
    public static void outputEmpireUpdate(Empire empire, String output) {
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            try {
                FileWriter fileWriter = new FileWriter(String.format("%s%sOutput%sUpdate - %s (%d).html", IOMethods.getFilePathTurn(MainActivity.AppWorldMemory.simulation.getWorld().getTurn(), MainActivity.AppWorldMemory.simulation.getWorldName()), File.separator, File.separator, empire.getName(), empire.getId()), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(output + "<br>");
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * General messages for the turn collect in a single Messages.html.
     */
    public static void outputMessage(String output) {
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            try {
                FileWriter fileWriter = new FileWriter(String.format("%s%sOutput%sMessages.html", IOMethods.getFilePathTurn(MainActivity.AppWorldMemory.simulation.getWorld().getTurn(), MainActivity.AppWorldMemory.simulation.getWorldName()), File.separator, File.separator), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(output + "<br>");
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes to the same MovementPhase.html as outputConquest, so both must be read together to
     * see a turn's full movement log.
     */
    public static void outputMovement(String output) {
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            try {
                FileWriter fileWriter = new FileWriter(String.format("%s%sOutput%sMovementPhase.html", IOMethods.getFilePathTurn(MainActivity.AppWorldMemory.simulation.getWorld().getTurn(), MainActivity.AppWorldMemory.simulation.getWorldName()), File.separator, File.separator), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(output + "<br>");
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Naval Battle 3.html and Battle 3.html are distinct files, so a land battle and a naval
     * battle may share a number without their reports mixing.
     */
    public static void outputNavalCombat(int number, String output) {
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            try {
                FileWriter fileWriter = new FileWriter(String.format("%s%sCombat Reports%sNaval Battle %d.html", IOMethods.getFilePathTurn(MainActivity.AppWorldMemory.simulation.getWorld().getTurn(), MainActivity.AppWorldMemory.simulation.getWorldName()), File.separator, File.separator, number), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(output + "<br>");
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike outputAI, neutral AI entries use the current turn's folder and a "Neutral AI" prefix,
     * so they never share a file with ordinary AI logs.
     */
    public static void outputNeutralAI(Empire empire, String output) {
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            try {
                FileWriter fileWriter = new FileWriter(String.format("%s%sOutput%sNeutral AI%d - %s.html", IOMethods.getFilePathTurn(MainActivity.AppWorldMemory.simulation.getWorld().getTurn(), MainActivity.AppWorldMemory.simulation.getWorldName()), File.separator, File.separator, empire.getId(), empire.getName()), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(output + "<br>");
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Settlement-phase entries for the turn all append to SettlementPhase.html.
     */
    public static void outputSettlementOrders(String output) {
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            try {
                FileWriter fileWriter = new FileWriter(String.format("%s%sOutput%sSettlementPhase.html", IOMethods.getFilePathTurn(MainActivity.AppWorldMemory.simulation.getWorld().getTurn(), MainActivity.AppWorldMemory.simulation.getWorldName()), File.separator, File.separator), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(output + "<br>");
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Simulation status lines go to a file whose name contains a space, "Simulation status.html",
     * inside the current turn's Output folder.
     */
    public static void outputSimulation(String output) {
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            try {
                FileWriter fileWriter = new FileWriter(String.format("%s%sOutput%sSimulation status.html", IOMethods.getFilePathTurn(MainActivity.AppWorldMemory.simulation.getWorld().getTurn(), MainActivity.AppWorldMemory.simulation.getWorldName()), File.separator, File.separator), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(output + "<br>");
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ranking output appends to TopList.html, so calling it more than once in a turn leaves
     * several lists in the same file.
     */
    public static void outputTopList(String output) {
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            try {
                FileWriter fileWriter = new FileWriter(String.format("%s%sOutput%sTopList.html", IOMethods.getFilePathTurn(MainActivity.AppWorldMemory.simulation.getWorld().getTurn(), MainActivity.AppWorldMemory.simulation.getWorldName()), File.separator, File.separator), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(output + "<br>");
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
