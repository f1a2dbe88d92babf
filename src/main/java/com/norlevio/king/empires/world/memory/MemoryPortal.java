package com.norlevio.king.empires.world.memory;

import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.map.Sector;

import java.io.Serializable;

/**
 * A remembered cave opening, the memory twin of Portal. Equal to a Portal or MemoryPortal with the
 * same id.
 */
public class MemoryPortal implements Serializable {
	private static final long serialVersionUID = 6093318442715906371L;
	private final int id;
	private final Sector portalSector;
	private final int portalLevel;
	private final Sector exitSector;
	private final int exitLevel;

	public MemoryPortal(int id, Sector portalSector, int portalLevel, Sector exitSector, int exitLevel) {
		this.id = id;
		this.portalSector = portalSector;
		this.portalLevel = portalLevel;
		this.exitSector = exitSector;
		this.exitLevel = exitLevel;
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

	/** Equal by id to another MemoryPortal or to a Portal, symmetric with Portal.equals. */
	@Override
	public boolean equals(Object object) {
		if (object instanceof MemoryPortal) {
			return id == ((MemoryPortal) object).id;
		} else if (object instanceof Portal) {
			return id == ((Portal) object).getId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
