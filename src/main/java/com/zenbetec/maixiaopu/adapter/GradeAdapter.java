/*
 * Lays out member grades as equal-width columns across the screen, and allows one grade to be
 * selected at a time. Each column has a name, a small and a big icon and a radio button. The
 * selection is kept in checkedStates, keyed by position. selectGrade tells the listener about a
 * new selection, marks that key true, clears every other stored key, then rebinds all rows. The
 * two icon arrays are indexed by the same position as grades, so each needs at least as many
 * entries as the list.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.bean.Grade;
import com.zenbetec.maixiaopu.util.ScreenUtil;

import java.util.List;

/**
 * 会员等级列表
 */
public class GradeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Grade> grades;
    /**
     * The icon for each position while unchecked; bigIcons holds the icon shown while checked.
     */
    private int[] smallIcons;
    private int[] bigIcons;
    /**
     * Maps position to checked. Positions never selected are absent and read as false.
     */
    private SparseBooleanArray checkedStates;
    private GradeViewHolder currentHolder;

    public OnGradeSelectListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGrade((GradeViewHolder) holder, position);
    }

    public void setOnGradeSelectListener(OnGradeSelectListener listener) {
        this.listener = listener;
    }

    public GradeAdapter(Context context, List<Grade> grades, int[] smallIcons, int[] bigIcons) {
        this.context = context;
        this.grades = grades;
        this.smallIcons = smallIcons;
        this.bigIcons = bigIcons;
        checkedStates = new SparseBooleanArray();
    }

    public GradeViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_grade, parent, false);
        currentHolder = new GradeViewHolder(convertView);
        return currentHolder;
    }

    /**
     * The listener fires only when the grade goes from unchecked to checked, before the state
     * changes. Selecting the grade that is already selected just refreshes. Example: if key 1 is
     * true, selectGrade(2) calls onGradeSelected(2), puts 2 as true, and the loop then sets 1 to
     * false.
     */
    public void selectGrade(int position) {
        if (!checkedStates.get(position) && listener != null) {
            listener.onGradeSelected(position);
        }
        checkedStates.put(position, true);
        // Only keys already stored are visited, because absent keys already read as false. Putting
        // a value for an existing key does not change size(), so the loop index stays valid.
        for (int i = 0; i < checkedStates.size(); i++) {
            int key = checkedStates.keyAt(i);
            if (key != position) {
                checkedStates.put(key, false);
            }
        }
        // A full refresh is used because both the old and the new row need rebinding.
        notifyDataSetChanged();
    }

    public void bindGrade(final GradeViewHolder holder, final int position) {
        // This guard keeps the column width from dividing by zero. Example: a 1080 px screen with
        // 4 grades gives 270 px per column, and integer division drops any remainder.
        if (grades.size() > 0) {
            RecyclerView.LayoutParams itemParams = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
            itemParams.width = ScreenUtil.getScreenWidth(context) / grades.size();

            holder.container.setLayoutParams(itemParams);

            // The line background gets the same width as the column, so it spans the whole column.
            FrameLayout.LayoutParams lineBgParams = (FrameLayout.LayoutParams) holder.lineBgView.getLayoutParams();
            lineBgParams.width = ScreenUtil.getScreenWidth(context) / grades.size();
            holder.lineBgView.setLayoutParams(lineBgParams);
        }
        holder.levelNameView.setText(grades.get(position).getLevelName());
        boolean isChecked = checkedStates.get(position, false);
        holder.radioButton.setChecked(isChecked);
        // A checked row shows the big icon and the select marker and hides the small icon. An
        // unchecked row hides the marker with INVISIBLE, so the marker still takes up its space in
        // the layout.
        holder.smallIconView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        holder.bigIconView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        holder.selectIconView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        holder.bigIconView.setImageResource(bigIcons[position]);
        holder.smallIconView.setImageResource(smallIcons[position]);

        bindCheckListener(holder, position);
    }

    private void bindCheckListener(final GradeViewHolder holder, final int position) {
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A RadioButton checks itself on a tap and cannot be unchecked by tapping, so this
                // is true after any tap. selectGrade then clears the other grades.
                if (holder.radioButton.isChecked()) {
                    selectGrade(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return grades == null ? 0 : grades.size();
    }

    class GradeViewHolder extends RecyclerView.ViewHolder {
        TextView levelNameView;
        ImageView smallIconView;
        ImageView bigIconView;
        ImageView selectIconView;
        RadioButton radioButton;
        LinearLayout container;
        TextView lineBgView;

        public GradeViewHolder(View itemView) {
            super(itemView);

            levelNameView = (TextView) itemView.findViewById(R.id.rb_grade);
            bigIconView = (ImageView) itemView.findViewById(R.id.iv_grade_big);
            smallIconView = (ImageView) itemView.findViewById(R.id.iv_grade_small);
            selectIconView = (ImageView) itemView.findViewById(R.id.iv_select);
            radioButton = (RadioButton) itemView.findViewById(R.id.rb_check);
            container = (LinearLayout) itemView.findViewById(R.id.ll_grade);
            lineBgView = (TextView) itemView.findViewById(R.id.tv_line_bg);
        }
    }

    /**
     * 回调接口
     */
    public interface OnGradeSelectListener {
        public void onGradeSelected(int position);
    }
}
