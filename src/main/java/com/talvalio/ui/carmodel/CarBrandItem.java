/*
 * Holds one car brand as a row for the indexed brand list: the display name shown in the row, the
 * full name used as the index key, plus an id, a code and a logo URL. Setters allow every field to
 * be changed after construction.
 */
package com.talvalio.ui.carmodel;

import com.drarinor.applib.widget.thirdparty.contactlist.ContactItemInterface;

public class CarBrandItem implements ContactItemInterface
{

	String id;

	String info;

	String infoCode;

	String fullInfo;

	String imgUrl;

	public CarBrandItem(String id, String info, String infoCode, String fullInfo, String imgUrl)
	{
		this.id = id;
		this.info = info;
		this.infoCode = infoCode;
		this.fullInfo = fullInfo;
		this.imgUrl = imgUrl;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * The full name, not the display name, is what the index lookup receives.
	 */
	@Override
	public String getItemForIndex()
	{
		return fullInfo;
	}

	@Override
	public String getDisplayInfo()
	{
		return info;
	}

	public String getInfoCode()
	{
		return infoCode;
	}

	public void setInfoCode(String infoCode)
	{
		this.infoCode = infoCode;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setDisplayInfo(String info)
	{
		this.info = info;
	}

	public void setItemForIndex(String fullInfo)
	{
		this.fullInfo = fullInfo;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	@Override
	public String toString()
	{
		return "CarBrand [id=" + id + ", fullInfo=" + fullInfo + "]";
	}

}
