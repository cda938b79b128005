package com.drarinor.applib.widget.thirdparty.contactlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * 带分组标题的索引列表适配器
 * <p>
 * 适配器直接使用传入的列表对象（不复制），构造时按 {@link ContactItemComparator} 就地排序一次。
 * 之后调用方就地修改列表并调用 {@link #notifyDataSetChanged()}，分组位置会按列表当前顺序重新计算。
 * 每行布局中由 {@link #getSectionTextView(View)} 给出的 TextView 在分组第一条显示分组标题，其余行隐藏；
 * 搜索模式下全部隐藏。
 */
public abstract class ContactListAdapter extends ArrayAdapter<ContactItemInterface> implements SectionIndexer {

    private final int resource;
    private final List<ContactItemInterface> items;
    private boolean inSearchMode = false;
    private ContactsSectionIndexer indexer;

    public ContactListAdapter(Context context, int resource, List<ContactItemInterface> items) {
        super(context, resource, items);
        this.resource = resource;
        this.items = items;
        if (items != null && items.size() > 1) {
            try {
                Collections.sort(items, new ContactItemComparator());
            } catch (UnsupportedOperationException e) {
                // 只读列表保持原顺序
            }
        }
        this.indexer = new ContactsSectionIndexer(items);
    }

    /**
     * 填充一行的数据
     */
    public abstract void populateDataForRow(View parentView, ContactItemInterface item, int position);

    /**
     * 一行中显示分组标题的 TextView，没有则返回 null
     */
    public abstract TextView getSectionTextView(View parentView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ContactItemInterface item = getItem(position);
        TextView sectionTextView = getSectionTextView(view);
        if (sectionTextView != null) {
            if (!inSearchMode && indexer != null && item != null && indexer.isFirstItemInSection(position)) {
                sectionTextView.setText(indexer.getSectionTitle(item.getItemForIndex()));
                sectionTextView.setVisibility(View.VISIBLE);
            } else {
                sectionTextView.setVisibility(View.GONE);
            }
        }
        if (item != null) {
            populateDataForRow(view, item, position);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        if (indexer != null) {
            indexer.initPositions(items);
        }
        super.notifyDataSetChanged();
    }

    public ContactsSectionIndexer getIndexer() {
        return indexer;
    }

    public void setIndexer(ContactsSectionIndexer indexer) {
        this.indexer = indexer;
    }

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return indexer == null ? new String[0] : indexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return indexer == null ? -1 : indexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer == null ? -1 : indexer.getSectionForPosition(position);
    }
}
