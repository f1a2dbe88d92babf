package com.norlevio.king.empires.ai.scout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An AI's scouting knowledge: the landmasses and oceans it has found. Both lists are live and
 * updated in place by ScoutAIMethods.
 */
public class ScoutAI implements Serializable {
	private static final long serialVersionUID = 7741285370925134621L;
	private final List<Landmass> landmasses = new ArrayList<>();
	private final List<Landmass> oceans = new ArrayList<>();

	public List<Landmass> getLandmasses() { return landmasses; }

	public List<Landmass> getOceans() { return oceans; }

	public boolean hasOceans() { return !oceans.isEmpty(); }
}
