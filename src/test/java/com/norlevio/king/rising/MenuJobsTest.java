/*
 * Robolectric tests that drive MainActivity through its start, main menu, options dialog and
 * long-press help, checking both the views and the options held in
 * MainActivity.AppLayoutMemory.settings. Option values are read back with
 * GeneralMethods.isOptionTrue, so each check goes through the settings object in memory, not only
 * through the checkboxes. Because settings is a static field that outlives each test in one JVM,
 * the @Before method and each launch() clear it, so the next start must read settings.dat from the
 * files directory or write new defaults. Restarts inside a test use launch() to prove that a
 * choice survives the round trip through the file.
 */
package com.norlevio.king.rising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.ImageInfo;
import com.norlevio.king.rising.app.activities.DiplomacyActivity;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.activities.SettlementActivity;
import com.norlevio.king.rising.app.dialogs.ContinueDialog;
import com.norlevio.king.rising.app.dialogs.CreditsDialog;
import com.norlevio.king.rising.app.dialogs.EmpireReportDialog;
import com.norlevio.king.rising.app.dialogs.HelpDialog;
import com.norlevio.king.rising.app.dialogs.OptionsDialog;
import com.norlevio.king.rising.app.methods.FileMethods;
import com.norlevio.king.rising.app.methods.GeneralMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Start, main menu, options and help (issue 12), from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	/** Option key of each options checkbox, in checkbox order. */
	private static final int[] OPTIONS = {2, 7, 1, 4, 5, 6, 8, 9};
	/**
	 * Clickable row around each checkbox, indexed like OPTIONS and BOXES, so index i of all three
	 * arrays names the same option; for example index 1 is row layout2, checkbox2 and option key
	 * 7.
	 */
	private static final int[] ROWS = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4,
			R.id.layout5, R.id.layout6, R.id.layout7, R.id.layout8};
	/**
	 * Checkbox views in the same order as OPTIONS; tests read isChecked on these to compare each
	 * box with its stored option.
	 */
	private static final int[] BOXES = {R.id.checkbox1, R.id.checkbox2, R.id.checkbox3, R.id.checkbox4,
			R.id.checkbox5, R.id.checkbox6, R.id.checkbox7, R.id.checkbox8};

	/**
	 * Robolectric's application, used for its files directory and its string resources.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Each test is a cold start: no settings in memory as after a process start. */
	@Before
	public void coldStart() {
		// Clearing the static settings forces the next start to load or create them, since the JVM
		// keeps static fields from one test to the next, unlike a real process start.
		MainActivity.AppLayoutMemory.settings = null;
	}

	/** Starts the app as the launcher does, without tapping the splash. */
	private static MainActivity launch() {
		// Cleared again here so a second launch inside one test also rereads settings.dat instead
		// of reusing the settings of the earlier activity.
		MainActivity.AppLayoutMemory.settings = null;
		return AppDriver.start(MainActivity.class, null);
	}

	/**
	 * Reads the title text of a dialog; each dialog checked this way is expected to carry a
	 * TextView with id textHeader.
	 */
	private static String header(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.textHeader)).getText().toString();
	}

	private String text(int id) {
		return app.getString(id);
	}

	/**
	 * Taps the options button on the main menu and returns the newest dialog, failing the test if
	 * it is not an OptionsDialog.
	 */
	private static OptionsDialog openOptions(MainActivity main) {
		AppDriver.click(main, R.id.btnOpenOptions);
		Dialog dialog = AppDriver.lastDialog();
		assertTrue(dialog instanceof OptionsDialog);
		return (OptionsDialog) dialog;
	}

	/**
	 * Scans the shared graphics cache by index through size and valueAt, and returns at the first
	 * ImageInfo reporting isLoaded; an empty cache gives false.
	 */
	private static boolean anyGraphicLoaded() {
		for (int i = 0; i < MainActivity.AppLayoutMemory.graphics.size(); i++) {
			ImageInfo info = MainActivity.AppLayoutMemory.graphics.valueAt(i);
			if (info.isLoaded()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * On a first start settings.dat is absent and gets written, the header uses the cached header
	 * font, and the menu layout stays hidden until the main looper has run one second.
	 */
	@Test
	public void startShowsMenuAfterASecondAndKeepsSettingsDat() {
		File settings = new File(app.getFilesDir(), "settings.dat");
		assertFalse(settings.exists());
		MainActivity main = launch();
		assertTrue("settings.dat written on the first start", settings.isFile());
		TextView header = main.findViewById(R.id.textHeader);
		assertNotNull(MainActivity.AppLayoutMemory.headerFont);
		assertSame(MainActivity.AppLayoutMemory.headerFont, header.getTypeface());
		assertEquals(text(R.string.copyright), ((TextView) main.findViewById(R.id.text1)).getText().toString());
		assertEquals("Version 1.62", ((TextView) main.findViewById(R.id.text2)).getText().toString());
		View menu = main.findViewById(R.id.layout2);
		assertTrue(menu.getVisibility() != View.VISIBLE);
		// Advancing the main looper by one second is what makes the menu visible, so the checks
		// before and after this line prove the delay.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Back is ignored on the menu.
		main.onBackPressed();
		// Back on the main menu must leave the activity running.
		assertFalse(main.isFinishing());

		// The next start reads the file instead of making new defaults; a tap shows the menu at once.
		MainActivity.AppLayoutMemory.settings.getOptions().put(5, true);
		// Option 5 is set true directly and saved, so the next launch can only see it true by
		// reading the file rather than building defaults.
		FileMethods.saveSettings(main);
		MainActivity again = launch();
		assertTrue(GeneralMethods.isOptionTrue(5));
		// Option 2 is true without being set, so it comes from the defaults written on the first
		// start.
		assertTrue(GeneralMethods.isOptionTrue(2));
		assertTrue(again.findViewById(R.id.layout2).getVisibility() != View.VISIBLE);
		// Tapping layout1 shows the menu at once, without the looper time the first start needed.
		AppDriver.click(again, R.id.layout1);
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout2).getVisibility());

		// A settings file of an older version lacking an option gets it with its default, kept in the file.
		MainActivity.AppLayoutMemory.settings.getOptions().remove(2);
		// Removing option 2 before saving gives a file like one from an older version that never
		// had this key.
		FileMethods.saveSettings(again);
		launch();
		// launch() already loaded the file; clearing settings and calling loadSettings again lets
		// the test read the raw map, where key 2 must now be present as TRUE, filled in from its
		// default.
		MainActivity.AppLayoutMemory.settings = null;
		FileMethods.loadSettings(again);
		assertEquals(Boolean.TRUE, MainActivity.AppLayoutMemory.settings.getOptions().get(2));
		assertTrue(GeneralMethods.isOptionTrue(5));
	}

	/**
	 * Checks the credits dialog, that Contact starts an ACTION_VIEW intent for a web page without
	 * finishing the activity, and that Exit finishes it.
	 */
	@Test
	public void creditsWebsiteAndExit() {
		MainActivity main = AppDriver.startMain();
		AppDriver.click(main, R.id.btnOpenCredits);
		Dialog credits = AppDriver.lastDialog();
		assertTrue(credits instanceof CreditsDialog);
		assertTrue(credits.isShowing());
		assertEquals(text(R.string.dCredits_header), header(credits));
		assertEquals(text(R.string.dCredits_text), ((TextView) credits.findViewById(R.id.text1)).getText().toString());
		// The credits dialog must close on a touch outside it, as its shadow reports.
		assertTrue(shadowOf(credits).isCancelableOnTouchOutside());
		credits.dismiss();

		AppDriver.click(main, R.id.btnOpenContact);
		// Robolectric only records the started intent, so the test reads its action and data
		// instead of opening a browser.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("https://www.studio-home.example/welcome/"), web.getData());
		assertFalse(main.isFinishing());

		AppDriver.click(main, R.id.btnExit);
		assertTrue(main.isFinishing());
	}

	/**
	 * Every checkbox starts in step with its option, each tap is then followed both in the
	 * settings and in the box, and the result must come back after a restart.
	 */
	@Test
	public void eachOptionRowAndBoxChangesItsOptionAndSurvivesARestart() {
		MainActivity main = AppDriver.startMain();
		OptionsDialog options = openOptions(main);
		// Eight boxes, one per OPTIONS entry; the message names the 1-based checkbox that
		// disagrees.
		for (int i = 0; i < 8; i++) {
			assertEquals("checkbox " + (i + 1), GeneralMethods.isOptionTrue(OPTIONS[i]),
					((CheckBox) options.findViewById(BOXES[i])).isChecked());
		}
		// The plain options: each row flips 2, 4, 5, 6 and 8, and a tap on boxes 4 and 6 flips them back.
		int[] plain = {0, 3, 4, 5, 6};
		// Indexes 0, 3, 4, 5 and 6 pick the rows of options 2, 4, 5, 6 and 8; each row tap must
		// flip the option and tick or untick its box to match. Indexes 1, 2 and 7 (options 7, 1
		// and 9) are not tapped here; other tests cover them.
		for (int i : plain) {
			boolean before = GeneralMethods.isOptionTrue(OPTIONS[i]);
			options.findViewById(ROWS[i]).performClick();
			assertEquals("row " + (i + 1), !before, GeneralMethods.isOptionTrue(OPTIONS[i]));
			assertEquals(!before, ((CheckBox) options.findViewById(BOXES[i])).isChecked());
		}
		// Tapping the box itself, not its row, must also flip the option: boxes 4 and 6 hold
		// options 4 and 6, just set by their rows, so these taps return them to false.
		options.findViewById(BOXES[3]).performClick();
		options.findViewById(BOXES[5]).performClick();
		assertFalse("box 4 flips option 4 back", GeneralMethods.isOptionTrue(4));
		assertFalse("box 6 flips option 6 back", GeneralMethods.isOptionTrue(6));
		options.dismiss();

		// Restart: the choices come back from settings.dat into the options dialog.
		MainActivity again = launch();
		// Tapping layout1 skips the splash delay so the main menu, and with it the menu key, is
		// active.
		AppDriver.click(again, R.id.layout1);
		assertNotSame(main, again);
		// Option 2 started true and was flipped once, options 4 and 6 were flipped twice, options
		// 5 and 8 were flipped once from false, and options 7, 1 and 9 were not touched; so only
		// option 5 (index 4) and option 8 (index 6) end true.
		boolean[] expected = {false, false, false, false, true, false, true, false};
		// The hardware menu key opens the options on the main menu too, and closes them again.
		assertTrue(again.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		// onKeyDown with KEYCODE_MENU must report the key as handled and leave an OptionsDialog as
		// the newest dialog.
		assertTrue(AppDriver.lastDialog() instanceof OptionsDialog);
		OptionsDialog reopened = (OptionsDialog) AppDriver.lastDialog();
		for (int i = 0; i < 8; i++) {
			assertEquals("option " + OPTIONS[i] + " after restart", expected[i], GeneralMethods.isOptionTrue(OPTIONS[i]));
			assertEquals("checkbox " + (i + 1) + " after restart", expected[i],
					((CheckBox) reopened.findViewById(BOXES[i])).isChecked());
		}
		// The same key on the open dialog is handled by the dialog and closes it.
		assertTrue(reopened.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(reopened.isShowing());
	}

	/**
	 * Option 7 loads the graphics: turning it on first asks through a ContinueDialog, and turning
	 * it off clears the cache with no question.
	 */
	@Test
	public void preloadingAsksFirstAndSwitchingOffClearsTheGraphics() {
		MainActivity main = AppDriver.startMain();
		// Without option 7 the main menu starts with no graphic loaded.
		assertFalse(anyGraphicLoaded());
		OptionsDialog options = openOptions(main);
		CheckBox box = options.findViewById(R.id.checkbox2);

		// Declining leaves the option off and unticks the box.
		options.findViewById(R.id.layout2).performClick();
		// Tapping the row only asks; the option stays false until the question is answered.
		Dialog ask = AppDriver.lastDialog();
		assertTrue(ask instanceof ContinueDialog);
		assertEquals(text(R.string.dContinue_textPreload), ((TextView) ask.findViewById(R.id.text1)).getText().toString());
		assertFalse(GeneralMethods.isOptionTrue(7));
		// After btnExit declines, the box, the option and the graphics cache all stay off.
		ask.findViewById(R.id.btnExit).performClick();
		assertFalse(box.isChecked());
		assertFalse(GeneralMethods.isOptionTrue(7));
		assertFalse(anyGraphicLoaded());

		// Accepting preloads and stores the option.
		options.findViewById(R.id.layout2).performClick();
		// btnAccept of the new question turns option 7 on and fills the cache.
		AppDriver.lastDialog().findViewById(R.id.btnAccept).performClick();
		assertTrue(box.isChecked());
		assertTrue(GeneralMethods.isOptionTrue(7));
		assertTrue(anyGraphicLoaded());

		// A restart preloads at once.
		MainActivity again = launch();
		// The new launch finds option 7 in settings.dat and loads graphics during start, before
		// any tap.
		assertTrue(GeneralMethods.isOptionTrue(7));
		assertTrue(anyGraphicLoaded());

		// Switching off clears the graphics and needs no question.
		AppDriver.click(again, R.id.layout1);
		options = openOptions(again);
		options.findViewById(R.id.checkbox2).performClick();
		// Switching off opens no dialog, so the newest dialog is still the options dialog itself.
		assertSame(options, AppDriver.lastDialog());
		assertFalse(GeneralMethods.isOptionTrue(7));
		assertFalse(anyGraphicLoaded());
	}

	/**
	 * Without the external storage permission, options 9 and 1 (checkboxes 8 and 3) each show
	 * their own error and stay off.
	 */
	@Test
	public void storageOptionsWithoutPermissionShowTheErrorAndUntickTheBox() {
		MainActivity main = AppDriver.startMain();
		OptionsDialog options = openOptions(main);

		// Row layout8 holds option 9; both the header and the text of the error are checked.
		options.findViewById(R.id.layout8).performClick();
		Dialog error = AppDriver.lastDialog();
		assertEquals(text(R.string.dText_error_headerError), header(error));
		assertEquals(text(R.string.dText_error_textSaveDataExternallyNoPermission),
				((TextView) error.findViewById(R.id.text1)).getText().toString());
		assertFalse(((CheckBox) options.findViewById(R.id.checkbox8)).isChecked());
		assertFalse(GeneralMethods.isOptionTrue(9));

		// Row layout3 holds option 1, which has a different error text.
		options.findViewById(R.id.layout3).performClick();
		error = AppDriver.lastDialog();
		assertEquals(text(R.string.dText_error_textSaveExternallyNoPermission),
				((TextView) error.findViewById(R.id.text1)).getText().toString());
		assertFalse(((CheckBox) options.findViewById(R.id.checkbox3)).isChecked());
		assertFalse(GeneralMethods.isOptionTrue(1));
		options.dismiss();

		// Custom data switched on earlier, permission since withdrawn: the tap turns it off with the error.
		MainActivity.AppLayoutMemory.settings.getOptions().put(9, true);
		// Option 9 saved as on while the permission is still not granted gives a start where the
		// box shows ticked.
		FileMethods.saveSettings(main);
		MainActivity again = launch();
		AppDriver.click(again, R.id.layout1);
		options = openOptions(again);
		assertTrue(((CheckBox) options.findViewById(R.id.checkbox8)).isChecked());
		// Unticking without the permission shows a third error text, for an option that was on,
		// and still turns it off.
		options.findViewById(R.id.layout8).performClick();
		error = AppDriver.lastDialog();
		assertEquals(text(R.string.dText_error_textSaveDataExternallyTrueNoPermission),
				((TextView) error.findViewById(R.id.text1)).getText().toString());
		assertFalse(((CheckBox) options.findViewById(R.id.checkbox8)).isChecked());
		assertFalse(GeneralMethods.isOptionTrue(9));
		// launchAndRead restarts from settings.dat, so false here proves the off state was saved,
		// not only held in memory.
		assertFalse(launchAndRead(9));
	}

	/**
	 * With the permission granted, option 9 turns on: a report dialog confirms, the external data
	 * folder exists, and the option survives a restart.
	 */
	@Test
	public void customDataWithThePermissionIsStoredAndReported() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = AppDriver.startMain();
		OptionsDialog options = openOptions(main);
		options.findViewById(R.id.layout8).performClick();
		assertEquals(text(R.string.dText_report_headerCustomDataActivate), header(AppDriver.lastDialog()));
		assertTrue(((CheckBox) options.findViewById(R.id.checkbox8)).isChecked());
		assertTrue(FileMethods.existsExternalDataDirectory(main));
		assertTrue(launchAndRead(9));
	}

	/** Restarts the app and reads an option as loaded from settings.dat. */
	private static boolean launchAndRead(int key) {
		// launch() clears settings first, so the value comes from the file.
		launch();
		return GeneralMethods.isOptionTrue(key);
	}

	/**
	 * Long presses on the map, the empire report, the settlement screen and the diplomacy screen
	 * each open a dialog whose header is the help text for that control.
	 */
	@Test
	public void longPressesShowHelp() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		// Pairs of a view id and the string id expected as the help header for that view.
		int[][] buttons = {
				{R.id.btnOpenEmpireStats, R.string.helpH_aMap_openEmpireStats},
				{R.id.btnEndTurn, R.string.helpH_aMap_endTurn},
				{R.id.btnListArmies, R.string.helpH_aMap_findArmy},
				{R.id.btnListFleets, R.string.helpH_aMap_findFleet},
				{R.id.btnListSettlements, R.string.helpH_aMap_findSettlement},
				{R.id.btnOpenGameMenu, R.string.helpH_aMap_openMenu},
				{R.id.btnZoomOut, R.string.helpH_aMap_zoom},
				{R.id.btnChangeLevel, R.string.helpH_aMap_changeLevel},
				{R.id.btnOpenSettlement, R.string.helpH_aMap_openSettlement},
				{R.id.btnSettlementImprove, R.string.helpH_aMap_settlementImprove},
				{R.id.btnArmyMove, R.string.helpH_aMap_armyMove},
				{R.id.btnFleetMove, R.string.helpH_aMap_fleetMove}};
		for (int[] button : buttons) {
			// performLongClick returns true only when a long-click listener handled the press, so
			// this also proves each button has one.
			assertTrue(map.findViewById(button[0]).performLongClick());
			Dialog help = AppDriver.lastDialog();
			assertTrue(help.isShowing());
			assertEquals(text(button[1]), header(help));
			// Dismissed each time so lastDialog in the next round can only be the new help.
			help.dismiss();
		}
		// Event buttons carry their own help; the first turn's season event has one.
		ViewGroup events = map.findViewById(R.id.layoutMapEvents);
		// The first turn must show at least one event button; its help is not among the fixed
		// strings, so the test only checks that a new dialog appeared.
		assertTrue(events.getChildCount() > 0);
		Dialog before = AppDriver.lastDialog();
		events.getChildAt(0).performLongClick();
		assertNotSame(before, AppDriver.lastDialog());
		AppDriver.lastDialog().dismiss();

		// A plain click on btnInfo opens the map's HelpDialog.
		AppDriver.click(map, R.id.btnInfo);
		Dialog info = AppDriver.lastDialog();
		assertTrue(info instanceof HelpDialog);
		assertEquals(text(R.string.dHelp_headerMap), header(info));
		info.dismiss();

		AppDriver.click(map, R.id.btnOpenEmpireStats);
		Dialog report = AppDriver.lastDialog();
		assertTrue(report instanceof EmpireReportDialog);
		// The four figures in the empire report, each with its own help on a long press.
		int[][] figures = {{R.id.text1, R.string.helpH_aMap_empireTreasury}, {R.id.text2, R.string.helpH_aMap_empireResearch},
				{R.id.text3, R.string.helpH_aMap_empirePopulation}, {R.id.text4, R.string.helpH_aMap_empireLoyalty}};
		for (int[] figure : figures) {
			assertTrue(report.findViewById(figure[0]).performLongClick());
			assertEquals(text(figure[1]), header(AppDriver.lastDialog()));
			AppDriver.lastDialog().dismiss();
		}
		report.dismiss();

		AppDriver.click(map, R.id.btnOpenSettlement);
		SettlementActivity settlement = AppDriver.next(map);
		// Idling the main looper lets the settlement screen finish setting up before its views are
		// looked up.
		ShadowLooper.idleMainLooper();
		int[][] areas = {{R.id.layout1, R.string.helpH_aSettlement_economy}, {R.id.layout2, R.string.helpH_aSettlement_research},
				{R.id.layout3, R.string.helpH_aSettlement_production}, {R.id.layout4, R.string.helpH_aSettlement_food}};
		for (int[] area : areas) {
			View view = settlement.findViewById(area[0]);
			assertNotNull("settlement area " + area[0], view);
			assertTrue(view.performLongClick());
			assertEquals(text(area[1]), header(AppDriver.lastDialog()));
			AppDriver.lastDialog().dismiss();
		}

		// Opens the game menu and clicks its second row, built by the list's own adapter, which
		// must lead to DiplomacyActivity.
		AppDriver.click(map, R.id.btnOpenGameMenu);
		ListView menu = AppDriver.lastDialog().findViewById(R.id.list);
		menu.getAdapter().getView(1, null, menu).performClick();
		Activity diplomacy = AppDriver.next(map);
		assertTrue(diplomacy instanceof DiplomacyActivity);
		int[][] places = {{R.id.layout1, R.string.helpH_aDiplomacy_empireRanking},
				{R.id.btnOpenComposeMessage, R.string.helpH_aDiplomacy_openComposeMessage},
				{R.id.btnOpenMessageArchive, R.string.helpH_aDiplomacy_openMessageArchive},
				{R.id.btnOpenNewMessages, R.string.helpH_aDiplomacy_openNewMessages}};
		for (int[] place : places) {
			assertTrue(diplomacy.findViewById(place[0]).performLongClick());
			assertEquals(text(place[1]), header(AppDriver.lastDialog()));
			AppDriver.lastDialog().dismiss();
		}
	}
}
