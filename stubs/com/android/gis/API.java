// Stand-in for the GIS engine (com.android.gis): the engine's one map window, its state kept in
// statics. It draws nothing; every conversion and query is computed from that state. Logic
// coordinates are the map coordinates here, and the shove (tilt) angle does not enter the
// conversions, since the stand-in renders no perspective.
package com.android.gis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public final class API {
	/** Pixels per metre on the screen at scale 1 (96 dpi); a scale of 1/N is a map scale of 1:N. */
	private static final double PIXELS_PER_METRE = 96 / 0.0254;
	private static final int EDITOR_LAYER = 1;

	private static Workspace workspace;
	private static Basemap map;
	private static int width;
	private static int height;
	private static double centerX;
	private static double centerY;
	/** Seventeen doublings from the least to the greatest scale: one for each step of zoom. */
	private static double minScale = 1 / 5e8;
	private static double maxScale = minScale * (1 << 17);
	private static double scale = minScale;
	private static double angle;
	private static double shoveAngle;
	private static boolean collision = true;
	private static PrjCoordSys sourcePrj = new PrjCoordSys(PrjCoordSys.GEOGRAPHIC);
	private static Geometry editorGeometry;

	private API() {
	}

	public static void LS_MW_AttachWorkspace(Workspace ws) {
		workspace = ws;
		map = null;
	}

	/** Detaches the workspace, and closes its map, when it is the attached one. */
	public static void LS_MW_CloseWorkspace(Workspace ws) {
		if (workspace == ws) {
			LS_MW_AttachWorkspace(null);
		}
	}

	/** False when no workspace is attached or it has no map of that name. */
	public static boolean LS_MW_OpenMap(String name) {
		Basemap found = workspace == null ? null : workspace.maps.get(name);
		if (found != null) {
			map = found;
		}
		return found != null;
	}

	public static void LS_MW_CloseMap() {
		map = null;
		editorGeometry = null;
	}

	/** The open map's layer sets in order; empty when no map is open. */
	public static List<LayerSet> LS_MW_GetLayerSets() {
		return map == null ? Collections.<LayerSet>emptyList() : Collections.unmodifiableList(map.layerSets);
	}

	public static TrackingLayer LS_MW_GetTrackingLayer() {
		return map == null ? null : map.trackingLayer;
	}

	/**
	 * Puts a layer over the dataset at that index of the open map's layer set of that name, made
	 * when missing, and returns the set; null when no map is open.
	 */
	public static LayerSet LS_MW_AddLayer(Dataset dataset, int index, String layerSetName, ThemeLabel theme) {
		if (map == null) {
			return null;
		}
		LayerSet layerSet = null;
		for (LayerSet set : map.layerSets) {
			if (set.getName().equals(layerSetName)) {
				layerSet = set;
			}
		}
		if (layerSet == null) {
			layerSet = new LayerSet(layerSetName);
			map.layerSets.add(layerSet);
		}
		layerSet.layers.add(Math.max(0, Math.min(index, layerSet.layers.size())), new Layer(dataset, theme));
		return layerSet;
	}

	/** Draws a frame; the stand-in draws nothing. */
	public static void LS_MW_Draw(GL10 gl) {
	}

	public static void LS_MW_SetSize(int w, int h) {
		width = w;
		height = h;
	}

	/** The coordinate system of the open map's first layer, else a geographic one. */
	public static int LS_MW_GetPrjCoordSys() {
		return mapPrj().getHandle();
	}

	private static PrjCoordSys mapPrj() {
		for (LayerSet set : LS_MW_GetLayerSets()) {
			if (set.getLayerCount() > 0) {
				return set.getLayer(0).getDataset().getPrjCoordSys();
			}
		}
		return new PrjCoordSys(PrjCoordSys.GEOGRAPHIC);
	}

	public static void LS_MW_SetPrjCoordSysSrc(int prjHandle) {
		sourcePrj = new PrjCoordSys(prjHandle);
	}

	/** Converts the geometry in place: to the map's system when toMap, else to the source's. */
	public static void LS_MW_PrjConvert(int geometryHandle, boolean toMap) {
		Geometry geometry = Geometry.fromHandle(geometryHandle);
		if (toMap) {
			geometry.convert(sourcePrj, mapPrj());
		} else {
			geometry.convert(mapPrj(), sourcePrj);
		}
	}

	public static Point2D LS_MW_GetMapCenter() {
		return new Point2D(centerX, centerY);
	}

	public static void LS_MW_SetMapCenter(Point2D center) {
		centerX = center.x;
		centerY = center.y;
	}

	public static Point2D LS_MW_GetLogicCenter() {
		return LS_MW_GetMapCenter();
	}

	public static void LS_MW_SetLogicCenter(Point2D center) {
		LS_MW_SetMapCenter(center);
	}

	public static double LS_MW_GetScale() {
		return scale;
	}

	/** Kept within the scale range. */
	public static void LS_MW_SetScale(double value) {
		scale = Math.max(minScale, Math.min(maxScale, value));
	}

	public static void LS_MW_SetScaleRange(double min, double max) {
		minScale = min;
		maxScale = max;
		LS_MW_SetScale(scale);
	}

	public static double LS_MW_GetMinScale() {
		return minScale;
	}

	public static double LS_MW_GetMaxScale() {
		return maxScale;
	}

	public static double LS_MW_GetAngle() {
		return angle;
	}

	/** Degrees, clockwise on the screen, kept within [0, 360). */
	public static void LS_MW_SetAngle(double value) {
		angle = (value % 360 + 360) % 360;
	}

	public static double LS_MW_GetShoveAngle() {
		return shoveAngle;
	}

	public static void LS_MW_SetShoveAngle(double value) {
		shoveAngle = value;
	}

	public static boolean LS_MW_IsCollision() {
		return collision;
	}

	public static void LS_MW_SetCollision(boolean value) {
		collision = value;
	}

	/** Centres the rectangle and takes the greatest scale (in range) at which it fits the view. */
	public static void LS_MW_SetViewBounds(Rect2D bounds) {
		LS_MW_SetMapCenter(bounds.getCenter());
		double w = Math.abs(bounds.getRight() - bounds.getLeft()) * pixelsPerUnit(1);
		double h = Math.abs(bounds.getTop() - bounds.getBottom()) * pixelsPerUnit(1);
		LS_MW_SetScale(Math.min(width / w, height / h));
	}

	/** The bounds of the open map's records, null when it has none. */
	public static Rect2D LS_MW_GetBounds() {
		Rect2D bounds = null;
		for (LayerSet set : LS_MW_GetLayerSets()) {
			for (Layer layer : set.layers) {
				for (Geometry geometry : inMap(layer).values()) {
					Rect2D b = geometry.getBounds();
					bounds = bounds == null ? b : new Rect2D(Math.min(bounds.getLeft(), b.getLeft()),
							Math.max(bounds.getTop(), b.getTop()), Math.max(bounds.getRight(), b.getRight()),
							Math.min(bounds.getBottom(), b.getBottom()));
				}
			}
		}
		return bounds;
	}

	/** The layer's records converted to the map's coordinate system, by id. */
	private static Map<Integer, Geometry> inMap(Layer layer) {
		DatasetVector dataset = (DatasetVector) layer.getDataset();
		Map<Integer, Geometry> converted = new LinkedHashMap<Integer, Geometry>();
		for (Map.Entry<Integer, Geometry> record : dataset.records.entrySet()) {
			Geometry geometry = record.getValue().copy();
			geometry.convert(dataset.getPrjCoordSys(), mapPrj());
			converted.put(record.getKey(), geometry);
		}
		return converted;
	}

	private static double pixelsPerUnit(double atScale) {
		return atScale * PIXELS_PER_METRE * mapPrj().metresPerUnit();
	}

	public static Point LS_MW_MapToDevicePoint(Point2D p) {
		double ppu = pixelsPerUnit(scale);
		// Device y runs down; the map turns clockwise by the angle about the view's centre.
		double dx = (p.x - centerX) * ppu, dy = (centerY - p.y) * ppu;
		double cos = Math.cos(Math.toRadians(angle)), sin = Math.sin(Math.toRadians(angle));
		return new Point((int) Math.round(width / 2 + dx * cos - dy * sin),
				(int) Math.round(height / 2 + dx * sin + dy * cos));
	}

	public static Point2D LS_MW_DeviceToMapPoint(Point p) {
		double ppu = pixelsPerUnit(scale);
		double ex = p.x - width / 2, ey = p.y - height / 2;
		double cos = Math.cos(Math.toRadians(angle)), sin = Math.sin(Math.toRadians(angle));
		return new Point2D(centerX + (ex * cos + ey * sin) / ppu, centerY - (ey * cos - ex * sin) / ppu);
	}

	public static Point2D LS_MW_DeviceToLogicPoint(Point p) {
		return LS_MW_DeviceToMapPoint(p);
	}

	public static Size LS_MW_MapToDeviceSize(Size2D size) {
		double ppu = pixelsPerUnit(scale);
		return new Size((int) Math.round(size.width * ppu), (int) Math.round(size.height * ppu));
	}

	public static Size2D LS_MW_DeviceToMapSize(Size size) {
		double ppu = pixelsPerUnit(scale);
		return new Size2D(size.width / ppu, size.height / ppu);
	}

	/** The device rectangle that holds the four turned corners. */
	public static Rect LS_MW_MapToDeviceRect(Rect2D r) {
		Point a = LS_MW_MapToDevicePoint(new Point2D(r.getLeft(), r.getTop()));
		Point b = LS_MW_MapToDevicePoint(new Point2D(r.getRight(), r.getTop()));
		Point c = LS_MW_MapToDevicePoint(new Point2D(r.getLeft(), r.getBottom()));
		Point d = LS_MW_MapToDevicePoint(new Point2D(r.getRight(), r.getBottom()));
		return new Rect(Math.min(Math.min(a.x, b.x), Math.min(c.x, d.x)), Math.min(Math.min(a.y, b.y), Math.min(c.y, d.y)),
				Math.max(Math.max(a.x, b.x), Math.max(c.x, d.x)), Math.max(Math.max(a.y, b.y), Math.max(c.y, d.y)));
	}

	/** The map rectangle that holds the four turned corners, top being its greatest y. */
	public static Rect2D LS_MW_DeviceToMapRect(Rect r) {
		Point2D a = LS_MW_DeviceToMapPoint(new Point(r.left, r.top));
		Point2D b = LS_MW_DeviceToMapPoint(new Point(r.right, r.top));
		Point2D c = LS_MW_DeviceToMapPoint(new Point(r.left, r.bottom));
		Point2D d = LS_MW_DeviceToMapPoint(new Point(r.right, r.bottom));
		return new Rect2D(Math.min(Math.min(a.x, b.x), Math.min(c.x, d.x)), Math.max(Math.max(a.y, b.y), Math.max(c.y, d.y)),
				Math.max(Math.max(a.x, b.x), Math.max(c.x, d.x)), Math.min(Math.min(a.y, b.y), Math.min(c.y, d.y)));
	}

	/**
	 * Selects, in each visible layer of the open map, the records within the tolerance of the point
	 * (replacing the selection unless append) and tells whether any was found. The stand-in has no
	 * use for the last flag.
	 */
	public static boolean LS_MW_HitTest(Point2D point, double tolerance, boolean append, boolean flag) {
		boolean found = false;
		for (LayerSet set : LS_MW_GetLayerSets()) {
			for (Layer layer : set.layers) {
				ArrayList<Integer> hits = new ArrayList<Integer>();
				if (layer.isVisible()) {
					for (Map.Entry<Integer, Geometry> record : inMap(layer).entrySet()) {
						if (record.getValue().distanceTo(point) <= tolerance) {
							hits.add(record.getKey());
						}
					}
				}
				layer.getSelection().select(hits, append);
				found |= !hits.isEmpty();
			}
		}
		return found;
	}

	public static int LS_MW_GetEditorLayer() {
		return EDITOR_LAYER;
	}

	/** Shows the geometry in the editor layer; handle 0 clears it. */
	public static void LS_EL_SetGeometry(int layerHandle, int geometryHandle) {
		if (layerHandle == EDITOR_LAYER) {
			editorGeometry = geometryHandle == 0 ? null : Geometry.fromHandle(geometryHandle);
		}
	}

	public static boolean LS_EL_HitTest(int layerHandle, Point2D point, double tolerance) {
		return layerHandle == EDITOR_LAYER && editorGeometry != null && editorGeometry.distanceTo(point) <= tolerance;
	}

	/** The index of the editor geometry's vertex within the tolerance, or -1. No flag is defined. */
	public static int LS_EL_HitTestHandle(int layerHandle, Point2D point, double tolerance, int flags) {
		if (layerHandle != EDITOR_LAYER || editorGeometry == null) {
			return -1;
		}
		return editorGeometry.vertexNear(point, tolerance);
	}

	public static void LS_G_MoveHandle(int geometryHandle, int index, Point2D point) {
		Geometry.fromHandle(geometryHandle).moveVertex(index, point);
	}

	public static void LS_G_Offset(int geometryHandle, double dx, double dy) {
		Geometry.fromHandle(geometryHandle).offset(dx, dy);
	}
}
