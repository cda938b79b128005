/*
 * Shows the message center as one RecyclerView list. Each MsgCenterItemBean carries a view type
 * from 1 to 9, which picks both the layout built in onCreateViewHolder and the way
 * onBindViewHolder fills it. genItemBeen and genBulkItemBeen turn category and bulk entities into
 * beans of type 4 and type 6. The adapter keeps the list reference it is given and changes it in
 * onLoadError and updateImUnreadCount, calling the matching notify methods. Clicks on type 4 and
 * type 6 rows open a chat, MessageActivity or a web page. The type 8 footer retries through
 * activity.loadBulkMsg.
 */
package com.talvalio.ui.adapter;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.model.MsgCenterItemBean;
import com.talvalio.model.entity.MessageBulk;
import com.talvalio.model.entity.MessageCategory;
import com.talvalio.ui.activity.MessageActivity;
import com.talvalio.ui.activity.usergrant.MessageCenterActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterListAdapter extends RecyclerView.Adapter {
    private MessageCenterActivity activity;

    /**
     * This is the list object passed to the constructor, not a copy. Item count and view types are
     * read from it live, so any outside change to it must be followed by a notify call on this
     * adapter.
     */
    private List<MsgCenterItemBean> itemBeen;

    public MessageCenterListAdapter(MessageCenterActivity activity, List<MsgCenterItemBean> itemBeen) {
        this.activity = activity;
        this.itemBeen = itemBeen;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 1 to 9 produce a holder. The type comes from getItemViewType, which means it
        // comes from each bean's own view type.
        RecyclerView.ViewHolder result = null;
        switch (viewType) {
            case 1: { // loading
                result = new MsgCenterBaseViewHolder(LayoutInflater.from(activity).inflate(R.layout.vg_common_loading_view, parent, false), viewType);
                break;
            }
            case 2: { // nothing
                View nothingView = LayoutInflater.from(activity).inflate(R.layout.vg_common_empty_view, parent, false);
                // The empty state hides both the action button and the second text line, leaving
                // one text and one icon.
                nothingView.findViewById(R.id.tv_emptyAction).setVisibility(View.GONE);
                nothingView.findViewById(R.id.tv_emptyText2).setVisibility(View.GONE);
                ((TextView) (nothingView.findViewById(R.id.tv_emptyText1))).setText(activity.getString(R.string.activity_message_nothing));
                ((ImageView) (nothingView.findViewById(R.id.iv_emptyIcon))).setImageResource(R.drawable.img_iv_activity_message_nothing);
                result = new MsgCenterBaseViewHolder(nothingView, viewType);
                break;
            }
            case 3: { // failed
                View failedView = LayoutInflater.from(activity).inflate(R.layout.vg_common_empty_view, parent, false);
                // Unlike the empty state, this view leaves tv_emptyAction as the layout defines
                // it. It hides only the second text line.
                failedView.findViewById(R.id.tv_emptyText2).setVisibility(View.GONE);
                ((TextView) (failedView.findViewById(R.id.tv_emptyText1))).setText(activity.getString(R.string.net_error));
                ((ImageView) (failedView.findViewById(R.id.iv_emptyIcon))).setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
                failedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                result = new MsgCenterBaseViewHolder(failedView, viewType);
                break;
            }
            case 4: { // message group
                // Group rows use MsgCenterVh, the only holder that gets a BadgeView.
                result = new MsgCenterVh(LayoutInflater.from(activity).inflate(R.layout.item_msg_center_msg_group, parent, false), viewType);
                break;
            }
            case 5: { // bulk message divider
                result = new MsgCenterBaseViewHolder((LayoutInflater.from(activity).inflate(R.layout.item_msg_center_bulk_msg_div, parent, false)), viewType);
                break;
            }
            case 6: { // bulk message
                result = new MsgCenterVh(LayoutInflater.from(activity).inflate(R.layout.item_msg_center_bulk_msg, parent, false), viewType);
                break;
            }
            case 7: { // bulk messages loading more
                View loadingMoreView = LayoutInflater.from(activity).inflate(R.layout.vg_common_list_footer_loading, parent, false);
                // Types 7 and 8 share one footer layout. The loading footer shows the progress
                // bar; the failed footer hides it and shows a tap-to-load-more text.
                loadingMoreView.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
                ((TextView) (loadingMoreView.findViewById(R.id.tv_desc))).setText(R.string.common_loading);
                result = new MsgCenterBaseViewHolder(loadingMoreView, viewType);
                break;
            }
            case 8: { // loading more bulk messages failed
                View loadingMoreFailedView = LayoutInflater.from(activity).inflate(R.layout.vg_common_list_footer_loading, parent, false);
                loadingMoreFailedView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
                ((TextView) (loadingMoreFailedView.findViewById(R.id.tv_desc))).setText(R.string.common_click_load_more);
                loadingMoreFailedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the failed footer retries loading bulk messages through the
                        // owning activity.
                        activity.loadBulkMsg();
                    }
                });
                result = new MsgCenterBaseViewHolder(loadingMoreFailedView, viewType);
                break;
            }
            case 9: { // end of bulk messages
                View endView = LayoutInflater.from(activity).inflate(R.layout.vg_common_list_footer_end, parent, false);
                result = new MsgCenterBaseViewHolder(endView, viewType);
                break;
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only MsgCenterVh holders (types 4 and 6) take data here. Every other type is a static
        // view fully built in onCreateViewHolder.
        if (holder instanceof MsgCenterVh) {
            MsgCenterVh vh = (MsgCenterVh) holder;

            MsgCenterItemBean item = itemBeen.get(position);
            // This switches on the bean's type, not the holder's. The two agree because the holder
            // was created from getItemViewType for the same bean.
            switch (item.getViewType()) {
                case 4: {
                    vh.tvTitle.setText(item.getTitle());
                    vh.tvContent.setText(item.getContent());
                    vh.tvUpdateTime.setText(DateUtil.timeTranYesterdayOrToday(item.getDateTime(), item.getDateTime()));
                    Glide.with(activity).load(item.getIconUrl()).placeholder(R.drawable.img_common_loading).into(vh.ivIcon);
                    // The badge branch is reached only for type 4, where MsgCenterVh always
                    // created bv, so bv is non-null here.
                    if (item.isShowBadge()) {
                        vh.bv.setHideOnNull(false);
                        String badge = StringUtil.nullToEmpty(item.getBadge());
                        vh.bv.setText(badge);
                        int badgePx = 0;
                        // Right padding on the title reserves room for the badge, sized by
                        // character count. "7" gives 20dp, "42" gives 28dp and "123" gives 36dp.
                        // An empty badge (a level "2" category) or a longer string gives 16dp.
                        switch (badge.length()) {
                            case 1:
                                badgePx = getPx(20);
                                break;
                            case 2:
                                badgePx = getPx(28);
                                break;
                            case 3:
                                badgePx = getPx(36);
                                break;
                            default:
                                badgePx = getPx(16);
                                break;
                        }
                        vh.tvTitle.setPadding(0, 0, badgePx, 0);
                        LogUtils.d("--->", "position:" + position + ", badge updated: " + item.getTitle() + ", badge:" + item.getBadge());
                    } else {
                        // Both branches reset padding and badge text. Holders are recycled, so
                        // without this a row would keep the previous row's badge and padding.
                        vh.tvTitle.setPadding(0, 0, getPx(16), 0);
                        vh.bv.setHideOnNull(true);
                        vh.bv.setText("");
                    }
                    break;
                }
                case 6: {
                    vh.tvTitle.setText(item.getTitle());
                    vh.tvContent.setText(item.getContent());
                    // Bulk rows show the raw date string. Group rows pass theirs through DateUtil.
                    vh.tvUpdateTime.setText(item.getDateTime());
                    Glide.with(activity).load(item.getIconUrl()).placeholder(R.drawable.img_common_loading).into(vh.ivIcon);
                    break;
                }
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels for the activity's display.
     */
    private int getPx(int dip) {
        return DisplayUtils.dip2px(activity, dip);
    }

    @Override
    public int getItemCount() {
        return itemBeen.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read straight from the bean, so every bean in the list must have a type that
        // onCreateViewHolder handles.
        return itemBeen.get(position).getViewType();
    }

    /**
     * 加载msg_group时出错
     */
    public void onLoadError() {
        // Replaces the whole list with a single failed row. Removal is notified before insertion
        // so RecyclerView sees consistent counts: with 5 rows it gets remove 0..5, then insert 1
        // at 0.
        MsgCenterItemBean item = new MsgCenterItemBean();
        item.setViewType(3);
        // This guard skips a zero-length removal notice when the list is already empty.
        if (getItemCount() > 0) {
            int oldSize = getItemCount();
            itemBeen.clear();
            notifyItemRangeRemoved(0, oldSize);
        }
        itemBeen.add(item);
        notifyItemRangeInserted(0, 1);
    }

    /**
     * 更新 “我的消息-消息中心” 的im和其他聊天消息
     */
    public void updateImUnreadCount(int newUnReadCount) {
        // Only rows whose itemType is "merchant" are touched. A count of 3 shows badge "3"; 0 or
        // less clears it. Each match is notified by its own index, so only that row rebinds.
        if (itemBeen != null) {
            for (int i = 0; i < itemBeen.size(); i++) {
                MsgCenterItemBean item = itemBeen.get(i);
                if ("merchant".equals(item.getItemType())) {
                    if (newUnReadCount > 0) {
                        item.setShowBadge(true);
                        item.setBadge(String.valueOf(newUnReadCount));
                    } else {
                        item.setShowBadge(false);
                        item.setBadge("");
                    }
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Null or empty input gives an empty list. An unread count of 0 or less means no badge. Level
     * "2" with unread messages shows a badge with empty text. Any other level shows the number, so
     * 5 unread at level "1" gives badge "5".
     */
    public static List<MsgCenterItemBean> genItemBeen(List<MessageCategory> dataList) {
        List<MsgCenterItemBean> result = new ArrayList<MsgCenterItemBean>();
        if (dataList != null && dataList.size() > 0) {
            for (MessageCategory category : dataList) {
                MsgCenterItemBean item = new MsgCenterItemBean();
                item.setViewType(4);
                item.setIconUrl(category.getCategoryIconUrl());
                item.setTitle(category.getCategoryName());
                item.setItemType(category.getCategoryType());
                item.setContent(category.getCategoryMsgContent());
                item.setDateTime(category.getCategoryMsgTime());
                int badgeNum = category.getCategoryUnReadNumber();
                if (badgeNum <= 0) {
                    item.setShowBadge(false);
                    item.setBadge("");
                } else {
                    if ("2".equals(category.getCategoryLevel())) {
                        item.setShowBadge(true);
                        item.setBadge("");
                    } else {
                        item.setShowBadge(true);
                        item.setBadge(String.valueOf(badgeNum));
                    }
                }
                result.add(item);
            }
        }
        return result;
    }

    /**
     * 当前视图是否在recyclerView的滚动到底部后的，屏幕的下面5分之一中
     */
    public static boolean isScrollToBottomArea(RecyclerView recyclerView) {
        boolean result = false;
        if (recyclerView != null) {
            // Returns true once the bottom of the visible area, offset plus extent, is within a
            // fifth of the screen height of the content's end. With a 1920px screen the margin is
            // 384. Offset 3100, extent 1600 and range 5000 give 3100+1600+384 = 5084 ≥ 5000, so
            // true. A null view gives false.
            int screenHeight = DisplayUtils.getScreenHeight(MainApplication.getContext());
            int unitOfScreen = screenHeight / 5;
            // Despite its name, headHeight holds the visible extent of the list, not a header
            // height.
            int headHeight = recyclerView.computeVerticalScrollExtent();
            int currentTop = recyclerView.computeVerticalScrollOffset();
            int totalHeight = recyclerView.computeVerticalScrollRange();
            if (currentTop + headHeight + unitOfScreen >= totalHeight) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Each bulk message becomes a type 6 row without a badge. Its target URL is stored as the
     * action URL that the click handler opens in a web view.
     */
    public static List<MsgCenterItemBean> genBulkItemBeen(List<MessageBulk> dataList) {
        List<MsgCenterItemBean> result = new ArrayList<MsgCenterItemBean>();
        if (dataList != null && dataList.size() > 0) {
            for (MessageBulk mb : dataList) {
                MsgCenterItemBean item = new MsgCenterItemBean();
                item.setViewType(6);
                item.setIconUrl(mb.getIconUrl());
                item.setTitle(mb.getMsgTitle());
                item.setItemType(mb.getType());
                item.setContent(mb.getMsgSummary());
                item.setDateTime(mb.getUpdateTime());
                item.setActionUrl(mb.getTargetUrl());
                item.setShowBadge(false);
                item.setBadge("");
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Holds the views for type 4 and type 6 rows. The badge is built only for type 4, so bv stays
     * null in type 6 holders.
     */
    private class MsgCenterVh extends MsgCenterBaseViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvUpdateTime;
        private BadgeView bv;

        MsgCenterVh(View view, final int viewType) {
            super(view, viewType);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvUpdateTime = (TextView) view.findViewById(R.id.tv_update_time);
            if (viewType == 4) {
                bv = new BadgeView(activity);
                // The badge is attached to the title, at its end and vertically centred, with a
                // maximum display number of 99 and the accent colour as background.
                bv.setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                bv.setHideOnNull(true);
                bv.setBackground(9, ContextCompat.getColor(activity, R.color.color_accent));
                bv.setMaxNumDisp(99);
                bv.setTargetView(tvTitle);
                bv.setText("");
            }
            // The listener is set once per holder. It reads the adapter position at click time
            // because the holder is rebound to other rows as it is recycled.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The range check rejects RecyclerView.NO_POSITION (-1) and positions past a
                    // shrunken list. The type check ignores clicks where the bean at that position
                    // no longer matches this holder's type.
                    if (position >= 0 && position <= (itemBeen.size() - 1)) {
                        MsgCenterItemBean item = itemBeen.get(position);
                        if (item != null && item.getViewType() == viewType) {
                            switch (viewType) {
                                case 4: {
                                    onClickMsgGroup(item);
                                    break;
                                }
                                case 6: {
                                    // A bulk row click logs an analytics event and then opens the
                                    // row's action URL through BaseWebViewManager.
                                    activity.onEvent(R.string.event_cxyapp_e_msg_contentList);
                                    BaseWebViewManager.enter(activity, item.getActionUrl());
                                    break;
                                }
                            }
                        }
                    }

                }
                
                // Maps the itemType to an analytics event: system, order, violation and merchant
                // get their own event, and anything else counts as other. itemType must be
                // non-null, because a switch on a null String throws NullPointerException.
                private void onClickMsgGroup(MsgCenterItemBean item) {
                    Intent intent = new Intent();
                    String itemType = item.getItemType();
                    int eventId = R.string.event_cxyapp_e_msg_otherMsg;
                    switch (itemType) {
                        case "system":
                            eventId = R.string.event_cxyapp_e_msg_systemMsg;
                            break;
                        case "order":
                            eventId = R.string.event_cxyapp_e_msg_orderMsg;
                            break;
                        case "violation":
                            eventId = R.string.event_cxyapp_e_msg_violationMsg;
                            break;
                        case "merchant":
                            eventId = R.string.event_cxyapp_e_msg_chatMsg;
                            break;
                        default:
                            eventId = R.string.event_cxyapp_e_msg_otherMsg;
                            break;
                    }
                    activity.onEvent(activity.getString(eventId));

                    // Merchant rows open the chat conversation list. Every other type starts
                    // MessageActivity with the type and title as extras, using request code 113 so
                    // the owning activity can react to its result.
                    if ("merchant".equals(item.getItemType())) {
                        EaseChatUtil easeChatUtil = new EaseChatUtil();
                        easeChatUtil.startConverstions(activity);
                    } else {
                        intent.putExtra("msgBizType", item.getItemType());
                        intent.putExtra("msgBizTypeName", item.getTitle());
                        intent.setClass(activity, MessageActivity.class);
                        activity.startActivityForResult(intent, 113);
                    }
                }
            });
        }
    }

    /**
     * Base holder for all view types. It records the type it was created for.
     */
    class MsgCenterBaseViewHolder extends RecyclerView.ViewHolder {
        int viewType;

        MsgCenterBaseViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
        }
    }

}
