package com.talvalio.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.model.entity.Conversation;
import com.talvalio.model.entity.EaseShop;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * List of chat conversations with swipe menus. Tapping a row starts a chat with that shop.
 * imStarting ignores further taps until the start callback reports success or failure.
 */
public class ConversationsAdapter extends SwipeMenuAdapter<ViewHolder> {
    private List<Conversation> mConversations = new ArrayList<>();
    private boolean imStarting=false;
    public BaseActivity mActivity;

    public ConversationsAdapter(BaseActivity activity) {
        this.mActivity = activity;
    }

    /**
     * This returns the live backing list, so changes to it change what the adapter shows.
     */
    public List<Conversation> getDatas() {
        return mConversations;
    }

    /**
     * The rows are copied into the adapter's own list. Neither this method nor addDatas notifies
     * the RecyclerView, so the caller has to do that.
     */
    public void resetDatas(List<Conversation>conversations) {
        this.mConversations.clear();
        this.mConversations.addAll(conversations);
    }

    public void addDatas(List<Conversation> conversations) {
        this.mConversations.addAll(conversations);
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
     return    LayoutInflater.from(mActivity).inflate(R.layout.item_adapter_activity_conversation, parent, false);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView,
                                               int viewType) {
        return new ItemViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Binding is skipped when the position is past the end of the list.
            if(mConversations.size()>position) {
                itemViewHolder.setView(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mConversations.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return  0;
    }

    /**
     * Unread badge, right-aligned and vertically centred on its target. Counts above 99 are capped
     * on display.
     */
    private void configBadgeView(BadgeView badgeView, boolean hide) {
        badgeView.setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        badgeView.setBadgeMargin(0, 0, 15, 0);
        badgeView.setHideOnNull(hide);
        badgeView.setBackground(9, ContextCompat.getColor(badgeView.getContext(), R.color.color_accent));
        badgeView.setMaxNumDisp(99);
    }

   class ItemViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvSubTitle;
        TextView tvLastChatTime;
        ImageView ivHead;
        LinearLayout llHead;
       LinearLayout llContent;
       View vLine;
        BadgeView bvMsg;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            tvLastChatTime = (TextView) itemView.findViewById(R.id.tv_last_chat_time);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
            vLine= itemView.findViewById(R.id.v_line);
            llContent  = (LinearLayout) itemView.findViewById(R.id.ll_content);
            llHead  = (LinearLayout) itemView.findViewById(R.id.ll_head);
            tvTitle.setSingleLine();
            tvSubTitle.setSingleLine();
            // Each holder creates one badge and attaches it to the subtitle. Later binds only
            // change its text.
            bvMsg = new BadgeView(mActivity);
            configBadgeView(bvMsg, true);
            bvMsg.setTargetView(tvSubTitle);
        }

        /**
         * @param position 设置视图
         */
        public void setView(final int position) {
            final Conversation conversation = mConversations.get(position);
            if(!TextUtils.isEmpty(conversation.getShopIconUrl())) {
                Glide.with(mActivity)
                        .load(conversation.getShopIconUrl())
                        .bitmapTransform(new CropCircleTransformation(Glide.get(mActivity).getBitmapPool()))
                        .crossFade(1000).into(ivHead);
            }
           tvTitle. setText(conversation.getShopName());
            tvSubTitle.setText(conversation.getLastChatContent());
           tvLastChatTime. setText(conversation.getLastChatTime());
            //隐藏最后一条数据下划线
            if (position == mConversations.size() - 1)
                vLine.setVisibility(View.GONE);
            else
                vLine.setVisibility(View.VISIBLE);

            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped within 800 ms of the previous one, and while a chat start
                    // is still pending.
                    if(AppUtils.isFastClickWith800Ms()||imStarting) {
                        return;
                    }
                    // The conversation is read again at tap time, using the position captured when
                    // the row was bound.
                    final Conversation conversation = mConversations.get(position);
                    EaseShop easeShop = new EaseShop(conversation);
                    final CxyProgressDialog pd = ProgressDialogManager.show(mActivity,false);
                    EaseChatUtil.StartImCallback startImCallback = new EaseChatUtil.StartImCallback() {
                        @Override
                        public void success() {
                            if (pd != null) {
                                pd.dismiss();
                            }
                            imStarting=false;
                        }
                        @Override
                        public void fail(final String msg) {
                            imStarting=false;
                            if (pd != null) {
                                pd.dismiss();
                            }
                            // The toast is shown only while the activity is running. It is posted
                            // through the row view so it runs on the UI thread.
                            if(mActivity!=null&&mActivity.isRunning)
                                ItemViewHolder.this.llContent.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.toastFree(msg);
                                    }
                                });

                        }
                    };
                    // The flag is set before startChat, so a callback that fires right away still
                    // clears it.
                    imStarting=true;
                    new EaseChatUtil().startChat(mActivity,easeShop, false, startImCallback, 129);

                }
            });
            int unReadCount = conversation.getUnReadCounts();
            // Counts below 100 show as the number and 100 or more show "...". For example, 99
            // shows "99" and 100 shows "...".
            if (100 >unReadCount) {
                bvMsg.setText(String.valueOf(unReadCount));
            } else {
                bvMsg.setText(String.valueOf("..."));
            }
        }
    }
}
