/*
 * Extends the AMap PoiItem with violation data: a batch string, a total count, a type flag from
 * MyMarker's MK_DETAIL_TYPE_* set, and a per-type list of counts. The list is filled by
 * MyMarker.convertToIntType and read back by MyMarker.getViolateInfo to build the marker's
 * description.
 */
package com.talvalio.widget.amap;

import android.os.Parcel;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class ViolationPoiItem extends PoiItem {
	private String batch = "";
	private int totalCount = 0;
	private List<CountDetail> countDetails;
	private int type = MyMarker.MK_DETAIL_TYPE_OTHER;

	public ViolationPoiItem(Parcel in) {
		// Only the base PoiItem fields come from the parcel; the added fields keep their defaults
		// and countDetails stays null.
		super(in);
	}

	public ViolationPoiItem(String poiId, LatLonPoint latLonPoint, String title,
			String snippet) {
		super(poiId, latLonPoint, title, snippet);
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<CountDetail> getCountDetails() {
		return countDetails;
	}

	public void setCountDetails(List<CountDetail> countDetails) {
		this.countDetails = countDetails;
	}

	@Override
	public String toString() {
		return "ViolationPoiItem [id=" + this.getPoiId() + ", Title="
				+ this.getTitle() + ", Snippet=" + this.getSnippet()
				+ ", Longitude=" + this.getLatLonPoint().getLongitude()
				+ ", Latitude=" + this.getLatLonPoint().getLatitude()
				+ ", batch=" + batch + ", totalCount=" + totalCount
				+ ", countDetails=" + countDetails + ", type=" + type + "]";
	}

	public static class CountDetail {
		/**
		 * Package-private so MyMarker can read subType directly when building its text; it holds
		 * one MK_DETAIL_TYPE_* flag, not a mask.
		 */
		int subType = MyMarker.MK_DETAIL_TYPE_OTHER;
		int count = 0;

		public CountDetail(int subType, int count) {
			this.subType = subType;
			this.count = count;
		}

		@Override
		public String toString() {
			return "CountDetail [subType=" + subType + ",count=" + count + "]";
		}
	}
}
