/*
 * Shows the signed credit cards passed in the launching intent as a swipeable list, with one extra
 * "add card" row at the end. setupViews checks the amount, orderId and card-list extras and wraps
 * each card in a CardInnerBean. The adapter and all click and swipe listeners share that one list.
 * Tapping a card opens CreditCardVerifyCodeActivity, and the add row opens AddCreditCardActivity,
 * each given the amount and orderId. Swiping a card shows a delete button; after confirmation,
 * TASK_DEL_CARD runs through doInBackgroundTask, and onPostExecuteTask removes the row whose card
 * id matches the returned value. Result codes 1011, 1010 and 1008 from child screens, and
 * invalid-token errors, are passed back through setResult before finishing.
 */
package com.talvalio.ui.activity.creditcardpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CXDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivityAsync;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.CreditCardPayManager;
import com.talvalio.http.network.CreditCardPayNetManager;
import com.talvalio.model.CreditCard;
import com.talvalio.util.CommonUtils;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * 已签约信用卡列表
 */
public class SignedCreditCardListActivity extends BaseActivityAsync {

    /**
     * Task type passed to executeAsyncTask and matched in doInBackgroundTask and onPostExecuteTask
     * so that card deletion can be told apart from tasks the base class handles.
     */
    private static final int TASK_DEL_CARD = 10;

    private SwipeMenuRecyclerView rcvCardList;
    /**
     * Adapter positions index directly into this list. The add row is appended last, and removal
     * only takes out entries whose card is non-null, so the add row stays last.
     */
    private List<CardInnerBean> cardInnerBeen;
    private RvAdapter rvAdapter;
    /**
     * Read once in setupViews and forwarded unchanged to both child activities.
     */
    private String orderId;
    private int amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getResources().getString(R.string.activity_signed_credit_card_list);
        setSubActivityBeforeOnResume(this, title);

        setContentView(R.layout.activity_signed_credit_card_list);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);

        rcvCardList = (SwipeMenuRecyclerView) findViewById(R.id.rcv_card_list);

        setupViews();

    }

    private void setupViews() {

        Intent intent = getIntent();
        // -1 is the default when the extra is absent. Any negative value makes the screen finish,
        // but 0 is accepted.
        amount = intent.getIntExtra(Constants.IntentKey.AMOUNT, -1);
        if (amount < 0) {
            ToastUtil.toastFree("缺少必须入参：总支付金额");
            finish();
            return;
        }

        if (intent.hasExtra("orderId")) {
            orderId = intent.getStringExtra("orderId");
        } else {
            ToastUtil.toastFree("缺少必须入参：订单号");
            finish();
            return;
        }

        cardInnerBeen = new ArrayList<>();
        // A missing card list both finishes the screen and throws, while a missing amount or
        // orderId only shows a toast and returns.
        if (!intent.hasExtra("creditCardList")) {
            finish();
            throw new IllegalArgumentException("缺少必须入参：已签约信用卡列表");
        }

        List<CreditCard> creditCardList = (List<CreditCard>) intent.getSerializableExtra("creditCardList");
        // If the extra is present but null, the list holds only the add row.
        if (creditCardList != null) {
            for (CreditCard card : creditCardList) {
                cardInnerBeen.add(new CardInnerBean(card, CardInnerBean.VIEW_TYPE_NORMAL));
            }
        }
        // The add row has a null card. onBindViewHolder skips it because of its holder type, and
        // the delete lookup skips it through the null check.
        cardInnerBeen.add(new CardInnerBean(null, CardInnerBean.VIEW_TYPE_ADD));

        rcvCardList.setLayoutManager(new LinearLayoutManager(this));
        rcvCardList.setHasFixedSize(true);
        rcvCardList.setItemAnimator(new DefaultItemAnimator());

        // A swipe menu is built only for VIEW_TYPE_NORMAL, so the add row offers no delete button.
        rcvCardList.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // 1. MATCH_PARENT 自适应高度，保持和Item一样高;
                // 2. 指定具体的高，比如80;
                // 3. WRAP_CONTENT，自身高度，不推荐;
                if (viewType == CardInnerBean.VIEW_TYPE_NORMAL) {
                    SwipeMenuItem rightItem = new SwipeMenuItem(SignedCreditCardListActivity.this)
                            .setBackground(R.drawable.btn_selector_common_red)
                            .setText(R.string.common_delete)
                            .setTextColor(ContextCompat.getColor(SignedCreditCardListActivity.this, R.color.text_white))
                            .setWidth(DisplayUtils.dip2px(SignedCreditCardListActivity.this, 75))
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    rightMenu.addMenuItem(rightItem);
                }
            }
        });

        rcvCardList.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
            @Override
            public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction) {
                closeable.smoothCloseMenu();
                // The card is looked up at click time and captured, so the confirm handler deletes
                // that card's id even though the dialog is asynchronous.
                final CreditCard card = cardInnerBeen.get(adapterPosition).card;
                new CXDialog.CXDialogBuilder(SignedCreditCardListActivity.this)
                        .setMsg("确认删除该信用卡？")
                        .setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
                            @Override
                            public void onClickConfirm(View v) {
                                // The card id becomes params[0], which doInBackgroundTask casts to
                                // String.
                                executeAsyncTask(false, TASK_DEL_CARD, card.getCardId()); // 删除
                            }

                            @Override
                            public void onClickCancel(View v) {
                            }
                        }).build().show();
            }
        });

        // 菜单和点击监听须在 setAdapter 之前设置
        rvAdapter = new RvAdapter(cardInnerBeen);
        // The adapter keeps the same list instance, so a removal in onPostExecuteTask followed by
        // notifyItemRemoved is reflected without rebuilding the adapter.
        rcvCardList.setAdapter(rvAdapter);

    }

    public void onClick(View v) {

        // Drops the click when CommonUtils.isFastClick reports a rapid repeat.
        if (CommonUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_toolbar_left:
                keyBackEvent(null);
                break;
        }
    }

    /**
     * The toolbar back button and the back key both end here. They finish without setting a
     * result, and return true to mark the key as handled.
     */
    @Override
    public boolean keyBackEvent(KeyEvent event) {
        finish();
        return true;
    }

    /**
     * getItemViewType reads the bean's viewType. That value chooses both the layout in
     * onCreateContentView and the holder class in onCompatCreateViewHolder.
     */
    class RvAdapter extends SwipeMenuAdapter<RecyclerView.ViewHolder> {

        List<CardInnerBean> cardInnerBeen;

        public RvAdapter(List<CardInnerBean> cardInnerBeen) {
            this.cardInnerBeen = cardInnerBeen;
        }

        @Override
        public View onCreateContentView(ViewGroup parent, int viewType) {
            // 提醒：这个方法是用来创建第一个View，你不需要考虑菜单，这就当是Adapter中的onCreateContentView。
            int resId = R.layout.item_signed_credit_card_list_adapter_add;
            // The add layout is the default, and only VIEW_TYPE_NORMAL replaces it. Any other type
            // value would get the add layout and an ItemVHAdd.
            if (viewType == CardInnerBean.VIEW_TYPE_NORMAL) {
                resId = R.layout.item_signed_credit_card_list_adapter;
            }
            return LayoutInflater.from(SignedCreditCardListActivity.this).inflate(resId, parent, false);
        }

        @Override
        public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {

            if (viewType == CardInnerBean.VIEW_TYPE_NORMAL) {
                return new ItemVHNormal(realContentView);
            } else {
                return new ItemVHAdd(realContentView);
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Only card rows need binding; the add row's content is fixed in its layout.
            if (holder instanceof ItemVHNormal) {
                CreditCard c = cardInnerBeen.get(position).card;

                // The full card number is never put on screen; forSecureDisp produces the masked
                // form.
                String securedCardNo = CreditCardPayManager.forSecureDisp(c.getCardNo()); // 掩码显示

                ((ItemVHNormal) holder).tvCardNo.setText(securedCardNo);
            }
        }

        @Override
        public int getItemCount() {
            return cardInnerBeen.size();
        }

        @Override
        public int getItemViewType(int position) {
            return cardInnerBeen.get(position).viewType;
        }
    }

    class ItemVHNormal extends RecyclerView.ViewHolder {
        TextView tvCardNo;

        public ItemVHNormal(View itemView) {
            super(itemView);

            tvCardNo = (TextView) itemView.findViewById(R.id.tv_card_no);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the right card is still found
                    // after earlier rows have been deleted.
                    CreditCard c = cardInnerBeen.get(getAdapterPosition()).card;
                    Intent i = new Intent(SignedCreditCardListActivity.this, CreditCardVerifyCodeActivity.class);
                    i.setAction("actionForPay");
                    i.putExtra("creditCard", c);
                    i.putExtra(Constants.IntentKey.AMOUNT, amount);
                    i.putExtra("orderId", orderId);
                    // onActivityResult checks only resultCode, so request codes 120 and 117 are
                    // not distinguished there.
                    startActivityForResult(i, 120); // 从选择中返回，要finish
                }
            });
        }
    }

    class ItemVHAdd extends RecyclerView.ViewHolder {
        public ItemVHAdd(View itemView) {
            super(itemView);

            TextView tvAdd = (TextView) itemView.findViewById(R.id.tv_add_card);
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(SignedCreditCardListActivity.this, AddCreditCardActivity.class);
                    i.putExtra(Constants.IntentKey.AMOUNT, amount);
                    i.putExtra("orderId", orderId);
                    startActivityForResult(i, 117);
                }
            });
        }

    }

    /**
     * Pairs a card with the row type used for layout selection. card is null only for the add row.
     */
    class CardInnerBean {
        public static final int VIEW_TYPE_NORMAL = 1;
        public static final int VIEW_TYPE_ADD = 2;

        CreditCard card;
        int viewType;

        public CardInnerBean(CreditCard card, int viewType) {
            this.card = card;
            this.viewType = viewType;
        }
    }

    @Override
    protected Object doInBackgroundTask(int taskType, Object[] params) throws NormalException {

        if (taskType == TASK_DEL_CARD) {
            // The returned value is turned into a string by onPostExecuteTask and used as the id
            // of the card to remove.
            return CreditCardPayNetManager.delCreditCard((String) params[0]);

        }
        return super.doInBackgroundTask(taskType, params);
    }

    @Override
    protected void onPostExecuteTask(int taskType, Object[] param, Object result) throws NormalException {
        super.onPostExecuteTask(taskType, param, result);
        if (taskType == TASK_DEL_CARD) {
            // If the string is empty, the method returns without changing the list.
            String cardId = String.valueOf(result);
            if (TextUtils.isEmpty(cardId)) {
                return;
            }

            // The linear scan stops at the first matching card, so at most one row is removed per
            // result.
            int resultPosition = -1; // 没有找到任何数据，则不处理
            for (int i = 0; i < cardInnerBeen.size(); i++) {
                CardInnerBean b = cardInnerBeen.get(i);
                if (b != null && b.card != null && cardId.equals(b.card.getCardId())) { // 这里采用后者equals前者，确保后者如果为null也不会有空指针异常。
                    resultPosition = i;
                    break;
                }
            }

            if (resultPosition >= 0) {
                cardInnerBeen.remove(resultPosition);
                // Removal is signalled for a single position, which lets DefaultItemAnimator
                // animate only that row.
                rvAdapter.notifyItemRemoved(resultPosition);
            }
        }

    }

    @Override
    protected void onPostExecuteTaskError(int taskType, Object[] param, Exception e) {
        super.onPostExecuteTaskError(taskType, param, e);
        // An invalid-token error reports 1011, the same code onActivityResult forwards from child
        // screens, so the caller sees one code for both paths.
        if (e instanceof NormalException && ProtocolUtil.INVALID_TOKEN.equals(((NormalException) e).getErrCode())) {
            setResult(1011);
            // Guarded because another path may already be finishing the activity.
            if (!isFinishing()) {
                finish();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child's 1011 is forwarded and the list closes. 1010 and 1008 are forwarded the same
        // way. Any other result, such as a plain back press in the child, leaves this list open.
        if (resultCode == 1011) {
            setResult(resultCode);
            finish();
            return;
        }

        if (resultCode == 1010 || resultCode == 1008) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public String setPageEventId() {
        // The page event id comes from a string resource through MainApplication.
        return MainApplication.getStringById(R.string.event_cxyapp_p_cc_creditCardList);
    }
}
