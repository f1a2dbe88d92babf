/*
 * Drives the diplomacy screen through Robolectric from a new game. With no empire known, each of
 * the three message buttons yields an error dialog. With one computer empire put back in memory,
 * the test answers its pact proposal and then rejects, accepts, breaks and proposes a pact. The
 * helpers share the game state in MainActivity.AppWorldMemory: proposeToPlayer writes an issue and
 * a message into both empires, send picks a choice in the compose dialog, and napIssue reads the
 * issues back after a turn ends. The steps must run in order, since each turn's outcome decides
 * which choices the compose dialog offers next.
 */
package com.norlevio.king.rising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.process.report.Message;
import com.norlevio.king.empires.world.empire.DiplomaticIssue;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.rising.app.activities.DiplomacyActivity;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.dialogs.ComposeMessageDialog;
import com.norlevio.king.rising.app.dialogs.ListDialog;
import com.norlevio.king.rising.app.dialogs.TextDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The diplomacy screen and a non-aggression pact's steps, from a new game. */
@RunWith(RobolectricTestRunner.class)
public class DiplomacyJobsTest {

	/**
	 * Reads the empire from the shared game memory on each call, so it follows the game most
	 * recently started.
	 */
	private static Empire player() {
		return MainActivity.AppWorldMemory.empire;
	}

	/** Opens the diplomacy screen from the game menu. */
	private static DiplomacyActivity open(MapActivity map) throws Exception {
		// Passes menu position 1 to the shared game-menu helper; each caller closes the returned
		// screen with btnExit.
		return ScreenJobsTest.openGameMenu(map, 1);
	}

	/** The text of the error dialog a diplomacy button shows. */
	private static String error(DiplomacyActivity screen, int button) {
		// The button must lead to a TextDialog. It is dismissed before its text is read, so no
		// dialog stays open for the next click.
		AppDriver.click(screen, button);
		Dialog dialog = AppDriver.lastDialog();
		assertTrue(dialog instanceof TextDialog);
		dialog.dismiss();
		return ((TextView) dialog.findViewById(R.id.text1)).getText().toString();
	}

	/** The choices the compose dialog offers for its first empire. */
	private static List<String> choices(Dialog compose) {
		// The loop also checks for a null adapter, so a spinner with nothing bound gives an empty
		// list.
		SpinnerAdapter adapter = ((Spinner) compose.findViewById(R.id.spinner2)).getAdapter();
		List<String> list = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			list.add((String) adapter.getItem(i));
		return list;
	}

	/** Sends the message with the given choice to the first known empire and closes the screen. */
	private static void send(MapActivity map, String choice, String note) throws Exception {
		DiplomacyActivity screen = open(map);
		AppDriver.click(screen, R.id.btnOpenComposeMessage);
		Dialog compose = AppDriver.lastDialog();
		assertTrue(compose instanceof ComposeMessageDialog);
		List<String> choices = choices(compose);
		// The failure message names the offered list, so a missing choice shows what was there
		// instead.
		assertTrue(choices + " offers " + choice, choices.contains(choice));
		// A null note skips the header check; otherwise the dialog text must start with it, e.g.
		// the empire's name followed by " has proposed a NAP.".
		if (note != null)
			assertTrue(((TextView) compose.findViewById(R.id.text1)).getText().toString().startsWith(note));
		((Spinner) compose.findViewById(R.id.spinner2)).setSelection(choices.indexOf(choice));
		compose.findViewById(R.id.btnAccept).performClick();
		// Accepting must close the compose dialog before the screen is exited.
		assertFalse(compose.isShowing());
		screen.findViewById(R.id.btnExit).performClick();
	}

	/** The other empire proposes a pact to the player, as its delivered message order leaves it. */
	private static void proposeToPlayer(Empire ai) {
		int turn = MainActivity.AppWorldMemory.world.getTurn();
		// The issue runs from the current turn to turn + 5, with the other empire as sender and
		// the player as target. napIssue later looks for these same type and issue values, 3 and
		// 1.
		DiplomaticIssue issue = new DiplomaticIssue(3, turn, turn + 5, 1, ai.getId(), player().getId());
		// The same issue object goes into both empires' lists.
		ai.getDiplomacy().getDiplomaticIssues().add(issue);
		player().getDiplomacy().getDiplomaticIssues().add(issue);
		// An empty message of type 3 replaces the player's whole message list, so the new-messages
		// dialog shows exactly one row.
		Message message = new Message(turn, ai.getId(), player().getId(), "");
		message.setType(3);
		List<Message> messages = new ArrayList<>();
		messages.add(message);
		player().getReport().setMessages(messages);
	}

	/**
	 * True when any of the empire's issues has type 3, issue 1 and the given sender and target;
	 * all other issues are ignored.
	 */
	private static boolean napIssue(Empire e, int sender, int target) {
		for (DiplomaticIssue issue : e.getDiplomacy().getDiplomaticIssues())
			if (issue.getType() == 3 && issue.getIssue() == 1 && issue.getSenderId() == sender && issue.getTargetId() == target)
				return true;
		return false;
	}

	@Test
	public void rankingErrorsAndANonAggressionPactFromProposalToBreak() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		Empire player = player();
		Empire ai = null;
		// Keeps the last empire of type 1 that is not the player; if there is none, ai stays null
		// and the next line fails.
		for (Empire e : MainActivity.AppWorldMemory.world.getEmpires())
			if (e.getType() == 1 && e.getId() != player.getId())
				ai = e;
		// Forgets the chosen empire by its id, so the screen's list starts empty.
		player.getMemory().getMemoryEmpires().remove(new MemoryEmpire(ai.getId()));

		// Nobody known, then the errors.
		DiplomacyActivity screen = open(map);
		// The header text begins with the ranking position taken from the player's report.
		assertTrue(((TextView) screen.findViewById(R.id.text1)).getText().toString()
				.startsWith("Position: " + player.getReport().getRankingPosition()));
		assertEquals(0, screen.getListView().getAdapter().getCount());
		assertEquals(screen.getString(R.string.dText_error_textSendMessage), error(screen, R.id.btnOpenComposeMessage));
		assertEquals(screen.getString(R.string.dText_error_textNewMessages), error(screen, R.id.btnOpenNewMessages));
		assertEquals(screen.getString(R.string.dText_error_textMessageArchive), error(screen, R.id.btnOpenMessageArchive));
		screen.findViewById(R.id.btnExit).performClick();

		// Start state: the empires have met, and the other one proposed a pact.
		player.getMemory().getMemoryEmpires().add(MemoryMethods.convertEmpire(ai));
		proposeToPlayer(ai);
		screen = open(map);
		assertEquals(1, screen.getListView().getAdapter().getCount());
		assertEquals(ai.getId(), ((MemoryEmpire) screen.getListView().getAdapter().getItem(0)).getId());
		screen.findViewById(R.id.btnExit).performClick();

		// This turn's message is the proposal.
		screen = open(map);
		AppDriver.click(screen, R.id.btnOpenNewMessages);
		Dialog messages = AppDriver.lastDialog();
		assertTrue(messages instanceof ListDialog);
		List<Object> incoming = ScreenJobsTest.rows(messages);
		assertEquals(1, incoming.size());
		assertEquals(ai.getId(), ((Message) incoming.get(0)).getFromId());
		messages.dismiss();
		screen.findViewById(R.id.btnExit).performClick();

		// Reject: the proposal goes on both sides, no pact.
		send(map, "Reject NAP", ai.getName() + " has proposed a NAP.");
		// The answer takes effect only when the turn ends. endTurn returns the map activity to use
		// next, so the variable is replaced each time.
		map = AppDriver.endTurn(map);
		assertFalse(napIssue(player, ai.getId(), player.getId()));
		assertFalse(napIssue(ai, ai.getId(), player.getId()));
		assertFalse(EmpireMethods.isNAP(MainActivity.AppWorldMemory.world, player, ai.getId()));

		// The archive lists the empire, and its messages hold the rejection sent this turn.
		screen = open(map);
		AppDriver.click(screen, R.id.btnOpenMessageArchive);
		Dialog archive = AppDriver.lastDialog();
		// A new MemoryEmpire with only the id finds the empire's row, and its index selects the
		// row to tap.
		assertTrue(ScreenJobsTest.rows(archive).contains(new MemoryEmpire(ai.getId())));
		ScreenJobsTest.tapRow(archive, ScreenJobsTest.rows(archive).indexOf(new MemoryEmpire(ai.getId())));
		Dialog archived = AppDriver.lastDialog();
		assertTrue(archived instanceof ListDialog);
		boolean rejection = false;
		// Any one message of type 2 from the player counts as the rejection.
		for (Object m : ScreenJobsTest.rows(archived))
			rejection |= ((Message) m).getType() == 2 && ((Message) m).getFromId() == player.getId();
		assertTrue(rejection);
		archived.dismiss();
		screen.findViewById(R.id.btnExit).performClick();

		// Accept: a new proposal accepted makes the pact on both sides.
		proposeToPlayer(ai);
		// The header is checked only for the reject case.
		send(map, "Accept NAP", null);
		map = AppDriver.endTurn(map);
		assertTrue(EmpireMethods.isNAP(MainActivity.AppWorldMemory.world, player, ai.getId()));
		assertTrue(EmpireMethods.isNAP(MainActivity.AppWorldMemory.world, ai, player.getId()));
		// Accepting also clears the proposal from the player's issues.
		assertFalse(napIssue(player, ai.getId(), player.getId()));

		// Break: the pact ends on both sides.
		send(map, "Break NAP", null);
		map = AppDriver.endTurn(map);
		assertFalse(EmpireMethods.isNAP(MainActivity.AppWorldMemory.world, player, ai.getId()));
		assertFalse(EmpireMethods.isNAP(MainActivity.AppWorldMemory.world, ai, player.getId()));

		// Propose: the proposal stands on both sides (unless the other empire already answered it).
		send(map, "Propose NAP", null);
		map = AppDriver.endTurn(map);
		boolean pact = EmpireMethods.isNAP(MainActivity.AppWorldMemory.world, player, ai.getId());
		// The other empire may answer during the same turn end. So either the pact already exists,
		// or the player's proposal stands in both empires' issues.
		assertTrue(pact || napIssue(player, player.getId(), ai.getId()) && napIssue(ai, player.getId(), ai.getId()));
		if (!pact) {
			screen = open(map);
			AppDriver.click(screen, R.id.btnOpenComposeMessage);
			Dialog compose = AppDriver.lastDialog();
			// While the proposal stands, the compose dialog no longer offers to propose again, and
			// its text says so.
			assertFalse(choices(compose).contains("Propose NAP"));
			assertTrue(((TextView) compose.findViewById(R.id.text1)).getText().toString().startsWith("You have proposed a NAP."));
		}
	}
}
