/*
 * Shows a list of Category items in a RecyclerView, one TextView per item, and marks each view as
 * selected from that item's isSelect flag. The adapter only reports taps. A click passes the
 * item's position to the registered OnCategoryClickListener. Changing which category is selected
 * and refreshing the list are left to that caller. The list passed to the constructor is kept as
 * is, so edits to it appear only after a notify call.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Category> categories;
    private OnCategoryClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only holder factory here, and it always
        // returns a CategoryViewHolder.
        bindCategory((CategoryViewHolder) holder, position);
    }

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    public CategoryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_category, null, false);
        return new CategoryViewHolder(convertView);
    }

    public void bindCategory(CategoryViewHolder holder, final int position) {
        holder.nameView.setText(categories.get(position).getCatName());
        // The selected state is set to true or false on every bind, so a recycled view never keeps
        // the previous item's state.
        holder.nameView.setSelected(categories.get(position).isSelect());
        // The listener field is read when the click happens, so a listener registered after
        // binding still gets clicks. The position is fixed when the row is bound.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return categories == null ? 0 : categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_category_name);
        }
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * 回调接口
     */
    public interface OnCategoryClickListener {
        public void onCategoryClick(int position);
    }
}
