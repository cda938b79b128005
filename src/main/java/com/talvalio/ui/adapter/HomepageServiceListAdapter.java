/*
 * Feeds a horizontal RecyclerView of home-page service entries, each showing a logo, a title and a
 * badge. Position 0 and the last position are narrow TextView spacers, so list item i sits at
 * adapter position i + 1. Badges are created once per holder and cached in the title view's tag,
 * so recycled holders reuse them. The entry whose event id marks the violation check gets its
 * badge through GetViolationCountsTask. That task totals the pending counts of the stored cars off
 * the UI thread and writes the result to the badge only if the activity is still alive.
 */
package com.talvalio.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.GlideRequestListener;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.model.HomePageService;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.ViolationOutline;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.ViolationOutlineManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.fragment.Tab1Fragment;
import com.talvalio.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * <p/>
 * CLASS:主页面列表数据适配器；
 */

public class HomepageServiceListAdapter extends RecyclerView.Adapter<HomepageServiceListAdapter.ServiceListViewHolder> {

    /**
     * View-type ids; only the header and footer types get spacer views in onCreateViewHolder.
     */
    private static final int ITEM_TYPE_HEADER = 1001;
    private static final int ITEM_TYPE_STANDARD = 1000;
    private static final int ITEM_TYPE_FOOTER = 1002;

    private Context mContext;
    private List<HomePageService> mSrvList;
    private boolean mIsBig;
    private final LayoutInflater layoutInflater ;

    public HomepageServiceListAdapter(Context context, List<HomePageService> srvList, boolean isBig) {
        mContext = context;
        this.mSrvList = srvList;
        mIsBig = isBig;
        if(isBig) {
            CURRENT_IMG_HEIGHT=BIG_IMG_HEIGHT;
        }else {
            CURRENT_IMG_HEIGHT=SMALL_IMG_HEIGHT;
        }
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = ITEM_TYPE_STANDARD;
        if (position == 0) {
            itemViewType = ITEM_TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            itemViewType = ITEM_TYPE_FOOTER;
        }
        return itemViewType;
    }

    @NonNull
    @Override
    public ServiceListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER || viewType == ITEM_TYPE_FOOTER) {
            TextView tv = new TextView(mContext);
            // Fixed 21-pixel-wide spacer; it has no text and gets no binding.
            tv.setWidth(21);
            return new ServiceListViewHolder(tv);
        } else {
            View view = layoutInflater.inflate(R.layout.item_homepage_service_list, parent, false);
            return new ServiceListViewHolder(view);
        }
    }



    /**
     * Logo heights in dp; the constructor picks one through the isBig flag and overwrites the
     * initial value of CURRENT_IMG_HEIGHT.
     */
    private final int BIG_IMG_HEIGHT = 67;
    private final int SMALL_IMG_HEIGHT = 53;
    private int CURRENT_IMG_HEIGHT =BIG_IMG_HEIGHT;

    @Override
    public void onBindViewHolder(@NonNull ServiceListViewHolder holder, final int position) {
        if (position == 0) {
            // Spacer positions have no data and no logo or title views, so they skip binding.
            return;
        } else if (position == getItemCount() - 1) {
            return;
        }
        // Adapter position 1 maps to list index 0; this index is also what the click listener
        // reports.
        final int  positionStandard = position - 1;
        final HomePageService item = mSrvList.get(positionStandard);
        ViewGroup.LayoutParams layoutParams = holder.ivItemLogo.getLayoutParams();
        // Five logos share the screen width minus 42 pixels, e.g. (1080 - 42) / 5 = 207 pixels
        // with integer division.
        layoutParams.width= (DisplayUtils.getScreenWidth(mContext)-42)/5;
        layoutParams.height = DisplayUtils.dip2px(mContext, CURRENT_IMG_HEIGHT);
        holder.ivItemLogo.setLayoutParams(layoutParams);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a listener has been set.
                if (mCheckViolationItemClickListener != null) {
                    mCheckViolationItemClickListener.itemClick(v, positionStandard);
                }
            }
        });

        holder.tvItemName.setText(item.getTitle());
        // Only icon strings containing "http" are loaded through Glide; anything else shows the
        // loading placeholder image.
        if (!TextUtils.isEmpty(item.getIcon())&&item.getIcon().contains("http")) {
            Glide
                    .with(mContext).load(item.getIcon())
                    .listener(new GlideRequestListener<String, GlideDrawable>())
                    .placeholder(R.drawable.img_tab1_fragment_home_page_list_loading)
                    .dontAnimate().into(holder.ivItemLogo);
        } else {
            holder.ivItemLogo.setImageResource(R.drawable.img_tab1_fragment_home_page_list_loading);
        }

        boolean isCheckViolationFunction=false;
       String umengEventId= item.getUmengEventId();
       String umengEventIdFromString=MainApplication.getStringById(R.string.umeng_config_sy_chabanweizhang);
        // The violation-check entry is recognised by either the configured string resource or the
        // literal id.
        if(!TextUtils.isEmpty(umengEventId)&&(umengEventIdFromString.equals(umengEventId)
                ||"GN_SY_CHABANWEIZHANG".equals(umengEventId))){
            isCheckViolationFunction=true;
        }
        if (isCheckViolationFunction) {
            // Requires the context to be a MainActivity whose tab 1 is a Tab1Fragment; otherwise
            // the casts throw.
            Tab1Fragment indexFragment = (Tab1Fragment) ((MainActivity) mContext).getTabFragment(1);
            // The count task starts only when that fragment exists and is not loading violations;
            // otherwise the badge keeps whatever it last showed.
            if ((null != indexFragment) && (!indexFragment.isLoadingViolation()))
                new GetViolationCountsTask((Activity) mContext, holder, item).executeOnExecutor(Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR);
        }else if(!umengEventIdFromString.equals(umengEventId)){
            BadgeView badgeView;
            // The tag holds this holder's BadgeView, so a recycled holder updates its existing
            // badge instead of attaching another.
            if (holder.tvItemName.getTag() instanceof BadgeView) {
                badgeView = (BadgeView) holder.tvItemName.getTag();
            } else {
                badgeView = getBadgeView((Activity)mContext);
                holder.tvItemName.setTag(badgeView);
                setBadgeTargetView(badgeView,holder.ivItemLogo);
            }
            badgeView.setText(item.getBadgeText().trim());
        }
    }

    public void setmCheckViolationItemClickListener(CheckViolationItemClickListener mCheckViolationItemClickListener) {
        this.mCheckViolationItemClickListener = mCheckViolationItemClickListener;
    }

    private CheckViolationItemClickListener mCheckViolationItemClickListener;

    @Override
    public int getItemCount() {
        // The two extra positions are the spacers; an empty list still yields two items.
        return mSrvList.size() + 2;
    }

    class ServiceListViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView ivItemLogo;
        TextView tvItemName;

        public ServiceListViewHolder(@NonNull View itemView) {
            super(itemView);
            // Spacer views skip the lookups, leaving ivItemLogo and tvItemName null;
            // onBindViewHolder never touches them at spacer positions.
            if (itemView instanceof TextView) {
                return;
            }
            itemView.setOnTouchListener(AppUtils.getTouchBackListener(0.8f));
            this.itemView = itemView;
            ivItemLogo = (ImageView) itemView.findViewById(R.id.iv_itemLogo);
            tvItemName = (TextView) itemView.findViewById(R.id.tv_itemName);
        }
    }


    public interface CheckViolationItemClickListener {
        void itemClick(View v, int position);
    }

    /**
     * Static, holding the activity only weakly, so a pending task does not keep a closed activity
     * alive.
     */
    private static class GetViolationCountsTask extends AsyncTask<Void, Void , Integer> {

        private WeakReference<Activity> mActivityWeakReference;
        private BadgeView cbwzBadgeView;
        private HomePageService srv;

        /**
         * Runs on the caller's thread and shows the item's own badge text until the count arrives,
         * reusing the badge cached in the tag when present.
         */
        public GetViolationCountsTask(Activity activity, HomepageServiceListAdapter.ServiceListViewHolder holder, HomePageService srv) {
            mActivityWeakReference = new WeakReference<>(activity);
            this.srv = srv;
            if(holder.tvItemName.getTag()==null||!(holder.tvItemName.getTag() instanceof BadgeView)){
                cbwzBadgeView = getBadgeView(activity);
                holder.tvItemName.setTag(cbwzBadgeView);
                setBadgeTargetView(cbwzBadgeView,holder.ivItemLogo);
            }else {
                cbwzBadgeView = (BadgeView) holder.tvItemName.getTag();
            }
            cbwzBadgeView.setText(srv.getBadgeText().trim());
        }


        @Override
        protected Integer doInBackground(Void... voids) {
            // For each car it adds the count from the first outline with the same car id; e.g.
            // cars with 3 and 5 pending give 8. With no cars, or no matching outlines, the result
            // is 0.
            int waitHandleCount = 0;
            List<Car> carListLocal = CarManager.getCars();
            if (carListLocal.size() > 0) {
                List<ViolationOutline> violationOutlines = ViolationOutlineManager.getAll();
                for (Car carNow : carListLocal) {
                    for (ViolationOutline need : violationOutlines) {
                        if (need != null && need.getCarId().equals(carNow.getCarId())) {
                            // A count that cannot be cast counts as 0.
                            waitHandleCount += CastUtil.cast(need.getWaitHandleCount(), 0);
                            break;
                        }
                    }
                }
            }
            return waitHandleCount;
        }

        @Override
        protected void onPostExecute(Integer waitHandleCount) {
            super.onPostExecute(waitHandleCount);
            // Skips the update when the activity has been collected or is finishing.
            if (mActivityWeakReference.get() != null && !mActivityWeakReference.get().isFinishing()) {
                // 150 shows "...", 0 falls back to the item's badge text, and 7 shows as a count.
                if (waitHandleCount > 99) {
                    cbwzBadgeView.setText("...");
                } else if (waitHandleCount == 0) {
                    cbwzBadgeView.setText(srv.getBadgeText().trim());
                } else {
                    cbwzBadgeView.setBadgeCount(waitHandleCount);
                }
            }

        }
    }
    private static BadgeView getBadgeView(Activity activity) {
        BadgeView cbwzBadgeView = new BadgeView(activity);
        CommonUtils.confCommonBadgeView(cbwzBadgeView);
        cbwzBadgeView.setRightAngleBackground();
        cbwzBadgeView.setBadgeGravity(Gravity.TOP| Gravity.START);
        // The left margin is half a logo cell plus 3dp, e.g. 207 / 2 = 103 pixels plus 3dp on a
        // 1080-pixel screen, which places the badge near the cell's middle; top margin 4.
        cbwzBadgeView.setBadgeMarginPx((( DisplayUtils.getScreenWidth(activity)-42)/5)/2+DisplayUtils.dip2px(activity,3.0f),4,0,0 );
        return cbwzBadgeView;
    }
    private static void setBadgeTargetView(BadgeView badgeView,View view) {
        badgeView.setTargetView(view);
    }
}
