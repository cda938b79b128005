/*
 * Stores one car's violation summary as an ORMLite row keyed by carId: totals, counts, outline
 * texts and, for a left and a right button, a label, action URL and icon, all kept as strings. The
 * pending-item ids sit in one text column and are parsed into a list of strings by a Gson instance
 * built on first use. That Gson and the isUnknown flag have no @DatabaseField, so they are never
 * stored, and a row read back starts with a null Gson and isUnknown false.
 */
package com.talvalio.model.entity;

import com.drarinor.applib.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.util.MyAppUtils;

import java.util.List;

@DatabaseTable(tableName = "ViolationOutline")
public class ViolationOutline {
	public final static String COLUMN_CAR_ID = "carId";
	public final static String COLUMN_TOTAL_DEGREE = "totalDegree";
	public final static String COLUMN_TOTAL_FINE = "totalFine";
	public final static String COLUMN_WAIT_HANDLE_COUNT = "waitHandleCount";
	public final static String COLUMN_WAIT_HANDLE_IDS = "waitHandleIds";
	public final static String COLUMN_OUTLINE_TITLE = "outlineTitle";
	public final static String COLUMN_OUTLINE_COUNT = "outlineCount";
	public final static String COLUMN_OUTLINE_INFO = "outlineInfo";
	public final static String COLUMN_BTN_L_TEXT = "btnLText";
	public final static String COLUMN_BTN_L_ACTION_URL = "btnLActionUrl";
	public final static String COLUMN_BTN_L_ICON = "btnLIcon";
	public final static String COLUMN_BTN_R_TEXT = "btnRText";
	public final static String COLUMN_BTN_R_ACTION_URL = "btnRActionUrl";
	public final static String COLUMN_BTN_R_ICON = "btnRIcon";

	/**
	 * Not a column; created lazily by getGson and reused by every later parse on this instance.
	 */
	private Gson gson;

	/**
	 * Builds the Gson only when first needed, so rows loaded in bulk and never asked for their id
	 * list never create one.
	 */
	private Gson getGson(){
		if (gson == null)
			gson = MyAppUtils.genGson();
		return gson;
	}

	/**
	 * ORMLite builds each loaded row through a no-argument constructor and then fills the
	 * annotated fields, so this constructor must stay.
	 */
	public ViolationOutline(){

	}


	/**
	 * id = true makes carId the primary key, so the table holds at most one outline per car id.
	 */
	@DatabaseField(columnName = COLUMN_CAR_ID, id = true)
	private String carId;

	@DatabaseField(columnName = COLUMN_TOTAL_DEGREE)
	private String totalDegree;

	@DatabaseField(columnName = COLUMN_TOTAL_FINE)
	private String totalFine;

	@DatabaseField(columnName = COLUMN_WAIT_HANDLE_COUNT)
	private String waitHandleCount;

	/**
	 * Holds the pending ids as a single text value rather than a child table; getWaitHandleIds
	 * turns it back into a list.
	 */
	@DatabaseField(columnName = COLUMN_WAIT_HANDLE_IDS)
	private String waitHandleIds;

	@DatabaseField(columnName = COLUMN_OUTLINE_TITLE)
	private String outlineTitle;

	@DatabaseField(columnName = COLUMN_OUTLINE_COUNT)
	private String outlineCount;

	@DatabaseField(columnName = COLUMN_OUTLINE_INFO)
	private String outlineInfo;

	@DatabaseField(columnName = COLUMN_BTN_L_TEXT)
	private String btnLText;

	@DatabaseField(columnName = COLUMN_BTN_L_ACTION_URL)
	private String btnLActionUrl;

	@DatabaseField(columnName = COLUMN_BTN_L_ICON)
	private String btnLIcon;

	@DatabaseField(columnName = COLUMN_BTN_R_TEXT)
	private String btnRText;

	@DatabaseField(columnName = COLUMN_BTN_R_ACTION_URL)
	private String btnRActionUrl;

	@DatabaseField(columnName = COLUMN_BTN_R_ICON)
	private String btnRIcon;


	/**
	 * Runtime-only flag with no column, so whatever a caller sets here is lost once the object is
	 * saved and reloaded.
	 */
	private boolean isUnknown = false;

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getTotalDegree() {
		return totalDegree;
	}

	public void setTotalDegree(String totalDegree) {
		this.totalDegree = totalDegree;
	}

	public String getTotalFine() {
		return totalFine;
	}

	public void setTotalFine(String totalFine) {
		this.totalFine = totalFine;
	}

	public String getWaitHandleCount() {
		return waitHandleCount;
	}

	public void setWaitHandleCount(String waitHandleCount) {
		this.waitHandleCount = waitHandleCount;
	}

	public List<String> getWaitHandleIds() {
		// Parses the stored text as a JSON array of strings on every call and returns a new list,
		// so editing the returned list does not change this entity until it is passed back to
		// setWaitHandleIds.
		return getGson().fromJson(StringUtil.nullToEmpty(waitHandleIds), new TypeToken<List<String>>(){}.getType());
	}

	public void setWaitHandleIds(List<String> waitHandleIds) {
		// Whatever text StringUtil.nullToEmpty returns for the list is what gets stored;
		// getWaitHandleIds can read it back only when that text is a JSON array of strings.
		this.waitHandleIds = StringUtil.nullToEmpty(waitHandleIds);
	}

	public String getOutlineTitle() {
		return outlineTitle;
	}

	public void setOutlineTitle(String outlineTitle) {
		this.outlineTitle = outlineTitle;
	}

	public String getOutlineCount() {
		return outlineCount;
	}

	public void setOutlineCount(String outlineCount) {
		this.outlineCount = outlineCount;
	}

	public String getOutlineInfo() {
		return outlineInfo;
	}

	public void setOutlineInfo(String outlineInfo) {
		this.outlineInfo = outlineInfo;
	}

	public String getBtnLText() {
		return btnLText;
	}

	public void setBtnLText(String btnLText) {
		this.btnLText = btnLText;
	}

	public String getBtnLActionUrl() {
		return btnLActionUrl;
	}

	public void setBtnLActionUrl(String btnLActionUrl) {
		this.btnLActionUrl = btnLActionUrl;
	}

	public String getBtnLIcon() {
		return btnLIcon;
	}

	public void setBtnLIcon(String btnLIcon) {
		this.btnLIcon = btnLIcon;
	}

	public String getBtnRText() {
		return btnRText;
	}

	public void setBtnRText(String btnRText) {
		this.btnRText = btnRText;
	}

	public String getBtnRActionUrl() {
		return btnRActionUrl;
	}

	public void setBtnRActionUrl(String btnRActionUrl) {
		this.btnRActionUrl = btnRActionUrl;
	}

	public String getBtnRIcon() {
		return btnRIcon;
	}

	public void setBtnRIcon(String btnRIcon) {
		this.btnRIcon = btnRIcon;
	}

	public boolean isUnknown() {
		return isUnknown;
	}

	public void setUnknown(boolean unknown) {
		isUnknown = unknown;
	}

	@Override
	public String toString() {
		// Prints waitHandleIds as the raw stored text, not the parsed list.
		return "ViolationOutline{" +
				"carId='" + carId + '\'' +
				", totalDegree='" + totalDegree + '\'' +
				", totalFine='" + totalFine + '\'' +
				", waitHandleCount='" + waitHandleCount + '\'' +
				", waitHandleIds='" + waitHandleIds + '\'' +
				", outlineTitle='" + outlineTitle + '\'' +
				", outlineCount='" + outlineCount + '\'' +
				", outlineInfo='" + outlineInfo + '\'' +
				", btnLText='" + btnLText + '\'' +
				", btnLActionUrl='" + btnLActionUrl + '\'' +
				", btnLIcon='" + btnLIcon + '\'' +
				", btnRText='" + btnRText + '\'' +
				", btnRActionUrl='" + btnRActionUrl + '\'' +
				", btnRIcon='" + btnRIcon + '\'' +
				", isUnknown=" + isUnknown +
				'}';
	}
}
