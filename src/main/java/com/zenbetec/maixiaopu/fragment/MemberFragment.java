/*
 * Shows the signed-in user's member card (avatar and nickname) and two paged views of membership
 * grades and their privileges. Loading runs as a chain: creating the view requests user info, and
 * that response stores the user and requests the grade list. The grade response then fills the
 * grades, marks which grade the user holds, builds both pager adapters and moves both pagers to
 * the user's level. The user and grades fields are shared between these steps, so the grade branch
 * only acts once a user has been stored. While resumed, an info icon is added to the host toolbar,
 * and it is removed again on pause.
 */
package com.zenbetec.maixiaopu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.stat.StatService;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.adapter.MemberLevelPagerAdapter;
import com.zenbetec.maixiaopu.adapter.MemberPagerAdapter;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.NetConsts;
import com.zenbetec.maixiaopu.model.bean.Grade;
import com.zenbetec.maixiaopu.model.bean.Right;
import com.zenbetec.maixiaopu.model.bean.User;
import com.zenbetec.maixiaopu.util.DensityUtil;
import com.zenbetec.maixiaopu.util.GsonUtil;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.PageTransformer;
import com.zenbetec.maixiaopu.view.CircleImageView;
import com.zenbetec.maixiaopu.view.CustomPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡
 */
public class MemberFragment extends MemberCardFragment {
    public static final String TAG = "MemberFragment";

    private CircleImageView civAvatar;
    private TextView tvName;

    private CustomPager memberPager;
    private CustomPager rightPager;

    private RelativeLayout rlPbForm;
    private LinearLayout llCustomForm;
    private MemberLevelPagerAdapter memberLevelPagerAdapter;
    /**
     * Kept across view re-creation; it is cleared and refilled on each grade response, with the
     * first parsed entry dropped.
     */
    private List<Grade> grades;

    private User user;
    private MemberPagerAdapter memberPagerAdapter;

    /**
     * Kept after the first inflation so that returning to this fragment reuses the same view tree,
     * while onCreateView still rebinds fields and re-requests data each time.
     */
    View rootView;

    public static MemberFragment newInstance() {
        return new MemberFragment();
    }

    /**
     * Replaces whatever is in fl_container without adding a back-stack entry;
     * commitAllowingStateLoss lets the commit go through after the activity has saved its state
     * instead of throwing.
     */
    public static void show(AppCompatActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        MemberFragment memberFragment = newInstance();
        fragmentManager.beginTransaction()
                .replace(R.id.fl_container, memberFragment, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.trackCustomKVEvent(getActivity(), "SMG_huiyuan", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_member_new, container, false);
        }
        // Runs on every view creation, even when rootView was reused, so view references and the
        // user-info request are refreshed each time.
        initViews(rootView);
        initData();
        return rootView;
    }

    private void initViews(View v) {
        civAvatar = (CircleImageView)v.findViewById(R.id.civ_img);
        tvName = (TextView)v.findViewById(R.id.tv_user_name);
        memberPager = (CustomPager) v.findViewById(R.id.vp_member);
        // Assumes the pager's parent is a LinearLayout; sets 64dp side margins and a 5dp bottom
        // margin, converted to pixels for the screen density.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) memberPager.getLayoutParams();
        layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 64), 0,
                DensityUtil.dip2px(getActivity(), 64), DensityUtil.dip2px(getActivity(), 5));
        memberPager.setLayoutParams(layoutParams);
        rightPager = (CustomPager) v.findViewById(R.id.vp_right);
        rlPbForm = (RelativeLayout) v.findViewById(R.id.rl_pb_form);
        llCustomForm = (LinearLayout) v.findViewById(R.id.ll_custom);
        // With four card pages, a limit of 3 keeps every page within the offscreen range of any
        // other.
        memberPager.setOffscreenPageLimit(3);
    }

    private void initData() {
        if(grades == null) {
            grades = new ArrayList<>();
        }
        requestUserInfo();
    }

    private void requestUserInfo() {
        ApiClient.getUserInfo(apiHandler, requestQueue);
        // This loading state is cleared only when the grade list arrives or a request fails or
        // times out, not when the user info returns.
        LoadingUtil.setLoading(rlPbForm, llCustomForm, true);
    }

    /**
     * Passed to both adapters; the four entries match the four page indexes setCurrentTab can
     * select.
     */
    private int[] cardIcons = {
            R.mipmap.ic_qingtong_card,
            R.mipmap.ic_baiyin_card,
            R.mipmap.ic_huangjin_card,
            R.mipmap.ic_zuanshi_card };

    private void setupAdapters() {
        // Both adapters are rebuilt on every grade response, using the grades list after
        // markRights has flagged it.
        memberLevelPagerAdapter = new MemberLevelPagerAdapter(mainActivity, getActivity(), cardIcons, grades);
        rightPager.setAdapter(memberLevelPagerAdapter);

        memberPagerAdapter = new MemberPagerAdapter(mainActivity, getActivity(), cardIcons,
                grades, user);
        memberPager.setPageTransformer(false, new PageTransformer());
        memberPager.setAdapter(memberPagerAdapter);
        // Each pager is handed a reference to the other, linking the card pager and the privilege
        // pager in both directions.
        memberPager.setViewPager(rightPager);
        rightPager.setViewPager(memberPager);
    }

    /**
     * Maps a level code to a page index for both pagers: "00" and "01" share page 0, then "02"→1,
     * "03"→2 and "04"→3. Any other code matches no case and leaves both pagers where they are. A
     * null code throws, because a String switch calls hashCode.
     */
    private void setCurrentTab(String code) {
        switch (code) {
            case "00":
            case "01":
                memberPager.setCurrentItem(0);
                rightPager.setCurrentItem(0);
                break;
            case "02":
                memberPager.setCurrentItem(1);
                rightPager.setCurrentItem(1);
                break;
            case "03":
                memberPager.setCurrentItem(2);
                rightPager.setCurrentItem(2);
                break;
            case "04":
                memberPager.setCurrentItem(3);
                rightPager.setCurrentItem(3);;
                break;
        }
    }

    ImageView ivMemberDes;

    /**
     * Inflates a fresh image on each call and appends it at the right edge of the host toolbar
     * with a 30-pixel right margin; tapping it opens a web page about membership and growth
     * points.
     */
    private void addDesView() {
        ivMemberDes = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.image_member_des, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        params.setMargins(0, 0, 30, 0);
        ivMemberDes.setLayoutParams(params);
        mainActivity.toolbar.addView(ivMemberDes);
        ivMemberDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(getActivity(), "SMG_bthuiyuanjieshao", null);
                WebFragment.show(mainActivity, "会员及成长值介绍",
                        NetConsts.SERVER + "nativeH5/news_onlyImg.html?id=1", 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "SMG_huiyuan");
        setTitleText("会员尊享");
        // Paired with the removal in onPause; without that removal, each resume would add another
        // icon to the shared toolbar.
        addDesView();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getActivity(), "SMG_huiyuan");
        if(mainActivity.toolbar != null) {
            // Removes the icon created by the latest addDesView call.
            mainActivity.toolbar.removeView(ivMemberDes);
        }
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        switch(response.getType()) {
            case ApiClient.TAG_GET_MEMBER_LEVEL_INFO:
                // The loading state is cleared first, so the spinner stops even when the data
                // array is missing.
                LoadingUtil.setLoading(rlPbForm, llCustomForm, false);
                JSONArray jsonArray = response.getDataArray();
                // Needs the user from the earlier user-info response; if either the array or the
                // user is null, nothing is rebuilt.
                if(jsonArray != null && user != null) {
                    grades.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Grade grade = Grade.generateData(jsonObject);
                            grades.add(grade);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Discards the first entry of the server list; only the remaining grades reach
                    // markRights and the adapters.
                    grades.remove(0);

                    markRights();
                    setupAdapters();
                    // Example: with level "03", the grade coded "03" is marked as held and both
                    // pagers move to index 2.
                    setCurrentTab(user.getLevel());
                }
                break;
            case ApiClient.TAG_GET_USER_INFO:
                // The grade request is sent before the user data is parsed, and it is sent whether
                // or not the data object is present.
                ApiClient.getMemberLevelInfo(apiHandler, requestQueue);
                JSONObject jsonObject = response.getDataObject();
                if(jsonObject != null) {
                    User oldUser = AppApplication.getInstance().getCurrentUser();
                    User newUser = GsonUtil.fromJson2(User.class, jsonObject.toString());
                    // Levels are numeric strings compared as integers; for example, a stored "01"
                    // and a new "02" give 2 > 1, so the level-up display is shown.
                    if (Integer.parseInt(newUser.getLevel()) > Integer.parseInt(oldUser.getLevel())) {
                        AppApplication.getInstance().showLevelUp(mainActivity, newUser);
                    }
                    // markRights, setCurrentTab and the null check in the grade branch all read
                    // this field.
                    user = newUser;
                    fillMemberCard(newUser);
                    // Stores the fresh user app-wide, so the next comparison starts from this
                    // level.
                    AppApplication.getInstance().setUser(newUser);
                }
                LogUtil.log(response.getResponseBody());
                break;
        }
    }

    private void fillMemberCard(User user) {
        if(user != null) {
            // Falls back to a bundled default image when there is no avatar URL; otherwise Glide
            // loads the URL into the circle view.
            if (!TextUtils.isEmpty(user.getHeadimgurl())) {
                Glide.with(mainActivity).load(user.getHeadimgurl()).into(civAvatar);
            } else {
                civAvatar.setImageResource(R.mipmap.ic_member_img);
            }
            tvName.setText(user.getNickName());
        }
    }

    /**
     * 标记所有总尊享中是或否拥有
     */
    private void markRights() {
        // Only the grade whose code equals the user's level is flagged as held, together with
        // every privilege of that grade; all other grades and their privileges are flagged false,
        // so lower grades are not treated as held.
        if (user != null) {
            String level = user.getLevel();
            for (int i = 0; i < grades.size(); i++) {
                Grade grade = grades.get(i);
                if (level.equals(grade.getLevelCode())) {
                    grade.setHasRight(true);
                } else {
                    grade.setHasRight(false);
                }

                List<Right> rights = grade.getMemberPrivilege();
                // A grade with no privilege list is still flagged but has nothing more to mark.
                if (rights != null) {
                    for (int j = 0; j < rights.size(); j++) {
                        Right right = rights.get(j);
                        if (level.equals(grade.getLevelCode())) {
                            right.setHasRight(true);
                        } else {
                            right.setHasRight(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handleFailure(ApiResponse response) {
        // Failure and timeout only clear the loading state; the pagers keep what they showed
        // before.
        LoadingUtil.setLoading(rlPbForm, llCustomForm, false);
    }

    @Override
    public void handleTimeout(ApiResponse response) {
        LoadingUtil.setLoading(rlPbForm, llCustomForm, false);
    }
}
