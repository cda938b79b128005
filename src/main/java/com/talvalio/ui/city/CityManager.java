/*
 * Builds the city list for the picker and looks up single cities by area code. Data comes from the
 * network increment first; if that is empty, from the local database; and if that is empty too,
 * from a bundled JSON asset, with each newly fetched or read list passed to CityNormalDao.reset
 * and missing English names filled from the Chinese name via PinYin. Each city becomes a normal
 * list item, hot cities gain a second item keyed into the hot section, and a found selected city
 * gets one more item keyed as the favorite.
 */
package com.talvalio.ui.city;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarinor.applib.interfaces.OnDataGotCallback;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.FileUtil;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItemInterface;
import com.drarinor.applib.widget.thirdparty.pinyin.PinYin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvalio.database.dao.CityNormalDao;
import com.talvalio.http.network.AppNetManager;
import com.talvalio.model.entity.CityNormal;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市
 *
 */
public class CityManager {

    /**
     *
     * @param newCity 当前选中的城市
     * @param cur 定位城市
     * @return 热门 A-Z
     */
    public static List<ContactItemInterface> getSampleContactList(String newCity, String cur){

        List<CityNormal> list = new ArrayList<CityNormal>();
        //获取增量
        List<CityNormal> incrementCityList = AppNetManager.getLocationIncrementCitysrList();
        //如果有更新数据
        if(incrementCityList != null && incrementCityList.size() > 0){

            // Cities with a name but no English name get one generated before being stored and
            // turned into items.
            for (CityNormal cityNormal : incrementCityList) {
                if(TextUtils.isEmpty(cityNormal.getEName()) && !TextUtils.isEmpty(cityNormal.getCityName())) {
                    cityNormal.setEName(PinYin.getPinYin(cityNormal.getCityName(), PinYin.PinYinType.PLACE_NAME));
                }
            }

            CityNormalDao.reset(incrementCityList);
            list.addAll(incrementCityList);
        }
        else{
            //查询数据库后发现数据为0 就此去读本地文件
            list = CityNormalDao.getAll();
            if(list.size() == 0){
                //读本地文件，并加入数据库 和内存队列
                List<CityNormal> listFromAssets = readAssetsCitys();
                if(listFromAssets != null && listFromAssets.size() > 0) {

                    for (CityNormal cityNormal : listFromAssets) {
                        if(TextUtils.isEmpty(cityNormal.getEName()) && !TextUtils.isEmpty(cityNormal.getCityName())) {
                            cityNormal.setEName(PinYin.getPinYin(cityNormal.getCityName(), PinYin.PinYinType.PLACE_NAME));
                        }
                    }

                    CityNormalDao.reset(listFromAssets);
                    list.addAll(listFromAssets);
                }
            }
        }

        List<ContactItemInterface> cityList = new ArrayList<ContactItemInterface>();
        CityItem item;
        for(CityNormal citys: list){
            String cityName = citys.getCityName();
            String eCityName = citys.getEName();
            String areaCode = citys.getAreaCode();
            String cityCode = citys.getId();
            // Marks the city whose name equals cur, the location city name passed by the caller.
            boolean flag = cityName.equals(cur);
            //热门
            if(citys.isHot()){
                // HOT_KEY is prefixed to the index key, which CitysSectionIndexer maps to its hot
                // section; e.g. an English name x becomes @x.
                item = new CityItem(cityName, CitysSectionIndexer.HOT_KEY + eCityName, areaCode, cityCode, flag, true);
                cityList.add(item);
            }
            // Every city, hot or not, also gets a normal item, so hot cities appear twice.
            item = new CityItem(cityName, eCityName,  areaCode, cityCode, flag, false);
            cityList.add(item);
        }

        //添加当前城市
        CityItem cityItem = null;
        // An empty newCity adds no favorite entry.
        if(!TextUtils.isEmpty(newCity)){
            cityItem = findCityItem(cityList, newCity);
            if(cityItem != null){
                // The copy is keyed with FAVORITE, the first section in CitysSectionIndexer, and
                // its flag is then set to whether newCity equals the location city.
                CityItem city = new CityItem(cityItem.getNickName(), CitysSectionIndexer.FAVORITE, cityItem.getAreaCode(), cityItem.getCityCode(), cityItem.isFlag(), cityItem.isHot());
                if(newCity.equals(cur)){
                    city.setFlag(true);
                }else{
                    city.setFlag(false);
                }
                cityList.add(city);
            }
        }
        // Items follow source order, with the favorite item last.
        return cityList;
    }

    /**
     * 查询城市
     * @param cityList
     * @param cityName
     * @return city
     */
    private static CityItem findCityItem(List<ContactItemInterface> cityList, String cityName){
        CityItem item = null;
        // No early exit, so the last item with a matching nickname is returned; null when none
        // match.
        for (ContactItemInterface contact : cityList) {
            CityItem cityItem = (CityItem) contact;
            if(cityName.equals(cityItem.getNickName())){
                item = cityItem;
            }
        }
        return item;
    }

    /**
     * 读本地城市列表
     */
    private static List<CityNormal> readAssetsCitys() {
        Gson gson = AppUtils.genGson();
        String jsonStr = FileUtil.readFromAssets("CityData.json");
        // Gson returns null for empty content, so callers check for null.
        return gson.fromJson(jsonStr, new TypeToken<List<CityNormal>>() {
        }.getType());
    }

    public static void getCity(final String areaCode, @NonNull final OnDataGotCallback<CityNormal> callback) {
        // An empty area code answers null at once on the calling thread, without starting a task.
        if(TextUtils.isEmpty(areaCode)) {
            callback.onFinish(null);
            return;
        }
        AsyncTask<Void, Void, CityNormal> getTask = new AsyncTask<Void, Void, CityNormal>() {
            @Override
            protected CityNormal doInBackground(Void... params) {
                // Same database-then-asset fallback as getSampleContactList, but English names are
                // not filled in here.
                List<CityNormal> list = CityNormalDao.getAll();
                if (list.size() == 0) {
                    List<CityNormal> listFromAssets = readAssetsCitys();
                    if (listFromAssets != null && listFromAssets.size() > 0) {
                        CityNormalDao.reset(listFromAssets);
                        list.addAll(listFromAssets);
                    }
                }
                for (CityNormal cityNormal : list) {
                    // Area codes are compared as strings; the first matching city wins, null when
                    // none match.
                    if (areaCode.equals(String.valueOf(cityNormal.getAreaCode()))) {
                        return cityNormal;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(CityNormal cityNormal) {
                super.onPostExecute(cityNormal);
                // Delivered on the main thread after the background lookup.
                callback.onFinish(cityNormal);
            }
        };
        getTask.execute();
    }
}
