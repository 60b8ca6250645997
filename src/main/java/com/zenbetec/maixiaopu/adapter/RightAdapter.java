/*
 * Lists membership rights under a header row at position 0, with icons loaded by Glide. The
 * adapter position is used directly as the index into rights, and the item count equals the list
 * size, so the header takes the slot of the first entry and that entry is never shown.
 * updateRights swaps in the rights of another grade and redraws everything.
 */
package com.zenbetec.maixiaopu.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.fragment.WebFragment;
import com.zenbetec.maixiaopu.model.bean.Grade;
import com.zenbetec.maixiaopu.model.bean.Right;
import com.zenbetec.maixiaopu.util.LoadingUtil;

import java.util.List;

public class RightAdapter extends RecyclerView.Adapter<RightAdapter.RightViewHolder> {
    /**
     * View type for position 0; every other position uses TYPE_RIGHT.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_RIGHT = 1;
    private AppCompatActivity activity;
    private List<Right> rights;

    public RightAdapter(AppCompatActivity activity, List<Right> rights) {
        this.rights = rights;
        this.activity = activity;
    }

    @Override
    public RightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RightViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_RIGHT) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_member_right, parent, false);
        } else {
            // The header is inflated without a parent, so its root layout params from XML are
            // ignored.
            view = LayoutInflater.from(activity).inflate(R.layout.item_right_header, null, false);
        }
        return new RightViewHolder(view);
    }

    /**
     * Replaces the list reference with the grade's rights and refreshes every row.
     */
    public void updateRights(Grade grade) {
        rights = grade.getMemberPrivilege();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RightViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(RightViewHolder holder, int position) {
        // Position 0 is the header and has nothing to bind
        if (position != 0) {
            // Uses position, not position - 1: with 5 rights there are 5 rows, the header plus
            // entries 1 to 4.
            final Right right = rights.get(position);
            final int isLink = right.getIsLink();
            // Held rights get the coloured picture and a click listener; others get the grey
            // picture and no listener is set here.
            if (right.isHasRight()) {
                com.bumptech.glide.Glide.with(activity).load(right.getPicture()).into(holder.rightIcon);
                holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigates only when isLink is 1; a link type of 1 opens the marketing
                        // page, any other type opens the URL in WebFragment under the right's
                        // name.
                        if (right.isHasRight() && isLink == 1) {
                            if (right.getLinkType() == 1) {
                                LoadingUtil.openMarketingPage(right.getLinkUrl(), activity);
                            } else {
                                WebFragment.show(activity, right.getName(), right.getLinkUrl(), 1);
                            }
                        }
                    }
                });
            } else {
                com.bumptech.glide.Glide.with(activity).load(right.getPictureGray()).into(holder.rightIcon);
            }
            holder.rightName.setText(right.getName());
            holder.rightValue.setText(right.getDescpt());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_RIGHT;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows; one entry shows only the header.
        return rights == null ? 0 : rights.size();
    }

    class RightViewHolder extends RecyclerView.ViewHolder {
        ImageView rightIcon;
        TextView rightName;
        TextView rightValue;
        LinearLayout rightLayout;

        public RightViewHolder(View itemView) {
            super(itemView);
            rightIcon = (ImageView) itemView.findViewById(R.id.iv_right);
            rightName = (TextView) itemView.findViewById(R.id.tv_right_name);
            rightValue = (TextView) itemView.findViewById(R.id.tv_value);
            rightLayout = (LinearLayout) itemView.findViewById(R.id.ll_right);
        }
    }
}
