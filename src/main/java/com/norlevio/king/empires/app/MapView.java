package com.norlevio.king.empires.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.norlevio.king.empires.process.movement.MovementMethods;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryArmy;
import com.norlevio.king.empires.world.memory.MemoryFleet;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.TerrainProject;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.dialogs.EmpireSightingDialog;
import com.norlevio.king.rising.app.dialogs.ImproveSectorDialog;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.ImageMethods.ImageConstants;
import com.norlevio.king.rising.app.methods.MapViewMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * The map of MapActivity: draws the current level of the player's memory map (terrain,
 * settlements, armies, fleets, movement paths, terrain projects and the selected sector) at the
 * zoom levels of AppLayoutMemory.zoomLevels, scrolls by dragging, zooms by pinching and turns a
 * tap into what the status asks: 0/1/3/5 select an object, 2/4 pick the move target of the
 * selected army/fleet, 6 pick a sector for the selected settlement to improve. Terrain tiles are
 * composed by a background thread and cached per level and zoom.
 */
public class MapView extends View {

	/** Column offset of each direction 1..8 (N, NE, E, SE, S, SW, W, NW) */
	private static final int[] DX = {0, 0, 1, 1, 1, 0, -1, -1, -1};
	/** Row offset of each direction 1..8; y grows northward */
	private static final int[] DY = {0, 1, 1, 0, -1, -1, -1, 0, 1};
	/** Planning cost of a step into a sector not explored yet */
	private static final int UNKNOWN_SECTOR_COST = 15;
	/** Tile size used when no zoom levels are loaded */
	private static final int DEFAULT_TILE_SIZE = 60;

	/** One step of a drawn movement path */
	private static class PathStep {
		final int level;
		final Sector sector;
		final int direction;
		final boolean thisTurn;
		final boolean last;

		PathStep(int level, Sector sector, int direction, boolean thisTurn, boolean last) {
			this.level = level;
			this.sector = sector;
			this.direction = direction;
			this.thisTurn = thisTurn;
			this.last = last;
		}
	}

	/** A sector reached by the path search with its cost */
	private static class PathNode {
		final Sector sector;
		final int cost;

		PathNode(Sector sector, int cost) {
			this.sector = sector;
			this.cost = cost;
		}
	}

	/** Builds missing terrain tiles of the current level and zoom, nearest first */
	private class TileThread extends Thread {
		/** Cleared to end the thread */
		private volatile boolean running = true;

		@Override
		public void run() {
			int built = 0;
			while (running) {
				Sector sector;
				int generation;
				int level;
				int size;
				synchronized (tileLock) {
					while (running && tileRequests.isEmpty()) {
						try {
							tileLock.wait();
						} catch (InterruptedException e) {
							running = false;
						}
					}
					if (!running)
						break;
					Iterator<Sector> iterator = tileRequests.iterator();
					sector = iterator.next();
					iterator.remove();
					generation = tileGeneration;
					level = mapLevel;
					size = getTileSize();
				}

				Bitmap tile = createTile(level, sector, size);
				boolean done;
				synchronized (tileLock) {
					if (generation == tileGeneration) {
						if (tile != null)
							tiles.put(sector, tile);
						else
							failedTiles.add(sector);
					}
					done = tileRequests.isEmpty();
				}
				if (done || ++built % 16 == 0)
					postInvalidate();
			}
		}
	}

	/** Map status: 0 overview, 1/2 army selected/move, 3/4 fleet selected/move, 5/6 settlement selected/improve */
	private int status;
	/** Level shown (0 netherworld, 1 surface) */
	private int mapLevel;
	/** Index into AppLayoutMemory.zoomLevels */
	private int zoomLevel = -1;
	/** World pixel shown at the left edge of the view */
	private float offsetX;
	/** World pixel shown at the top edge of the view (row = -y) */
	private float offsetY;
	/** Bounds of the current level in sectors */
	private int minX, maxX, minY, maxY;
	/** Selected sector, or null */
	private Sector selectedSector;
	/** Sector to center on once the size is known */
	private Sector pendingCenter;
	/** True once the size is known and MapActivity.initializeResume has been triggered */
	private boolean initialized;
	/** Path of the selected army or fleet */
	private final List<PathStep> movementPath = new ArrayList<PathStep>();

	/** Terrain tiles of the current level and zoom */
	private final LruCache<Sector, Bitmap> tiles;
	/** Tiles waiting for the tile thread */
	private final LinkedHashSet<Sector> tileRequests = new LinkedHashSet<Sector>();
	/** Tiles that could not be built in this generation (not requested again) */
	private final Set<Sector> failedTiles = new HashSet<Sector>();
	/** Guards the tile requests, generation, level and zoom read by the tile thread */
	private final Object tileLock = new Object();
	/** Raised whenever cached tiles become stale */
	private int tileGeneration;
	/** Tile builder, or null when stopped */
	private TileThread tileThread;
	/** Army and fleet sprites by memory object */
	private final Map<Object, Bitmap> sprites = new IdentityHashMap<Object, Bitmap>();

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint placeholderPaint = new Paint();
	private final Rect dst = new Rect();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	/** Pinch scale gathered since the last zoom step */
	private float pinchScale = 1f;

	/** Creates the map view from the layout. */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		placeholderPaint.setColor(Color.DKGRAY);
		tiles = new LruCache<Sector, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 4)) {
			@Override
			protected int sizeOf(Sector key, Bitmap value) {
				return value.getByteCount();
			}
		};
		if (MainActivity.AppLayoutMemory.zoomLevels != null)
			zoomLevel = MainActivity.AppLayoutMemory.zoomLevels.length - 1;

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollMap(distanceX, distanceY);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(getSectorAt(e.getX(), e.getY()));
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				pinchScale *= detector.getScaleFactor();
				if (pinchScale > 1.3f) {
					setZoom(zoomLevel + 1);
					pinchScale = 1f;
				} else if (pinchScale < 0.77f) {
					setZoom(zoomLevel - 1);
					pinchScale = 1f;
				}
				return true;
			}
		});
	}

	// ------------------------------------------------------------------------------------------
	// Public API used by MapActivity

	/** @return the map status */
	public int getStatus() {
		return status;
	}

	/** @param status the new map status */
	public void setStatus(int status) {
		this.status = status;
		invalidate();
	}

	/** @return the level shown */
	public int getMapLevel() {
		return mapLevel;
	}

	/** Shows another level. */
	public void setMapLevel(int level) {
		if (level == mapLevel)
			return;
		float centerX = getCenterColumn();
		float centerRow = getCenterRow();
		synchronized (tileLock) {
			mapLevel = level;
			clearTiles();
		}
		updateBounds();
		centerOn(centerX, centerRow);
	}

	/** Toggles between level 0 and 1. */
	public void nextMapLevel() {
		setMapLevel(mapLevel == 0 ? 1 : 0);
	}

	/** @return the zoom index, 0 being the smallest tiles */
	public int getZoomLevel() {
		return zoomLevel;
	}

	/** Zooms out by one level (toward index 0). */
	public void nextZoomLevel() {
		setZoom(zoomLevel - 1);
	}

	/** Selects a sector (drawn highlighted); null clears. */
	public void selectSector(Sector sector) {
		selectedSector = sector;
		invalidate();
	}

	/**
	 * Centers the view on a sector: mode 1 always, mode 2 only when the sector is not already
	 * well inside the visible area.
	 */
	public void centerOnSector(Sector sector, int mode) {
		if (sector == null)
			return;
		if (getWidth() == 0) {
			pendingCenter = sector;
			return;
		}
		int size = getTileSize();
		float left = sector.getX() * size - offsetX;
		float top = -sector.getY() * size - offsetY;
		if (mode == 2 && left >= size && top >= size
				&& left + 2 * size <= getVisibleWidth() && top + 2 * size <= getVisibleHeight())
			return;
		centerOn(sector.getX() + 0.5f, -sector.getY() + 0.5f);
	}

	/** Redraws the map. */
	public void update() {
		postInvalidate();
	}

	/**
	 * Rebuilds the view after AppWorldMemory.maps was prepared again (new turn or load). The
	 * previous selection may no longer exist, so the view returns to the overview status.
	 */
	public void updateMaps() {
		synchronized (tileLock) {
			clearTiles();
		}
		status = 0;
		selectedSector = null;
		movementPath.clear();
		updateBounds();
		invalidate();
	}

	/** Refreshes one sector: the player's units on it and its cached tile. */
	public void updateMapViewSector(int level, Sector sector) {
		MapViewMethods.updateSector(level, sector);
		sprites.clear();
		if (level == mapLevel && sector != null) {
			synchronized (tileLock) {
				failedTiles.remove(sector);
			}
			tiles.remove(sector);
		}
		invalidate();
	}

	/** Recomputes the drawn path of the selected army (status 1/2) or fleet (status 3/4). */
	public void updateMovementPath() {
		movementPath.clear();
		if (status == 1 || status == 2) {
			Army army = GeneralMethods.getArmy();
			if (army != null)
				buildPath(army.getLevel(), army.getSector(), army.getMoveSequence(), army.getMovePoints(),
						ArmyMethods.getMovementRegeneration(army), army);
		} else if (status == 3 || status == 4) {
			Fleet fleet = GeneralMethods.getFleet();
			if (fleet != null)
				buildPath(fleet.getLevel(), fleet.getSector(), fleet.getMoveSequence(), fleet.getMovePoints(),
						FleetMethods.getMovementRegeneration(fleet), null);
		}
		invalidate();
	}

	/** Removes the drawn movement path. */
	public void clearMovementPath() {
		movementPath.clear();
		invalidate();
	}

	/** Stops the tile thread (activity paused). */
	public void pauseThreads() {
		synchronized (tileLock) {
			if (tileThread != null)
				tileThread.running = false;
			tileRequests.clear();
			tileLock.notifyAll();
		}
	}

	/** Waits up to the given milliseconds for the stopped tile thread to end. */
	public void sleepThreads(int milliseconds) {
		TileThread thread = tileThread;
		if (thread == null)
			return;
		try {
			thread.join(milliseconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (!thread.isAlive())
			tileThread = null;
	}

	// ------------------------------------------------------------------------------------------
	// View callbacks

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w == 0 || h == 0)
			return;
		updateBounds();
		if (pendingCenter != null) {
			Sector sector = pendingCenter;
			pendingCenter = null;
			centerOnSector(sector, 1);
		} else {
			clampOffsets();
		}
		if (!initialized) {
			initialized = true;
			post(new Runnable() {
				@Override
				public void run() {
					resumeActivity();
				}
			});
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Returning from another screen (e.g. a processed turn) refreshes the map screen
		if (visibility == View.VISIBLE && initialized) {
			post(new Runnable() {
				@Override
				public void run() {
					resumeActivity();
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		pauseThreads();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		if (MainActivity.AppWorldMemory.world == null || MainActivity.AppWorldMemory.maps == null
				|| MainActivity.AppLayoutMemory.mapGraphics == null)
			return;
		Map<Sector, MemoryLocation> map = MainActivity.AppWorldMemory.maps.get(mapLevel);
		if (map == null)
			return;

		int size = getTileSize();
		int firstColumn = floorDiv(offsetX, size);
		int lastColumn = floorDiv(offsetX + getWidth(), size);
		int firstRow = floorDiv(offsetY, size);
		int lastRow = floorDiv(offsetY + getHeight(), size);

		Settlement settlement = (status == 5 || status == 6) ? GeneralMethods.getSettlement() : null;
		if (settlement != null && settlement.getLevel() != mapLevel)
			settlement = null;
		Army selectedArmy = (status == 1 || status == 2) ? GeneralMethods.getArmy() : null;
		Fleet selectedFleet = (status == 3 || status == 4) ? GeneralMethods.getFleet() : null;
		List<Sector> missing = new ArrayList<Sector>();

		for (int row = firstRow; row <= lastRow; row++) {
			for (int column = firstColumn; column <= lastColumn; column++) {
				Sector sector = new Sector(column, -row);
				setTileRect(column, row, size);
				MemoryLocation location = map.get(sector);

				if (location == null) {
					drawSprite(canvas, ImageConstants.SECTOR_UNEXPLORED);
					continue;
				}
				Bitmap tile = tiles.get(sector);
				if (tile != null) {
					canvas.drawBitmap(tile, null, dst, paint);
				} else {
					canvas.drawRect(dst, placeholderPaint);
					missing.add(sector);
				}

				if (settlement != null)
					drawImprovement(canvas, settlement, sector, location);
				drawObjects(canvas, location, selectedArmy, selectedFleet);
			}
		}

		for (PathStep step : movementPath) {
			if (step.level != mapLevel)
				continue;
			setTileRect(step.sector.getX(), -step.sector.getY(), size);
			if (step.last) {
				drawSprite(canvas, step.thisTurn ? ImageConstants.MOVE_DOT_GREEN : ImageConstants.MOVE_DOT_RED);
			} else {
				Bitmap arrow = MainActivity.AppLayoutMemory.mapGraphics.get(step.thisTurn ? ImageConstants.MOVE_ARROW_GREEN : ImageConstants.MOVE_ARROW_RED);
				if (arrow != null) {
					canvas.save();
					canvas.rotate((step.direction - 1) * 45f, dst.exactCenterX(), dst.exactCenterY());
					canvas.drawBitmap(arrow, null, dst, paint);
					canvas.restore();
				}
			}
		}

		if (selectedSector != null) {
			setTileRect(selectedSector.getX(), -selectedSector.getY(), size);
			drawSprite(canvas, ImageConstants.SECTOR_SELECTED);
		}

		if (!missing.isEmpty())
			requestTiles(missing);
	}

	// ------------------------------------------------------------------------------------------
	// Drawing helpers

	/** Draws the settlement, armies and fleets of a sector with markers for hidden units. */
	private void drawObjects(Canvas canvas, MemoryLocation location, Army selectedArmy, Fleet selectedFleet) {
		List<MemoryArmy> armies = location.getArmies();
		List<MemoryFleet> fleets = location.getFleets();
		int playerId = MainActivity.AppWorldMemory.empire.getId();

		if (location.hasSettlement()) {
			Bitmap bitmap = ImageMethods.getSettlementBitmap(getContext(), location.getSettlement().getEmpireId(),
					location.getSettlement().getTypeInt());
			if (bitmap != null)
				canvas.drawBitmap(bitmap, null, dst, paint);
			if (!armies.isEmpty() && !fleets.isEmpty())
				drawSprite(canvas, ImageConstants.SECTOR_ARMIES_FLEETS);
			else if (!armies.isEmpty())
				drawSprite(canvas, ImageConstants.SECTOR_ARMIES);
			else if (!fleets.isEmpty())
				drawSprite(canvas, ImageConstants.SECTOR_FLEETS);
			return;
		}

		if (!armies.isEmpty()) {
			MemoryArmy shown = armies.get(0);
			for (MemoryArmy army : armies) {
				if (selectedArmy != null && army.getEmpireId() == playerId && army.getId() == selectedArmy.getId())
					shown = army;
			}
			drawSprite(canvas, shown, true);
			if (!fleets.isEmpty())
				drawSprite(canvas, ImageConstants.SECTOR_FLEETS);
			else if (armies.size() > 1)
				drawSprite(canvas, ImageConstants.SECTOR_ARMIES);
		} else if (!fleets.isEmpty()) {
			MemoryFleet shown = fleets.get(0);
			for (MemoryFleet fleet : fleets) {
				if (selectedFleet != null && fleet.getEmpireId() == playerId && fleet.getId() == selectedFleet.getId())
					shown = fleet;
			}
			drawSprite(canvas, shown, false);
			if (fleets.size() > 1)
				drawSprite(canvas, ImageConstants.SECTOR_FLEETS);
		}
	}

	/** Draws the terrain project marks of the selected settlement on one sector. */
	private void drawImprovement(Canvas canvas, Settlement settlement, Sector sector, MemoryLocation location) {
		TerrainProject project = settlement.getTerrainProject();
		if (project != null && project.getLevel() == mapLevel && sector.equals(project.getSector())) {
			if (project.getType() == TerrainProject.TYPE_BURN)
				drawSprite(canvas, ImageConstants.TERRAIN_CURRENT_BURN);
			else if (project.getType() == TerrainProject.TYPE_GROW)
				drawSprite(canvas, ImageConstants.TERRAIN_CURRENT_GROW);
			else
				drawSprite(canvas, ImageConstants.TERRAIN_CURRENT_FARM);
			return;
		}
		if (status != 6)
			return;

		if (!isInImproveRange(settlement, sector)) {
			drawSprite(canvas, ImageConstants.SECTOR_SHADOWED);
			return;
		}
		int terrain = location.getTerrainId();
		boolean farm = (terrain == 20 || terrain == 30 || terrain == 70 || terrain == 80 || terrain == 200
				|| terrain == 210 || terrain == 260) && location.getFarmLevel() < 9;
		boolean burn = (terrain == 30 || terrain == 260);
		boolean grow = (terrain == 20 || terrain == 200) && isBorderingForest(sector);
		if (burn)
			drawSprite(canvas, farm ? ImageConstants.TERRAIN_BURN_FARM : ImageConstants.TERRAIN_BURN);
		else if (grow)
			drawSprite(canvas, farm ? ImageConstants.TERRAIN_FARM_GROW : ImageConstants.TERRAIN_GROW);
		else if (farm)
			drawSprite(canvas, ImageConstants.TERRAIN_FARM);
		else
			drawSprite(canvas, ImageConstants.SECTOR_HIGHLIGHTED);
	}

	/** Draws a map graphic into the current tile rectangle. */
	private void drawSprite(Canvas canvas, int graphicId) {
		Bitmap bitmap = MainActivity.AppLayoutMemory.mapGraphics.get(graphicId);
		if (bitmap != null)
			canvas.drawBitmap(bitmap, null, dst, paint);
	}

	/** Draws the sprite of a remembered army or fleet into the current tile rectangle. */
	private void drawSprite(Canvas canvas, Object unit, boolean army) {
		Bitmap bitmap = sprites.get(unit);
		if (bitmap == null) {
			bitmap = army ? ImageMethods.getArmyBitmap(getContext(), (MemoryArmy) unit, getTileSize())
					: ImageMethods.getFleetBitmap(getContext(), (MemoryFleet) unit, getTileSize());
			if (bitmap == null)
				return;
			sprites.put(unit, bitmap);
		}
		canvas.drawBitmap(bitmap, null, dst, paint);
	}

	/** Sets the destination rectangle to the tile of a column and row. */
	private void setTileRect(int column, int row, int size) {
		int left = Math.round(column * size - offsetX);
		int top = Math.round(row * size - offsetY);
		dst.set(left, top, left + size, top + size);
	}

	/** Composes and scales the terrain tile of a remembered sector, or null on failure. */
	private Bitmap createTile(int level, Sector sector, int size) {
		try {
			Bitmap terrain = ImageMethods.getTerrainBitmap(level, sector);
			if (terrain == null)
				return null;
			return (terrain.getWidth() == size) ? terrain : Bitmap.createScaledBitmap(terrain, size, size, true);
		} catch (RuntimeException e) {
			// The maps were replaced or reset meanwhile; the tile is requested again if needed
			return null;
		}
	}

	/** Queues missing tiles (nearest to the center first) and starts the tile thread if needed. */
	private void requestTiles(List<Sector> missing) {
		final float centerColumn = getCenterColumn();
		final float centerRow = getCenterRow();
		Collections.sort(missing, new Comparator<Sector>() {
			@Override
			public int compare(Sector a, Sector b) {
				return Float.compare(distance(a, centerColumn, centerRow), distance(b, centerColumn, centerRow));
			}
		});
		synchronized (tileLock) {
			tileRequests.clear();
			tileRequests.addAll(missing);
			tileRequests.removeAll(failedTiles);
			if (tileRequests.isEmpty())
				return;
			if (tileThread == null || !tileThread.isAlive() || !tileThread.running) {
				tileThread = new TileThread();
				tileThread.setPriority(Thread.NORM_PRIORITY - 1);
				tileThread.start();
			}
			tileLock.notifyAll();
		}
	}

	/** Drops all cached tiles and sprites; call while holding tileLock. */
	private void clearTiles() {
		tileGeneration++;
		tileRequests.clear();
		failedTiles.clear();
		tiles.evictAll();
		sprites.clear();
	}

	// ------------------------------------------------------------------------------------------
	// Scrolling and zooming

	/** @return the current tile size in pixels */
	private int getTileSize() {
		int[] zoomLevels = MainActivity.AppLayoutMemory.zoomLevels;
		if (zoomLevels == null || zoomLevels.length == 0)
			return DEFAULT_TILE_SIZE;
		return zoomLevels[Math.max(0, Math.min(zoomLevel, zoomLevels.length - 1))];
	}

	/** Changes the zoom index, keeping the visible center. */
	private void setZoom(int index) {
		int[] zoomLevels = MainActivity.AppLayoutMemory.zoomLevels;
		if (zoomLevels == null || index < 0 || index >= zoomLevels.length || index == zoomLevel)
			return;
		float centerColumn = getCenterColumn();
		float centerRow = getCenterRow();
		synchronized (tileLock) {
			zoomLevel = index;
			clearTiles();
		}
		centerOn(centerColumn, centerRow);
	}

	/** Moves the view by a number of pixels. */
	private void scrollMap(float dx, float dy) {
		offsetX += dx;
		offsetY += dy;
		clampOffsets();
		invalidate();
	}

	/** Centers the visible area on a position given in columns and rows. */
	private void centerOn(float column, float row) {
		int size = getTileSize();
		offsetX = column * size - getVisibleWidth() / 2f;
		offsetY = row * size - getVisibleHeight() / 2f;
		clampOffsets();
		invalidate();
	}

	/** Keeps the visible center within the bounds of the level. */
	private void clampOffsets() {
		int size = getTileSize();
		float halfWidth = getVisibleWidth() / 2f;
		float halfHeight = getVisibleHeight() / 2f;
		offsetX = Math.max(minX * size - halfWidth, Math.min(offsetX, (maxX + 1) * size - halfWidth));
		offsetY = Math.max(-maxY * size - halfHeight, Math.min(offsetY, (-minY + 1) * size - halfHeight));
	}

	/** Computes the bounds of the current level from the world map. */
	private void updateBounds() {
		World world = MainActivity.AppWorldMemory.world;
		Map<Sector, Location> map = (world == null) ? null : world.getMaps().get(mapLevel);
		if (map == null || map.isEmpty())
			return;
		minX = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		minY = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;
		for (Sector sector : map.keySet()) {
			minX = Math.min(minX, sector.getX());
			maxX = Math.max(maxX, sector.getX());
			minY = Math.min(minY, sector.getY());
			maxY = Math.max(maxY, sector.getY());
		}
	}

	/** @return the column at the center of the visible area */
	private float getCenterColumn() {
		return (offsetX + getVisibleWidth() / 2f) / getTileSize();
	}

	/** @return the row at the center of the visible area */
	private float getCenterRow() {
		return (offsetY + getVisibleHeight() / 2f) / getTileSize();
	}

	/** @return the width not hidden beyond the parent (MapActivity extends the view by negative margins) */
	private int getVisibleWidth() {
		ViewGroup.LayoutParams params = getLayoutParams();
		int hidden = (params instanceof ViewGroup.MarginLayoutParams) ? Math.max(0, -((ViewGroup.MarginLayoutParams) params).rightMargin) : 0;
		return Math.max(1, getWidth() - hidden);
	}

	/** @return the height not hidden beyond the parent */
	private int getVisibleHeight() {
		ViewGroup.LayoutParams params = getLayoutParams();
		int hidden = (params instanceof ViewGroup.MarginLayoutParams) ? Math.max(0, -((ViewGroup.MarginLayoutParams) params).bottomMargin) : 0;
		return Math.max(1, getHeight() - hidden);
	}

	/** @return the sector under a view position */
	private Sector getSectorAt(float x, float y) {
		int size = getTileSize();
		return new Sector(floorDiv(offsetX + x, size), -floorDiv(offsetY + y, size));
	}

	/** @return the squared distance of a sector tile center from a column/row position */
	private static float distance(Sector sector, float column, float row) {
		float dx = sector.getX() + 0.5f - column;
		float dy = -sector.getY() + 0.5f - row;
		return dx * dx + dy * dy;
	}

	/** @return the largest integer not above value / size */
	private static int floorDiv(float value, int size) {
		return (int) Math.floor(value / size);
	}

	// ------------------------------------------------------------------------------------------
	// Taps

	/** Asks the activity to refresh the screen (events, welcome, rating and end dialogs). */
	private void resumeActivity() {
		if (getContext() instanceof MapActivity && MainActivity.AppWorldMemory.world != null)
			((MapActivity) getContext()).initializeResume();
	}

	/** Handles a tap on a sector according to the status. */
	private void onTap(Sector sector) {
		if (!(getContext() instanceof MapActivity) || MainActivity.AppWorldMemory.world == null
				|| MainActivity.AppWorldMemory.maps == null)
			return;
		MapActivity activity = (MapActivity) getContext();

		if (status == 2) {
			Army army = GeneralMethods.getArmy();
			if (army != null && setMoveTarget(army.getLevel(), army.getSector(), sector, army, null))
				activity.removeEventListItem(1003, army);
			afterMoveTarget(activity);
		} else if (status == 4) {
			Fleet fleet = GeneralMethods.getFleet();
			if (fleet != null && setMoveTarget(fleet.getLevel(), fleet.getSector(), sector, null, fleet))
				activity.removeEventListItem(1004, fleet);
			afterMoveTarget(activity);
		} else if (status == 6) {
			Settlement settlement = GeneralMethods.getSettlement();
			Map<Sector, Location> worldMap = MainActivity.AppWorldMemory.world.getMaps().get(mapLevel);
			if (settlement != null && settlement.getLevel() == mapLevel && worldMap != null && worldMap.get(sector) != null
					&& MainActivity.AppWorldMemory.maps.get(mapLevel).get(sector) != null
					&& isInImproveRange(settlement, sector)) {
				ImproveSectorDialog dialog = new ImproveSectorDialog(activity, mapLevel, sector);
				dialog.setOwnerActivity(activity);
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);
			}
		} else {
			selectObject(activity, sector);
		}
	}

	/** Refreshes path, map and panel after a move target was picked. */
	private void afterMoveTarget(MapActivity activity) {
		updateMovementPath();
		update();
		activity.updateObjectText();
	}

	/**
	 * Sets the move sequence of an army or fleet toward a target (its own sector clears it).
	 *
	 * @return true if a new path was set
	 */
	private boolean setMoveTarget(int level, Sector start, Sector target, Army army, Fleet fleet) {
		if (level != mapLevel)
			return false;
		if (target.equals(start)) {
			if (army != null)
				army.setMoveSequence("");
			else
				fleet.setMoveSequence("");
			return false;
		}
		String sequence = findPath(level, start, target, army);
		if (sequence == null)
			return false;
		if (army != null)
			army.setMoveSequence(sequence);
		else
			fleet.setMoveSequence(sequence);
		return true;
	}

	/**
	 * Selects the player's army, fleet or settlement on a sector, cycling through them on
	 * repeated taps. A sector without own objects is only highlighted, and a foreign empire seen
	 * there is shown.
	 */
	private void selectObject(MapActivity activity, Sector sector) {
		Empire empire = MainActivity.AppWorldMemory.empire;
		List<Object> own = new ArrayList<Object>();
		for (Army army : empire.getArmies())
			if (army.getLevel() == mapLevel && sector.equals(army.getSector()) && !army.getEmbarked())
				own.add(army);
		for (Fleet fleet : empire.getFleets())
			if (fleet.getLevel() == mapLevel && sector.equals(fleet.getSector()))
				own.add(fleet);
		for (Settlement settlement : empire.getSettlements())
			if (settlement.getLevel() == mapLevel && sector.equals(settlement.getSector()))
				own.add(settlement);

		if (!own.isEmpty()) {
			Object current = null;
			if (status == 1 || status == 2)
				current = GeneralMethods.getArmy();
			else if (status == 3 || status == 4)
				current = GeneralMethods.getFleet();
			else if (status == 5 || status == 6)
				current = GeneralMethods.getSettlement();
			Object next = own.get((own.indexOf(current) + 1) % own.size());

			if (next instanceof Army)
				activity.setStatus(1, empire.getArmies().indexOf(next));
			else if (next instanceof Fleet)
				activity.setStatus(3, empire.getFleets().indexOf(next));
			else
				activity.setStatus(5, empire.getSettlements().indexOf(next));
			return;
		}

		activity.setStatus(0, -1);
		selectSector(sector);

		MemoryLocation location = MainActivity.AppWorldMemory.maps.get(mapLevel).get(sector);
		int foreignId = -1;
		if (location != null) {
			if (location.hasSettlement() && location.getSettlement().getEmpireId() != empire.getId())
				foreignId = location.getSettlement().getEmpireId();
			for (MemoryArmy army : location.getArmies())
				if (foreignId == -1 && army.getEmpireId() != empire.getId())
					foreignId = army.getEmpireId();
			for (MemoryFleet fleet : location.getFleets())
				if (foreignId == -1 && fleet.getEmpireId() != empire.getId())
					foreignId = fleet.getEmpireId();
		}
		if (foreignId != -1 && MemoryMethods.getMemoryEmpire(empire.getMemory().getMemoryEmpires(), foreignId) != null) {
			EmpireSightingDialog dialog = new EmpireSightingDialog(activity, foreignId);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
		}
	}

	/** @return true if the sector may be improved by the settlement (in sight and food range) */
	private boolean isInImproveRange(Settlement settlement, Sector sector) {
		int range = MapMethods.calculateRange(settlement.getSector(), sector);
		return range <= SettlementData.sight[settlement.getTypeInt()] && range < WorldData.foodFactorDistance.length;
	}

	/** @return true if a remembered neighbour of the sector is forest */
	private boolean isBorderingForest(Sector sector) {
		Map<Sector, MemoryLocation> map = MainActivity.AppWorldMemory.maps.get(mapLevel);
		for (int direction = 1; direction <= 8; direction++) {
			MemoryLocation neighbour = map.get(new Sector(sector.getX() + DX[direction], sector.getY() + DY[direction]));
			if (neighbour != null && (neighbour.getTerrainId() == 30 || neighbour.getTerrainId() == 260))
				return true;
		}
		return false;
	}

	// ------------------------------------------------------------------------------------------
	// Movement paths

	/** Builds the drawn path from a move sequence, marking the steps reached this turn. */
	private void buildPath(int level, Sector start, String sequence, int movePoints, int regeneration, Army army) {
		if (sequence == null || sequence.isEmpty() || sequence.equals("0"))
			return;
		World world = MainActivity.AppWorldMemory.world;
		Map<Sector, Location> worldMap = world.getMaps().get(level);
		int x = start.getX();
		int y = start.getY();
		int points = movePoints;
		int turns = 1;

		for (int i = 0; i < sequence.length(); i++) {
			int direction = sequence.charAt(i) - '0';
			if (direction < 1 || direction > 8)
				continue;
			x += DX[direction];
			y += DY[direction];
			Sector sector = new Sector(x, y);
			int cost = (army != null)
					? MovementMethods.getMoveCost(MainActivity.AppWorldMemory.empire, army, worldMap.get(sector), direction)
					: MovementMethods.getMoveCostFleet(world, direction);
			if (cost < 0 || turns == Integer.MAX_VALUE) {
				// An impassable step stops the unit: it and the rest are not reached
				turns = Integer.MAX_VALUE;
			} else if (points <= 0) {
				if (regeneration <= 0) {
					turns = Integer.MAX_VALUE;
				} else {
					while (points <= 0) {
						turns++;
						points += regeneration;
					}
				}
			}
			if (cost > 0)
				points -= cost;
			movementPath.add(new PathStep(level, sector, direction, turns == 1, i == sequence.length() - 1));
		}
	}

	/**
	 * Finds the cheapest path (Dijkstra over the level, unexplored sectors at a fixed cost) for an
	 * army (land only) or fleet (water and own settlements).
	 *
	 * @return the move sequence of direction digits, or null if the target can't be reached
	 */
	private String findPath(int level, Sector start, Sector target, Army army) {
		Map<Sector, Location> worldMap = MainActivity.AppWorldMemory.world.getMaps().get(level);
		Map<Sector, MemoryLocation> memory = MainActivity.AppWorldMemory.maps.get(level);
		if (worldMap == null || memory == null || !isPassable(worldMap, memory, target, army))
			return null;

		Map<Sector, Integer> costs = new HashMap<Sector, Integer>();
		Map<Sector, Sector> previous = new HashMap<Sector, Sector>();
		Map<Sector, Integer> directions = new HashMap<Sector, Integer>();
		PriorityQueue<PathNode> queue = new PriorityQueue<PathNode>(64, new Comparator<PathNode>() {
			@Override
			public int compare(PathNode a, PathNode b) {
				return a.cost - b.cost;
			}
		});
		costs.put(start, 0);
		queue.add(new PathNode(start, 0));

		while (!queue.isEmpty()) {
			PathNode node = queue.poll();
			if (node.cost > costs.get(node.sector))
				continue;
			if (node.sector.equals(target))
				break;
			for (int direction = 1; direction <= 8; direction++) {
				Sector next = new Sector(node.sector.getX() + DX[direction], node.sector.getY() + DY[direction]);
				if (!isPassable(worldMap, memory, next, army))
					continue;
				int step = getStepCost(worldMap, memory, next, direction, army);
				if (step < 0)
					continue;
				int cost = node.cost + step;
				Integer known = costs.get(next);
				if (known == null || cost < known) {
					costs.put(next, cost);
					previous.put(next, node.sector);
					directions.put(next, direction);
					queue.add(new PathNode(next, cost));
				}
			}
		}

		if (!previous.containsKey(target))
			return null;
		StringBuilder sequence = new StringBuilder();
		for (Sector sector = target; !sector.equals(start); sector = previous.get(sector))
			sequence.append(directions.get(sector));
		return sequence.reverse().toString();
	}

	/** @return true if an army (or a fleet when army is null) may enter the sector */
	private boolean isPassable(Map<Sector, Location> worldMap, Map<Sector, MemoryLocation> memory, Sector sector, Army army) {
		if (worldMap.get(sector) == null)
			return false;
		MemoryLocation location = memory.get(sector);
		if (location == null)
			return true;
		boolean water = location.getTerrainId() == 10 || location.getTerrainId() == 11;
		if (army != null)
			return !water && GeneralMethods.getTerrainMoveCost(location) != -1;
		return water || (location.hasSettlement()
				&& location.getSettlement().getEmpireId() == MainActivity.AppWorldMemory.empire.getId());
	}

	/** @return the planning cost of a step into a sector (at least 1), -1 if impassable */
	private int getStepCost(Map<Sector, Location> worldMap, Map<Sector, MemoryLocation> memory, Sector sector, int direction, Army army) {
		if (memory.get(sector) == null)
			return UNKNOWN_SECTOR_COST;
		int cost = (army != null)
				? MovementMethods.getMoveCost(MainActivity.AppWorldMemory.empire, army, worldMap.get(sector), direction)
				: MovementMethods.getMoveCostFleet(MainActivity.AppWorldMemory.world, direction);
		return (cost < 0) ? -1 : Math.max(1, cost);
	}
}
