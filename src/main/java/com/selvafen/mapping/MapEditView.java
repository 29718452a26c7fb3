package com.selvafen.mapping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.gis.API;
import com.android.gis.Geometry;
import com.android.gis.Layer;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.android.gis.Recordset;
import com.android.gis.Selection;
import com.android.gis.Size;
import com.android.gis.Size2D;
import com.selvafen.mapping.edits.CoverObj;
import com.selvafen.mapping.edits.EditObjManager;
import com.selvafen.mapping.edits.GraphObj;
import com.selvafen.mapping.edits.LineObj;
import com.selvafen.mapping.edits.PointAddedListener;
import com.selvafen.mapping.edits.PointObj;
import com.selvafen.mapping.edits.SelectionChangedListener;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * This is an overlay surface drawn above MapView for editing. It must be added as a direct child
 * of MapView, because getMapView casts the parent.
 */
public class MapEditView extends SurfaceView implements SurfaceHolder.Callback, Runnable, IMapEditor,
        Layer.LayerStatusListener {
	
	/**
	 * 用于高亮绘制的Geometry
	 */
    private final static String LightGeometry = "Ligth_Geometry";

    private volatile boolean isRunning = true;
    private volatile Thread runThread;
    private SurfaceHolder holder = null;
    private Paint clearScreenPaint = null;

    private EditObjManager editObjManager;
    private GestureDetector mSimpleDetector;

    /**
     * 添加编辑图层
     */
    private ArrayList<Layer> editSaveLayers; 

    private Geometry editGeometry;
    /**编辑几何对象所在的记录**/
    private Recordset editRecordset;
    /**编辑几何对象所在的图层**/
    private Layer editLayer;
    /**当前编辑操作**/
    private int editAction = MapScheme.Action.UNKNOW;
    /**添加点对象**/
    private PointObj pointObj = null;
    /**添加线对象**/
    private LineObj lineObj = null;
    /**添加面对象**/
    private CoverObj coverObj = null;
    /**上一个点在地图中的坐标*/
    private Point2D lastPnt2D = null;
    /**上一个编辑操作**/
    private int lastAction = MapScheme.Action.UNKNOW;
    /**命中的节点索引*/
    private int hitAnchor = -1;
    /**当前触摸点是否选中修改几何体*/
    private boolean isHitModifyGeometry = false;
    
    /**是否追加选择,默认为false*/
    private boolean isAppendSel = false;
    /**
     * 地图添加点监听
     */
    private PointAddedListener pointAddedListener;
    /**
     * 地图选择监听
     */
    private SelectionChangedListener selectionListener;

    @Override
    public void setSelectionChangedListener(SelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void setPointAddedListener(PointAddedListener listener) {
        this.pointAddedListener = listener;
    }
    
    @Override
    public void addEditLayer(Layer layer) {
        editSaveLayers.add(layer);
        layer.addLayerStatusListener(this);
    }
    
    @Override
    public void clearEditLayer(){
        if(editSaveLayers != null){
            editSaveLayers.clear();
        }
    }

    /**
     * 地图单击和长按操作
     * 
     */
	private class SimpleListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent event) {

			int x = (int) event.getX();
			int y = (int) event.getY();

			if (pointAddedListener != null) {

				final MapView mapView = getMapView();
				final Projection proj = mapView.getProjection();
				final Point2D mapPnt = proj.deviceToMapPoint(new Point(x, y));
				
				pointAddedListener.onPointAdded(mapPnt);
				if (pointObj != null) {
					pointObj.lonLat = mapPnt;
				}
			}
			return super.onSingleTapUp(event);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int x = (int) e.getX();
			int y = (int) e.getY();

			final MapView mapView = getMapView();

			if(mapView != null) {
				MapScheme scheme = mapView.getMapScheme();
				final Projection proj = mapView.getProjection();
				final Point2D mapPnt = proj.deviceToMapPoint(new Point(x, y));
				final Size2D size2D = proj.deviceToMapSize(
						new Size(MapUtils.dipToPixel(getContext(), 20), MapUtils.dipToPixel(getContext(), 20)));

				boolean isHit = API.LS_MW_HitTest(mapPnt, size2D.width, isAppendSel, false);
				if (isHit) {
					// In SELECT status, each edit layer that has a non-empty selection is reported,
					// in the order the layers were added.
					if(scheme.getStatus() == MapScheme.Status.SELECT) {
						ArrayList<Selection> selections = new ArrayList<Selection>();
						int count = editSaveLayers.size();
						Layer editLayer = null;
						Selection s = null; 
						for(int i=0; i<count; ++i) {
							editLayer = editSaveLayers.get(i);
							s = editLayer.getSelection();
							if(s.getSize() != 0) {
								selections.add(s);
							}
						}

						if(selectionListener != null) {
							selectionListener.onSelectionChange(selections);
						}
					}
					else if(scheme.getStatus() == MapScheme.Status.EDIT) {
						// The first edit layer with a hit feature gives the geometry under edit, taken
						// into the map's coordinate system.
						for (Layer layer : editSaveLayers) {
							Selection s = layer.getSelection();
							if (s.getSize() != 0) {
								editLayer = layer;
								editRecordset = s.toRecordset();
								editGeometry = editRecordset.getGeometry();
								convertEditGeometry(true);
								API.LS_EL_SetGeometry(API.LS_MW_GetEditorLayer(), editGeometry.getHandle());
								break;
							}
						}
					}
				}
				else {
					if(scheme.getStatus() == MapScheme.Status.SELECT 
							&& selectionListener!=null
							&&scheme.getAction() == MapScheme.Action.CREATE_POLY)
					{
						selectionListener.onLongPressMagnifierShow(x, y);
					}
				}
				
				// In EDIT status the magnifier is shown on every long press, whether or not
				// anything was hit.
				if(scheme.getStatus() == MapScheme.Status.EDIT && selectionListener != null) {
					selectionListener.onLongPressMagnifierShow(x, y);
				}
			}
		}
		
		
	}

    public MapEditView(Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
        clearScreenPaint = new Paint();
        
        editObjManager = new EditObjManager();
        
        // The media-overlay Z order and the transparent format let the map underneath show
        // through.
        setZOrderMediaOverlay(true);
        //背景透明
        holder.setFormat(PixelFormat.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
        
        // Built with the application context so the detector does not hold the activity.
        mSimpleDetector = new GestureDetector(context.getApplicationContext(), new SimpleListener());
        editSaveLayers = new ArrayList<Layer>(); 
    }

    /**
     * 获取父窗口MapView
     *
     * @return
     */
    private MapView getMapView() {
        // This cast throws ClassCastException if the parent is not a MapView. It returns null if
        // the view is not attached.
        return (MapView) getParent();
    }

    @Override
    public LinkedList<GraphObj> getGraphObjs() {
        if (editObjManager != null) {
            return editObjManager.getGraphObjs();
        }
        return null;
    }

    /**
     * Keeps the point of the last press among the pending shapes.
     */
    @Override
    public void savePoint() {
        if (pointObj != null && !editObjManager.getGraphObjs().contains(pointObj)) {
            editObjManager.addGraphObj(pointObj);
        }
    }

    /**
     * Drops the pending shapes and the geometry under edit without saving.
     */
    @Override
    public void finishEdit() {
        editObjManager.clearAll();
        pointObj = null;
        lineObj = null;
        coverObj = null;
        editGeometry = null;
        editRecordset = null;
        editLayer = null;
        API.LS_EL_SetGeometry(API.LS_MW_GetEditorLayer(), 0);
    }
    
    @Override
    public void finishEditAndSaveAll(){
        addGeometryToRecordSet();
        finishEdit();
    }

    /**
     * Drops the point of the last press, saved or not.
     */
    @Override
    public void delPoint() {
        editObjManager.delGrapObj(pointObj);
        pointObj = null;
    }
    
    @Override
    public void setAppendSel(boolean isAppendSel){
    	this.isAppendSel = isAppendSel;
    }

    /**
     * 处理触摸事件，按当前编辑操作分发到新增或修改处理
     *
     * @param event
     * @return 是否已处理
     */
    public boolean handleTouchEvent(MotionEvent event) {
    	// The gesture detector is fed before the action is checked, so taps and long presses still
    	// fire in the UNKNOW action, where this method returns false.
    	boolean isHandle = false;
    	mSimpleDetector.onTouchEvent(event);
    	
        final MapView mapView = getMapView();
        if(mapView != null) {
        	MapScheme scheme = mapView.getMapScheme();
	        //获取当前编辑模式
	        editAction = scheme.getAction();
			
			if(editAction == MapScheme.Action.UNKNOW) {
				return false;
			}
			// This create branch never marks the event handled, so it still falls through to the
			// map.
			if (editAction == MapScheme.Action.CREATE_POINT
					|| editAction == MapScheme.Action.CREATE_LINE
					|| editAction == MapScheme.Action.CREATE_POLY)
			{
				handleCreateAction(event);
			}
			if (editAction == MapScheme.Action.MODIFY_GEOMETRY
					|| editAction == MapScheme.Action.MOVE_GEOMETRY
					|| editAction == MapScheme.Action.RESIZE_GEOMETRY)
			{
				isHandle = handleModifyAction(event);
			}
        }

		return isHandle;
    }

    /**
     * 处理新增几何对象
     *
     * @param event
     */
    private void handleCreateAction(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Vertices of lines and regions come only in EDIT status; in SELECT status CREATE_POLY
        // stands for the magnifier.
        final boolean isCreating = MapScheme.getInstance().getStatus() == MapScheme.Status.EDIT;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (editAction == MapScheme.Action.CREATE_POINT) {
                    pointObj = new PointObj(x, y);
                } else if (editAction == MapScheme.Action.CREATE_LINE && isCreating) {
                    // A line or region is pending from its first point on.
                    if (lineObj == null) {
                        lineObj = new LineObj();
                        editObjManager.addGraphObj(lineObj);
                    }
                    lineObj.points.add(new Point(x, y));
                } else if (editAction == MapScheme.Action.CREATE_POLY && isCreating) {
                    if (coverObj == null) {
                        coverObj = new CoverObj();
                        editObjManager.addGraphObj(coverObj);
                    }
                    coverObj.points.add(new Point(x, y));
                }
                break;
            }
        }
    }

    /**
     * 处理修改几何对象操作
     * @param event
     */
    private boolean handleModifyAction(MotionEvent event) {
    	boolean isHandle = false;
        final int action = MotionEventCompat.getActionMasked(event);
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // The scheme instance is read here while handleTouchEvent used mapView.getMapScheme().
        // Actions written here must be visible there.
        MapScheme scheme = MapScheme.getInstance();
        final MapView mapView = getMapView();
        // Without a geometry under edit, every event is left unhandled.
        if(editGeometry != null && mapView != null) {
	        final Projection proj = mapView.getProjection();
	        final Point2D mapPnt = proj.deviceToMapPoint(new Point(x, y));
	
	        switch (action) {
	            case MotionEvent.ACTION_DOWN://当按下时
	            {
	                // Only MODIFY_GEOMETRY starts a drag on press. A handle hit switches to
	                // RESIZE_GEOMETRY and moves that handle. Otherwise a hit on the geometry body
	                // switches to MOVE_GEOMETRY and moves the whole geometry. lastAction records
	                // MODIFY_GEOMETRY so that release can restore it.
	                if (editAction == MapScheme.Action.MODIFY_GEOMETRY) {
	                    lastAction = MapScheme.getInstance().getAction();
	
	                    // The tolerance is 10x10 device pixels converted to map units, so it stays
	                    // the same size on screen at any scale.
	                    Size2D size2d = proj.deviceToMapSize(new Size(10, 10));
	
	                    int hEditorLayer = API.LS_MW_GetEditorLayer();
	                    hitAnchor = API.LS_EL_HitTestHandle(hEditorLayer, mapPnt, size2d.width, 0);
	                    if (hitAnchor != -1) {
	                        scheme.setAction(MapScheme.Action.RESIZE_GEOMETRY);
	                    } else {
	                        isHitModifyGeometry = API.LS_EL_HitTest(hEditorLayer, mapPnt, size2d.width);
	                        if (isHitModifyGeometry) {
	                            lastPnt2D = mapPnt;
	                            scheme.setAction(MapScheme.Action.MOVE_GEOMETRY);
	                        }
	                    }
	                }
	                
	                isHandle = true;
	                
	                break;
	            }
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_OUTSIDE:
	            {
	                // On release or an outside touch, the action saved at press is restored and
	                // the drag state is reset before the geometry is written back.
	                if (scheme.getAction() == MapScheme.Action.RESIZE_GEOMETRY) {
	                    if (hitAnchor != -1) {
	                        scheme.setAction(lastAction);
	                        lastAction = MapScheme.Action.UNKNOW;
	                        hitAnchor = -1;
	                        if(updateGeometryToRecordSet()) {
	                        	mapView.forceInvalidate();
	                        }
	                    }
	                } else if (scheme.getAction() == MapScheme.Action.MOVE_GEOMETRY) {
	                    scheme.setAction(lastAction);
	                    lastAction = MapScheme.Action.UNKNOW;
	                    lastPnt2D = null;
	
	                    if(updateGeometryToRecordSet()) {
	                    	mapView.forceInvalidate();
	                    }
	                }
	                
	                isHandle = true;
	                
	                break;
	            }
	            case MotionEvent.ACTION_MOVE: //移动节点或平移几何体
	            {
	                if (scheme.getAction() == MapScheme.Action.RESIZE_GEOMETRY) {
	                    if (hitAnchor != -1) {
	                        API.LS_G_MoveHandle(editGeometry.getHandle(), hitAnchor, mapPnt);
	                    }
	                } else if (scheme.getAction() == MapScheme.Action.MOVE_GEOMETRY) {
	                    // The offset is measured from the previous move event, not from the press.
	                    // lastPnt2D must advance every time, or the movement would accumulate.
	                    API.LS_G_Offset(editGeometry.getHandle(), mapPnt.x - lastPnt2D.x, mapPnt.y - lastPnt2D.y);
	                    //更新上一个点在地图坐标的位置
	                    lastPnt2D = mapPnt;
	                }
	                
	                isHandle = true;
	                break;
	            }
	            default:
	                break;
	        }
        }
        
        return isHandle;
    }

    /**
     * 更新几何对象到图层中. The record is written in its dataset's coordinate system, and the
     * geometry under edit is then taken back to its place on the map.
     */
    private boolean updateGeometryToRecordSet(){
    	if (editRecordset == null || editGeometry == null) {
    		return false;
    	}
    	convertEditGeometry(false);
    	boolean isOK = editRecordset.setGeometry(editGeometry) && editRecordset.update();
    	convertEditGeometry(true);
    	return isOK;
    }

    /**
     * Converts the geometry under edit in place, from its layer's coordinate system to the map's
     * when toMap, else back, as EditObjManager.addGeometry does for a new geometry.
     */
    private void convertEditGeometry(boolean toMap) {
    	API.LS_MW_SetPrjCoordSysSrc(editLayer.getDataset().getPrjCoordSys().getHandle());
    	API.LS_MW_PrjConvert(editGeometry.getHandle(), toMap);
    }

    /**
     * 添加几何对象到记录集中
     */
    private void addGeometryToRecordSet() {
        for (Layer layer : editSaveLayers) {
            editObjManager.transformGeometry(getMapView(), layer);
        }
    }

    /**
     * The render loop runs about every 200 ms. It draws the pending shapes into the locked canvas
     * and posts it. runThread is set inside the loop so the surface callbacks can interrupt the sleep.
     */
    @Override
    public void run() {
        while (isRunning) {
            runThread = Thread.currentThread();

            Canvas canvas = null;

            try {
                if (holder != null) {
                    canvas = holder.lockCanvas(null);
                    if (canvas != null) {
                        drawScene(canvas);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            try {
		        //休眠200毫秒
                Thread.sleep(200);
            } catch (Exception e) {
                // Only the surface callbacks interrupt this thread, so its loop ends here, even if
                // a new surface has set isRunning again for its own thread.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    private void drawScene(Canvas canvas) {
        aliasAndClearScreen(canvas);

        if (editObjManager != null) {
            editObjManager.drawGraphs(canvas);
        }
    }

    /**
     * 平滑和清屏
     *
     * @param canvas 画布
     */
    private void aliasAndClearScreen(Canvas canvas) {
        // Clears no flags and sets ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG on every paint drawn
        // through this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        clearScreenPaint.reset();
        // CLEAR erases the whole transparent surface. The paint is then reset to SRC so it does
        // not keep erasing if reused.
        clearScreenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(clearScreenPaint);
        clearScreenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // isRunning is set before the thread starts, so the new loop cannot read an old false.
        isRunning = true;

        new Thread(this).start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag, then interrupting the sleep, ends the loop within at most one
        // iteration.
        isRunning = false;
        if (runThread != null) {
            runThread.interrupt();
        }
        runThread = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        isRunning = false;
        if (runThread != null) {
            runThread.interrupt();
        }
        runThread = null;
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        // A handle of 0 detaches the geometry from the editor layer, which hides it when the layer
        // becomes invisible or nothing is being edited.
        int hEditLayer = API.LS_MW_GetEditorLayer();
        if (isVisible && editGeometry != null) {
            API.LS_EL_SetGeometry(hEditLayer, editGeometry.getHandle());
        } else {
            API.LS_EL_SetGeometry(hEditLayer, 0);
        }
    }

    @Override
    public void onEditChanged(boolean isEdit) {
    }

    @Override
    public void onSelecedtChanged(boolean isSelected) {
    }
}
