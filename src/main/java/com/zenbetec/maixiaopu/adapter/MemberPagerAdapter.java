/*
 * Pages through membership grade cards, one per entry in backgrounds, which sets the page count. A
 * page position indexes backgrounds, grades and the three fixed four-entry arrays in parallel, so
 * grades needs at least getCount entries and no more than four pages are supported. Each page is
 * inflated fresh, added to the container and used as its own key object, and destroyItem removes
 * it again.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.bean.Grade;
import com.zenbetec.maixiaopu.model.bean.User;
import com.zenbetec.maixiaopu.util.DensityUtil;
import com.zenbetec.maixiaopu.view.BasePagerAdapter;

import java.util.List;

public class MemberPagerAdapter extends BasePagerAdapter {
    private MainActivity activity;
    private Context context;
    private int[] backgrounds;
    private List<Grade> grades;
    private User user;
    /**
     * Icons for the four grades, indexed by page position.
     */
    private final int[] gradeIcons = new int[]{
            R.mipmap.ic_cur_qingtong,
            R.mipmap.ic_cur_baiyin,
            R.mipmap.ic_cur_huangjin,
            R.mipmap.ic_cur_zuanshi
    };

    private final int[] gradeTextColors = new int[]{
            R.color.grade_qingtong,
            R.color.grade_baiyin,
            R.color.grade_huangjin,
            R.color.grade_zuanshi
    };

    /**
     * Used for both the grade name and the growth-value text; only the last grade gets a colour
     * other than white.
     */
    private final int[] gradeValueColors = new int[]{
            R.color.white,
            R.color.white,
            R.color.white,
            R.color.empircal_zuanshi
    };

    public MemberPagerAdapter(MainActivity activity, Context context, int[] backgrounds, List<Grade> grades, User user) {
        this.activity = activity;
        this.context = context;
        this.backgrounds = backgrounds;
        this.grades = grades;
        this.user = user;
    }

    @Override
    public int getCount() {
        return backgrounds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, so the root's layout params from XML are not applied; the
        // page is attached later with container.addView.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_vp_member, null, false);
        MemberPageHolder holder = new MemberPageHolder(view);
        Grade grade = grades.get(position);
        // The cast requires the card's parent in item_vp_member to be a LinearLayout. The card is
        // fixed at 248 by 158 dp, converted to pixels.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.card.getLayoutParams();
        layoutParams.width = DensityUtil.dp2px(context, 248.0F);
        layoutParams.height = DensityUtil.dp2px(context, 158.0F);
        holder.card.setLayoutParams(layoutParams);
        holder.card.setBackgroundResource(backgrounds[position]);
        holder.gradeName.setText(grade.getLevelName());
        holder.gradeIcon.setImageResource(gradeIcons[position]);
        holder.gradeName.setTextColor(context.getResources().getColor(gradeValueColors[position]));
        holder.currentGradeText.setTextColor(context.getResources().getColor(gradeTextColors[position]));
        holder.gradeValue.setTextColor(context.getResources().getColor(gradeValueColors[position]));
        // Every page shows the same user-wide growth value, inserted into the %1$s slot.
        holder.gradeValue.setText(String.format("您拥有:%1$s成长值", user.getMemberEmpirical()));
        // The current-grade badge shows only on grades whose isHasRight is true.
        if (grade.isHasRight()) {
            holder.currentGradeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.currentGradeLayout.setVisibility(View.GONE);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    class MemberPageHolder {
        CardView card;
        TextView gradeName;
        TextView gradeValue;
        ImageView gradeIcon;
        LinearLayout currentGradeLayout;
        TextView currentGradeText;

        MemberPageHolder(View view) {
            card = (CardView) view.findViewById(R.id.cv_member);
            gradeName = (TextView) view.findViewById(R.id.tv_grade);
            gradeValue = (TextView) view.findViewById(R.id.tv_grade_value);
            gradeIcon = (ImageView) view.findViewById(R.id.iv_cur_grade);
            currentGradeLayout = (LinearLayout) view.findViewById(R.id.ll_cur_grade);
            currentGradeText = (TextView) view.findViewById(R.id.tv_cur_grade);
        }
    }
}
