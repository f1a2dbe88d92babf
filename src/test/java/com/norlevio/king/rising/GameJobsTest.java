package com.norlevio.king.rising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlevio.king.rising.app.activities.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New game and ending turns, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

	@Test
	public void newGameOpensTheMapAtTurnOneAndTurnsAdvance() throws Exception {
		MainActivity main = AppDriver.startMain();
		MapActivity map = AppDriver.newGame(main);
		assertEquals(1, MainActivity.AppWorldMemory.world.getTurn());
		assertTrue(MainActivity.AppWorldMemory.empire.getSettlements().size() >= 1);
		for (int turn = 2; turn <= 8; turn++) {
			map = AppDriver.endTurn(map);
			assertEquals(turn, MainActivity.AppWorldMemory.world.getTurn());
		}
	}
}
