/*
 * A vertical pair of image buttons, zoom in above zoom out, that step the parent MapView's zoom
 * through its controller. init builds everything. It loads four bitmaps from assets, scales them
 * by the shared factor, and wraps them in state lists that show the pressed image while touched.
 * It then adds two buttons, each 50 dip square. A click first compares the map's zoom level with
 * the API's maximum or minimum scale and does nothing at the limit. Detaching recycles the bitmaps
 * and nulls their fields; the next attach notices this and runs init again.
 */
package com.selvafen.mapping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.gis.API;

/**
 * 控制地图放大缩小的控件
 *
 */
public class ZoomCtrlView extends LinearLayout implements Observer {

    private ImageView zoomin;// 放大
    private ImageView zoomout;// 缩小

    /**
     * The scale applied to every button image: a 60 pixel bitmap becomes 54 pixels.
     */
    private static float Resolution = 0.9f;

    private StateListDrawable stateZoomInDr = null;
    private StateListDrawable stateZoomOutDr = null;

    /*
     * Bitmap
     */
    private Bitmap zoominSelected;
    private Bitmap zoomoutSelected;
    private Bitmap zoominPressed;
    private Bitmap zoomoutPressed;

    public ZoomCtrlView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        stateZoomInDr = new StateListDrawable();
        stateZoomOutDr = new StateListDrawable();

        // A missing asset leaves its field null rather than throwing, because getBitmapFromAssets
        // returns null and zoomBitmap passes null through. The catch covers anything else raised
        // while loading.
        try {
            zoominSelected = MapUtils.getBitmapFromAssets(context, "selvafen/mapping/res/zoomin_selected.png");
            zoominSelected = MapUtils.zoomBitmap(zoominSelected, Resolution);

            zoomoutSelected = MapUtils.getBitmapFromAssets(context, "selvafen/mapping/res/zoomout_selected.png");
            zoomoutSelected = MapUtils.zoomBitmap(zoomoutSelected, Resolution);

            zoominPressed = MapUtils.getBitmapFromAssets(context, "selvafen/mapping/res/zoomin_pressed.png");
            zoominPressed = MapUtils.zoomBitmap(zoominPressed, Resolution);

            zoomoutPressed = MapUtils.getBitmapFromAssets(context, "selvafen/mapping/res/zoomout_pressed.png");
            zoomoutPressed = MapUtils.zoomBitmap(zoomoutPressed, Resolution);
        } catch (Exception e) {
        }

        // 放大
        stateZoomInDr.addState(View.PRESSED_ENABLED_STATE_SET, new BitmapDrawable(zoominPressed));
        // The pressed entry is added first because a StateListDrawable uses the first state set
        // that matches. In the other order, the enabled image would also match while the button is
        // pressed and would always be shown.
        stateZoomInDr.addState(View.ENABLED_STATE_SET, new BitmapDrawable(zoominSelected));

        // 缩小
        stateZoomOutDr.addState(View.PRESSED_ENABLED_STATE_SET, new BitmapDrawable(zoomoutPressed));
        stateZoomOutDr.addState(View.ENABLED_STATE_SET, new BitmapDrawable(zoomoutSelected));

        zoomin = new ImageView(context);
        // At a display density of 2, dipToPixel turns 50 dip into 100 pixels on each side.
        zoomin.setLayoutParams(new LinearLayout.LayoutParams(MapUtils.dipToPixel(context, 50), MapUtils.dipToPixel(context, 50)));
        zoomin.setImageDrawable(stateZoomInDr);

        zoomout = new ImageView(context);
        zoomout.setLayoutParams(new LinearLayout.LayoutParams(MapUtils.dipToPixel(context, 50), MapUtils.dipToPixel(context, 50)));
        zoomout.setImageDrawable(stateZoomOutDr);

        zoomout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The control must sit directly inside a MapView, because getParent() is cast
                // without a type check. The null check only handles a view that has no parent.
                MapView mapView = (MapView) getParent();
                if (mapView != null) {
                	// 判断是否已经是最小级别
                    if (mapView.getZoomLevel() <= API.LS_MW_GetMinScale()) {
                        // At or below the API's minimum scale, the click returns early, so zoomOut
                        // is never asked to go past the limit.
                        return;
                    }
                    mapView.getController().zoomOut();
                }
            }
        });

        zoomin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MapView mapView = (MapView) getParent();
                if (mapView != null) {
                	// 判断是否已经是最大级别
                    if (mapView.getZoomLevel() >= API.LS_MW_GetMaxScale()) {
                        // The same guard for zooming in: at or above the maximum scale, zoomIn is
                        // not called.
                        return;
                    }
                    mapView.getController().zoomIn();
                }
            }
        });

        // 对于放大缩小采用默认尺寸
        zoomin.setPadding(0, 0, MapUtils.dipToPixel(context, 5), MapUtils.dipToPixel(context, -1));

        zoomout.setPadding(0, 0, MapUtils.dipToPixel(context, 5), MapUtils.dipToPixel(context, 6));

        // Children stack in the order addView is called, so zoom in sits above zoom out.
        setOrientation(VERTICAL);
        addView(zoomin);
        addView(zoomout);

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * After a detach has recycled the bitmaps, the buttons are built again with new ones.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // zoominSelected stands for all four bitmaps, because a detach nulls them together. On the
        // first attach it is set, so init is not repeated. It is also null when that image failed
        // to load, and then every attach rebuilds. removeAllViews drops the old buttons, whose
        // drawables still reference recycled bitmaps, before init adds new ones.
        if (zoominSelected == null) {
            removeAllViews();
            init(getContext());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Bitmaps are recycled only when detached, and the recycled check keeps recycle() from
        // running twice; the drawables still hold these bitmaps until onAttachedToWindow builds
        // the buttons again.
        if (zoominSelected != null && zoominSelected.isRecycled() == false) {
            zoominSelected.recycle();
            zoominSelected = null;
        }

        if (zoomoutSelected != null && zoomoutSelected.isRecycled() == false) {
            zoomoutSelected.recycle();
            zoomoutSelected = null;
        }

        if (zoominPressed != null && zoominPressed.isRecycled() == false) {
            zoominPressed.recycle();
            zoominPressed = null;
        }

        if (zoomoutPressed != null && zoomoutPressed.isRecycled() == false) {
            zoomoutPressed.recycle();
            zoomoutPressed = null;
        }
    }

    @Override
    public void update() {
        // Only requests a new layout pass; unlike OverlayView.update, it does not invalidate the
        // view.
        requestLayout();
    }
}
