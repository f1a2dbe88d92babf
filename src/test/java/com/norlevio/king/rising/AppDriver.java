package com.norlevio.king.rising;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.norlevio.king.R;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.activities.ProgressActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives the app as a player would: starts MainActivity and follows each screen the app starts,
 * waiting for the work that ProgressActivity does on its own threads.
 */
public final class AppDriver {

	/** The controller of each activity the driver started. */
	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

	private AppDriver() {
	}

	/** Starts the app at its launcher, in a new process that reads settings.dat again, and shows the menu. */
	public static MainActivity startMain() {
		// The app before ends: its computer players stop before the world is reset.
		MainActivity.AiThread ai = MainActivity.AppWorldMemory.aiThread;
		if (ai != null) {
			ai.setStop(true);
			while (ai.getRun())
				Thread.yield();
		}
		MainActivity.AppWorldMemory.reset();
		MainActivity.AppLayoutMemory.settings = null;
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.layout1).performClick();
		return main;
	}

	/** Starts an activity with an intent, as the system does. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		CONTROLLERS.put(controller.get(), controller);
		return controller.get();
	}

	/** Clicks a view of an activity. */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits up to two minutes for the activity to start another one or to finish. */
	public static Intent waitFor(Activity from) throws Exception {
		for (int i = 0; i < 2400; i++) {
			ShadowLooper.idleMainLooper();
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null || from.isFinishing()) {
				return intent;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(from.getClass().getSimpleName() + " neither started nor finished");
	}

	/** Waits for the computer players' pass of this turn to end, so that they give no more orders. */
	public static void waitForAi() throws InterruptedException {
		MainActivity.AiThread ai = MainActivity.AppWorldMemory.aiThread;
		for (int i = 0; i < 1200 && ai != null && ai.getRun(); i++)
			Thread.sleep(50);
		assertFalse(ai != null && ai.getRun());
	}

	/** Starts the activity that the given one started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = waitFor(from);
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/**
	 * Follows the ProgressActivity screens until the map shows: a new MapActivity, or the given
	 * one again, with its window shown again, when the last ProgressActivity finishes.
	 */
	public static MapActivity toMap(Activity progress, MapActivity below) throws Exception {
		Activity activity = progress;
		while (activity instanceof ProgressActivity) {
			Intent intent = waitFor(activity);
			if (intent == null) {
				assertNotNull("ProgressActivity finished with no map below", below);
				ActivityController<?> controller = CONTROLLERS.get(below);
				controller.pause().stop().restart().start().resume();
				windowShownAgain(below);
				return below;
			}
			activity = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		}
		return (MapActivity) activity;
	}

	/** Creates a new game with the create-game screen's defaults and returns its map screen. */
	public static MapActivity newGame(MainActivity main) throws Exception {
		click(main, R.id.btnOpenCreateGame);
		Activity create = next(main);
		click(create, R.id.btnCreateWorld);
		return toMap(next(create), null);
	}

	/** Ends the turn from the map and returns the map of the next turn. */
	public static MapActivity endTurn(MapActivity map) throws Exception {
		click(map, R.id.btnEndTurn);
		return toMap(next(map), map);
	}

	/** The dialog shown last. */
	public static Dialog lastDialog() {
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	/** Brings an activity started by the driver back to the front, as when the screen above it finishes. */
	public static void resume(Activity activity) {
		CONTROLLERS.get(activity).pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Tells an activity's views that its window was hidden and shown again, as the window manager
	 * does on a device when a screen above it closes; Robolectric's lifecycle calls don't.
	 */
	public static void windowShownAgain(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.dispatchWindowVisibilityChanged(View.GONE);
		decor.dispatchWindowVisibilityChanged(View.VISIBLE);
		ShadowLooper.idleMainLooper();
	}
}
