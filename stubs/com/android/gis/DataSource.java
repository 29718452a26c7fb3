// Stand-in for the GIS engine (com.android.gis): a data source holding named datasets.
package com.android.gis;

import java.util.HashMap;

public class DataSource {
	private final HashMap<String, Dataset> datasets = new HashMap<String, Dataset>();

	/** type: 1 point, 3 line, 5 region. */
	public DatasetVector CreateDatasetVector(String name, int type, PrjCoordSys prjCoordSys, String... fieldNames) {
		DatasetVector dataset = new DatasetVector(type, prjCoordSys, fieldNames);
		datasets.put(name, dataset);
		return dataset;
	}

	/** Null when no dataset has that name. */
	public Dataset GetDataset(String name) {
		return datasets.get(name);
	}
}
