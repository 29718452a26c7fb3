// Stand-in for the GIS engine (com.android.gis): a named group of layers in a map.
package com.android.gis;

import java.util.ArrayList;

public class LayerSet {
	private final String name;
	final ArrayList<Layer> layers = new ArrayList<Layer>();

	LayerSet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getLayerCount() {
		return layers.size();
	}

	public Layer getLayer(int index) {
		return layers.get(index);
	}
}
