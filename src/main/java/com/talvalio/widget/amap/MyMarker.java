/*
 * Wraps an AMap marker together with its POI, a category and a violation bit mask, and switches
 * the marker between a normal and a selected icon, with a short bounce animation on selection. The
 * violation mask is built by convertToIntType from a map of server type codes to counts, which
 * also fills the CountDetail list that getViolateInfo later reads back through the marker's
 * ViolationPoiItem. The static helpers look markers up by marker id or POI id and translate
 * between the server's string codes and the integer flags.
 */
package com.talvalio.widget.amap;

import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用于在地图中扩展标记模型类，自定定义了标记的POI信息、标记类型（停车场、加油站等）以及标记状态（默认或点击选中）。
 */
public class MyMarker {

	private Marker marker;
	private PoiItem poiItem;
	private MarkerType type;
	/**
	 * Bit mask of the MK_DETAIL_TYPE_* flags; 0 means no violation flag is set.
	 */
	private int mkDetailType = MK_DETAIL_TYPE_DEFAULT;
	/**
	 * -1 means no icon: setIcon ignores -1, so selecting or deselecting a marker without an icon
	 * leaves its current image in place.
	 */
	private int iconRsId = -1;
	private int iconPressRsId = -1;

	public MyMarker(final Marker marker,
					final PoiItem poiItem,
					final MarkerType type,
					int mkDetailType,
					int iconRsId,
					int iconPressRsId) {
		super();
		this.marker = marker;
		this.poiItem = poiItem;
		this.type = type;
		this.mkDetailType = mkDetailType;
		this.iconRsId = iconRsId;
		this.iconPressRsId = iconPressRsId;
	}

	public Marker getMarker() {
		return marker;
	}

	public PoiItem getPoiItem() {
		return poiItem;
	}

	public String getMkId() {
		// An empty id is returned when no map marker is attached, so the lookups below never match
		// such a wrapper.
		return marker != null ? marker.getId() : "";
	}

	public MarkerType getType() {
		return type;
	}

	public int getMkDetailType() {
		return mkDetailType;
	}

	public boolean isOverSpeed(){
		// Each is* test checks one bit, so a mask of 9 (1 | 8) reports both over-speed and
		// red-light as true.
		return (mkDetailType & MK_DETAIL_TYPE_OVER_SPEED) == MK_DETAIL_TYPE_OVER_SPEED;
	}

	public boolean isIllegallyParked(){
		return (mkDetailType & MK_DETAIL_TYPE_ILLEGALLY_PARKED) == MK_DETAIL_TYPE_ILLEGALLY_PARKED ;
	}

	public boolean isInfract(){
		return (mkDetailType & MK_DETAIL_TYPE_INFRACT) == MK_DETAIL_TYPE_INFRACT;
	}

	public boolean isRedLight(){
		return (mkDetailType & MK_DETAIL_TYPE_RED_LIGHT ) == MK_DETAIL_TYPE_RED_LIGHT;
	}

	public boolean isSeatbelt(){
		return (mkDetailType & MK_DETAIL_TYPE_SEATBELT ) == MK_DETAIL_TYPE_SEATBELT;
	}

	public boolean isOther(){
		return (mkDetailType & MK_DETAIL_TYPE_OTHER) == MK_DETAIL_TYPE_OTHER;
	}

	public boolean isDefault(){
		// Compares the whole mask, not a bit, so this is true only when no flag is set.
		return MK_DETAIL_TYPE_DEFAULT == mkDetailType;
	}

	/**
	 * 违章类型描述信息
	 * @return
	 */
	public String getViolateInfo(){
		StringBuffer typeDetail = new StringBuffer();
		typeDetail.append("违章类型：");
		// Requires the POI to be a ViolationPoiItem; a null detail list yields an empty string.
		List<ViolationPoiItem.CountDetail> countDetails = ((ViolationPoiItem)getPoiItem()).getCountDetails();
		if( countDetails != null && countDetails.size() > 0 ){
			for( ViolationPoiItem.CountDetail countDetail : countDetails ){
				// Text equal to the bare prefix means nothing has been appended yet, so the "/"
				// separator goes only between entries, e.g. "违章类型：超速/闯红灯".
				if( !"违章类型：".equals( typeDetail.toString() ) ){
					typeDetail.append("/");
				}
				typeDetail.append(getViolateSubInfo(countDetail.subType));
			}
		}
		// With no details the prefix alone is not shown; the caller gets an empty string instead.
		return "违章类型：".equals( typeDetail.toString() ) ?
				"" : typeDetail.toString();
	}

	private String getViolateSubInfo(int type){
		int strId = -1;
		// Matches a single flag only; a combined mask or 0 falls to default and produces an empty
		// label.
		switch (type){
			case MK_DETAIL_TYPE_OVER_SPEED:
				strId = R.string.hot_point_overspeed;
				break;
			case MK_DETAIL_TYPE_ILLEGALLY_PARKED:
				strId = R.string.hot_point_illegally_parked;
				break;
			case MK_DETAIL_TYPE_INFRACT:
				strId = R.string.hot_point_infract;
				break;
			case MK_DETAIL_TYPE_RED_LIGHT:
				strId = R.string.hot_point_red_light;
				break;
			case MK_DETAIL_TYPE_SEATBELT:
				strId = R.string.hot_point_seatbelt;
				break;
			case MK_DETAIL_TYPE_OTHER:
				strId = R.string.hot_point_other;
				break;
			default:break;
		}
		return strId != -1 ? MainApplication.getStringById(strId) : "";
	}

	public int getIconRsId() {
		return iconRsId;
	}

	public int getIconPressRsId() {
		return iconPressRsId;
	}

	public String getPoiId() {
		return poiItem != null ? poiItem.getPoiId() : "";
	}

	public static int[] findIconRsIdByDetailType(int mkDetailType){
		// Index 0 is the normal icon, index 1 is the selected icon, which is the same for every
		// type.
		int[] iconId = new int[2];
		iconId[1] = R.drawable.img_lbs_map_mark_selected;
		// Only an exact single flag gets its own icon; 0, MK_DETAIL_TYPE_ALL or a combination such
		// as 9 all use the multi icon.
		switch (mkDetailType){
			case MyMarker.MK_DETAIL_TYPE_OVER_SPEED:
				iconId[0] = R.drawable.img_lbs_map_mark_overspeed;
				break;
			case MyMarker.MK_DETAIL_TYPE_ILLEGALLY_PARKED:
				iconId[0] = R.drawable.img_lbs_map_mark_illegally_parked;
				break;
			case MyMarker.MK_DETAIL_TYPE_INFRACT:
				iconId[0] = R.drawable.img_lbs_map_mark_infract;
				break;
			case MyMarker.MK_DETAIL_TYPE_RED_LIGHT:
				iconId[0] = R.drawable.img_lbs_map_mark_red_light;
				break;
			case MyMarker.MK_DETAIL_TYPE_SEATBELT:
				iconId[0] = R.drawable.img_lbs_map_mark_seatbelt;
				break;
			case MyMarker.MK_DETAIL_TYPE_OTHER:
				iconId[0] = R.drawable.img_lbs_map_mark_other;
				break;
			default:
				iconId[0] = R.drawable.img_lbs_map_mark_multi;
				break;
		}
		return iconId;
	}

	public void remove(){
		if(marker != null) {
			marker.remove();
		}
	}

	public void setIcon(int iconRsId) {
		// -1 is the "no icon" marker value used by the icon fields.
		if(marker != null && iconRsId != -1) {
			marker.setIcon(BitmapDescriptorFactory.fromResource(iconRsId));
		}
	}

	public void setAnchor(final float anchorU, final float anchorV) {
		if(marker != null){
			marker.setAnchor(anchorU, anchorV);
		}
	}

	public void setSelected(final boolean selected, final AMap aMap) {
		if (selected) {
			setIcon(iconPressRsId);
			// The raised anchor keeps the larger pressed icon's point on the location; deselecting
			// restores the centred 0.5/0.5 anchor.
			setAnchor(0.5f, 0.85f);
			jumpPoint(aMap);
		} else {
			setIcon(iconRsId);
			setAnchor(0.5f, 0.5f);
		}
	}

	public void jumpPoint(final AMap map) {
		if(marker == null){
			return;
		}
		// A Handler created with no arguments posts to the calling thread's looper, so this is
		// expected to run on the UI thread.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = map.getProjection();
		final LatLng markerLatlng = marker.getPosition();
		Point markerPoint = proj.toScreenLocation(markerLatlng);
		// The start point is 50 screen pixels above the marker, converted back to a LatLng so the
		// animation drops the marker onto its real position.
		markerPoint.offset(0, -50);
		final LatLng startLatLng = proj.fromScreenLocation(markerPoint);
		final long duration = 800;

		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				// Linear blend: at t = 0 the marker sits at the raised start point, at t = 1 at
				// its true position; the bounce curve makes t overshoot and settle.
				double lng = t * markerLatlng.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * markerLatlng.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0) {
					// Re-posts about every 16 ms until the interpolated value reaches 1.
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * 根据地图标记获取POI-Item信息。
	 *
	 * @param marker
	 * @param myMarkers
	 * @return
	 */
	public static PoiItem getPoiItem(final Marker marker,
			final List<MyMarker> myMarkers) {
		PoiItem poiItem = null;
		if (marker != null && myMarkers != null) {
			for (MyMarker myMarker : myMarkers) {
				// The loop does not stop at the first hit, so if several wrappers share an id the
				// last one wins.
				if (marker.getId().equals(myMarker.getMkId()))
					poiItem = myMarker.getPoiItem();
			}
		}
		return poiItem;
	}

	public static MyMarker findMyMarker(final PoiItem poiItem,
			final List<MyMarker> myMarkers) {
		MyMarker itemMarker = null;
		if (poiItem != null && myMarkers != null) {
			for (MyMarker myMarker : myMarkers) {
				// Throws if poiItem has a null id; as above, the last matching wrapper in the list
				// is returned.
				if (poiItem.getPoiId().equals(myMarker.getPoiId()))
					itemMarker = myMarker;
			}
		}
		return itemMarker;
	}

	public static MyMarker findMyMarker(final Marker marker,
			final List<MyMarker> myMarkers) {
		MyMarker itemMarker = null;
		if (marker != null && myMarkers != null) {
			for (MyMarker myMarker : myMarkers) {
				if (marker.getId().equals(myMarker.getMkId()))
					itemMarker = myMarker;
			}
		}
		return itemMarker;
	}

	public static List<PoiItem> getPoiItems(final List<MyMarker> myMarkers) {
		List<PoiItem> poiItems = new ArrayList<PoiItem>();
		if (myMarkers != null) {
			for (MyMarker myMarker : myMarkers) {
				// Wrappers without a POI are skipped, so the result can be shorter than the input
				// list.
				if (myMarker.getPoiItem() != null)
					poiItems.add(myMarker.getPoiItem());
			}
		}
		return poiItems;
	}

	@Override
	public String toString() {
		return "MyMarker [marker=" + marker + ", poiItem=" + poiItem
				+ ", type=" + type + ", mkDetailType=" + mkDetailType
				+ ", iconRsId=" + iconRsId + ", iconPressRsId=" + iconPressRsId
				+ "]";
	}

	public static enum MarkerType {
		HOT_POINT, PARK, GAS_STATION, CAR_SERVICE;
	}

	public static final String MK_DETAIL_TYPE_SRV_OVER_SPEED = "1";
	public static final String MK_DETAIL_TYPE_SRV_ILLEGALLY_PARKED = "2";
	public static final String MK_DETAIL_TYPE_SRV_INFRACT = "3";
	public static final String MK_DETAIL_TYPE_SRV_RED_LIGHT = "4";
	public static final String MK_DETAIL_TYPE_SRV_SEATBELT = "5";
	public static final String MK_DETAIL_TYPE_SRV_OTHER = "0";
	/**
	 * Evaluates to "0,1,2,3,4,5", the request value for all types.
	 */
	public static final String MK_DETAIL_TYPE_SRV_ALL = MK_DETAIL_TYPE_SRV_OTHER
			+ "," + MK_DETAIL_TYPE_SRV_OVER_SPEED + ","
			+ MK_DETAIL_TYPE_SRV_ILLEGALLY_PARKED + ","
			+ MK_DETAIL_TYPE_SRV_INFRACT + ","
			+ MK_DETAIL_TYPE_SRV_RED_LIGHT + ","
			+ MK_DETAIL_TYPE_SRV_SEATBELT;

	/**
	 * Single-bit values so several violation types can be OR-ed into one mask; ALL is a request
	 * value and is never produced from server data.
	 */
	public static final int MK_DETAIL_TYPE_DEFAULT = 0;
	public static final int MK_DETAIL_TYPE_OVER_SPEED = 1;
	public static final int MK_DETAIL_TYPE_ILLEGALLY_PARKED = 2;
	public static final int MK_DETAIL_TYPE_INFRACT = 4;
	public static final int MK_DETAIL_TYPE_RED_LIGHT = 8;
	public static final int MK_DETAIL_TYPE_SEATBELT = 16;
	public static final int MK_DETAIL_TYPE_OTHER = 32;
	public static final int MK_DETAIL_TYPE_ALL = 64;

	public static String convertToSrvType(final int mkDetailType) {
		String result = "";
		// Both OTHER and any unlisted value, including DEFAULT and combined masks, map to "0".
		switch (mkDetailType){
			case MK_DETAIL_TYPE_INFRACT:
				result = MK_DETAIL_TYPE_SRV_INFRACT;
				break;
			case MK_DETAIL_TYPE_ALL:
				result = MK_DETAIL_TYPE_SRV_ALL;
				break;
			case MK_DETAIL_TYPE_OVER_SPEED:
				result = MK_DETAIL_TYPE_SRV_OVER_SPEED;
				break;
			case MK_DETAIL_TYPE_ILLEGALLY_PARKED:
				result = MK_DETAIL_TYPE_SRV_ILLEGALLY_PARKED;
				break;
			case MK_DETAIL_TYPE_RED_LIGHT:
				result = MK_DETAIL_TYPE_SRV_RED_LIGHT;
				break;
			case MK_DETAIL_TYPE_SEATBELT:
				result = MK_DETAIL_TYPE_SRV_SEATBELT;
				break;
			case MK_DETAIL_TYPE_OTHER:
			default:
				result = MK_DETAIL_TYPE_SRV_OTHER;
				break;
		}
		return result;
	}

    public static int convertToIntType(final Map<String, String> typesMap,
                                       @NonNull final List<ViolationPoiItem.CountDetail> countDetailList) {
		/**
		 * get and display types.
		 */
        countDetailList.clear();
		int displayType = MK_DETAIL_TYPE_DEFAULT;
		if(typesMap != null && typesMap.size() > 0){
			for(String srvMarkerType : typesMap.keySet()){
				int type = convertToIntType(srvMarkerType);
                int count = Utils.CastUtils.cast(typesMap.get(srvMarkerType), 0);
				// Entries whose count is at or below 0 are left out of both the mask and the list.
				// Example: {"1":"3","4":"2"} gives 1 | 8 = 9 and two details.
				if(count > 0) {
					displayType = displayType | type;
					countDetailList.add(new ViolationPoiItem.CountDetail(type, count));
				}
			}
		}
		return displayType;
	}

	private static int convertToIntType(final String srvMarkerType) {
		int iType = MK_DETAIL_TYPE_DEFAULT;
		if (MK_DETAIL_TYPE_SRV_OVER_SPEED.equals(srvMarkerType)) {
			iType = MK_DETAIL_TYPE_OVER_SPEED;
		} else if (MK_DETAIL_TYPE_SRV_ILLEGALLY_PARKED.equals(srvMarkerType)) {
			iType = MK_DETAIL_TYPE_ILLEGALLY_PARKED;
		} else if (MK_DETAIL_TYPE_SRV_INFRACT.equals(srvMarkerType)) {
			iType = MK_DETAIL_TYPE_INFRACT;
		} else if (MK_DETAIL_TYPE_SRV_RED_LIGHT.equals(srvMarkerType)) {
			iType = MK_DETAIL_TYPE_RED_LIGHT;
		} else if (MK_DETAIL_TYPE_SRV_SEATBELT.equals(srvMarkerType)) {
			iType = MK_DETAIL_TYPE_SEATBELT;
		} else {
			iType = MK_DETAIL_TYPE_OTHER;
		}
		return iType;
	}

}
