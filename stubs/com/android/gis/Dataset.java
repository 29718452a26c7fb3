// Stand-in for the GIS engine (com.android.gis): a named dataset in one coordinate system.
package com.android.gis;

public class Dataset {
	private final PrjCoordSys prjCoordSys;

	Dataset(PrjCoordSys prjCoordSys) {
		this.prjCoordSys = prjCoordSys;
	}

	public PrjCoordSys getPrjCoordSys() {
		return prjCoordSys;
	}
}
