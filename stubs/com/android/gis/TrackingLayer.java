// Stand-in for the GIS engine (com.android.gis): a map's tracking layer, where the engine draws
// transient objects; the stand-in draws nothing, so it holds nothing.
package com.android.gis;

public class TrackingLayer {
}
