/*
 * Keeps on-screen sketches of points, lines and polygons in one static list shared by every
 * instance, and draws them onto a canvas. On request it converts each sketch from screen to map
 * coordinates and writes it as a new record into a layer's vector dataset. transformGeometry
 * dispatches each entry by type. Each converter projects the screen points through the MapView's
 * Projection, builds a GeoPoint, GeoLine or GeoRegion, passes it to addGeometry and forces a
 * redraw. drawGraphs and clearAll use the list without a null check, so a constructor call must
 * come first.
 */
package com.selvafen.mapping.edits;

import android.graphics.Canvas;

import com.android.gis.API;
import com.android.gis.DatasetVector;
import com.android.gis.GeoLine;
import com.android.gis.GeoPoint;
import com.android.gis.GeoRegion;
import com.android.gis.Geometry;
import com.android.gis.Layer;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.android.gis.PrjCoordSys;
import com.android.gis.Recordset;
import com.selvafen.mapping.MapView;
import com.selvafen.mapping.Projection;

import java.util.ArrayList;
import java.util.LinkedList;

public class EditObjManager {
    /**
     * Static, so all managers share one list; the constructor creates it only when absent, so
     * later instances keep the existing sketches.
     */
    public static LinkedList<GraphObj> graphObjs;
    public EditObjManager(){
        if(graphObjs==null){
            graphObjs = new LinkedList<GraphObj>();
        }
    }
    public void drawGraphs(Canvas canvas){
        int count = graphObjs.size();
        GraphObj e = null;
        // Entries are drawn in insertion order, so later sketches paint over earlier ones; null
        // entries are skipped.
        for(int i =0 ;i<count;i++){
            e = graphObjs.get(i);
            if(e!=null){
                e.drawSelf(canvas);
            }
        }
    }
    public void addGraphObj(GraphObj g){
        // Does nothing until a constructor has created the list; duplicates and null are stored as
        // given.
        if(graphObjs!=null){
            graphObjs.add(g);
        }
    }
    public void delGrapObj(GraphObj g){
        if(graphObjs!=null){
            // Only the first occurrence of g is removed.
            graphObjs.remove(g);
        }
    }
    public LinkedList<GraphObj> getGraphObjs(){
        // Returns a new list, so callers can change it without altering the shared one, though the
        // sketch objects are the same instances.
        return new LinkedList<GraphObj>(graphObjs);
    }

    public void clearAll(){
        int size = graphObjs.size();
        GraphObj o = null;
        // Line and polygon point lists are emptied before the list is cleared, so other holders of
        // those sketches also see them empty; point sketches and rectPnts stay unchanged.
        for(int i=0;i<size;i++) {
            o = graphObjs.get(i);
            if(o != null){
                if(o instanceof LineObj){
                    ((LineObj) o).points.clear();
                }else if(o instanceof CoverObj){
                    ((CoverObj) o).points.clear();
                }
            }
        }
        graphObjs.clear();
    }
    /**
     * 屏幕坐标转为地图坐标
     * @param mv
     * @param layer
     */
    public void transformGeometry(MapView mv, Layer layer){

        if(graphObjs!=null){
            int size = graphObjs.size();
            GraphObj o = null;
            GeoPoint gp=null;
            GeoLine gl=null;
            GeoRegion gr=null;
            Point2D mapPnt = null;
            // With a null MapView nothing is converted; the null locals passed along are
            // reassigned inside each converter.
            if(mv!=null){
                for(int i=0;i<size;i++){
                    o = graphObjs.get(i);
                    if(o!=null){
                        if(o instanceof PointObj){
                            transformGeoPoint(mv,(PointObj)o,mapPnt,gp,layer);
                        }else if(o instanceof LineObj){
                            transformGeoLine(mv,(LineObj)o,mapPnt,gl,layer);
                        }else if(o instanceof CoverObj){
                            transformGeoRegion(mv,(CoverObj)o,mapPnt,gr,layer);

                        }
                    }
                }
            }
        }
    }

    /**
     * 屏幕坐标系下点要素转地图坐标系下点要素
     * @param mv
     * @param o
     * @param mapPnt
     * @param gp
     */
    public void transformGeoPoint(MapView mv, PointObj o, Point2D mapPnt, GeoPoint gp, Layer layer){
        Projection pro = mv.getProjection();

        // The sketch's pixel position is wrapped in a Point and converted by the view's
        // projection.
        mapPnt = pro.deviceToMapPoint(new Point(o.x,o.y));

        gp = new GeoPoint();
        gp.make(mapPnt.x,mapPnt.y);

        addGeometry(layer,gp);

        mv.forceInvalidate();
    }

    /**
     * 屏幕坐标系下线要素转地图坐标系下线要素
     * @param mv
     * @param o
     * @param mapPnt
     * @param gl
     * @param layer
     */
    private void transformGeoLine(MapView mv, LineObj o, Point2D mapPnt, GeoLine gl,Layer layer) {
        Projection pro = mv.getProjection();
        ArrayList<Point> points = o.points;
        if(points!=null){
            int size = points.size();
            // Each screen point maps to the same array index, so vertex order is kept.
            Point2D[] mapPoints = new Point2D[size];
            Point dPnt = null;
            for(int i=0;i<size;i++){
                dPnt = points.get(i);
                mapPoints[i] = pro.deviceToMapPoint(dPnt);
            }
            gl = new GeoLine();
            gl.make(mapPoints);
            addGeometry(layer,gl);
        }
        // The redraw runs even when there were no points to convert.
        mv.forceInvalidate();
    }
    private void transformGeoRegion(MapView mv, CoverObj o, Point2D mapPnt, GeoRegion gr,Layer layer) {
        Projection pro = mv.getProjection();
        ArrayList<Point> points = o.points;
        if(points!=null){
            int size = points.size();
            Point2D[] mapPoints = new Point2D[size];
            Point dPnt = null;
            for(int i=0;i<size;i++){
                dPnt = points.get(i);
                mapPoints[i] = pro.deviceToMapPoint(dPnt);
            }
            gr = new GeoRegion();
            // The region uses the vertices in the same order as the sketch's points.
            gr.make(mapPoints);

            addGeometry(layer,gr);
        }
        mv.forceInvalidate();
    }

    public void addGeometry(Layer layer,Geometry geo){

        // The dataset's coordinate system is set as the source before the conversion call on the
        // geometry handle, so these two calls must keep this order.
        PrjCoordSys prj = layer.getDataset().getPrjCoordSys();
        API.LS_MW_SetPrjCoordSysSrc(prj.getHandle());
        API.LS_MW_PrjConvert(geo.getHandle(),false);
        // The cast fails with ClassCastException for layers whose dataset is not a DatasetVector.
        DatasetVector dv = (DatasetVector) layer.getDataset();
        Recordset rd = dv.QueryByGeneral("");
        // update follows addNew to commit the new record.
        rd.addNew(geo);
        rd.update();
    }
}
