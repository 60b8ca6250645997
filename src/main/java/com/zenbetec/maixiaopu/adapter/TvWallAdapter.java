/*
 * Feeds banner images into a paging view through PagerAdapters.ViewRecyclingAdapter, which can
 * hand back a page built earlier as convertView. Each page loads its banner image with Universal
 * Image Loader. When the banner has a URL, a tap opens it in a WebFragment through the host
 * fragment's mainActivity. setBanners replaces the whole list and refreshes the pages.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.fragment.BaseToolbarFragment;
import com.zenbetec.maixiaopu.fragment.WebFragment;
import com.zenbetec.maixiaopu.model.bean.Banner;

import java.util.List;

public class TvWallAdapter extends PagerAdapters.ViewRecyclingAdapter {

    private Context context;
    private List<Banner> banners;
    private DisplayImageOptions displayOptions;
    private BaseToolbarFragment host;


    public TvWallAdapter(BaseToolbarFragment host, Context context, List<Banner> banners) {
        this.host = host;
        this.context = context;
        this.banners = banners;
        initDisplayOptions();
    }

    /**
     * The list is replaced, not copied, and notifyDataSetChanged makes the pager rebuild its pages
     * from the new list.
     */
    public void setBanners(List<Banner> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled page keeps its holder in the view tag, so inflating and looking up views
        // happens only for new pages.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tv_wall, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindBanner(holder, position);
        return convertView;
    }

    private void bindBanner(ViewHolder holder, final int position) {
        final Banner banner = banners.get(position);
        // The image, the click target and the tapped URL all come from the banner at this
        // position.
        ImageLoader.getInstance().displayImage(banner.getImage(), holder.ivTvWall, displayOptions);
        final String url = banner.getUrl();
        holder.ivTvWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A banner with a null or empty URL ignores taps. Otherwise the empty string, the
                // banner id, its URL and 4 are passed on unchanged to WebFragment.showWithParams.
                if(!TextUtils.isEmpty(url)) {
                    WebFragment.showWithParams(host.mainActivity, "",
                            banner.getId(), banner.getUrl(), 4);
                }
            }
        });
    }

    private void initDisplayOptions() {
        // The options are built once per adapter. resetViewBeforeLoading clears a recycled page's
        // old image. The memory and disk caches let pages that come back while paging load from
        // cache. EXACTLY decodes each bitmap scaled down to the view's size.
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

    /**
     * Holds the page's image view. ButterKnife fills it, and the holder is stored as the page
     * view's tag.
     */
    static class ViewHolder {
        @BindView(R.id.iv_tv_wall)
        ImageView ivTvWall;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
