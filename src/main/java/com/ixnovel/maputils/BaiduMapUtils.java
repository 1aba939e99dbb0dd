/*
 * Turns map entity lists into Baidu map markers and builds a bottom info popup for one entity.
 * updateOverlays parses each entity's lat/lon and calls addOverlay, which uses the view from
 * getMarkerView as the marker icon. Created markers and their points are added in step to the two
 * lists, so index i of one matches index i of the other. clearMarkers removes the markers in such
 * a list, zoomToSpan recentres the map and getDistance reads a value from a table by zoom level.
 * getPopupWindow fills the detail panel and wires its call and navigation buttons.
 */
package com.ixnovel.maputils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixnovel.huijiayou.MyApplication;
import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.entity.BMapEntity;
import com.ixnovel.utils.Utils;

import java.util.ArrayList;

public class BaiduMapUtils {
	/**
	 * _points must be non-null; it is appended to, never cleared, and it grows only when a marker
	 * was created.
	 */
	public static final ArrayList<Marker> updateOverlays(BaiduMap aMap, ArrayList<BMapEntity> _mapEntities, ArrayList<LatLng> _points, boolean isShowPrice, boolean isShowCard, boolean isShowMoney) {
		// With isShowSite fixed at true, getMarkerView yields no view only when the entity's group
		// company is empty.
		boolean isShowSite = true;
		// One fifteenth of the screen width, e.g. 1080 px gives 72.
		int screenwidth = (int) (Utils.getScreenWidth() / 15.0);
		ArrayList<Marker> _markers = new ArrayList<Marker>();
		if (null != _mapEntities && _mapEntities.size() > 0) {
			for (BMapEntity mapEntry : _mapEntities) {
				// An exception from any entity, such as a non-numeric lat, drops that entity
				// silently and the loop goes on.
				try {
					LatLng point = new LatLng(Double.parseDouble(mapEntry.getLat()), Double.parseDouble(mapEntry.getLon()));
					Bundle bundle = mapEntry.toBundle();
					Marker _marker = addOverlay(aMap, mapEntry, point, bundle, isShowCard, isShowMoney, isShowSite, isShowPrice, screenwidth);
					if (null != _marker) {
						_markers.add(_marker);
						_points.add(point);
					}
				} catch (Exception e) {
				}
			}
		}
		return _markers;
	}

	public static final void zoomToSpan(BaiduMap aMap, LatLng centerLatLng, float zoom) {
		// Zoom and centre are set in a single status update.
		aMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).target(centerLatLng).build()));
	}

	/**
	 * The zoom is rounded and used as the table index, so it must round to 0 through 21. For
	 * example, 15.4 rounds to 15, giving 500 * 5 = 2500, and 11.6 rounds to 12, giving 5000 * 5 =
	 * 25000.
	 */
	public static int getDistance(float zoom) {
		int level = Math.round(zoom);
		int anMeters[] = { 0, 10000000, 5000000, 2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5 };
		return anMeters[level] * 5;
	}

	public static final Marker addOverlay(BaiduMap aMap, BMapEntity bmapEntity, LatLng point, Bundle bundle, boolean isShowCard, boolean isShowMoney, boolean isShowSite, boolean isShowPrice, int screenwidth) {
		View view = getMarkerView(bmapEntity, isShowCard, isShowMoney, isShowSite, isShowPrice, screenwidth);
		if (null == view)
			return null;
		// The view is drawn into the icon bitmap at this point, and the entity name becomes the
		// marker title.
		OverlayOptions option = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromView(view)).title(bmapEntity.getName()).zIndex(5);
		Marker marker = (Marker) aMap.addOverlay(option);
		if (null == bundle)
			bundle = new Bundle();
		// Position is copied into the marker's extra bundle, so click handlers can read it back; a
		// null bundle is replaced by a new one.
		bundle.putDouble("lat", point.latitude);
		bundle.putDouble("lon", point.longitude);
		marker.setExtraInfo(bundle);
		// The icon's bottom edge sits on the point; horizontally it is centred unless both price
		// and site are shown.
		if (isShowPrice && isShowSite)
			marker.setAnchor(0.286f, 1.0f);
		else
			marker.setAnchor(0.5f, 1.0f);
		return marker;
	}

	/**
	 * A null list is ignored; the list itself is left unchanged after its markers are removed.
	 */
	public static void clearMarkers(ArrayList<Marker> _markers) {
		if (null != _markers) {
			for (Marker _marker : _markers) {
				_marker.remove();
			}
		}
	}

	/**
	 * Returns null when isShowSite is false or the group company is empty, so such entities get no
	 * marker.
	 */
	private static final View getMarkerView(final BMapEntity bmapEntry, boolean isShowCard, boolean isShowMoney, boolean isShowSite, boolean isShowPrice, int screenwidth) {
		View view = LayoutInflater.from(MyApplication.getApplication()).inflate(R.layout.item_marker, null);
		TextView txt_site = (TextView) view.findViewById(R.id.txt_site);
		ImageView ju = (ImageView) view.findViewById(R.id.ju);
		ImageView syloge = (ImageView) view.findViewById(R.id.syloge);
		ImageView icon_marker_select = (ImageView) view.findViewById(R.id.gcoding);
		if (null == bmapEntry)
			return null;

		String site = bmapEntry.getCard();
		String price = bmapEntry.getMoney();
		syloge.setImageResource(bmapEntry.getResid(bmapEntry.getGroupCompany()));
		boolean isH = false;
		// When isShowPrice is false, the label and the ju image keep their visibility from the
		// layout.
		if (isShowSite && !Utils.isNullOrEmpty(bmapEntry.getGroupCompany())) {
			if (isShowPrice) {
				txt_site.setVisibility(View.VISIBLE);
				ju.setVisibility(View.VISIBLE);
				if (isShowCard) {
					if (!Utils.isNullOrEmpty(site)) {
						txt_site.setText(site);
					}
				}
				// If both flags are set and both values are present, the money text replaces the
				// card text.
				if (isShowMoney) {
					if (!Utils.isNullOrEmpty(price)) {
						txt_site.setText(price);
					}
				}
			}
			isH = true;
		} else {
			ju.setVisibility(View.GONE);
			txt_site.setVisibility(View.GONE);
		}
		if (!isH)
			return null;
		return view;
	}

	public static PopupWindow getPopupWindow(final Context context, final BMapEntity entity, View.OnClickListener onNavigationClick) {
		PopupWindow popupWindow = new PopupWindow(context);
		View view = LayoutInflater.from(context).inflate(R.layout.layout__marker_info, null);
		((ImageView) view.findViewById(R.id.icon_type)).setImageDrawable(entity.getIcon(context));
		((TextView) view.findViewById(R.id.txt_name)).setText(entity.getName());
		((TextView) view.findViewById(R.id.txt_company)).setText(entity.getGroupCompany());
		TextView txt_tel = (TextView) view.findViewById(R.id.txt_tel);
		// Numbers longer than 7 characters are shown at 15dip, and an empty one shows "暂无"; 1 to 7
		// characters are shown at the layout's own size.
		if (entity.getTel().length() > 7) {
			txt_tel.setText(entity.getTel());
			txt_tel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		} else if (entity.getTel().length() == 0)
			txt_tel.setText("暂无");
		else
			txt_tel.setText(entity.getTel());
		((TextView) view.findViewById(R.id.txt_address)).setText(entity.getAddress());
		LinearLayout layout_desc = (LinearLayout) view.findViewById(R.id.layout_desc);

		if (null != entity) {
			TextView txt_money = (TextView) view.findViewById(R.id.txt_money);
			TextView txt_card = (TextView) view.findViewById(R.id.txt_card);
			String money = entity.getMoney();
			String card = entity.getCard();
			// The description row and its two icons appear only when money and card are both
			// non-empty.
			if (!Utils.isNullOrEmpty(money) && !Utils.isNullOrEmpty(card)) {
				txt_card.setText(card);
				txt_money.setText(money);
				layout_desc.setVisibility(View.VISIBLE);
				view.findViewById(R.id.img_card).setVisibility(View.VISIBLE);
				view.findViewById(R.id.img_money).setVisibility(View.VISIBLE);
			}
		}
		view.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an empty number the call button does nothing; otherwise it starts a "tel:"
				// view intent in a new task.
				if (entity.getTel().length() != 0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("tel:" + entity.getTel()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		// The navigation button gets a listener only when the caller supplies one.
		if (null != onNavigationClick)
			view.findViewById(R.id.btn_navigation).setOnClickListener(onNavigationClick);
		popupWindow.setContentView(view);
		// The popup spans the full width, wraps its content's height and has a white background.
		popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		return popupWindow;
	}
}
