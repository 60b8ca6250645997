/*
 * Drives the home screen list, where each Layout entry picks the row type: a header or a
 * recommendation block. The header hosts a banner pager that advances itself on a single
 * BannerTimer, plus face, recharge and open-door entries that first check login. The
 * recommendation row hosts a nested list whose adapter shares the same activities list instance,
 * so updates mutate that list in place. The banner cycle runs startBannerTimer, then a countdown
 * of BANNER_DELAY, then onFinish, then scrollBanner, which moves one page and calls
 * startBannerTimer again. headerHolder is cached when the header is created so setBanners can
 * refresh its page indicator.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tencent.stat.StatService;
import com.viewpagerindicator.CirclePageIndicator;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.fragment.BaseToolbarFragment;
import com.zenbetec.maixiaopu.fragment.FaceFragment;
import com.zenbetec.maixiaopu.fragment.HomeFragment;
import com.zenbetec.maixiaopu.fragment.OpenDoorFragment;
import com.zenbetec.maixiaopu.fragment.RechargeFragment;
import com.zenbetec.maixiaopu.fragment.WebFragment;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Banner;
import com.zenbetec.maixiaopu.model.bean.Layout;
import com.zenbetec.maixiaopu.model.bean.RecommendActivity;
import com.zenbetec.maixiaopu.util.LoadingUtil;
import com.zenbetec.maixiaopu.view.HackyViewPager;
import com.zenbetec.maixiaopu.view.MyRecycleView;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {
    /**
     * Request code handed to the login screen by all three header entries when the user is not
     * logged in.
     */
    private static final int REQUEST_LOGIN = 1001;
    /**
     * Used as an adapter position, not a view type: setBanners rebinds item 0, which is where the
     * header is expected to sit.
     */
    private static final int TYPE_EMPTY = 0;
    private BaseToolbarFragment fragment;
    private Context context;
    private List<Layout> layouts;
    private List<RecommendActivity> activities;
    private List<Banner> banners;
    private RecommendAdapter recommendAdapter;
    private DisplayImageOptions displayOptions;
    private TvWallAdapter tvWallAdapter;
    /**
     * Milliseconds a banner stays visible before the timer moves to the next one.
     */
    private static final long BANNER_DELAY = 4000;
    private FragmentManager fragmentManager;
    /**
     * Most recently created header holder; a later header creation replaces it.
     */
    private HomeViewHolder headerHolder;
    /**
     * At most one timer is live at a time, because startBannerTimer cancels the old one before it
     * creates a new one.
     */
    private BannerTimer bannerTimer;

    /**
     * The context comes from the fragment's activity, so the fragment must be attached.
     * recommendAdapter receives the same activities list object that updateActivities later clears
     * and refills.
     */
    public HomeAdapter(BaseToolbarFragment fragment, List<Layout> layouts, List<Banner> banners, List<RecommendActivity> activities) {
        super();
        this.fragment = fragment;
        this.layouts = layouts;
        this.activities = activities;
        this.banners = banners;
        this.context = this.fragment.getActivity();
        recommendAdapter = new RecommendAdapter(context, activities);
        tvWallAdapter = new TvWallAdapter(fragment, context, banners);
        fragmentManager = this.fragment.getFragmentManager();
        initDisplayOptions();
    }

    /**
     * Swaps the list reference and passes it to the pager adapter, then rebinds position 0, which
     * reruns bindHeader and restarts the timer. The indicator is also told directly, so its dot
     * count follows the new size.
     */
    public void setBanners(List<Banner> banners) {
        this.banners = banners;
        if (tvWallAdapter != null) {
            tvWallAdapter.setBanners(banners);
        }
        notifyItemChanged(TYPE_EMPTY);
        if (headerHolder != null && headerHolder.indicator != null) {
            headerHolder.indicator.notifyDataSetChanged();
        }
    }

    /**
     * Clears and refills the shared list instead of reassigning it, because recommendAdapter holds
     * the same instance. Only position 1 is rebound, which assumes the recommendation row sits
     * there. The list passed in must not be null.
     */
    public void updateActivities(List<RecommendActivity> list) {
        activities.clear();
        activities.addAll(list);
        notifyItemChanged(1);
    }

    /**
     * Builds the image options once and keeps them for the adapter's lifetime, with memory and
     * disk caching and exact scaling.
     */
    private void initDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Only the header and recommend types inflate a layout. The header holder is remembered in
     * headerHolder for setBanners.
     */
    public HomeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case Layout.TYPE_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.layout_home_header, parent, false);
                break;
            case Layout.TYPE_RECOMMEND:
                view = LayoutInflater.from(context).inflate(R.layout.item_home_recycleview, parent, false);
                break;
        }
        HomeViewHolder holder = new HomeViewHolder(view);
        if (viewType == Layout.TYPE_HEADER) {
            headerHolder = holder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Dispatches on the layout type of the entry at this position; any other type binds nothing.
     */
    public void bindHolder(HomeViewHolder holder, int position) {
        int type = layouts.get(position).getLayoutType();
        switch (type) {
            case Layout.TYPE_HEADER:
                bindHeader(holder, position);
                break;
            case Layout.TYPE_RECOMMEND:
                bindRecommend(holder);
                break;
        }
    }

    /**
     * Hides both the container and the footer when there are no activities, and shows them again
     * once there are. The visibility checks only skip redundant calls. The click listener reads
     * activities at click time, so it sees later updateActivities changes.
     */
    private void bindRecommend(HomeViewHolder holder) {
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.recommendList.setLayoutManager(manager);
        holder.recommendList.setAdapter(recommendAdapter);
        if (activities == null || activities.size() == 0) {
            if (holder.recommendContainer.getVisibility() == View.VISIBLE) {
                holder.recommendContainer.setVisibility(View.GONE);
            }
            if (holder.footerLayout.getVisibility() == View.VISIBLE) {
                holder.footerLayout.setVisibility(View.GONE);
            }
        } else {
            if (holder.recommendContainer.getVisibility() == View.GONE) {
                holder.recommendContainer.setVisibility(View.VISIBLE);
            }
            if (holder.footerLayout.getVisibility() == View.GONE) {
                holder.footerLayout.setVisibility(View.VISIBLE);
            }
        }
        recommendAdapter.setListener(new RecommendAdapter.RecommendItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                RecommendActivity activity = activities.get(position);
                WebFragment.showWithParams(fragment.mainActivity, "", activity.getId(), null, 3);
            }
        });
    }


    /**
     * setViewPager has to come before the listener, because the CirclePageIndicator library makes
     * the indicator the pager's listener and forwards page events to the one set next. The timer
     * starts on every bind.
     */
    private void bindHeader(HomeViewHolder holder, int position) {
        holder.tvWallPager.setAdapter(tvWallAdapter);
        holder.indicator.setViewPager(holder.tvWallPager);
        setBannerPageListener(holder);
        startBannerTimer(holder);
        holder.faceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(context, "SMG_btshouyerenlian", null);
                // Each entry logs an analytics event, then opens its screen if logged in, or the
                // login screen with REQUEST_LOGIN otherwise.
                if (AppApplication.getInstance().isLogIn()) {
                    FaceFragment.show(fragment.mainActivity);
                } else {
                    LoadingUtil.startLogin(fragment.getActivity(), null, REQUEST_LOGIN);
                }
            }
        });
        holder.rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(context, "SMG_btshouyechongzhi", null);
                if (AppApplication.getInstance().isLogIn()) {
                    RechargeFragment.show(fragment.mainActivity);
                } else {
                    LoadingUtil.startLogin(fragment.getActivity(), null, REQUEST_LOGIN);
                }
            }
        });
        holder.openDoorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(context, "SMG_btshouyekaimen", null);
                if (AppApplication.getInstance().isLogIn()) {
                    Fragment openDoorFragment = OpenDoorFragment.newInstance(0);
                    // The target fragment lets OpenDoorFragment return its result to the home
                    // fragment under REQUEST_SELECT_SHOP.
                    openDoorFragment.setTargetFragment(HomeAdapter.this.fragment, HomeFragment.REQUEST_SELECT_SHOP);
                    // Replaces fl_container and adds the transaction to the back stack, so Back
                    // returns home. commitAllowingStateLoss avoids the exception a plain commit
                    // throws after state has been saved.
                    fragmentManager.beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.fl_container, openDoorFragment, "OpenDoorFragment")
                            .commitAllowingStateLoss();
                } else {
                    LoadingUtil.startLogin(HomeAdapter.this.fragment.getActivity(), null, REQUEST_LOGIN);
                }
            }
        });
    }

    /**
     * Any scroll, whether the user drags or scrollBanner animates the page, restarts the
     * countdown, so the delay is measured from the last movement.
     */
    private void setBannerPageListener(final HomeViewHolder holder) {
        holder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                startBannerTimer(holder);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // Restarts the banner auto-scroll countdown, unless there is exactly one banner
    private void startBannerTimer(HomeViewHolder holder) {
        // With exactly one banner there is nothing to rotate, so it returns before cancelling and
        // any timer already running is left as it is.
        if (banners != null && banners.size() == 1) {
            return;
        }
        cancelBannerTimer();
        // The tick interval of 1000 ms only drives onTick, which is empty; onFinish alone does the
        // work.
        bannerTimer = new BannerTimer(BANNER_DELAY, 1000, holder);
        bannerTimer.start();
    }

    private void scrollBanner(HomeViewHolder holder) {
        try {
            if (!banners.isEmpty()) {
                int size = banners.size();
                if (holder.tvWallPager != null) {
                    // Wraps around: with 3 banners on page 2, (2 + 1) % 3 = 0 goes back to the
                    // first.
                    int page = (holder.tvWallPager.getCurrentItem() + 1) % size;
                    holder.tvWallPager.setCurrentItem(page, true);
                    startBannerTimer(holder);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancelling does not clear the reference, and cancelling an already cancelled timer again
     * does nothing.
     */
    public void cancelBannerTimer() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
    }

    /**
     * Rebinds position 0, which reattaches the pager and restarts the banner timer.
     */
    public void refreshBanner() {
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type equals the layout type, so createHolder and bindHolder switch on the same
        // values.
        return layouts.get(position).getLayoutType();
    }

    @Override
    public int getItemCount() {
        // A null layouts list shows no rows.
        return layouts != null ? layouts.size() : 0;
    }

    /**
     * An inner class, so onFinish can reach scrollBanner; it keeps the holder it was started for.
     */
    public class BannerTimer extends CountDownTimer {
        HomeViewHolder holder;

        public BannerTimer(long millisInFuture, long countDownInterval, HomeViewHolder holder) {
            super(millisInFuture, countDownInterval);
            this.holder = holder;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            scrollBanner(holder);
        }
    }

    /**
     * One holder class serves both row types; views absent from the inflated layout come back null
     * from findViewById, so each holder only fills the fields of its own layout.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout canOpenLayout;
        LinearLayout rechargeLayout;
        LinearLayout faceLayout;
        LinearLayout openDoorLayout;
        MyRecycleView recommendList;
        FrameLayout recommendContainer;
        HackyViewPager tvWallPager;
        CirclePageIndicator indicator;
        LinearLayout footerLayout;

        public HomeViewHolder(View view) {
            super(view);
            canOpenLayout = (LinearLayout) view.findViewById(R.id.ll_can_open);
            rechargeLayout = (LinearLayout) view.findViewById(R.id.ll_recharge);
            faceLayout = (LinearLayout) view.findViewById(R.id.ll_face);
            openDoorLayout = (LinearLayout) view.findViewById(R.id.ll_open_door);
            recommendList = (MyRecycleView) view.findViewById(R.id.rv_recommend);
            recommendContainer = (FrameLayout) view.findViewById(R.id.fl_recommend);
            tvWallPager = (HackyViewPager) view.findViewById(R.id.vp_tv_wall);
            indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
            footerLayout = (LinearLayout) view.findViewById(R.id.ll_footer);
        }
    }
}
