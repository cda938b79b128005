/*
 * Backs a ListView of Message rows. setListMessage replaces the contents while carrying over read
 * state that was marked locally. getView binds each row and, as a side effect, marks unread ("1")
 * messages as read ("2"), flags them for update and reports their level to MessageManager. Row and
 * action-button clicks go to MsgManager.handleDifferentMsgTypeAction unless
 * isLoadingDataWhenClickItem is true.
 */
package com.talvalio.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.MsgManager;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.util.AppStatistics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private Context context;
    /**
     * This list is owned by the adapter. setListMessage copies the caller's elements into it
     * instead of keeping the caller's list.
     */
    private List<Message> listMessage=new ArrayList<Message>();
    /**
     * One drawable is shared by all rows; its bounds are set each time before use.
     */
    private Drawable unReadDrawable;
    private boolean isLoadingDataWhenClickItem=false;

    public MessageListAdapter(Context context) {
        this.context=context;
        unReadDrawable=context.getResources().getDrawable(R.drawable.img_tv_have_message_is_read);
    }

    public List<Message> getMessageList() {
        return listMessage;
    }

    public void setListMessage(List<Message> listMessage) {
        // Before replacing the list, each old message flagged for update passes its read state to
        // the new message with the same id. Its flag stays true only if that state is "2". A
        // message marked "2" while shown keeps "2" even if the server list still says "1", so it
        // is not marked and reported again. Flagged messages need a non-null id.
        for (Message message :this.listMessage){//将之前从服务器获取的msgIsRead，需要更新覆盖本地该msgIsRead
            if(message.isMsgNeedUpdate() && listMessage!=null){
                for (Message netMsg:listMessage){
                    if(message.getMsgId().equals(netMsg.getMsgId())){
                        netMsg.setMsgIsRead(message.getMsgIsRead());
                        netMsg.setMsgNeedUpdate("2".equals(message.getMsgIsRead()));
                    }
                }
            }
        }
        // Clearing must come after the merge, because the merge reads the old contents. Null input
        // leaves the list empty.
        this.listMessage.clear();
        this.listMessage.addAll(listMessage==null?new ArrayList<Message>():listMessage);
    }

    @Override
    public int getCount() {
        return listMessage.size();
    }

    @Override
    public Message getItem(int position) {
        return listMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    class ViewHolder {
        /**
         * rl 表示 ListViewItem
         *   */
        LinearLayout rlListItem;
        TextView tvContent, tvDate, tvTitle, tvNext;
        LinearLayout llMessageInfo;

        ViewHolder(View view) {
            rlListItem = (LinearLayout) view.findViewById(R.id.rl_message_list_item);
            tvContent = (TextView) view.findViewById(R.id.tv_message_content);
            tvDate = (TextView) view.findViewById(R.id.tv_message_date);
            tvTitle = (TextView) view.findViewById(R.id.tv_message_title);
            tvNext = (TextView) view.findViewById(R.id.tv_message_next);
            llMessageInfo = (LinearLayout) view.findViewById(R.id.ll_message_info);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView==null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.view_message_listview_item,parent,false);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }

         final Message message=listMessage.get(position);
        holder.tvContent.setText(Html.fromHtml(message.getMsgContent()));
        holder.tvTitle.setText(message.getSubBizTypeName());
        String date="";
        // Only times longer than 10 characters are reparsed from "yyyy-MM-dd HH:mm:ss" into the
        // "yyyy-MM-dd  HH: mm" pattern. Shorter times, and times that fail to parse (logged), show
        // an empty date.
        if (message.getMsgTime().length()>10) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = sdf.parse(message.getMsgTime());
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd  HH: mm");
                date = sdf2.format(d);
            } catch (ParseException ex) {
                LogUtils.e("", ex + "");
            }
        }
        holder.tvDate.setText(Html.fromHtml(date));
        holder.tvNext.setText(message.getMsgDetailTip());

        // Drawing a row whose state is "1" switches it to "2", flags it for update and tells
        // MessageManager its level. The icon check below uses the state read before this switch.
        boolean isUnread="1".equals(message.getMsgIsRead());
        if(isUnread){
            markTheMsgRead(position, message);
        }

        if(isUnread){//是否已读
            // setCompoundDrawables draws a drawable within its own bounds, so the icon is sized
            // here to 10dp square first.
            unReadDrawable.setBounds(0, 0, DisplayUtils.dip2px(context,10), DisplayUtils.dip2px(context,10));
            holder.tvTitle.setCompoundDrawables(null,null, unReadDrawable,null);
        }else{
            holder.tvTitle.setCompoundDrawables(null,null, null,null);
        }

        if(MsgManager.isShowMsgActionButton(message)){
            holder.tvNext.setVisibility(View.VISIBLE);
        }else{
            holder.tvNext.setVisibility(View.GONE);
        }

        View divLine=convertView.findViewById(R.id.v_div);
        // Only the last row shows the divider line.
        if(position==listMessage.size()-1){
            divLine.setVisibility(View.VISIBLE);
        }else{
            divLine.setVisibility(View.GONE);
        }

        // One listener serves both the info area and the action button. The analytics event fires
        // on every click, even when the loading flag suppresses the action.
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppStatistics.onEvent(R.string.umeng_event_me_message_center_detail);
                if(!isLoadingDataWhenClickItem){
                    MsgManager.handleDifferentMsgTypeAction((BaseActivity)context,message);
                }
            }
        };
        holder.llMessageInfo.setOnClickListener(onClickListener);
        holder.tvNext.setOnClickListener(onClickListener);
        return convertView;
    }

    /**
     * Writes through getMessageList(), which at the same position returns the same object as
     * message. It therefore changes the row that is shown and the state that setListMessage later
     * carries over.
     */
    private void markTheMsgRead(int position, Message message) {
        getMessageList().get(position).setMsgIsRead("2");
        getMessageList().get(position).setMsgNeedUpdate(true);
        MessageManager.updateSPAfterReadAMsg(message.getMsgLevel());
    }

}
