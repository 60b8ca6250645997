/*
 * Lists messages in a RecyclerView and reports taps on a row to an optional listener. Each row
 * shows a message's title, description and start date as given, with no formatting. The click
 * handler is attached to the row's container during binding. It reads onItemClickListener only
 * when the row is tapped, so setOnItemClickListener may be called before or after rows are bound.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.Message;

import java.util.List;

public class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.ViewHolder> {
    private Context context;
    private List<Message> messages;

    public MessageCenterAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }


    @Override
    public MessageCenterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it gives the row the RecyclerView's
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_center, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 赋值
     */
    @Override
    public void onBindViewHolder(final MessageCenterAdapter.ViewHolder holder, final int position) {
        Message message = messages.get(position);
        holder.tvTitle.setText(message.getTitle());
        holder.tvContent.setText(message.getDescription());
        holder.tvDate.setText(message.getStartDate());
        // A new click handler is attached on every bind and replaces the one left from the
        // holder's previous position. The position passed to onItemClick is the one captured at
        // bind time.
        holder.llMessageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is set.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.ll_message_container)
        LinearLayout llMessageContainer;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Public field read at click time; null means no callback.
     */
    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
