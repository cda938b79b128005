/*
 * Loads the paged goods list for the home page deals section and turns each server map into a
 * Goods object. getTab1GoodsList posts the page number and page size and converts the goodsList
 * entries through parseSrvGoodsMap. It resets GoodsManager with the goods from page 1 and returns
 * a GoodsDataHelper holding the goods, the page number and whether more pages exist. Paging stops
 * after MAX_PAGE pages whatever the server's end flag says.
 */
package com.talvalio.http.network;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Goods;
import com.talvalio.model.manager.GoodsManager;
import com.talvalio.ui.adapter.Tab1BcListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

public class GoodsNetManager extends BaseNetManager{
	
	
	/**
	 * Hard cap on pages; with pageSize 5, at most 20 goods are loaded.
	 */
	public static final int MAX_PAGE = 4;
	
	/**
	 * 用于首页车主特惠模块获取商品列表数据
	 * @param curPage
	 * @return
	 * @throws NormalException
	 */
	public static Tab1BcListAdapter.GoodsDataHelper getTab1GoodsList(int curPage) throws NormalException{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", curPage);
		params.put("pageSize", "5");
		
		BaseResponse resp = post(params, "appgw.service.appService.getGoodsList");
		// A non-OK code throws before any parsing, with the server message and code.
		if (!resp.getCode().equals(ProtocolUtil.HTTP_OK)) {
			throw new NormalException(resp.getMsg(),resp.getCode());
		}
		Map<String, Object> data = resp.getData();
		
		// Parsing errors, including those from a null data map, are wrapped in a NormalException
		// that keeps the cause.
		try{
			List<Goods> goodsList = new ArrayList<Goods>();
			String endFlag = StringUtil.nullToEmpty(data.get("endFlag"));
			List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("goodsList");
			if (list != null && list.size()>0) {
				for (Map<String,Object> map : list) {
					// Empty maps are skipped, so parseSrvGoodsMap never puts a null into the list
					// here.
					if (map.size()>0) {
						Goods good = parseSrvGoodsMap(map);
						goodsList.add(good);
					}
				}
			}
			// Only page 1 replaces GoodsManager's goods; later pages are returned without touching
			// it.
			if (curPage == 1) {
				GoodsManager.reset(goodsList);
			}
			Tab1BcListAdapter.GoodsDataHelper helper = new Tab1BcListAdapter.GoodsDataHelper();
			helper.goodsList = goodsList;
			// The checks run in order: the page cap first, then an empty page, then endFlag 1.
			// Example: page 4 with five goods and endFlag 0 ends paging, while page 2 with goods
			// and endFlag 0 continues.
			if (curPage >= MAX_PAGE) {
				helper.isNoMore = true;
			}else if (goodsList.size()<=0) {
				helper.isNoMore = true;
			} else {
				//用于判断是否还有更多
				helper.isNoMore = "1".equals(endFlag);
			}
			helper.curPage = curPage;
			return helper;
		}catch(Exception e){
			throw new NormalException("解释首页车主特惠数据出错",e);
		}
	}
	
	/**
	 * 解释SRV接口返回的GoodsMap对象数据.
	 * @param goodsMap
	 * @return
	 */
	private static Goods parseSrvGoodsMap(Map<String, Object> goodsMap){
		// A null or empty map gives null.
		if(goodsMap == null || goodsMap.size() == 0){
			return null;
		}
		Object numIid = goodsMap.get("numIid");
		Object title = goodsMap.get("title");
		Object reservePrice = goodsMap.get("reservePrice");
		Object finalPrice = goodsMap.get("finalPrice");
		Object pictUrl = goodsMap.get("pictUrl");
		Object itemUrl = goodsMap.get("itemUrl");
		Object volume = goodsMap.get("volume");
		Object category = goodsMap.get("category");
		Object categoryName = goodsMap.get("categoryName");
		Object customTitle = goodsMap.get("customTitle");
		Object describe = goodsMap.get("describe");
		Object isPost = goodsMap.get("isPost");
		Object umengId = goodsMap.get("umengId");
		Goods goods = new Goods();
		goods.setNumIid(StringUtil.nullToEmpty(numIid));
		goods.setTitle(StringUtil.nullToEmpty(title));
		goods.setReservePrice(StringUtil.nullToEmpty(reservePrice));
		goods.setFinalPrice(StringUtil.nullToEmpty(finalPrice));
		goods.setPictUrl(StringUtil.nullToEmpty(pictUrl));
		goods.setItemUrl(StringUtil.nullToEmpty(itemUrl));
		goods.setVolume(StringUtil.nullToEmpty(volume));
		goods.setCategory(StringUtil.nullToEmpty(category));
		goods.setCategoryName(StringUtil.nullToEmpty(categoryName));
		goods.setCustomTitle(StringUtil.nullToEmpty(customTitle));
		goods.setDescribe(StringUtil.nullToEmpty(describe));
		goods.setIsPost(StringUtil.nullToEmpty(isPost));
		// The server key umengId is stored as the goods' event id.
		goods.setEventId(StringUtil.nullToEmpty(umengId));
		return goods;
	}
}
