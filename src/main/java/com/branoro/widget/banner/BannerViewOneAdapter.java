/*
 * Supplies BannerViewOne with one ImageView per BannerItem, caching each view by position and
 * filling it from a background resource, an image resource and an image URL loaded with Glide.
 * bindBanner makes this the pager's adapter and triggers the banner's onDataChange; later setItems
 * or notifyDataSetChanged calls clear the cache and trigger it again, so dots and timer follow the
 * new list. Since getItemPosition reports POSITION_NONE for views missing from the cleared cache,
 * each data change makes the pager rebuild every page.
 */
package com.branoro.widget.banner;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.branoro.connect.R;

import java.util.ArrayList;
import java.util.List;

public class BannerViewOneAdapter extends PagerAdapter {

    public interface OnDataChangeListener {
        public void onDataChange();
    }

    public interface OnSelectItemListener {
        public void onSelect();
    }

    private List<BannerItem> items;
    private SparseArray<View> viewCache = new SparseArray<>();

    public OnSelectItemListener selectListener;

    /**
     * Runs before any banner is bound, so the notifyDataSetChanged inside setItems does not call
     * onDataChange here.
     */
    public BannerViewOneAdapter(List<BannerItem> banners) {
        this.setItems(banners);
    }

    public void setItems(List<BannerItem> items) {
        this.items = items;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if(this.items == null) {
            this.items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void bindBanner(BannerViewOne banner) {
        this.banner = banner;
        // setAdapter comes first because onDataChange reads the adapter's count.
        this.banner.setAdapter(this);
        this.banner.onDataChange();
    }

    private BannerViewOne banner;

    @Override
    public int getCount() {
        if(items != null && !items.isEmpty()) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = loadImageView(container, items.get(position), position);
        // A cached view may still be attached from an earlier instantiation; addView rejects a
        // child that already has a parent, so it is detached first.
        if(imageView.getParent() != null) {
            ((ViewGroup)imageView.getParent()).removeView(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    private ImageView loadImageView(View view, BannerItem banner, int position) {
        // scaleType is applied only when a view is created; a reused view keeps it until the cache
        // is cleared.
        ImageView imageView = (ImageView) viewCache.get(position);
        if (imageView == null) {
            imageView = new ImageView(view.getContext());
            imageView.setLayoutParams(new ViewPager.LayoutParams());
            imageView.setScaleType(banner.scaleType);
            viewCache.put(position, imageView);
        }
        // The sources are not exclusive: each one set is applied, and when a URL is set Glide
        // shows the placeholder and then the loaded image in place of any resId image.
        if (banner.backgroundResId > 0) {
            imageView.setBackgroundResource(banner.backgroundResId);
        }
        if(banner.resId > 0) {
            imageView.setImageResource(banner.resId);
        }
        if(!TextUtils.isEmpty(banner.url)) {
            Glide.with(view.getContext())
                    .load(banner.url)
                    .placeholder(R.drawable.mc_abort_head_bg)
                    .into(imageView);
        }
        return imageView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is cleared before notifying so that getItemPosition, called during the pager's
        // update, finds none of the old views.
        viewCache.clear();
        super.notifyDataSetChanged();
        if (banner != null) {
            banner.onDataChange();
        }
    }

    @Override
    public int getItemPosition(Object item) {
        // A view still in the cache keeps a position; any other view is reported as gone.
        int index = viewCache.indexOfValue((View) item);
        if (index == -1) {
            return POSITION_NONE;
        }
        return index;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in viewCache and is reused by a later instantiateItem
        // for the same position.
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Only url, scaleType, resId and backgroundResId are read by this adapter; a resource id of 0
     * means that source is skipped.
     */
    public static class BannerItem {

        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_RESOURCE = 2;

        public String url;
        public ScaleType scaleType = ScaleType.CENTER_CROP;
        public int resId;
        public int extra;
        public String linkUrl;
        public String title;
        public String description;
        public Object tag;
        public int backgroundResId;
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        this.selectListener = listener;
    }
}
