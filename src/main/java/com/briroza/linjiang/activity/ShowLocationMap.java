/*
 * Shows one member's reported position on an AMap map. onCreate reads the "memberid" extra and
 * calls getLocationByMemberId, whose token request parses objValue into latlng and posts a message
 * to mHandler. The handler then runs setUpLocation, which renders the location2 layout into a
 * bitmap, places it as a marker and centers the camera at zoom 16. The activity forwards its
 * lifecycle callbacks to the MapView.
 */
package com.briroza.linjiang.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.briroza.linjiang.BaseH5Activity;
import com.briroza.linjiang.R;
import com.briroza.linjiang.constant.Constant;
import com.briroza.linjiang.modle.LatLon;
import com.briroza.linjiang.modle.MemberId;
import com.briroza.linjiang.okhttp.DigestMD5;
import com.briroza.linjiang.okhttp.HttpRequestBody;
import com.briroza.linjiang.okhttp.LJHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowLocationMap extends BaseH5Activity {
	private AMap aMap;
	private MapView mapView;
	private TextView title_icon;
	private LatLon latlng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_map);

		setTopViewHandler();
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before getMap is used; resume, pause,
		// save and destroy below are forwarded the same way.
		mapView.onCreate(savedInstanceState);

		title_icon = (TextView) findViewById(R.id.title_icon);
		title_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (aMap == null) {
			aMap = mapView.getMap();
		}
		String id = getIntent().getStringExtra("memberid");
		getLocationByMemberId(id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	
	public void getLocationByMemberId(String id) {
		String url = Constant.Url + Constant.GETLOCATION;
		MemberId mid = new MemberId();
		mid.setMemberId(id);
		
		HttpRequestBody<MemberId> bean = new HttpRequestBody<MemberId>();
		bean.setRequestBody(mid);
		bean.setSign(DigestMD5.signHash(mid));
		
		String json = new Gson().toJson(bean);
		LJHttpClient.postToken(url, json, new LJHttpClient.CallBack() {

			@Override
			public void onSuccess(String result, String response) {
				// Only a "true" result is handled; any other result and network errors (onError is
				// empty) leave the map without a marker and show nothing. A missing objValue shows
				// a toast.
				if ("true".equals(result)) {
					try {
						String obj = new JSONObject(response).getString("objValue");
						latlng = new Gson().fromJson(obj, LatLon.class);
						mHandler.sendEmptyMessage(1000);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ShowLocationMap.this, "位置获取失败", Toast.LENGTH_SHORT).show();
					}

				}
			}

			@Override
			public void onError(String errorMessage, Exception e) {
			}
		});
	}
	
	public void setUpLocation() {
		View view = View.inflate(this, R.layout.location2, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		// createDate becomes the marker's label text.
		title.setText(latlng.getCreateDate());
		Bitmap bitmap = convertViewToBitmap(view);
		// lat and lng arrive as strings and are parsed here; a non-numeric value throws
		// NumberFormatException, which nothing in this method catches.
		drawMarkerOnMap(new LatLng(Double.parseDouble(latlng.getLat()), Double.parseDouble(latlng.getLng())),
				bitmap, "i");
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.parseDouble(latlng.getLat()), Double.parseDouble(latlng.getLng()))));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

	}
	

	/**
	 * Returns null and draws nothing when the map or point is null. The anchor puts the icon's
	 * bottom-center on the point, so the marker image sits above the location.
	 */
	public Marker drawMarkerOnMap(LatLng point, Bitmap markerIcon, String id) {

		Marker marker = null;
		if (aMap != null && point != null) {
			MarkerOptions options = new MarkerOptions()
	                .anchor(0.5f, 1f)
			        .position(point)
					.icon(BitmapDescriptorFactory.fromBitmap(markerIcon));

			marker = aMap.addMarker(options);
		}
		return marker;
	}
	public static Bitmap convertViewToBitmap(View view) {
		// Measuring with UNSPECIFIED lets the view take its natural size; layout must follow so
		// the drawing cache has non-zero dimensions, and that cache bitmap is returned.
		view.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
	
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 // Any message triggers marker setup, but only once latlng has been parsed.
			 if (latlng != null) {
				 setUpLocation();
			 }
		}
	};
}
