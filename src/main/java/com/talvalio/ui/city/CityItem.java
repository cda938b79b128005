package com.talvalio.ui.city;

import com.drarinor.applib.widget.thirdparty.contactlist.ContactItemInterface;

/**
 * City row for the indexed city list. The list shows nickName (the city name) and indexes by
 * itemForIndex (pinyin, or a section key such as the hot or favorite prefix), which is also the full
 * name searched by CityListActivity.
 */
public class CityItem implements ContactItemInterface {

    private String nickName;
    private String itemForIndex;
    private String areaCode;
    private String cityCode;
    /** 是否为定位所在城市 */
    private boolean flag;
    /** 是否为热门城市条目 */
    private boolean hot;

    public CityItem(String nickName, String itemForIndex, String areaCode, String cityCode, boolean flag, boolean hot) {
        this.nickName = nickName;
        this.itemForIndex = itemForIndex;
        this.areaCode = areaCode;
        this.cityCode = cityCode;
        this.flag = flag;
        this.hot = hot;
    }

    @Override
    public String getItemForIndex() {
        return itemForIndex;
    }

    @Override
    public String getDisplayInfo() {
        return nickName;
    }

    public String getFullName() {
        return itemForIndex;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "CityItem [nickName=" + nickName + ", itemForIndex=" + itemForIndex + ", cityCode=" + cityCode + "]";
    }
}
