/*
 * Shows one location on a map with a single marker, using an address, a title and an optional
 * "gps" string from the intent. With a gps value the point is parsed directly. Otherwise the
 * address is geocoded asynchronously, and the listener places the point when the result arrives.
 * showPoint2Map centres the map at zoom 14 and replaces all overlays with one marker titled by the
 * address. Tapping the marker opens an info window with that title, and tapping the map or the
 * window hides it.
 */
package com.pd.jlm.ui.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.util.StringUtil;
import com.pd.jlm.util.TelephoneInfo;

public class ShowLocationMapActivity extends BaseActivity {

	private BaiduMap baiduMap;
	private MapView bmapView;
	private GeoCoder mSearch;
	private String address, title, gps;
	/**
	 * Marker icon loaded once in onCreate and reused by every showPoint2Map call.
	 */
	BitmapDescriptor bitmapNomal = null;
	/**
	 * Last info window shown; the map-click handler checks it before hiding, and it stays non-null
	 * after being hidden.
	 */
	private InfoWindow infoWindow;

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// A null result or any error code shows a toast and adds no marker, leaving the map at
			// its default view.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(getApplicationContext(), R.string.no_result,Toast.LENGTH_LONG).show();
			} else {
				LatLng latLng = result.getLocation();
				showPoint2Map(latLng);
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
		}
	};

	private BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker arg0) {
			TextView infoTV = new TextView(getApplicationContext());
			infoTV.setBackgroundResource(R.drawable.map_infowindow_bg);
			infoTV.setPadding(15, 5, 15, 5);
			infoTV.setText(arg0.getTitle());
			// Projecting the marker position to screen coordinates and back gives the anchor point
			// for the window. The -60 argument is the window's Y-axis offset from that point.
			LatLng ll = baiduMap.getProjection().fromScreenLocation(baiduMap.getProjection().toScreenLocation(arg0.getPosition()));
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(infoTV);
			infoWindow = new InfoWindow(bitmapDescriptor, ll, -60, new InfoWindow.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					baiduMap.hideInfoWindow();
				}
			});
			baiduMap.showInfoWindow(infoWindow);
			// Returning true marks the marker click as handled.
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_location_map);
		super.onCreate(savedInstanceState);
		address = getIntent().getStringExtra("message");
		title = getIntent().getStringExtra("nickname");
		gps = getIntent().getStringExtra("gps");
		// A title that looks like a phone number is replaced by the matching contact name from
		// TelephoneInfo.
		if (Utils.isPhoneNumber(title)) {
			title = TelephoneInfo.getContactNameByPhoneNumber(
					this, title);
		}
		setTitleBarText(title);

		bmapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = bmapView.getMap();
		bitmapNomal = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_normal);

		//普通地图
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// 地址解析
		mSearch = GeoCoder.newInstance();
		// 设置地址解析结果监听
		mSearch.setOnGetGeoCodeResultListener(listener);

		baiduMap.setOnMarkerClickListener(onMarkerClickListener);

		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				// Returning false leaves POI taps unhandled by this listener.
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				if (infoWindow != null) {
					baiduMap.hideInfoWindow();
				}
			}
		});
		if (StringUtil.isNull(gps)) {
			// The city is left empty and the whole address is passed as free text; the result
			// comes back through listener.
			mSearch.geocode(new GeoCodeOption().city("").address(address));
		}else{
			// gps 格式为 "经度,纬度"
			String[] data = gps.split(",");
			// LatLng takes latitude first, so the parts are swapped. For example, "116.40,39.91"
			// becomes LatLng(39.91, 116.40). The string needs at least two comma-separated numeric
			// parts or parsing throws.
			LatLng latLng = new LatLng(Double.parseDouble(data[1]), Double.parseDouble(data[0]));
			showPoint2Map(latLng);
		}
	}
	/**
	 * 将地图显示到指定坐标
	 * @param latLng
	 */
	private void showPoint2Map(LatLng latLng) {
		// 改变地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(14).build();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
		OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
				.icon(bitmapNomal)
				.title(address);
		// Clearing all overlays before adding keeps exactly one marker on the map, even if this
		// runs more than once.
		baiduMap.clear();
		//在地图上添加Marker，并显示
		baiduMap.addOverlay(overlayOptions);
	}

	@Override
	protected void onDestroy() {
		// Both the geocoder and the map view hold native resources, so each is released explicitly
		// here.
		super.onDestroy();
		// 销毁地址解析对象
		mSearch.destroy();
		// Frees the map view's own map resources.
		bmapView.onDestroy();
	}
}
