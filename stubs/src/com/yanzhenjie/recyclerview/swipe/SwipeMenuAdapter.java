// Stand-in for recyclerview-swipe 1.0.x's SwipeMenuAdapter (not in the served 1.1.4): an Adapter that makes a row
// from its content view. The 1.1.4 SwipeMenuRecyclerView wraps that view in the swipe menu layout itself.
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** 行的内容 View（不含菜单） */
    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCompatCreateViewHolder(onCreateContentView(parent, viewType), viewType);
    }
}
