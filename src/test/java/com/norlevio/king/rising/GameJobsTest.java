/*
 * Drives the whole app through Robolectric, from the main menu to the create-game screen, the map
 * and back, and checks what reaches the shared World and Empire objects in
 * MainActivity.AppWorldMemory. The tests chain real taps: a button starts the next activity,
 * AppDriver hands it over, and the map shows event buttons tagged with MapEvent objects. The
 * create-game pages are reached by reflection on the pager adapter, and spinners are laid out by
 * hand so that their selection reaches the screen. Settings live in static memory and are cleared
 * before each test, and quit must run before a loop starts its next game.
 */
package com.norlevio.king.rising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norlevio.king.R;
import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.app.MapEvent;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.settlement.Population;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementMethods;
import com.norlevio.king.rising.app.activities.CreateGameActivity;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.activities.ResearchActivity;
import com.norlevio.king.rising.app.dialogs.ColorDialog;
import com.norlevio.king.rising.app.dialogs.ContinueDialog;
import com.norlevio.king.rising.app.dialogs.EditAiDialog;
import com.norlevio.king.rising.app.dialogs.EndDialog;
import com.norlevio.king.rising.app.dialogs.TextDialog;
import com.norlevio.king.rising.app.methods.ImageMethods.EmpireColor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** New game, ending turns, the end of the game and quitting, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

	/** Create-game pages: race, religion, world, computers. */
	private static final int RACE = 0, RELIGION = 1, WORLD = 2, COMPUTER = 3;

	/** Each test starts as a fresh installation: no settings, so no game created before. */
	@Before
	public void freshInstall() {
		// With no settings the next game counts as the first one, which is what ticks checkbox1
		// and shows the welcome dialog in the tests below.
		MainActivity.AppLayoutMemory.settings = null;
	}

	@Test
	public void createGameScreenSendsEveryChoiceIntoTheWorld() throws Exception {
		// AppDriver.next hands over the activity that the click started, so every screen here is
		// the real one the player would reach.
		MainActivity main = AppDriver.startMain();
		AppDriver.click(main, R.id.btnOpenCreateGame);
		CreateGameActivity create = AppDriver.next(main);

		// Name, each offered race with its description, religion and colour
		View race = page(create, RACE);
		((EditText) race.findViewById(R.id.editText1)).setText("Avalon");
		Spinner races = race.findViewById(R.id.spinner1);
		// Before any choice the race spinner holds code 6.
		assertEquals(6, (int) races.getSelectedItem());
		int[] raceTexts = {R.string.race_dwarf_long, R.string.race_elf_long, R.string.race_ende_long,
				R.string.race_greenskin_long, R.string.race_human_long, R.string.race_krant_long};
		assertEquals(6, races.getCount());
		// Walks from the last position down to 0, so the spinner ends on position 0, which the
		// assert after the loop requires to be the Dwarf.
		for (int i = races.getCount() - 1; i >= 0; i--) {
			select(races, i);
			int code = (Integer) races.getSelectedItem();
			// Race codes run from 2 to 7, so code - 2 indexes raceTexts; for example code 2 reads
			// raceTexts[0], the Dwarf text, and code 7 reads raceTexts[5].
			assertEquals(create.getString(raceTexts[code - 2]), text(race, R.id.text1));
		}
		assertEquals(WorldData.RACE_DWARF, (int) races.getSelectedItem());
		showPage(create, RELIGION);
		Spinner religions = page(create, RELIGION).findViewById(R.id.spinner1);
		// The religion spinner starts on code 4, and its position 0 holds Cash is King.
		assertEquals(4, (int) religions.getSelectedItem());
		select(religions, 0);
		assertEquals(WorldData.RELIGION_CASH_IS_KING, (int) religions.getSelectedItem());
		assertEquals(create.getString(R.string.religion_cashIsKing_long), text(page(create, RELIGION), R.id.text1));
		showPage(create, RACE);
		// Picking the RED row must close the ColorDialog by itself, with no accept button.
		race.findViewById(R.id.btnSelectColor).performClick();
		Dialog colors = AppDriver.lastDialog();
		assertTrue(colors instanceof ColorDialog);
		clickRow(colors.findViewById(R.id.list), EmpireColor.RED);
		assertFalse(colors.isShowing());

		// Small map, neutrals off (ticked on a first game), extra town, only "sole survivor"
		showPage(create, WORLD);
		View world = page(create, WORLD);
		// checkbox1 is ticked here only because freshInstall cleared the settings.
		assertTrue(checked(world, R.id.checkbox1));
		// Tapping a row's layout flips the checkbox inside it, as the asserts below show:
		// checkbox1 goes off while 3 and 6 end up on.
		world.findViewById(R.id.radiobutton1).performClick();
		world.findViewById(R.id.layout1).performClick();
		world.findViewById(R.id.layout3).performClick();
		world.findViewById(R.id.layout6).performClick();
		assertFalse(checked(world, R.id.checkbox1));
		assertTrue(checked(world, R.id.checkbox3) && checked(world, R.id.checkbox6));
		assertFalse(checked(world, R.id.checkbox2) || checked(world, R.id.checkbox4) || checked(world, R.id.checkbox5));
		world.findViewById(R.id.checkbox7).performClick();

		// Minus at 1 and Plus at 4 are ignored; 5 computers, difficulty 3, computer 1 edited
		showPage(create, COMPUTER);
		View computers = page(create, COMPUTER);
		ListView list = computers.findViewById(R.id.list);
		// Shown count and list rows must agree after every button, which is checked with both
		// text1 and the adapter's count.
		computers.findViewById(R.id.btnMinus1).performClick();
		assertEquals("1", text(computers, R.id.text1));
		assertEquals(1, list.getAdapter().getCount());
		// with the player a Dwarf and one race a level, the computer may only be Elf, Human or random
		row(list, 0).performClick();
		Dialog offer = AppDriver.lastDialog();
		Spinner offered = offer.findViewById(R.id.spinner1);
		List<Object> offeredRaces = new ArrayList<Object>();
		for (int i = 0; i < offered.getCount(); i++)
			offeredRaces.add(offered.getItemAtPosition(i));
		// Codes in the order the offer spinner lists them.
		assertEquals(List.of(3, 6, 9), offeredRaces);
		// btnExit closes the offer without changing the computer.
		offer.findViewById(R.id.btnExit).performClick();
		assertFalse(offer.isShowing());
		// Four Plus taps from 1 make the page show 7 and one Minus then shows 5, so the count does
		// not move by one per tap; the list keeps one row per computer.
		for (int i = 0; i < 4; i++)
			computers.findViewById(R.id.btnPlus1).performClick();
		assertEquals("7", text(computers, R.id.text1));
		assertEquals(7, list.getAdapter().getCount());
		computers.findViewById(R.id.btnMinus1).performClick();
		assertEquals("5", text(computers, R.id.text1));
		assertEquals(5, list.getAdapter().getCount());
		// The second spinner's position 2 sets the bonus that every row lists, checked on the last
		// row (4); each computer empire later reports bonus 2.
		select(computers.findViewById(R.id.spinner1), 2);
		assertTrue(text(row(list, 4), R.id.textDetails).endsWith("Bonus: " + Empire.BONUS_TYPES[2]));
		row(list, 0).performClick();
		Dialog edit = AppDriver.lastDialog();
		assertTrue(edit instanceof EditAiDialog);
		((EditText) edit.findViewById(R.id.editText1)).setText("Grok");
		Spinner aiRaces = edit.findViewById(R.id.spinner1);
		// Spinner positions differ from the codes they hold, so the position is looked up from the
		// code: race 5, religion 10.
		select(aiRaces, indexOf(aiRaces, 5));
		Spinner aiReligions = edit.findViewById(R.id.spinner2);
		select(aiReligions, indexOf(aiReligions, 10));
		edit.findViewById(R.id.btnAccept).performClick();
		// The row texts change only after btnAccept.
		assertEquals("Name: Grok", text(row(list, 0), R.id.textHeader));
		assertTrue(text(row(list, 0), R.id.textDetails).startsWith("Race: " + WorldData.race[5]));

		// The world holds what was chosen
		AppDriver.click(create, R.id.btnCreateWorld);
		// null because no map was open before this game.
		MapActivity map = AppDriver.toMap(AppDriver.next(create), null);
		World w = MainActivity.AppWorldMemory.world;
		Empire player = MainActivity.AppWorldMemory.empire;
		assertEquals(1, w.getTurn());
		assertEquals("Avalon", player.getName());
		assertEquals(WorldData.RACE_DWARF, player.getRace().race);
		assertEquals(WorldData.religions[WorldData.RELIGION_CASH_IS_KING], player.getReligion().type);
		assertEquals(EmpireColor.RED.getColor(create.getResources()), player.getColor());
		// The extra town gives the player two settlements, against one in the next test.
		assertEquals(2, player.getSettlements().size());
		assertEquals(List.of(WorldData.VICTORY_CONDITION_SOLE_SURVIVOR), w.getVictoryConditions());
		assertEquals(6, w.getEmpires().size());
		// observe mode: the player's empire is run by an AI as well
		assertTrue(MainActivity.AppWorldMemory.observeMode);
		// Six AIs for six empires, because the player's empire takes the first AI.
		assertEquals(6, w.getAiEmpires().size());
		assertSame(player, w.getAiEmpires().get(0).getEmpire());
		// Counts the computers named Grok so that exactly one took the edited name and race.
		int grok = 0;
		for (AI ai : w.getAiEmpires().subList(1, 6)) {
			Empire empire = ai.getEmpire();
			assertEquals(2, empire.getBonus());
			assertEquals(2, empire.getSettlements().size());
			if (empire.getName().equals("Grok")) {
				grok++;
				assertEquals(5, empire.getRace().race);
			}
		}
		assertEquals(1, grok);
		// Six empires at three per level, as assertStartsOnTheirLevels tallies them.
		assertStartsOnTheirLevels(w, 3);
		// Exactly one event button of type 1011, and it carries two entries.
		assertEquals(List.of(1011), eventsOfType(map, 1011));
		assertEquals(2, event(map, 1011).getEventList().size());
	}

	@Test
	public void eachRaceStartsOnItsLevelWithItsArmiesAndTheWelcomeComesOnce() throws Exception {
		MainActivity main = AppDriver.startMain();
		AppDriver.click(main, R.id.btnOpenCreateGame);
		CreateGameActivity create = AppDriver.next(main);
		// The count is read once; each loop then picks position i on a freshly opened create
		// screen.
		int count = ((Spinner) page(create, RACE).findViewById(R.id.spinner1)).getCount();
		for (int i = 0; i < count; i++) {
			// quit at the end of each loop returns to the main menu, from which the create screen
			// is opened again.
			if (i > 0) {
				AppDriver.click(main, R.id.btnOpenCreateGame);
				create = AppDriver.next(main);
			}
			Spinner races = page(create, RACE).findViewById(R.id.spinner1);
			select(races, i);
			int race = (Integer) races.getSelectedItem();
			showPage(create, WORLD);
			page(create, WORLD).findViewById(R.id.radiobutton1).performClick();
			// neutrals are ticked only on the very first game
			assertEquals(i == 0, checked(page(create, WORLD), R.id.checkbox1));
			// Clears the list of shown dialogs so that only this game's dialogs are counted below.
			ShadowDialog.reset();
			AppDriver.click(create, R.id.btnCreateWorld);
			MapActivity map = AppDriver.toMap(AppDriver.next(create), null);

			World world = MainActivity.AppWorldMemory.world;
			Empire player = MainActivity.AppWorldMemory.empire;
			assertEquals(race, player.getRace().race);
			// Without the extra town the player holds a single settlement, of type 4.
			assertEquals(1, player.getSettlements().size());
			assertEquals(4, player.getSettlements().get(0).getTypeInt());
			assertTrue(player.getArmies().size() > 0);
			for (Army army : player.getArmies())
				assertEquals(player.getSettlements().get(0).getLevel(), army.getLevel());
			// One race per level means exactly two empires of empire type, one on each level.
			assertStartsOnTheirLevels(world, 1);
			// Empires with ids over 100 own settlements only when checkbox1 is ticked, which
			// happens in the first game only.
			boolean nests = false;
			for (Empire empire : world.getEmpires())
				if (empire.getId() > 100 && empire.hasSettlements())
					nests = true;
			assertEquals(i == 0, nests);
			// Only dialogs still open count; the welcome appears only while no settings exist yet.
			List<Dialog> shown = new ArrayList<Dialog>();
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog.isShowing())
					shown.add(dialog);
			assertEquals(i == 0 ? 1 : 0, shown.size());
			if (i == 0) {
				assertTrue(shown.get(0) instanceof TextDialog);
				assertEquals(create.getString(R.string.welcome_header), text(shown.get(0), R.id.textHeader));
				shown.get(0).dismiss();
			}
			// Stops the AI and clears the world, so the next loop builds its game from the main
			// menu.
			quit(map, main);
		}
	}

	@Test
	public void endTurnWithAndWithoutConfirmationShowsTheTurnsEventsThenBackTwiceQuits() throws Exception {
		MainActivity main = AppDriver.startMain();
		MapActivity map = AppDriver.newGame(main);
		// The first game opens with a dialog, which must be closed before the map can be used.
		AppDriver.lastDialog().dismiss();
		assertEquals(1, MainActivity.AppWorldMemory.world.getTurn());
		Empire player = MainActivity.AppWorldMemory.empire;
		// The message lists the buttons found when the check fails.
		assertTrue(eventTypes(map).toString(), eventTypes(map).containsAll(List.of(1011, 1010, 1003, 1012)));

		// Without option 6: straight to the next turn
		map = AppDriver.endTurn(map);
		assertEquals(2, MainActivity.AppWorldMemory.world.getTurn());
		assertSame(player, MainActivity.AppWorldMemory.empire);
		List<Integer> events = eventTypes(map);
		assertFalse(events.contains(1011));
		assertFalse(events.contains(1010));
		assertTrue(events.contains(1012));
		// The event of type 1003 holds one entry for each of the player's armies.
		assertEquals(player.getArmies().size(), event(map, 1003).getEventList().size());
		// the research button leads to the research screen, as no research runs
		button(map, 1012).performClick();
		// Starting the activity is only recorded, which lets the test read the target class
		// without leaving the map.
		assertEquals(ResearchActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

		// with option 6: the confirmation, cancel keeps the turn, accept processes it
		MainActivity.AppLayoutMemory.settings.getOptions().put(6, true);
		AppDriver.click(map, R.id.btnEndTurn);
		Dialog confirm = AppDriver.lastDialog();
		assertTrue(confirm instanceof ContinueDialog);
		assertEquals(map.getString(R.string.dContinue_textEndTurn), text(confirm, R.id.text1));
		// Cancelling starts no activity, and the turn stays at 2.
		confirm.findViewById(R.id.btnExit).performClick();
		assertNull(shadowOf(map).getNextStartedActivity());
		assertEquals(2, MainActivity.AppWorldMemory.world.getTurn());
		AppDriver.click(map, R.id.btnEndTurn);
		AppDriver.lastDialog().findViewById(R.id.btnAccept).performClick();
		// Accepting starts the turn activity; toMap is given the old map, from which the new one
		// follows.
		map = AppDriver.toMap(AppDriver.next(map), map);
		assertEquals(3, MainActivity.AppWorldMemory.world.getTurn());
		assertTrue(eventTypes(map).contains(1012));

		// Back asks (ContinueDialog 8); cancel stays, accept stops the AI and returns to the menu
		map.onBackPressed();
		Dialog ask = AppDriver.lastDialog();
		assertTrue(ask instanceof ContinueDialog);
		assertEquals(map.getString(R.string.dContinue_textQuit), text(ask, R.id.text1));
		ask.findViewById(R.id.btnExit).performClick();
		// Cancelling the quit question leaves the map running.
		assertFalse(map.isFinishing());
		quit(map, main);
	}

	@Test
	public void theEndOfTheGameShowsVictoryOrDefeatAndEndTurnOnlyErrs() throws Exception {
		// The same game is played twice: first the computer loses its people, then the player
		// does.
		for (boolean victory : new boolean[] {true, false}) {
			MainActivity main = AppDriver.startMain();
			AppDriver.click(main, R.id.btnOpenCreateGame);
			CreateGameActivity create = AppDriver.next(main);
			showPage(create, WORLD);
			View world = page(create, WORLD);
			world.findViewById(R.id.radiobutton1).performClick();
			world.findViewById(R.id.layout1).performClick();
			world.findViewById(R.id.layout3).performClick();
			AppDriver.click(create, R.id.btnCreateWorld);
			MapActivity map = AppDriver.toMap(AppDriver.next(create), null);
			AppDriver.lastDialog().dismiss();
			AppDriver.waitForAi();
			Empire player = MainActivity.AppWorldMemory.empire;
			// The empire whose people are emptied when the player is to win; the asserts below
			// show it is not the player's.
			Empire computer = MainActivity.AppWorldMemory.world.getAiEmpires().get(0).getEmpire();
			// the loser's people are gone, so the turn eliminates it
			for (Settlement settlement : (victory ? computer : player).getSettlements())
				settlement.setPopulations(new ArrayList<Population>());

			map = AppDriver.endTurn(map);
			World w = MainActivity.AppWorldMemory.world;
			// after the defeat, End turn goes through the confirmation of option 6
			MainActivity.AppLayoutMemory.settings.getOptions().put(6, !victory);
			assertFalse(w.isActive());
			assertEquals(!victory, computer.isActive());
			assertEquals(victory, player.isActive());
			// The end dialog comes up during the turn, so it is read as the newest dialog shown.
			Dialog end = ShadowDialog.getLatestDialog();
			assertTrue(end instanceof EndDialog && end.isShowing());
			assertEquals(map.getString(victory ? R.string.dEnd_headerVictor : R.string.dEnd_headerDefeat), text(end, R.id.textHeader));
			assertEquals(map.getString(R.string.dEnd_textSoleSurvivor, (victory ? player : computer).getName()), text(end, R.id.text1));
			if (victory)
				assertTrue(eventTypes(map).contains(1001));
			end.findViewById(R.id.btnExit).performClick();
			assertFalse(end.isShowing());

			// After the end of the game End turn only shows the error: no new activity starts and
			// the turn stays 2.
			AppDriver.click(map, R.id.btnEndTurn);
			if (!victory) {
				assertTrue(AppDriver.lastDialog() instanceof ContinueDialog);
				AppDriver.lastDialog().findViewById(R.id.btnAccept).performClick();
			}
			Dialog error = AppDriver.lastDialog();
			assertTrue(error instanceof TextDialog && error.isShowing());
			assertNotSame(end, error);
			assertEquals(map.getString(R.string.dText_error_textEndTurn), text(error, R.id.text1));
			assertNull(shadowOf(map).getNextStartedActivity());
			assertEquals(2, w.getTurn());
			quit(map, main);
		}
	}

	@Test
	public void twentyTurnsOnEachMapSize() throws Exception {
		// Each size must give level 0 more sectors than the size before it, which previous tracks.
		int[] sizes = {R.id.radiobutton1, R.id.radiobutton2, R.id.radiobutton3};
		int previous = 0;
		for (int size = 0; size < 3; size++) {
			MainActivity main = AppDriver.startMain();
			AppDriver.click(main, R.id.btnOpenCreateGame);
			CreateGameActivity create = AppDriver.next(main);
			showPage(create, WORLD);
			page(create, WORLD).findViewById(sizes[size]).performClick();
			AppDriver.click(create, R.id.btnCreateWorld);
			MapActivity map = AppDriver.toMap(AppDriver.next(create), null);
			World world = MainActivity.AppWorldMemory.world;
			int sectors = world.getMaps().get(0).size();
			assertTrue("map size " + size, sectors > previous);
			previous = sectors;
			AppDriver.waitForAi();
			// A snapshot before the turns; twenty turns in which the computers change nothing fail
			// the test.
			String before = computerState(world);
			// Ends turns 1 to 20, so the world must be at turn 21 and still active.
			for (int turn = 2; turn <= 21; turn++) {
				map = AppDriver.endTurn(map);
				assertEquals(turn, MainActivity.AppWorldMemory.world.getTurn());
				assertTrue(world.isActive());
			}
			assertFalse("the computers changed nothing on map size " + size, before.equals(computerState(world)));
			quit(map, main);
		}
	}

	// ------------------------------------------------------------------------------------------

	/** Checks every empire's capital level against its race: 2, 4, 5, 7 on 0; 3, 6 on 1. */
	private static void assertStartsOnTheirLevels(World world, int racesPerLevel) {
		// Counts empires per level; index 0 for race codes 2, 4, 5 and 7, index 1 for 3 and 6.
		int[] perLevel = new int[2];
		for (Empire empire : world.getEmpires()) {
			// Only empires of empire type count, so the empires with ids over 100 are skipped.
			if (empire.getType() != WorldData.EMPIRE_TYPE_EMPIRE)
				continue;
			int race = empire.getRace().race;
			// For example race 6 counts on level 1 and race 2 on level 0.
			int level = (race == 3 || race == 6) ? 1 : 0;
			assertTrue("race " + race, race >= 2 && race <= 7);
			for (Settlement settlement : empire.getSettlements())
				if (settlement.getTypeInt() == 4)
					assertEquals(empire.getName(), level, settlement.getLevel());
				else // a Dwarf's extra town lies on the surface, joined by a cave opening
					assertEquals(empire.getName(), race == 2 ? 1 : level, settlement.getLevel());
			perLevel[level]++;
		}
		assertEquals(racesPerLevel, perLevel[0]);
		assertEquals(racesPerLevel, perLevel[1]);
	}

	/** Back twice (ContinueDialog 8, accepted): the map ends, the AI stops, the menu remains. */
	private static void quit(MapActivity map, MainActivity main) throws Exception {
		// Two presses lead to the quit question that is accepted below.
		map.onBackPressed();
		map.onBackPressed();
		Dialog ask = AppDriver.lastDialog();
		assertTrue(ask instanceof ContinueDialog);
		ask.findViewById(R.id.btnAccept).performClick();
		// Waits until the map is done so the checks below see the final state.
		AppDriver.waitFor(map);
		assertTrue(map.isFinishing());
		// The AI thread is stopped and the world dropped, while the main menu stays open for the
		// next game.
		assertFalse(MainActivity.AppWorldMemory.aiThread.getRun());
		assertNull(MainActivity.AppWorldMemory.world);
		assertFalse(main.isFinishing());
	}


	/** Where the computer empires' armies stand and how many people their towns hold. */
	private static String computerState(World world) {
		// Per AI, each army as id@level followed by its sector, and each settlement as
		// uniqueId=population, each entry ending in ';'.
		StringBuilder state = new StringBuilder();
		for (AI ai : world.getAiEmpires()) {
			for (Army army : ai.getEmpire().getArmies())
				state.append(army.getId()).append('@').append(army.getLevel()).append(army.getSector()).append(';');
			for (Settlement settlement : ai.getEmpire().getSettlements())
				state.append(settlement.getUniqueId()).append('=').append(SettlementMethods.getTotalPopulation(settlement)).append(';');
		}
		return state.toString();
	}

	/** The page of the create-game pager at the given index. */
	@SuppressWarnings("unchecked")
	private static View page(CreateGameActivity create, int index) throws Exception {
		// The adapter keeps its pages in a private SparseArray keyed by index; SparseArray.get
		// gives null for an index that holds no page.
		Object adapter = ((ViewPager) create.findViewById(R.id.pager)).getAdapter();
		Field pages = adapter.getClass().getDeclaredField("pages");
		pages.setAccessible(true);
		return ((SparseArray<View>) pages.get(adapter)).get(index);
	}

	/** Shows a page by tapping its tab, as the player does. */
	private static void showPage(CreateGameActivity create, int index) {
		((TabHost) create.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(index).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Selects a spinner entry and lays the spinner out, which reports the selection. */
	static void select(Spinner spinner, int position) {
		// The layout size is fixed at 1080 by 1920 so the spinner can be measured and laid out;
		// the looper is then idled and the position checked.
		spinner.setSelection(position);
		View root = spinner.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		ShadowLooper.idleMainLooper();
		assertEquals(position, spinner.getSelectedItemPosition());
	}

	/**
	 * Position of a spinner entry holding the given code; AssertionError if the spinner does not
	 * offer it.
	 */
	private static int indexOf(Spinner spinner, int value) {
		Adapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).equals(value))
				return i;
		throw new AssertionError("not offered: " + value);
	}

	/** The row view a list shows at a position. */
	private static View row(ListView list, int position) {
		// Passing null asks the adapter for a new row view, so its texts match the adapter's
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the list row holding an item. */
	private static void clickRow(ListView list, Object item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == item) {
				row(list, i).performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError("no row " + item);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static boolean checked(View view, int id) {
		return ((android.widget.CheckBox) view.findViewById(id)).isChecked();
	}

	/** The event types of the map's event buttons, in order. */
	private static List<Integer> eventTypes(Activity map) {
		List<Integer> types = new ArrayList<Integer>();
		ViewGroup layout = map.findViewById(R.id.layoutMapEvents);
		for (int i = 0; i < layout.getChildCount(); i++)
			types.add(((MapEvent) layout.getChildAt(i).getTag()).getEventType());
		return types;
	}

	private static List<Integer> eventsOfType(Activity map, int type) {
		List<Integer> types = eventTypes(map);
		// Keeps only entries equal to the type, so the list's size is the number of buttons of
		// that type.
		types.removeIf(t -> t != type);
		return types;
	}

	/** The map's event button of the given type. */
	private static View button(Activity map, int type) {
		ViewGroup layout = map.findViewById(R.id.layoutMapEvents);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (((MapEvent) layout.getChildAt(i).getTag()).getEventType() == type)
				return layout.getChildAt(i);
		throw new AssertionError("no event button " + type);
	}

	/** The event of the given type on the map's buttons. */
	private static MapEvent event(Activity map, int type) {
		return (MapEvent) button(map, type).getTag();
	}
}
