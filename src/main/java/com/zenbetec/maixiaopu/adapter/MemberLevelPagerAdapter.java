/*
 * Pager adapter with one page per entry of pageSizes. Each page shows one Grade's privileges in a
 * two-column grid under a title strip whose background depends on the level. instantiateItem
 * inflates a page, fills it from the grade at the same position and adds it to the container;
 * destroyItem removes it again. setupRights builds a new RightAdapter for each page, and the
 * grid's span lookup reads the rightsAdapter field to size header and privilege cells. grades must
 * hold at least getCount() entries, since every page indexes it by position.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.bean.Grade;
import com.zenbetec.maixiaopu.model.bean.Right;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.view.BasePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MemberLevelPagerAdapter extends BasePagerAdapter {
    private Context context;
    private List<Grade> grades;
    private MainActivity activity;
    private RightAdapter rightsAdapter;
    /**
     * Only its length is read, as the page count.
     */
    private int[] pageSizes;

    public MemberLevelPagerAdapter(MainActivity activity, Context context, int[] pageSizes, List<Grade> grades) {
        this.activity = activity;
        this.context = context;
        this.pageSizes = pageSizes;
        this.grades = grades;
    }

    @Override
    public int getCount() {
        return pageSizes.length;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // Each page's key object is its own root view, which matches what instantiateItem returns.
        return v == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtil.log("rightPosition-----------> " + position);
        View rightsPageView = LayoutInflater.from(context).inflate(R.layout.item_vp_right, container, false);
        RightsPageViewHolder viewHolder = new RightsPageViewHolder(rightsPageView);
        // A new list copied from the grade's privileges, so the extra element that setupRights
        // inserts does not change the Grade itself.
        List<Right> rights = new ArrayList<>();
        rights.addAll(grades.get(position).getMemberPrivilege());
        setupRights(viewHolder, rights);
        setLevelBackground(viewHolder, grades.get(position));
        Grade grade = grades.get(position);
        // alphaText is hidden when the grade's isHasRight is true and shown otherwise.
        viewHolder.alphaText.setVisibility(grade.isHasRight() ? View.GONE : View.VISIBLE);
        // The view must be added to the container and also returned, because isViewFromObject
        // matches pages by identity.
        container.addView(rightsPageView);
        return rightsPageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void setupRights(RightsPageViewHolder viewHolder, List<Right> rights) {
        // A blank Right is inserted at index 0, so a grade with 5 privileges yields 6 items in the
        // grid.
        rights.add(0, new Right());
        GridLayoutManager manager = new GridLayoutManager(context, 2);

        // view type 0 spans the full row, view type 1 takes one column
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = rightsAdapter.getItemViewType(position);
                int spanSize = -1;
                switch (type) {
                    case RightAdapter.TYPE_HEADER:
                        spanSize = 2;
                        break;
                    case RightAdapter.TYPE_RIGHT:
                        spanSize = 1;
                        break;
                }
                // With two columns, a header fills a whole row and privileges sit two per row
                // beneath it; any type other than the two constants falls through with -1.
                return spanSize;
            }
        });
        rightsAdapter = new RightAdapter(activity, rights);
        viewHolder.rightsList.setAdapter(rightsAdapter);
        viewHolder.rightsList.setLayoutManager(manager);
    }

    /**
     * 根据等级设置等级布局背景
     */
    private void setLevelBackground(RightsPageViewHolder viewHolder, Grade grade) {
        // Codes "00" and "01" use the same tile resource; any other code leaves the strip's
        // background as the layout set it.
        switch (grade.getLevelCode()) {
            case "00":
                viewHolder.tileLine.setBackgroundResource(R.mipmap.ic_tile_qingtong);
                break;
            case "01":
                viewHolder.tileLine.setBackgroundResource(R.mipmap.ic_tile_qingtong);
                break;
            case "02":
                viewHolder.tileLine.setBackgroundResource(R.mipmap.ic_tile_baiyin);
                break;
            case "03":
                viewHolder.tileLine.setBackgroundResource(R.mipmap.ic_tile_huangjin);
                break;
            case "04":
                viewHolder.tileLine.setBackgroundResource(R.mipmap.ic_tile_zuanshi);
                break;
        }
    }

    /**
     * A plain holder, created once per page inside instantiateItem, rather than a RecyclerView
     * holder.
     */
    class RightsPageViewHolder {
        RecyclerView rightsList;
        TextView tileLine;
        TextView alphaText;

        RightsPageViewHolder(View rightsPageView) {
            rightsList = rightsPageView.findViewById(R.id.rv_member_rights);
            tileLine = rightsPageView.findViewById(R.id.tv_tile_line);
            alphaText = rightsPageView.findViewById(R.id.tv_right_alpha);
        }
    }
}
