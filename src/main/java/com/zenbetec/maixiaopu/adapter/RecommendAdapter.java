/*
 * Lists recommended activities, each row showing a title, a description and a rounded image. Taps
 * on a row's container are passed with the row position to a RecommendItemClickListener given
 * through setListener. With no listener set, taps do nothing.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.RecommendActivity;
import com.zenbetec.maixiaopu.view.RoundAngleImageView;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {
    /**
     * Read when a tap happens, so it can be set or replaced after rows are bound.
     */
    public RecommendItemClickListener listener;
    private Context context;
    private List<RecommendActivity> activities;

    public RecommendAdapter(Context context, List<RecommendActivity> activities) {
        this.context = context;
        this.activities = activities;
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_recommend, viewGroup, false);
        return new RecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder viewHolder, final int position) {
        RecommendActivity activity = activities.get(position);
        viewHolder.titleText.setText(activity.getTitle());
        viewHolder.contentText.setText(activity.getDesp());
        // The image is loaded by Glide, with the local placeholder shown until it arrives.
        com.bumptech.glide.Glide.with(context).load(activity.getActiImg()).placeholder(R.drawable.ic_load_file).into(viewHolder.activityImage);
        // A new click listener is attached on every bind and captures this bind's position.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return activities == null ? 0 : activities.size();
    }

    public void setListener(RecommendItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped container view and the position of its activity in the list.
     */
    public interface RecommendItemClickListener {
        void onItemClick(View view, int position);
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {

        RoundAngleImageView activityImage;
        TextView titleText;
        TextView contentText;
        LinearLayout container;

        public RecommendViewHolder(View view) {
            super(view);
            activityImage = view.findViewById(R.id.iv_recommend_activity);
            titleText = view.findViewById(R.id.tv_recommend_title);
            contentText = view.findViewById(R.id.tv_recommend_content);
            container = view.findViewById(R.id.ll_activity_container);
        }
    }
}
