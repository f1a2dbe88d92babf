/*
 * Robolectric tests drive the map screen of a freshly started game through AppDriver: scrolling
 * and zooming, the level-change button, the empire report and game menu dialogs, then selecting
 * objects by taps, list dialogs and the idle-army button, and renaming them. The static helpers at
 * the bottom dispatch synthetic MotionEvents straight to the map view and read dialogs through
 * their ListView adapter or view tree. After each click or touch they idle the main looper so
 * posted work has run before anything is asserted. Scroll offsets come by reflection from MapView
 * fields, and tap turns sector coordinates into pixels with the tile size of the current zoom
 * level; MapOrdersTest reuses these helpers.
 */
package com.norlevio.king.rising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.MapEvent;
import com.norlevio.king.empires.app.MapView;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.dialogs.EmpireReportDialog;
import com.norlevio.king.rising.app.dialogs.ListDialog;
import com.norlevio.king.rising.app.dialogs.NameDialog;
import com.norlevio.king.rising.app.dialogs.TextDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The map screen of a new game: looking around, selecting objects, renaming them. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	@Test
	public void mapScrollsZoomsKeepsUnknownLevelAndShowsEmpireInformation() throws Exception {
		// Each test starts a new game, so the empire read later through
		// MainActivity.AppWorldMemory belongs to this game.
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		MapView view = map.mapView;
		float before = offset(view, "offsetX");
		// The finger moves 100 pixels left, through x 280, 260, 240, 220 and 200, and offsetX must
		// grow by those 100; the 0.5 tolerance absorbs float rounding over the five moves.
		drag(view, 300, 300, 200, 300);
		assertEquals(before + 100, offset(view, "offsetX"), 0.5f);

		int zoom = view.getZoomLevel();
		assertTrue(zoom > 0);
		// The loop presses zoom out zoom + 1 times, one press more than needed, so an extra press
		// at level 0 must leave it at 0.
		for (int i = 0; i <= zoom; i++)
			AppDriver.click(map, R.id.btnZoomOut);
		assertEquals(0, view.getZoomLevel());

		// Turn 1: the netherworld is unknown, so the level stays and an error tells so
		assertEquals(1, view.getMapLevel());
		AppDriver.click(map, R.id.btnChangeLevel);
		Dialog error = AppDriver.lastDialog();
		assertTrue(error instanceof TextDialog);
		assertTrue(texts(error).contains(WorldData.mapNames[0]));
		assertEquals(1, view.getMapLevel());

		AppDriver.click(map, R.id.btnOpenEmpireStats);
		Dialog stats = AppDriver.lastDialog();
		assertTrue(stats instanceof EmpireReportDialog);
		assertTrue(text(stats, R.id.text1).startsWith(MainActivity.AppWorldMemory.empire.getGold() + "\n+"));
		assertTrue(text(stats, R.id.text6).startsWith("Armies: 3"));
		stats.dismiss();

		AppDriver.click(map, R.id.btnOpenGameMenu);
		Dialog menu = AppDriver.lastDialog();
		// Menu items are integer codes in row order, not positions; clickItem finds a row by its
		// value.
		assertEquals(Arrays.<Object>asList(1, 2, 4, 6, 7, 3, 5), items(menu));
		clickItem(menu, 7);
		Dialog weather = AppDriver.lastDialog();
		assertTrue(weather instanceof TextDialog);
		assertFalse(menu.isShowing());
		weather.dismiss();
		AppDriver.click(map, R.id.btnOpenGameMenu);
		clickItem(AppDriver.lastDialog(), 6);
		Dialog season = AppDriver.lastDialog();
		assertNotNull(season);
		assertTrue(season.isShowing());
		season.dismiss();

		// endTurn returns a new MapActivity, so map is reassigned before the next click; the
		// history is checked after a turn, when it is not empty.
		map = AppDriver.endTurn(map);
		AppDriver.click(map, R.id.btnOpenGameMenu);
		clickItem(AppDriver.lastDialog(), 3);
		Dialog history = AppDriver.lastDialog();
		assertTrue(history instanceof ListDialog);
		assertEquals(new ArrayList<Object>(MainActivity.AppWorldMemory.empire.getMemory().getHistory()), items(history));
		assertFalse(items(history).isEmpty());
	}

	@Test
	public void objectsAreSelectedByTapListsAndIdleButtonsAndRenamed() throws Exception {
		MapActivity map = AppDriver.newGame(AppDriver.startMain());
		Empire empire = MainActivity.AppWorldMemory.empire;
		Settlement capital = empire.getSettlements().get(0);
		List<Army> armies = empire.getArmies();

		// Taps on the capital's sector go through its three armies, then the town
		tap(map, capital.getSector());
		// Status 1 is the army-selected state; four taps on the sector reach status 5, the
		// settlement-selected state.
		assertEquals(1, map.mapView.getStatus());
		assertEquals(armies.get(0).getName(), text(map, R.id.textHeader));
		assertEquals(View.VISIBLE, map.findViewById(R.id.layoutMapArmyButtons).getVisibility());
		tap(map, capital.getSector());
		assertEquals(armies.get(1).getName(), text(map, R.id.textHeader));
		tap(map, capital.getSector());
		tap(map, capital.getSector());
		assertEquals(5, map.mapView.getStatus());
		assertEquals(capital.getName(), text(map, R.id.textHeader));
		assertEquals(View.VISIBLE, map.findViewById(R.id.layoutMapSettlementButtons).getVisibility());
		AppDriver.click(map, R.id.btnExit);
		assertEquals(0, map.mapView.getStatus());
		assertEquals(View.VISIBLE, map.findViewById(R.id.layoutMapEmpire).getVisibility());

		// A tap on an empty sector only selects it
		tap(map, new Sector(capital.getSector().getX() + 1, capital.getSector().getY()));
		assertEquals(0, map.mapView.getStatus());

		AppDriver.click(map, R.id.btnListArmies);
		Dialog list = AppDriver.lastDialog();
		assertEquals(new ArrayList<Object>(armies), items(list));
		clickItem(list, armies.get(2));
		assertEquals(armies.get(2), com.norlevio.king.rising.app.methods.GeneralMethods.getArmy());
		assertEquals(armies.get(2).getName(), text(map, R.id.textHeader));
		assertEquals(View.GONE, map.findViewById(R.id.btnListFleets).getVisibility());

		AppDriver.click(map, R.id.btnListSettlements);
		clickItem(AppDriver.lastDialog(), capital);
		assertEquals(5, map.mapView.getStatus());

		// The idle-army button goes round the idle armies
		View idle = eventButton(map, 1003);
		List<String> names = new ArrayList<String>();
		// Four presses over three idle armies give three distinct names, and the fourth equals the
		// first, which shows the button wraps round.
		for (int i = 0; i < 4; i++) {
			idle.performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(1, map.mapView.getStatus());
			names.add(text(map, R.id.textHeader));
		}
		assertEquals(3, new java.util.HashSet<String>(names).size());
		assertEquals(names.get(0), names.get(3));

		// Renaming the army through its menu, and the settlement through its menu
		AppDriver.click(map, R.id.btnOpenArmyMenu);
		clickItem(AppDriver.lastDialog(), 3);
		rename(map, "Iron Guard");
		assertEquals("Iron Guard", com.norlevio.king.rising.app.methods.GeneralMethods.getArmy().getName());
		assertEquals("Iron Guard", text(map, R.id.textHeader));
		AppDriver.click(map, R.id.btnListSettlements);
		clickItem(AppDriver.lastDialog(), capital);
		AppDriver.click(map, R.id.btnOpenSettlementMenu);
		clickItem(AppDriver.lastDialog(), 1);
		rename(map, "Avalon");
		assertEquals("Avalon", capital.getName());
		assertEquals("Avalon", text(map, R.id.textHeader));
	}

	// ------------------------------------------------------------------------------------------

	/** Types a name in the NameDialog shown and accepts it. */
	static void rename(MapActivity map, String name) {
		// The NameDialog must be the dialog last shown; it has to be closed after accepting, or
		// the rename was rejected.
		Dialog dialog = AppDriver.lastDialog();
		assertTrue(dialog instanceof NameDialog);
		((TextView) dialog.findViewById(R.id.editText1)).setText(name);
		dialog.findViewById(R.id.btnAccept).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	/** The items of a ListDialog, in row order. */
	static List<Object> items(Dialog dialog) {
		// Items come from the adapter, not the visible rows, so rows scrolled off screen are
		// included.
		ListAdapter adapter = ((ListView) dialog.findViewById(R.id.list)).getAdapter();
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(adapter.getItem(i));
		return items;
	}

	/** Taps the row of an item in a ListDialog. */
	static void clickItem(Dialog dialog, Object item) {
		ListView list = (ListView) dialog.findViewById(R.id.list);
		// indexOf matches by equals, so an Integer menu code or an Army object selects the first
		// equal row; the failure message lists all items.
		int position = items(dialog).indexOf(item);
		assertTrue("no row " + item + " in " + items(dialog), position >= 0);
		// A fresh row view is built with no convertView and clicked directly, so the click reaches
		// a listener on the row view itself.
		list.getAdapter().getView(position, null, list).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The event button of a type, failing when there is none. */
	static View eventButton(MapActivity map, int type) {
		LinearLayout events = map.findViewById(R.id.layoutMapEvents);
		for (int i = 0; i < events.getChildCount(); i++)
			if (((MapEvent) events.getChildAt(i).getTag()).getEventType() == type)
				return events.getChildAt(i);
		// Failing with AssertionError instead of returning null lets callers such as
		// eventButtonList treat a missing button as empty.
		throw new AssertionError("no event button " + type);
	}

	/** The text of a TextView of an activity. */
	static String text(MapActivity map, int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	/** The text of a TextView of a dialog. */
	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** All texts of a dialog, joined. */
	static String texts(Dialog dialog) {
		StringBuilder all = new StringBuilder();
		// Starting at the decor view takes in every TextView of the window, each text followed by
		// a newline.
		collect(dialog.getWindow().getDecorView(), all);
		return all.toString();
	}

	private static void collect(View view, StringBuilder all) {
		if (view instanceof TextView)
			all.append(((TextView) view).getText()).append('\n');
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				collect(((android.view.ViewGroup) view).getChildAt(i), all);
	}

	/** A scroll offset of the map view. */
	static float offset(MapView view, String name) throws Exception {
		// getDeclaredField sees only fields declared in MapView itself and throws
		// NoSuchFieldException if the name is not there.
		Field field = MapView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getFloat(view);
	}

	/** Taps the middle of a sector's tile on the map. */
	static void tap(MapActivity map, Sector sector) throws Exception {
		MapView view = map.mapView;
		int size = MainActivity.AppLayoutMemory.zoomLevels[view.getZoomLevel()];
		// With size 64, sector (3, -2) and offsets 0, x = 192 + 32 = 224 and y = 128 + 32 = 160;
		// the sector's y is negated, so higher y lies further up the screen.
		float x = sector.getX() * size - offset(view, "offsetX") + size / 2f;
		float y = -sector.getY() * size - offset(view, "offsetY") + size / 2f;
		// A point off the view would tap nothing, so the test fails here instead of later on a
		// wrong selection.
		assertTrue("sector off screen", x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight());
		long time = SystemClock.uptimeMillis();
		touch(view, time, MotionEvent.ACTION_DOWN, x, y);
		// UP comes 50 ms after DOWN at the same point, so the map sees a tap rather than a drag.
		touch(view, time + 50, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper();
	}

	/** Drags a finger over the map. */
	static void drag(MapView view, float x0, float y0, float x1, float y1) {
		long time = SystemClock.uptimeMillis();
		touch(view, time, MotionEvent.ACTION_DOWN, x0, y0);
		// Five MOVE events at 20 ms steps lie evenly along the line, the fifth on the end point;
		// UP follows at 120 ms.
		for (int i = 1; i <= 5; i++)
			touch(view, time + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
		touch(view, time + 120, MotionEvent.ACTION_UP, x1, y1);
		ShadowLooper.idleMainLooper();
	}

	private static void touch(View view, long time, int action, float x, float y) {
		// Down time and event time are equal and metaState is 0; the event is recycled after
		// dispatch and not used again.
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
