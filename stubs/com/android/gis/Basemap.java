// Stand-in for the GIS engine (com.android.gis): a map of a workspace, its layer sets in order.
package com.android.gis;

import java.util.ArrayList;

class Basemap {
	final ArrayList<LayerSet> layerSets = new ArrayList<LayerSet>();
	final TrackingLayer trackingLayer = new TrackingLayer();
}
