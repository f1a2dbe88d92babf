/*
 * Robolectric tests of saving as seen from the app's screens: autosave on new turns, saving under
 * a name from the game menu, loading and deleting from the load list, Continue on the main menu,
 * refusal of old or unreadable saves, and moving saves between internal and external storage with
 * option 1. Each test starts from a main menu whose static settings and errorLoading flag were
 * reset, and afterwards waits for AppDriver.waitForAi before resetting them again. Saves are
 * compared as sorted name:turn strings read by FileMethods.getAllSaveGameInfo, and game state as a
 * text snapshot of the world in memory.
 */
package com.norlevio.king.rising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.rising.app.activities.CreateGameActivity;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.dialogs.ListDialog;
import com.norlevio.king.rising.app.dialogs.OptionsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Saving, loading, continuing, autosave and moving saves between internal and external storage. */
@RunWith(RobolectricTestRunner.class)
public class SaveJobsTest {

	/** The external save folder FileMethods uses under the external storage root. */
	private static final String EXTERNAL_SAVES = "KingRising/Saves";

	/**
	 * Main menu of the current start; tests replace it when they restart the app.
	 */
	private MainActivity main;

	@Before
	public void freshInstall() {
		// A device process starts with no settings in memory; the JVM keeps them across tests.
		MainActivity.AppLayoutMemory.settings = null;
		// errorLoading is static like settings, so it is reset too; the unreadable-save test
		// depends on its value.
		MainActivity.AppLayoutMemory.errorLoading = false;
		main = AppDriver.startMain();
	}

	@After
	public void forgetSettings() throws Exception {
		// Waits for waitForAi to return before the reset, so the reset comes after the test's last
		// step.
		AppDriver.waitForAi();
		MainActivity.AppLayoutMemory.settings = null;
		MainActivity.AppLayoutMemory.errorLoading = false;
	}

	/**
	 * Option 2, on by default, writes an autosave named after the player's empire at turn 1 and
	 * rewrites it at turn 6; with option 2 off no save is written.
	 */
	@Test
	public void autosaveAtTurnOneAndEveryFifthTurnOnlyWithOptionTwo() throws Exception {
		MapActivity map = AppDriver.newGame(main);
		String autosave = MainActivity.AppWorldMemory.empire.getName();
		assertEquals(List.of("Autosave - " + autosave + ":1"), saveList());
		for (int turn = 2; turn <= 6; turn++) {
			map = AppDriver.endTurn(map);
			// One autosave file per game: for turns 2 to 5 the list still shows turn 1, and at
			// turn 6 the same name shows turn 6, so of these turns only turn 6 rewrote it.
			assertEquals(List.of("Autosave - " + autosave + ":" + (turn < 6 ? 1 : 6)), saveList());
		}

		// Option 2 off: a new game writes no save.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "Autosave - " + autosave + ".sav").delete();
		// The autosave was deleted by hand above, so the empty list at the end can only mean no
		// new save was made.
		AppDriver.waitForAi();
		main = AppDriver.startMain();
		// Row layout1 of the options holds option 2, which is true here, so the tap turns it off.
		optionsDialog().findViewById(R.id.layout1).performClick();
		assertFalse(MainActivity.AppLayoutMemory.settings.getOptions().get(2));
		map = AppDriver.newGame(main);
		AppDriver.endTurn(map);
		assertEquals(List.of(), saveList());
	}

	/**
	 * A named save must not change the world, loading it from the list must bring back the same
	 * world, and the X of its row must delete the file.
	 */
	@Test
	public void saveUnderANameThenLoadItFromTheListAndDeleteIt() throws Exception {
		MapActivity map = AppDriver.endTurn(AppDriver.newGame(main));
		AppDriver.waitForAi();
		// The snapshot taken before saving must match the ones taken after saving and after
		// loading, at turn 2 in both.
		String before = snapshot();
		saveAs(map, "test1");
		assertEquals(before, snapshot());
		AppDriver.endTurn(map);

		AppDriver.waitForAi();
		main = AppDriver.startMain();
		AppDriver.click(main, R.id.btnOpenLoadGame);
		Dialog list = AppDriver.lastDialog();
		assertTrue(list instanceof ListDialog);
		// Two rows, test1 and the autosave; test1 comes first and shows turn 2 in its details.
		assertEquals(2, listView(list).getAdapter().getCount());
		android.view.View row = row(list, 0);
		assertEquals("test1", ((TextView) row.findViewById(R.id.textHeader)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.textDetails)).getText().toString().startsWith("Turn: 2; Score: "));
		assertTrue(((TextView) row(list, 1).findViewById(R.id.textHeader)).getText().toString().startsWith("Autosave - "));

		row.performClick();
		// The row tap starts a new activity that AppDriver.toMap follows until the map is up.
		AppDriver.toMap(AppDriver.next(main), null);
		assertEquals(2, MainActivity.AppWorldMemory.world.getTurn());
		AppDriver.waitForAi();
		assertEquals(before, snapshot());

		// The X of a row deletes its file and the row.
		AppDriver.waitForAi();
		main = AppDriver.startMain();
		AppDriver.click(main, R.id.btnOpenLoadGame);
		list = AppDriver.lastDialog();
		// icon2 is the delete X of row 0, which is test1; the adapter count drops to 1 and only
		// the autosave stays.
		row(list, 0).findViewById(R.id.icon2).performClick();
		assertEquals(1, listView(list).getAdapter().getCount());
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "test1.sav").exists());
		assertEquals(1, saveList().size());
	}

	/**
	 * Active empires other than the player's, with getOrdersComplete cleared before a save from
	 * the game menu, must report it true again once the save and waitForAi are done.
	 */
	@Test
	public void computerEmpiresGiveTheirOrdersAfterASaveFromTheGameMenu() throws Exception {
		MapActivity map = AppDriver.newGame(main);
		AppDriver.waitForAi();
		// The save meets computer empires whose orders are not complete, their pass stopped
		List<AI> computers = new ArrayList<>();
		// Collects the entries of getAiEmpires whose empire is active and not the player's, so the
		// player's own entry is never changed.
		for (AI ai : MainActivity.AppWorldMemory.world.getAiEmpires())
			if (ai.getEmpire() != MainActivity.AppWorldMemory.empire && ai.getEmpire().isActive())
				computers.add(ai);
		for (AI ai : computers)
			ai.setOrdersComplete(false);
		saveAs(map, "test1");
		AppDriver.waitForAi();
		for (AI ai : computers)
			assertTrue(ai.getEmpire().getName(), ai.getOrdersComplete());
	}

	/**
	 * Continue starts CreateGameActivity with no saves or with the game still in memory, reopens
	 * the last save after a restart, and refuses a save whose version code is 61.
	 */
	@Test
	public void continueOpensTheLastGameOrCreateGameAndRefusesOldSaves() throws Exception {
		AppDriver.click(main, R.id.btnOpenMap);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Fresh install with no saves: Continue starts CreateGameActivity.
		assertEquals(CreateGameActivity.class.getName(), intent.getComponent().getClassName());

		// An observe-mode game, whose save carries the tag.
		AppDriver.click(main, R.id.btnOpenCreateGame);
		// Tab 2 of the create-game screen holds checkbox7, set here for observe mode; idling the
		// looper lets the tab's views come up before the box is set.
		Activity create = AppDriver.next(main);
		((TabHost) create.findViewById(R.id.tabHost)).setCurrentTab(2);
		ShadowLooper.idleMainLooper();
		((CheckBox) create.findViewById(R.id.checkbox7)).setChecked(true);
		AppDriver.click(create, R.id.btnCreateWorld);
		MapActivity map = AppDriver.endTurn(AppDriver.toMap(AppDriver.next(create), null));
		saveAs(map, "last");
		// Empire count after one turn, compared after reloading.
		int empires = MainActivity.AppWorldMemory.world.getEmpires().size();
		// With the game still in memory Continue opens the create-game screen.
		AppDriver.click(main, R.id.btnOpenMap);
		assertEquals(CreateGameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		AppDriver.waitForAi();
		main = AppDriver.startMain();
		AppDriver.click(main, R.id.btnOpenMap);
		AppDriver.toMap(AppDriver.next(main), null);
		// After a restart Continue loads the save named last, at turn 2, with the same empire
		// count and observe mode on.
		assertEquals("last", MainActivity.AppLayoutMemory.settings.getCurrentSaveGameInfo().getSaveGameName());
		assertEquals(2, MainActivity.AppWorldMemory.world.getTurn());
		assertEquals(empires, MainActivity.AppWorldMemory.world.getEmpires().size());
		assertTrue(MainActivity.AppWorldMemory.observeMode);
		AppDriver.click(main, R.id.btnOpenLoadGame);
		// The details of an observe-mode save end with a second line, (Observe mode), after turn
		// and score.
		assertTrue(((TextView) row(AppDriver.lastDialog(), 0).findViewById(R.id.textDetails)).getText().toString()
			.matches("Turn: 2; Score: \\d+\n\\(Observe mode\\)"));

		// A save of version 61 is refused, from Continue and from the list.
		AppDriver.waitForAi();
		main = AppDriver.startMain();
		// Setting the version code in the current save info to 61 makes Continue see an old save.
		MainActivity.AppLayoutMemory.settings.getCurrentSaveGameInfo().setVersionCode(61);
		AppDriver.click(main, R.id.btnOpenMap);
		// No activity starts; the error dialog shows instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertText(R.string.dText_error_textLoadSave);
		List<Object> old = new ArrayList<>();
		old.add(MainActivity.AppLayoutMemory.settings.getCurrentSaveGameInfo());
		// A ListDialog built directly with only the old save info lets the row tap be tested
		// without other saves.
		ListDialog list = new ListDialog(main, 10, old);
		list.show();
		row(list, 0).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertText(R.string.dText_error_textLoadSave);
	}

	/**
	 * A save file overwritten with bytes that are no save makes Continue's next screen end with no
	 * world; the main menu then shows the loading error and clears errorLoading.
	 */
	@Test
	public void unreadableSaveShowsTheLoadingErrorOnTheMainMenu() throws Exception {
		AppDriver.newGame(main);
		String name = MainActivity.AppLayoutMemory.settings.getCurrentSaveGameInfo().getSaveGameName();
		try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".sav"))) {
			out.write("not a save".getBytes());
		}
		AppDriver.waitForAi();
		main = AppDriver.startMain();
		AppDriver.click(main, R.id.btnOpenMap);
		Activity progress = AppDriver.next(main);
		// waitFor returns null here, and the world stays unset.
		assertNull(AppDriver.waitFor(progress));
		assertNull(MainActivity.AppWorldMemory.world);
		// Resuming the main menu is what shows the loading error; errorLoading is false after it.
		AppDriver.resume(main);
		assertText(R.string.dText_error_textLoad);
		assertFalse(MainActivity.AppLayoutMemory.errorLoading);
	}

	/**
	 * Turning option 1 on moves each save to the external saves folder, and turning it off moves
	 * them back, with the list unchanged both ways.
	 */
	@Test
	public void optionOneMovesEverySaveOutAndBack() throws Exception {
		MapActivity map = AppDriver.newGame(main);
		saveAs(map, "second");
		File internal = RuntimeEnvironment.getApplication().getFilesDir();
		// Built from EXTERNAL_SAVES under the external storage root, the folder FileMethods uses.
		File external = new File(Environment.getExternalStorageDirectory(), EXTERNAL_SAVES);
		List<String> saves = saveList();
		// Two saves: the turn-1 autosave and second.
		assertEquals(2, saves.size());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		OptionsDialog options = optionsDialog();
		options.findViewById(R.id.layout3).performClick();
		assertTrue(MainActivity.AppLayoutMemory.settings.getOptions().get(1));
		// The report names the external path given by the pathExternalStorage string.
		assertText(app.getString(R.string.dText_report_textTransferToExternal, app.getString(R.string.pathExternalStorage)));
		assertTrue(new File(external, "second.sav").isFile());
		assertFalse(new File(internal, "second.sav").exists());
		// saveList reads the location chosen by option 1, so equal lists prove that all saves
		// moved and none was lost.
		assertEquals(saves, saveList());

		options.findViewById(R.id.layout3).performClick();
		assertFalse(MainActivity.AppLayoutMemory.settings.getOptions().get(1));
		assertText(R.string.dText_report_textTransferToInternal);
		assertTrue(new File(internal, "second.sav").isFile());
		assertFalse(new File(external, "second.sav").exists());
		assertEquals(saves, saveList());
	}

	/**
	 * Option 1 shows the no-permission error without the permission, another error when the folder
	 * cannot be made, and a third when unticked after the permission was withdrawn; no save moves
	 * in the first two cases.
	 */
	@Test
	public void optionOneErrorsWithoutPermissionOrDirectory() throws Exception {
		AppDriver.newGame(main);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		OptionsDialog options = optionsDialog();
		options.findViewById(R.id.layout3).performClick();
		assertText(R.string.dText_error_textSaveExternallyNoPermission);
		assertFalse(((CheckBox) options.findViewById(R.id.checkbox3)).isChecked());
		assertFalse(MainActivity.AppLayoutMemory.settings.getOptions().get(1));
		assertEquals(1, saveList().size());

		// A file where the folder should be: the folder can't be made.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A plain file set as the external storage root means EXTERNAL_SAVES cannot be created
		// beneath it.
		File blocker = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blocker");
		assertTrue(blocker.createNewFile());
		ShadowEnvironment.setExternalStorageDirectory(blocker.toPath());
		options.findViewById(R.id.layout3).performClick();
		assertText(R.string.dText_error_textSaveExternally);
		assertFalse(((CheckBox) options.findViewById(R.id.checkbox3)).isChecked());
		assertFalse(MainActivity.AppLayoutMemory.settings.getOptions().get(1));
		assertEquals(1, saveList().size());

		// Option 1 on but the permission taken back: error on unticking, and on Load game.
		ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getApplication().getCacheDir().toPath());
		options.findViewById(R.id.layout3).performClick();
		assertTrue(MainActivity.AppLayoutMemory.settings.getOptions().get(1));
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		options.findViewById(R.id.layout3).performClick();
		assertText(R.string.dText_error_textSaveExternallyTrueNoPermission);
		assertFalse(MainActivity.AppLayoutMemory.settings.getOptions().get(1));
		// Forcing option 1 on again without the permission makes Load game show its own error.
		MainActivity.AppLayoutMemory.settings.getOptions().put(1, true);
		AppDriver.click(main, R.id.btnOpenLoadGame);
		assertText(R.string.dText_error_textLoadExternallyTrueNoPermission);
	}

	/** Saves the game from the game menu (item 5) under a name and returns to the map. */
	private static void saveAs(MapActivity map, String name) throws Exception {
		// Row 6 of the game menu opens the name dialog, and the menu must close when it does.
		AppDriver.click(map, R.id.btnOpenGameMenu);
		Dialog menu = AppDriver.lastDialog();
		row(menu, 6).performClick();
		Dialog nameDialog = AppDriver.lastDialog();
		assertFalse(menu.isShowing());
		((TextView) nameDialog.findViewById(R.id.editText1)).setText(name);
		nameDialog.findViewById(R.id.btnAccept).performClick();
		// After the save the flow must come back to this same map activity, and the current save
		// name must be the one typed.
		assertEquals(map, AppDriver.toMap(AppDriver.next(map), map));
		assertEquals(name, MainActivity.AppLayoutMemory.settings.getCurrentSaveGameInfo().getSaveGameName());
	}

	/** Opens the options dialog from the main menu. */
	private OptionsDialog optionsDialog() {
		AppDriver.click(main, R.id.btnOpenOptions);
		return (OptionsDialog) AppDriver.lastDialog();
	}

	/** The list view of a list dialog. */
	private static ListView listView(Dialog dialog) {
		return (ListView) dialog.findViewById(R.id.list);
	}

	/** The row the list dialog shows for an item, built by its own adapter. */
	private static android.view.View row(Dialog dialog, int position) {
		ListView list = listView(dialog);
		// Rows are built by the adapter with no recycled view, so they exist and accept clicks
		// without the ListView being laid out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Name and turn of each save in the current save location, as the load list reads them, sorted. */
	private List<String> saveList() {
		List<String> list = new ArrayList<>();
		for (com.norlevio.king.empires.app.SaveGameData save
				: com.norlevio.king.rising.app.methods.FileMethods.getAllSaveGameInfo(main)) {
			list.add(save.getSaveGameName() + ":" + save.getTurn());
		}
		// Sorting removes any dependence on file order, so lists from two reads compare equal.
		Collections.sort(list);
		return list;
	}

	/** Asserts the last dialog shows the text of a string resource. */
	private static void assertText(int text) {
		assertText(RuntimeEnvironment.getApplication().getString(text));
	}

	/** Asserts the last dialog shows a text. */
	private static void assertText(String text) {
		Dialog dialog = AppDriver.lastDialog();
		assertNotNull(dialog);
		// The dialog must show its message in text1.
		assertEquals(text, ((TextView) dialog.findViewById(R.id.text1)).getText().toString());
	}


	/** Turn, empires, settlements and armies of the world in memory. */
	private static String snapshot() {
		World world = MainActivity.AppWorldMemory.world;
		// Builds one line per empire and an indented line per settlement and army, with
		// sector/level and, for armies, the company count; two equal snapshots mean none of these
		// changed.
		StringBuilder text = new StringBuilder("turn " + world.getTurn() + " player " + world.getPlayerEmpire().getId());
		for (Empire empire : world.getEmpires()) {
			text.append("\n").append(empire.getId()).append(' ').append(empire.getName());
			for (Settlement settlement : empire.getSettlements()) {
				text.append("\n  ").append(settlement.getName()).append(' ').append(settlement.getSector())
					.append('/').append(settlement.getLevel());
			}
			for (Army army : empire.getArmies()) {
				text.append("\n  army ").append(army.getId()).append(' ').append(army.getName()).append(' ')
					.append(army.getSector()).append('/').append(army.getLevel()).append(' ').append(army.getCompanies().size());
			}
		}
		return text.toString();
	}
}
