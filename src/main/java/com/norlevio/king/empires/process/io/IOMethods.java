/*
 * Builds a turn's relative folder path, e.g. turn 5 of world W gives Game Files/Worlds/W/Turn 5.
 */
package com.norlevio.king.empires.process.io;

import java.io.File;

public class IOMethods {
    public static String getFilePathTurn(int turn, String worldName) {
        return String.format("Game Files%sWorlds%s%s%sTurn %d", File.separator, File.separator, worldName, File.separator, turn);
    }
}
