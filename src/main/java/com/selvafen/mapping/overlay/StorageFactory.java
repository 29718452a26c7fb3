/*
 * Builds an IStorage for the requested storage type. It returns null when the params object is not
 * the params class that matches that type, including when params is null.
 */
package com.selvafen.mapping.overlay;

public final class StorageFactory {
	public enum StorageType {
		QUADTREE,
		DATASETS
	}
	
	public static IStorage createStorage(StorageType type, Object params) {
		IStorage storage = null;
		switch(type) {
		case QUADTREE:
			if(params instanceof QuadTreeStorageParams)
				storage = new QuadTreeStorage((QuadTreeStorageParams)params);
			break;
		case DATASETS:
			if(params instanceof DataSetStorageParams)
				storage = new DataSetStorage((DataSetStorageParams)params);
			break;
		default:
			break;
		}
		
		return storage;
	}
}
