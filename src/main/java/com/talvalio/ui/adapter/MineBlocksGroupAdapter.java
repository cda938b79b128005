/*
 * Shows a vertical list of block groups, each row holding a title bar and a nested grid of blocks.
 * The outer adapter passes each group list to BlockGroupVh.setupViews, which either creates an
 * inner MineBlocksAdapter or refills the one it already has. A group whose first block has type
 * "me_myOrder" gets its own view type: its grid has one column per block, and its title opens the
 * order-list URL. The constructor loads that URL asynchronously and falls back to a default when
 * the setting is missing or empty. Until the callback runs, title clicks find the URL empty and do
 * nothing. Clicking a block either opens the camera scanner after a permission check, opens a web
 * page only after a login check, or opens a web page directly.
 */
package com.talvalio.ui.adapter;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.talvalio.R;
import com.talvalio.base.BaseFragment;
import com.talvalio.common.Constants;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.model.entity.Block;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.widget.twodimension.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class MineBlocksGroupAdapter extends RecyclerView.Adapter {

  private MainActivity activity;
  private BaseFragment fragment;

  /**
   * Filled only by the settings callback started in the constructor, so it stays null until that
   * callback runs.
   */
  private String myOrderUrl;

  /**
   * The view type only changes how a row is bound; onCreateViewHolder inflates the same layout for
   * both types.
   */
  private static final int VIEW_TYPE_MY_ORDER = 1;
  private static final int VIEW_TYPE_OTHER = 2;

  /**
   * One entry per outer row. The first block of each inner list supplies the row's title, info
   * text and view type.
   */
  private List<List<Block>> blocksGrouped;

  public MineBlocksGroupAdapter(MainActivity activity, BaseFragment fragment, List<List<Block>> blocksGrouped) {
    this.activity = activity;
    this.fragment = fragment;
    this.blocksGrouped = blocksGrouped;
    // The callback runs later, so the adapter can bind rows before myOrderUrl is known.
    AppBaseSettingManager.getAppBaseSettingByNameInAsyncTask("h5IndexOrderList", new AppBaseSettingManager.AppBaseSettingGotCallback() {
      @Override
      public void onAppBaseSettingGot(@Nullable AppBaseSetting appBaseSetting) {
        if (appBaseSetting != null) {
          myOrderUrl = appBaseSetting.getModelValue();
        }
        // A null setting and a setting with an empty value both end up with the default order URL.
        if (TextUtils.isEmpty(myOrderUrl)) {
          myOrderUrl = Constants.DefH5Index.getMyOrder();
        }
      }
    });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new BlockGroupVh(LayoutInflater.from(activity).inflate(R.layout.item_mine_block_group, parent, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((BlockGroupVh) holder).setupViews(blocksGrouped.get(position), getItemViewType(position));
  }

  @Override
  public int getItemCount() {
    return blocksGrouped.size();
  }

  /**
   * A null or empty group counts as VIEW_TYPE_OTHER, because its type cannot be read from a first
   * block.
   */
  @Override
  public int getItemViewType(int position) {
    List<Block> blocks = blocksGrouped.get(position);
    if (blocks != null && blocks.size() > 0) {
      if ("me_myOrder".equals(blocks.get(0).getType()))
        return VIEW_TYPE_MY_ORDER;
    }
    return VIEW_TYPE_OTHER;
  }

  private class BlockGroupVh extends RecyclerView.ViewHolder {

    private ViewGroup vgTitle;
    private TextView tvTitle;
    private TextView tvTitleInfo;
    private RecyclerView rvBlocks;

    private MineBlocksAdapter blocksAdapter;

    BlockGroupVh(View itemView) {
      super(itemView);
      vgTitle = (ViewGroup) itemView.findViewById(R.id.ll_block_group_title);
      tvTitle = (TextView) itemView.findViewById(R.id.tv_block_group_title);
      tvTitleInfo = (TextView) itemView.findViewById(R.id.tv_block_group_title_info);
      rvBlocks = (RecyclerView) itemView.findViewById(R.id.rv_mine_block);
      LogUtils.d("--->", "rvBlocks hash: " + rvBlocks.hashCode());

      vgTitle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (AppUtils.isFastClick()) return;

          // getAdapterPosition is negative while the holder has no adapter position, so clicks
          // during that window are ignored.
          int position = getAdapterPosition();
          if (position < 0 || position > blocksGrouped.size())
            return;

          List<Block> blocks = blocksGrouped.get(getAdapterPosition());
          if (blocks != null && blocks.size() > 0) {
            Block firstBlock = blocks.get(0);
            // Only the order group's title reacts to clicks; titles of other groups record nothing
            // and navigate nowhere.
            if ("me_myOrder".equals(firstBlock.getType())) {
              activity.onEvent(R.string.event_cxyapp_e_my_allOrder);
              if (!TextUtils.isEmpty(myOrderUrl)) {
                // The order page opens only when the login check returns true.
                if (UserManager.checkIfLoginAndGoToLoginActivityIfNot(activity))
                  BaseWebViewManager.enter(activity, myOrderUrl);
              }
            }
          }
        }
      });
    }

    /**
     * For a null or empty group nothing is touched, so a recycled holder keeps showing the row it
     * bound last.
     */
    public void setupViews(List<Block> blocks, int viewType) {
      if (blocks != null && blocks.size() > 0) {
        String title = blocks.get(0).getTypeName();
        if (TextUtils.isEmpty(title)) {
          // Without a title the whole bar, info text included, is hidden.
          vgTitle.setVisibility(View.GONE);
        } else {
          tvTitle.setText(title);
          String titleInfo = blocks.get(0).getTypeInfo();
          if (TextUtils.isEmpty(titleInfo)) {
            tvTitleInfo.setVisibility(View.GONE);
          } else {
            tvTitleInfo.setText(titleInfo);
            tvTitleInfo.setVisibility(View.VISIBLE);
          }
          vgTitle.setVisibility(View.VISIBLE);
        }

        // The first bind always creates an adapter. For an order row whose block count changed,
        // the old adapter is emptied and replaced, so the layout manager below is rebuilt with the
        // new span count.
        boolean createBlocksAdapter = false;
        if (blocksAdapter == null) {
          blocksAdapter = new MineBlocksAdapter(activity, blocks);
          createBlocksAdapter = true;
        } else if (viewType == VIEW_TYPE_MY_ORDER) {
          int lastSize = this.blocksAdapter.blocks.size();
          int size = blocks.size();
          if (lastSize != size) {
            blocksAdapter.blocks.clear();
            blocksAdapter.notifyItemRangeRemoved(0, lastSize);
            blocksAdapter = new MineBlocksAdapter(activity, blocks);
            createBlocksAdapter = true;
          }
        }

        // Example: an order group of 5 blocks gets 5 columns in one line. Any other group of 6
        // blocks gets 4 columns, so it shows lines of 4 and 2.
        int spanCount = 4;
        if (viewType == VIEW_TYPE_MY_ORDER) {
          spanCount = blocks.size();
        }

        if (createBlocksAdapter) {
          rvBlocks.setLayoutManager(new GridLayoutManager(activity, spanCount));
          // Nested scrolling is turned off so the inner grid moves with the outer list instead of
          // scrolling on its own.
          rvBlocks.setNestedScrollingEnabled(false);
          rvBlocks.setItemAnimator(new DefaultItemAnimator());
          rvBlocks.setAdapter(blocksAdapter);
        } else {
          // A reused adapter may still hold another row's blocks, so it is fully emptied, given
          // the current span count and then refilled with this group's blocks.
          int count = blocksAdapter.blocks.size();
          blocksAdapter.blocks.clear();
          blocksAdapter.notifyItemRangeRemoved(0, count);

          RecyclerView.LayoutManager lm = rvBlocks.getLayoutManager();
          if (lm != null && lm instanceof GridLayoutManager) {
            GridLayoutManager glm = ((GridLayoutManager) lm);
            glm.setSpanCount(spanCount);
          }
          blocksAdapter.blocks.addAll(blocks);
          blocksAdapter.notifyItemRangeInserted(0, blocks.size());
        }
      }
    }
  }

  /**
   * Inner grid adapter for one group. It uses the outer adapter's fragment for Glide image loading
   * and for click events.
   */
  private class MineBlocksAdapter extends RecyclerView.Adapter {

    private MainActivity activity;
    private List<Block> blocks;

    MineBlocksAdapter(MainActivity activity, List<Block> blocks) {
      this.activity = activity;
      // own copy, so clearing it on rebind leaves the group data intact
      this.blocks = new ArrayList<>(blocks);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new BlockVh(LayoutInflater.from(activity).inflate(R.layout.item_mine_block, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      BlockVh vh = (BlockVh) holder;
      Block block = blocks.get(position);
      // A null entry returns early and leaves the recycled view's earlier text, icon and badge in
      // place.
      if (block == null) return;

      vh.tv.setText(block.getName());
      // Without an icon URL no load is started, so the image view keeps whatever it showed before.
      if (!TextUtils.isEmpty(block.getIconUrl())) {
        Glide.with(fragment).load(block.getIconUrl())
                .placeholder(R.drawable.img_common_loading)
                .dontAnimate()
                .into(vh.iv);
      }
      setBlockBadge(vh.bv, block);
    }

    @Override
    public int getItemCount() {
      return blocks.size();
    }

    private class BlockVh extends RecyclerView.ViewHolder {

      private ImageView iv;
      private TextView tv;
      private BadgeView bv;

      BlockVh(View itemView) {
        super(itemView);
        iv = (ImageView) itemView.findViewById(R.id.iv_icon);
        tv = (TextView) itemView.findViewById(R.id.tv_name);
        // The badge is set up once per holder and anchored to the icon; setBlockBadge sets its
        // text again on every bind.
        bv = new BadgeView(activity);
        bv.setBadgeGravity(Gravity.TOP | Gravity.START);
        bv.setHideOnNull(true);
        bv.setBackground(9, ContextCompat.getColor(activity, R.color.color_accent));
        bv.setMaxNumDisp(99);
        bv.setMaxLines(1);
        bv.setEllipsize(TextUtils.TruncateAt.END);
        bv.setTargetView(iv);
        bv.setText("");
        adjBlockBadgeMargin(bv);

        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (AppUtils.isFastClick())
              return;

            int position = getAdapterPosition();
            // Rejects positions outside 0 to size-1, including the negative value a detached
            // holder reports.
            if (position < 0 || position > blocks.size() - 1) {
              return;
            }

            final Block block = blocks.get(position);
            // The click event is recorded for every valid block before any navigation decision.
            fragment.onEvent(block.getEventId());

            if ("cxyapp_e_my_add_scan".equals(block.getEventId())) {
              // The scanner starts only if camera permission is granted, using request code 100,
              // so its result comes back through the activity's onActivityResult.
              activity.checkPermission(new OnPermissionCheckCallback() {
                @Override
                public void onFinish(boolean granted, String[] permissions, int[] result) {
                  if (granted) {
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    activity.startActivityForResult(intent, 100);
                  } else {
                    ToastUtil.toastFree("请打开相机权限");
                  }
                }
              }, Manifest.permission.CAMERA);

            } else if ("me_myOrder".equals(block.getType()) ||
                "cxyapp_e_my_add_myComment".equals(block.getEventId()) ||
                "cxyapp_e_my_add_myPost".equals(block.getEventId())) {
              // 我的订单、我的评论、我的帖子. 需要登录
              if (!UserManager.checkIfLoginAndGoToLoginActivityIfNot(activity))
                return;
              BaseWebViewManager.enter(activity, block.getTargetUrl());
            } else {
              // 其他不需要登录的进入
              BaseWebViewManager.enter(activity, block.getTargetUrl());
            }
          }
        });
      }
    }
  }

  /**
   * Static so that other screens can share the badge rule. The text depends on the login state at
   * bind time, so a login change shows only after the next bind.
   */
  public static void setBlockBadge(BadgeView bv, Block block) {
    bv.setHideOnNull(true);
    bv.setText(UserManager.isLogined() ? block.getBadgeTextLogin() : block.getBadgeTextLogout());
  }

  /**
   * The margin is set in a runnable posted to the target, so it runs after the icon has a measured
   * width. Example: for a 48px-wide icon, the left margin is 24px plus 3dp in pixels, and the top
   * margin is 6dp in pixels.
   */
  public static void adjBlockBadgeMargin(final BadgeView bv) {
    final View target = bv.getTargetView();
    if (target == null) return;
    target.post(new Runnable() {
      @Override
      public void run() {
        int l = target.getWidth() / 2 + DisplayUtils.dip2px(bv.getContext(), 3);
        int t = DisplayUtils.dip2px(bv.getContext(), 6);
        bv.setBadgeMarginPx(l, t, 0, 0);
      }
    });
  }

}
