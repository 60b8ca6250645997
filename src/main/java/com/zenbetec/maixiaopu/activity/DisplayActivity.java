/*
 * Fullscreen welcome screen that pages through three fixed banner images and then lets the user
 * continue to MainActivity. onCreate sets the fullscreen flag and inflates the layout. It then
 * binds the views, the pager and the listeners in that order, because initPager and bindListeners
 * use the views that bindViews looks up. The skip button appears only on the last page. Tapping it
 * opens MainActivity and finishes this screen, so Back does not return here. No requests are made,
 * so the three response callbacks are empty.
 */
package com.zenbetec.maixiaopu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.adapter.PagerAdapters;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.view.HackyViewPager;

/**
 * 欢迎页
 */
public class DisplayActivity extends BaseActivity {

    private HackyViewPager pager;
    private CirclePageIndicator indicator;
    private TextView skipButton;
    private BannerAdapter adapter;
    private SkipTimer skipTimer;

    /**
     * 广告图片
     */
    private int[] bannerImages = new int[]{
            R.mipmap.ic_start_banner1, R.mipmap.ic_start_banner2, R.mipmap.ic_start_banner3
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    //全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_display);
        bindViews();
        initPager();
        bindListeners();
    }

    /**
     * 设置欢迎页面
     */
    private void initPager() {
        // The adapter is created only once, so a repeat call reuses the existing one.
        if (adapter == null) {
            adapter = new BannerAdapter(this);
        }
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

    }

    private void bindViews() {
        pager = (HackyViewPager) findViewById(R.id.vp_tv_wall);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        skipButton = (TextView) findViewById(R.id.tv_banner_start);
    }

    private void bindListeners() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DisplayActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing after startActivity removes the welcome screen from the back stack.
                finish();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is the last page only while bannerImages holds three entries. On every
                // other page the button is removed from the layout with GONE.
                if (position == 2) {
                    skipButton.setVisibility(View.VISIBLE);
                } else {
                    skipButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Supplies one page per entry in bannerImages. Page views are recycled through a ViewHolder
     * stored in each view's tag, so the ImageView lookup runs once per inflated view.
     */
    public class BannerAdapter extends PagerAdapters.ViewRecyclingAdapter {

        Context context;

        BannerAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getCount() {
            return bannerImages.length;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a fresh page view is inflated and its holder attached.
            // Otherwise the holder saved on the view is reused and only the image is rebound.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_display, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindImage(holder, position);
            return convertView;
        }

        private void bindImage(ViewHolder holder, int position) {
            // position indexes bannerImages directly, so it has to stay below getCount, which
            // returns the array length. For example, position 1 shows the second banner.
            holder.imageView.setImageResource(bannerImages[position]);
        }

        class ViewHolder {
            ImageView imageView;

            ViewHolder(View convertView) {
                imageView = (ImageView) convertView.findViewById(R.id.iv_display);
            }
        }
    }


    @Override
    public void onSuccess(ApiResponse response) {

    }

    @Override
    public void onFailure(ApiResponse response) {

    }

    @Override
    public void onError(ApiResponse response) {

    }


    /**
     * When this countdown runs out it takes the same route as the skip button: it opens
     * MainActivity and finishes this screen. Its ticks do nothing.
     */
    public class SkipTimer extends CountDownTimer {

        public SkipTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            Intent intent = new Intent();
            intent.setClass(DisplayActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
