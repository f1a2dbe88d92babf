/*
 * Links an entry sector on one map level to an exit sector on another, identified by an integer
 * id. Equality looks only at that id and also accepts a MemoryPortal with the same id, so a live
 * portal equals a remembered one from this side. Location stores a portal as its cave opening.
 */
package com.norlevio.king.empires.world.map;

import com.norlevio.king.empires.world.memory.MemoryPortal;

import java.io.Serializable;

public class Portal implements Serializable {
	private static final long serialVersionUID = 4151148121790038275L;
	private int id;
	private Sector portalSector;
	private int portalLevel;
	private Sector exitSector;
	private int exitLevel;

	public Portal(int id, Sector portalSector, int portalLevel, Sector exitSector, int exitLevel) {
		this.id = id;
		this.portalSector = portalSector;
		this.portalLevel = portalLevel;
		this.exitSector = exitSector;
		this.exitLevel = exitLevel;
	}

	/**
	 * Sectors and levels play no part in equality, so two portals sharing an id but leading to
	 * different exits still compare equal.
	 */
	@Override
	public boolean equals(Object object) {
		if (object instanceof Portal) {
			Portal portal = (Portal) object;

			return this.id == portal.getId();
		} else if (object instanceof MemoryPortal) {
			MemoryPortal portal = (MemoryPortal) object;

			return this.id == portal.getId();
		}

		return false;
	}

	public int getId() {
		return id;
	}

	public Sector getPortalSector() {
		return portalSector;
	}

	public int getPortalLevel() {
		return portalLevel;
	}

	public Sector getExitSector() {
		return exitSector;
	}

	public int getExitLevel() {
		return exitLevel;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPortalSector(Sector portalSector) {
		this.portalSector = portalSector;
	}

	public void setPortalLevel(int portalLevel) {
		this.portalLevel = portalLevel;
	}

	public void setExitSector(Sector exitSector) {
		this.exitSector = exitSector;
	}

	public void setExitLevel(int exitLevel) {
		this.exitLevel = exitLevel;
	}
}
