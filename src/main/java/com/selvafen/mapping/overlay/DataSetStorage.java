/*
 * Stores map overlays as records of one vector dataset in a GIS data source, and rebuilds overlays
 * from those records. The constructor looks the dataset up by name; each operation then runs a
 * fresh query on it, keeps the resulting recordset in a field and walks it. Adding turns the
 * overlay's points into a point, line or region geometry chosen by the configured type code.
 * Reading picks the overlay class by each record's geometry type, using the same codes 1, 3 and 5.
 * Record ids become overlay ids, which is how remove finds a record.
 */
package com.selvafen.mapping.overlay;

import com.android.gis.DataSource;
import com.android.gis.Dataset;
import com.android.gis.DatasetVector;
import com.android.gis.FieldInfo;
import com.android.gis.GeoLine;
import com.android.gis.GeoPoint;
import com.android.gis.GeoRegion;
import com.android.gis.Geometry;
import com.android.gis.Point2D;
import com.android.gis.Recordset;
import com.android.gis.Rect2D;

import java.util.ArrayList;

/**
 * 本类用于和GIS基础引擎的DataSet（图层）存储方式对应的物理存储
 *
 */
public class DataSetStorage implements IStorage{
	
	private DataSource datasource=null;//要素对应的数据源
	private int dstype;//要素的Geometry类型
	private String datasetname;//图层名称
	private Dataset dataset=null;//图层对象
	private DatasetVector dv=null;//矢量图层对象
	private Recordset recordset=null;//要素记录集

	DataSetStorage(DataSetStorageParams params){
		this.datasource=params.dataSource;
		this.dstype=params.dataSetType;
		this.datasetname=params.dataSetName;
		// The cast below needs the dataset found under this name to be a DatasetVector; any other
		// kind of dataset throws a ClassCastException here, at construction.
		dataset=datasource.GetDataset(datasetname);
		dv=(DatasetVector)dataset;
	}
	@Override
	public ArrayList<Overlay> query(Rect2D bounds) {
		recordset=dv.QueryByBounds(bounds);
		return GetOverlayFormRecordset(recordset);
	}

	@Override
	public ArrayList<Overlay> queryAll() {
		recordset=dv.QueryByGeneral("");
		return GetOverlayFormRecordset(recordset);
	}

	@Override
	public boolean add(Overlay overlay) {
		recordset=dv.QueryByGeneral("");
		try{
			if (null!=recordset) {
				boolean isAdded = false;
				// Point storage uses only the first point, so an overlay needs at least one point;
				// an empty list throws here, and the catch turns that into false.
				Point2D[] arrPoints = overlay.point2Ds.toArray(new Point2D[overlay.point2Ds.size()]);
				switch (dstype) {
				case 1:
					GeoPoint geopoint=new GeoPoint().make(arrPoints[0].x, arrPoints[0].y);
					isAdded = recordset.addNew(geopoint);
					break;
				case 3:
					GeoLine geoLine=new GeoLine().make(arrPoints);
					isAdded = recordset.addNew(geoLine);
					break;
				case 5:
					GeoRegion georegion=new GeoRegion().make(arrPoints);
					isAdded = recordset.addNew(georegion);
					break;
				// A type code other than 1, 3 or 5 adds nothing and leaves isAdded false, so the
				// overlay keeps its old id, yet the method still returns true.
				default: break;
				}
				recordset.update();
				// The recordset stands on the record just added, whose id the overlay takes, so that
				// remove(overlay) finds that record.
				if (isAdded) {
					overlay.overlayID=recordset.getID();
				}
			}
	        // True also covers a null recordset and an unknown type code; only an exception gives
	        // false.
	        return true; 
		}catch(Exception ex){
			return false; 
		}
	}

	@Override
	public boolean remove(Overlay overlay) {
		return remove(overlay.overlayID);
	}

	@Override
	public boolean remove(int overlayId) {
		// Every record is visited, and each one whose id equals overlayId is deleted; an id with
		// no matching record still returns true.
		recordset=dv.QueryByGeneral("");
		try{
			if (null!=recordset&&recordset.getRecordCount()>0) {
				recordset.moveFirst();
				while (!recordset.isEOF()) {
					if (recordset.getID()==overlayId) {
						recordset.delete();
						recordset.update();
					}
					recordset.moveNext();
				}
			}
	        return true; 
		}catch(Exception ex){
			return false; 
		}
	}

	@Override
	public boolean removeAll() {
		recordset=dv.QueryByGeneral("");
		try {
			if (null!=recordset&&recordset.getRecordCount()>0) {
				recordset.moveFirst();
				while (!recordset.isEOF()) {
					recordset.delete();
					recordset.update();
					recordset.moveNext();
				}
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	private ArrayList<Overlay> GetOverlayFormRecordset(Recordset recordset){
		ArrayList<Overlay> overlaylist=new ArrayList<Overlay>();
		if (null!=recordset&&recordset.getRecordCount()>0) 
		{
			recordset.moveFirst();
			Overlay overlay=null;
			while (!recordset.isEOF()) {
				// Each record's overlay gets a new list of its fields through setObject.
				ArrayList<FieldInfo> fieldInfoList=new ArrayList<FieldInfo>();
				int fieldcount=recordset.getFieldCount();
				for (int i = 0; i < fieldcount; i++) {
					fieldInfoList.add(recordset.getFieldInfoAt(i));
				}	
				// The overlay class is chosen from geometry.getType(): 1 gives a point, 3 a line
				// and 5 a region, the same codes that add reads from dstype.
				Geometry geometry=recordset.getGeometry();
				switch (geometry.getType()) 
				{
				case 1:
					overlay=new PointOverlay();
					break;
				case 3:
					overlay=new LineOverlay();
					break;
				case 5:
					overlay=new RegionOverlay();
					break;
				default:
					// A geometry type other than 1, 3 or 5 gives no overlay.
					recordset.moveNext();
					continue;
				}
				overlay.fromGeometry(geometry);
				// The record id overwrites the counter id given by the Overlay constructor, so
				// later removes match this record.
				overlay.overlayID=recordset.getID();
				overlay.setObject(fieldInfoList);
				overlaylist.add(overlay);
				recordset.moveNext();				
			}

		}
		return overlaylist;
	}

}
