/*
 * Turns a land or naval combat report into the header, text and image that EndDialog displays. All
 * three are computed before the super call, which is why the helpers are static. The header pairs
 * the combat kind with the map name for the report's level. The text names attacker and defender,
 * followed by the summary, or by nothing when the summary is null.
 */
package com.norlevio.king.rising.app.dialogs;

import android.content.Context;

import com.norlevio.king.empires.process.report.Report;
import com.norlevio.king.empires.process.report.ReportCombat;
import com.norlevio.king.empires.process.report.ReportNavalCombat;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.rising.app.methods.ImageMethods;

/**
 * Shows a land (ReportCombat) or naval (ReportNavalCombat) combat report: where it was fought, who
 * attacked whom and the battle summary written for the player.
 */
public class CombatDialog extends EndDialog {

	public CombatDialog(Context context, Report report) {
		super(context, getHeader(report), getText(report),
				ImageMethods.getImage(context, report instanceof ReportNavalCombat ? 1721 : 1140));
	}

	private static String getHeader(Report report) {
		// report.getLevel() must be a valid index into WorldData.mapNames.
		return String.format("%s: %s", report instanceof ReportNavalCombat ? "Naval combat" : "Land combat", WorldData.mapNames[report.getLevel()]);
	}

	private static String getText(Report report) {
		if (report instanceof ReportCombat) {
			ReportCombat r = (ReportCombat) report;
			return String.format("%s attacks %s\n\n%s", r.getAttSide(), r.getDefSide(), r.getSummary() == null ? "" : r.getSummary());
		}
		// Any report that is not a ReportCombat is cast to ReportNavalCombat, so callers must pass
		// only these two kinds.
		ReportNavalCombat r = (ReportNavalCombat) report;
		return String.format("%s attacks %s\n\n%s", r.getAttSide(), r.getDefSide(), r.getSummary() == null ? "" : r.getSummary());
	}
}
