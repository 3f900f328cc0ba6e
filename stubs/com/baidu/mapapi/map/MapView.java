/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain map stand-in that keeps the map
 * state, markers and info window and draws them simply; no map tiles.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

import java.util.Locale;

/**
 * Shows the map state: a plain background with a grid, the centre coordinates, the markers
 * (icon, or a dot, bottom-centred on their point) and the info window above its point.
 */
public class MapView extends View {

    static final int DOT_SIZE = 24;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (SDKInitializer.getContext() == null) {
            SDKInitializer.initialize(context);
        }
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Frees the map; the SDK's map releases its native resources here, this one its markers. */
    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.width = w;
        map.height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(map.mapType == BaiduMap.MAP_TYPE_SATELLITE ? Color.rgb(60, 80, 60) : Color.rgb(236, 232, 222));
        paint.setColor(Color.rgb(200, 196, 186));
        paint.setStrokeWidth(1);
        for (int x = 0; x < w; x += 64) {
            canvas.drawLine(x, 0, x, h, paint);
        }
        for (int y = 0; y < h; y += 64) {
            canvas.drawLine(0, y, w, y, paint);
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(24);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f  z%.0f", map.status.target.latitude,
                map.status.target.longitude, map.status.zoom), 12, h - 12, paint);
        Projection projection = map.getProjection();
        for (Overlay o : map.overlays) {
            if (o instanceof Marker) {
                Marker m = (Marker) o;
                Point p = projection.toScreenLocation(m.getPosition());
                if (m.icon != null) {
                    canvas.drawBitmap(m.icon.bitmap, p.x - m.icon.bitmap.getWidth() / 2f,
                            p.y - m.icon.bitmap.getHeight(), paint);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(p.x, p.y - DOT_SIZE / 2f, DOT_SIZE / 2f, paint);
                }
            }
        }
        InfoWindow iw = map.infoWindow;
        if (iw != null && iw.bitmap != null) {
            Point p = projection.toScreenLocation(iw.position);
            canvas.drawBitmap(iw.bitmap.bitmap, p.x - iw.bitmap.bitmap.getWidth() / 2f,
                    p.y + iw.yOffset - iw.bitmap.bitmap.getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger is handled, and it counts as a tap at the point where it lifts.
        // This stub has no dragging or pinch zoom, which the SDK's map view supports.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.onTap((int) event.getX(), (int) event.getY());
        }
        super.onTouchEvent(event);
        return true;
    }
}
