/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain map stand-in that keeps the map
 * state, markers and info window and draws them simply; no map tiles.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The state of one MapView: status, overlays, info window and listeners. */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    private final MapView view;
    MapStatus status = new MapStatus.Builder().build();
    int width;
    int height;
    int mapType = MAP_TYPE_NORMAL;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private final Projection projection = new Projection(this);

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        view.invalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        // This stub has no map data of its own, so it never calls onMapPoiClick; the SDK calls it
        // when a labelled place on its map is tapped.
        overlays.clear();
        infoWindow = null;
        view.invalidate();
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        view.invalidate();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        view.invalidate();
    }

    /** A tap at view pixel (x, y): the info window, then a marker, else the map. */
    void onTap(int x, int y) {
        if (infoWindow != null && infoWindow.bitmap != null) {
            Point p = projection.toScreenLocation(infoWindow.position);
            int w = infoWindow.bitmap.bitmap.getWidth();
            int h = infoWindow.bitmap.bitmap.getHeight();
            int left = p.x - w / 2;
            int top = p.y + infoWindow.yOffset - h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                if (infoWindow.listener != null) {
                    infoWindow.listener.onInfoWindowClick();
                }
                return;
            }
        }
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            if (o instanceof Marker) {
                Marker m = (Marker) o;
                Point p = projection.toScreenLocation(m.getPosition());
                int w = m.icon != null ? m.icon.bitmap.getWidth() : MapView.DOT_SIZE;
                int h = m.icon != null ? m.icon.bitmap.getHeight() : MapView.DOT_SIZE;
                if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y) {
                    if (markerClickListener != null && markerClickListener.onMarkerClick(m)) {
                        return;
                    }
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }
}
