/*
 * Converts points, sizes and rectangles between map coordinates and device coordinates, and
 * reports the map bounds, by calling static API functions. Each result therefore reflects the map
 * window's state at the moment of the call. forward and inverse project through the map's current
 * coordinate system, which they look up again on every call instead of caching it.
 */
package com.selvafen.mapping;

import com.android.gis.API;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.android.gis.PrjCoordSys;
import com.android.gis.Rect;
import com.android.gis.Rect2D;
import com.android.gis.Size;
import com.android.gis.Size2D;

public class Projection implements IProjection {

	/**
	 *  坐标系转换
	 * @param pntSource
	 */
	@Override
	public Point mapToDevicePoint(Point2D pntSource) {
		return API.LS_MW_MapToDevicePoint(pntSource);
	}


	/**
	 * 坐标系转换
	 * @param pntSource
	 */
	@Override
	public Point2D deviceToMapPoint(Point pntSource) {
		return API.LS_MW_DeviceToMapPoint(pntSource);
	}


	/**
	 * 大小转换
	 * @param szSource
	 */
	@Override
	public Size mapToDeviceSize(Size2D szSource) {
		return API.LS_MW_MapToDeviceSize(szSource);
	}


	/**
	 * 大小转换
	 * @param szSource
	 */
	@Override
	public Size2D deviceToMapSize(Size szSource) {
		return API.LS_MW_DeviceToMapSize(szSource);
	}


	/**
	 * 矩形范围转换
	 * @param rcSource
	 */
	@Override
	public Rect mapToDeviceRect(Rect2D rcSource) {
		return API.LS_MW_MapToDeviceRect(rcSource);
	}


	/**
	 * 矩形范围转换
	 * @param rcSource
	 */
	@Override
	public Rect2D deviceToMapRect(Rect rcSource) {
		return API.LS_MW_DeviceToMapRect(rcSource);
	}


	/**
	 * 地理范围
	 */
	@Override
	public Rect2D getMapBounds() {
		return API.LS_MW_GetBounds();
	}


	@Override
	public Point2D forward(Point2D point) {
		// Building a new PrjCoordSys on each call means a change of the map's coordinate system is
		// picked up immediately.
		return new PrjCoordSys(API.LS_MW_GetPrjCoordSys()).forward(point);
	}


	@Override
	public Point2D inverse(Point2D point) {
		return new PrjCoordSys(API.LS_MW_GetPrjCoordSys()).inverse(point);
	}
}
