package com.selvafen.mapping.overlay;

import com.android.gis.DataSource;
import com.android.gis.FieldInfo;

/**
 * 用于获取数据的检索时所设置的参数
 * @see {@link com.selvafen.mapping.overlay.DataSetStorage #query(Rect2D)}
 * @see {@link com.selvafen.mapping.overlay.DataSetStorage #queryAll()} 
 */
public class DataSetStorageParams{
	
	/**
	 * The data source where the dataset named below is looked up.
	 */
	public DataSource dataSource;
	public String dataSetName;
	/**
	 * The geometry type code: 1 point, 3 line, 5 region.
	 */
	public int dataSetType;
	public FieldInfo fieldInfo;
}
