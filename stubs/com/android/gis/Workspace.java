// Stand-in for the GIS engine (com.android.gis): a workspace of named maps over the datasets of
// its data sources.
package com.android.gis;

import java.util.HashMap;

public class Workspace {
	final HashMap<String, Basemap> maps = new HashMap<String, Basemap>();

	/** Adds an empty map; layers are added to it once it is open. */
	public void addMap(String name) {
		maps.put(name, new Basemap());
	}
}
