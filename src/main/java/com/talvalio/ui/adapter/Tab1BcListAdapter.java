/*
 * Shows a paged goods list in a RecyclerView, followed by one footer row that reads either
 * "loading more" or "no more". Each call to setData brings in a GoodsDataHelper page. Page 1
 * replaces all rows, and any later page takes off the old footer and appends. setLoading and the
 * helper's isNoMore flag decide whether the footer shows. Tapping a goods row logs a statistics
 * event and opens the goods detail.
 */
package com.talvalio.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.utils.CastUtil;
import com.talvalio.R;
import com.talvalio.model.entity.Goods;
import com.talvalio.model.manager.GoodsManager;
import com.talvalio.ui.fragment.Tab1Fragment;
import com.talvalio.util.AppStatistics;

import java.util.ArrayList;
import java.util.List;

public class Tab1BcListAdapter extends RecyclerView.Adapter {

    /**
     * NORMAL rows carry goods, while MORE and END are the two footer types, chosen by isNoMore.
     */
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_MORE = 2;
    private static final int VIEW_TYPE_END = 3;

    private Tab1Fragment tab1;
    private Activity activity;
    /**
     * Rows in display order; after any setData call the last entry is always exactly one footer.
     */
    private List<GoodsInnerBean> innerBeen = new ArrayList<>();
    /**
     * Footer binding reads isNoMore from here; that is safe because footer rows only exist once
     * setData has stored a helper.
     */
    private GoodsDataHelper curGoodsDataHelper;
    /**
     * Read when a footer is bound, so the loading footer stays visible while a page request is in
     * flight.
     */
    private boolean isLoading = false;


    /**
     * One page of results: curPage 1 means a fresh list and any other value appends; goodsList may
     * be null or empty, which still yields a footer.
     */
    public static class GoodsDataHelper {
        public int curPage = 1;
        public boolean isNoMore = false;
        public List<Goods> goodsList;
    }

    public Tab1BcListAdapter(Tab1Fragment tab1) {
        this.tab1 = tab1;
        this.activity = tab1.getActivity();
    }


    /**
     * Example: with 10 goods plus a footer (size 11), page 2 with 5 goods removes index 10 and
     * appends 5 goods and a new footer, so 6 rows are inserted from index 10.
     */
    public void setData(GoodsDataHelper goodsDataHelper) {

        this.curGoodsDataHelper = goodsDataHelper;

        int size = innerBeen.size();
        int startIndex = 0;
        if (size > 0) {
            if (goodsDataHelper.curPage != 1) {
                // The last row is always the previous footer, so removing it lets the new goods
                // continue straight after the old ones.
                innerBeen.remove(size - 1);
                startIndex = size - 1;
                notifyItemRemoved(size - 1);
            } else {
                // Page 1 drops every existing row, footer included, before the new rows go in.
                innerBeen.clear();
                notifyItemRangeRemoved(0, size);
            }
        }

        if (goodsDataHelper.goodsList != null && goodsDataHelper.goodsList.size() > 0) {
            for (Goods goods : goodsDataHelper.goodsList) {
                innerBeen.add(new GoodsInnerBean(VIEW_TYPE_NORMAL, goods));
            }
        }

        GoodsInnerBean footerInnerBean;
        // The footer is re-created for each page, so its type follows the newest isNoMore.
        if (goodsDataHelper.isNoMore) {
            footerInnerBean = new GoodsInnerBean(VIEW_TYPE_END, null);
        } else {
            footerInnerBean = new GoodsInnerBean(VIEW_TYPE_MORE, null);
        }
        innerBeen.add(footerInnerBean);

        // On page 1 startIndex is 0, so every row, footer included, counts as inserted.
        notifyItemRangeInserted(startIndex, innerBeen.size() - startIndex);
    }


    /**
     * needNotify only rebinds the footer row, which re-runs the visibility rule in
     * onBindViewHolder; nothing happens on an empty list.
     */
    public void setLoading(boolean isLoading, boolean needNotify) {
        this.isLoading = isLoading;
        if (needNotify && innerBeen.size() > 0) {
            GoodsInnerBean got = innerBeen.get(innerBeen.size() - 1);
            if (VIEW_TYPE_END == got.getViewType() || VIEW_TYPE_MORE == got.getViewType()) {
                notifyItemChanged(innerBeen.size() - 1);
            }
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    public GoodsDataHelper getCurGoodsDataHelper() {
        return curGoodsDataHelper;
    }

    /**
     * Returns only the goods rows in list order, skipping the footer; an empty list gives an empty
     * result.
     */
    public List<Goods> getGoods() {
        List<Goods> goodsList = new ArrayList<Goods>();
        if (innerBeen != null && innerBeen.size() > 0) {
            for (GoodsInnerBean bean : innerBeen) {
                if (bean.getViewType() == VIEW_TYPE_NORMAL) {
                    goodsList.add(bean.getGoods());
                }
            }
        }
        return goodsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_NORMAL) {
            View itemV = LayoutInflater.from(activity).inflate(R.layout.item_tab1_goods_list, parent,
                    false);
            viewHolder = new NormalVh(itemV);
        } else if (viewType == VIEW_TYPE_END) {
            View footerV = LayoutInflater.from(activity).inflate(R.layout.vg_common_list_footer_end,
                    parent, false);
            viewHolder = new FooterVh(footerV);
        } else {
            View footerV = LayoutInflater.from(activity).inflate(
                    R.layout.vg_common_list_footer_loading, parent, false);
            viewHolder = new FooterVh(footerV);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalVh) {
            NormalVh nvh = (NormalVh) holder;
            nvh.setupViews(innerBeen.get(position).getGoods());

        } else {
            // The footer is hidden only when more pages exist and nothing is loading, so it shows
            // during a load and on the final page.
            if (!curGoodsDataHelper.isNoMore && !isLoading) {
                ((FooterVh) holder).footerV.setVisibility(View.GONE);
            } else {
                ((FooterVh) holder).footerV.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return innerBeen.size();
    }

    @Override
    public int getItemViewType(int position) {
        return innerBeen.get(position).getViewType();
    }


    private class NormalVh extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvFreePost, tvDesc, tvFinalPrice, tvReservePrice, tvOtherInfo;
        private ImageView iv;

        NormalVh(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_goods_title);
            tvFreePost = view.findViewById(R.id.tv_free_post);
            tvDesc = view.findViewById(R.id.tv_goods_desc);
            tvFinalPrice = view.findViewById(R.id.tv_final_price);
            tvReservePrice = view.findViewById(R.id.tv_reserve_price);
            tvOtherInfo = view.findViewById(R.id.tv_other_info);
            iv = view.findViewById(R.id.iv_goods_img);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be negative while a row is being removed or re-laid
                    // out, so the click is dropped rather than reading a wrong index.
                    int position = getAdapterPosition();
                    if (position < 0 || position >= innerBeen.size()){
                        return;
                    }
                    Goods clicked = innerBeen.get(position).getGoods();
                    if (clicked != null) {
                        // The event label is the eventId if present; otherwise it is the first 8
                        // title characters, so a title "ABCDEFGHIJ" logs "ABCDEFGH" and a title
                        // shorter than 8 logs an empty label.
                        if (!TextUtils.isEmpty(clicked.getEventId())) {
                            AppStatistics.onEvent(activity.getString(R.string.dynamics_event_homepage_vehicle_products_discount_list), position + "", clicked.getEventId());
                        } else if (TextUtils.isEmpty(clicked.getTitle()) || clicked.getTitle().length() < 8) {
                            AppStatistics.onEvent(activity.getString(R.string.dynamics_event_homepage_vehicle_products_discount_list), position + "", "");
                        } else {
                            AppStatistics.onEvent(activity.getString(R.string.dynamics_event_homepage_vehicle_products_discount_list), position + "", clicked.getTitle().substring(0, 8));
                        }
                        // The detail page opens whichever label was logged.
                        GoodsManager.showGoodsDtl(activity, clicked);
                    }
                }
            });
        }

        private void setupViews(Goods goods) {
            if (goods == null) {
                return;
            }

            String goodsTitle = goods.getCustomTitle();
            // A non-empty custom title wins; otherwise the plain title is shown.
            goodsTitle = TextUtils.isEmpty(goodsTitle) ? goods.getTitle() : goodsTitle;
            tvTitle.setText(goodsTitle);

            // Only the exact string "1" shows the free-postage tag.
            tvFreePost.setVisibility("1".equals(goods.getIsPost()) ? View.VISIBLE : View.GONE);
            tvDesc.setText(goods.getDescribe());
            tvFinalPrice.setText(activity.getString(R.string.money_symbol_format, CastUtil.castMoney(goods.getFinalPrice())));

            // With no reserve price the old-price view is hidden; otherwise the whole formatted
            // string is struck through.
            if (TextUtils.isEmpty(goods.getReservePrice())) {
                tvReservePrice.setVisibility(View.GONE);
            } else {
                String reservePrice = activity.getString(R.string.money_symbol_format, CastUtil.castMoney(goods.getReservePrice()));
                SpannableString sp = new SpannableString(reservePrice);
                sp.setSpan(new StrikethroughSpan(), 0, reservePrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tvReservePrice.setText(sp);
                tvReservePrice.setVisibility(View.VISIBLE);
            }
            // 0f is passed as the fallback, so the sales part is skipped when the volume is zero
            // or negative.
            float volume = CastUtil.cast(goods.getVolume(), 0f);
            // The extra-info line hides only when there are no sales and no category name.
            if (volume <= 0 && TextUtils.isEmpty(goods.getCategoryName())) {
                tvOtherInfo.setVisibility(View.GONE);
            } else {
                String monthVolume = "";
                if (volume > 0) {
                    // The " | " separator goes in only when a category name comes before the sales
                    // text.
                    monthVolume = TextUtils.isEmpty(goods.getCategoryName()) ? "月销" : " | 月销";
                    monthVolume += GoodsManager.formatVolume(volume);
                }
                tvOtherInfo.setText(activity.getString(R.string.goods_other_info, goods.getCategoryName(), monthVolume));
                tvOtherInfo.setVisibility(View.VISIBLE);
            }

            // Glide bound to the fragment ties the request to its lifecycle; the placeholder shows
            // until the image arrives, and a one-tenth-size thumbnail loads first.
            Glide.with(tab1)
                    .load(goods.getPictUrl())
                    .placeholder(R.drawable.img_common_load_failed)
                    .thumbnail(0.1f)
                    .into(iv);
        }
    }


    /**
     * Holds either footer layout; showing and hiding act on the whole footer view.
     */
    private class FooterVh extends RecyclerView.ViewHolder {

        private View footerV;

        FooterVh(View footerV) {
            super(footerV);
            this.footerV = footerV;
            // Footer layouts without a divider are allowed, so the null check guards the hide.
            View divideV = footerV.findViewById(R.id.v_divider);
            if (divideV != null){
                divideV.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Pairs a row type with its goods; footer rows carry null goods.
     */
    private class GoodsInnerBean {
        private int viewType;
        private Goods goods;

        GoodsInnerBean(int viewType, Goods goods) {
            this.viewType = viewType;
            this.goods = goods;
        }

        int getViewType() {
            return viewType;
        }

        Goods getGoods() {
            return goods;
        }

        @Override
        public String toString() {
            return "GoodsInnerBean{" +
                    "viewType=" + viewType +
                    ", goods=" + goods +
                    '}';
        }
    }
}
