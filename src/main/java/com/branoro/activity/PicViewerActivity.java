/*
 * Pages through image URLs in a ViewPager, loading each page's image with Glide into a zoomable
 * PhotoView. Extras supply the URL array, the starting position and whether to hide the title bar.
 * afterViews builds the adapter only when URLs were given. refreshView then attaches it, jumps to
 * the start position and keeps the page label in step with swipes.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.connect.R;

import uk.co.senab.photoview.PhotoView;

public class PicViewerActivity extends McBaseActivity {

    /**
     * Intent extra keys read by injectExtras.
     */
    public static final String POS_EXTRA = "url_pos";
    public static final String URLS_EXTRA = "urls";
    public static final String NO_ACTION_BAR_EXTRA = "noActionBar";
    private PhotoPagerAdapter adapter;
    @BindView(R.id.photo_view_pager)
    HackyViewPager photoViewPager;
    @BindView(R.id.pager_number)
    TextView pagerNum;
    /**
     * Title text, loaded in onCreate before afterViews reads it.
     */
    String photo_viewer;
    String[] urls;
    LayoutInflater inflater;
    int pos;
    /**
     * Boxed so the value from getSerializable can be assigned directly.
     */
    Boolean noActionBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ButterKnife.bind(this);
        inflater = LayoutInflater.from(context);

        photo_viewer = getString(R.string.photo_viewer);
        injectExtras();
        afterViews();
    }

    void afterViews() {
        getCustomActionBar().setTitle(photo_viewer);
        if (noActionBar) {
            try {
                // The try covers layouts without the title view, where findViewById returns null.
                this.findViewById(R.id.common_title_layout).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (urls != null) {
            adapter = new PhotoPagerAdapter();
            refreshView();
        }
    }

    private void injectExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each value is read only when its key is present, so pos stays 0 and noActionBar
            // false when they are absent.
            if (bundle.containsKey(URLS_EXTRA)) {
                this.urls = bundle.getStringArray(URLS_EXTRA);

            }
            if (bundle.containsKey(POS_EXTRA)) {
                this.pos = bundle.getInt(POS_EXTRA);

            }
            if (bundle.containsKey(NO_ACTION_BAR_EXTRA)) {
                noActionBar = (Boolean) bundle.getSerializable(NO_ACTION_BAR_EXTRA);
            }
        }
    }

    void refreshView() {
        photoViewPager.setAdapter(adapter);
        photoViewPager.setCurrentItem(pos);
        // The position is read back from the pager rather than taken from pos, so the label
        // matches the page actually selected.
        showPagerNum(photoViewPager.getCurrentItem());

        photoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showPagerNum(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    void showPagerNum(int index) {
        // Example: index 0 with 4 URLs shows 1/4.
        pagerNum.setText((index + 1) + "/" + adapter.getCount());
    }

    void showPhotoImage(PhotoView photoView, TextView progressTv, String url) {
        Glide.with(photoView.getContext()).load(url)
                .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading).error(R.drawable.chat_image_download_failed).fitCenter()
                .dontAnimate().into(photoView);
        // The progress label is hidden once the Glide request starts, not when the image arrives.
        progressTv.setVisibility(View.GONE);
    }

    /**
     * Each page is a newly inflated view, and instantiateItem returns that view itself. So
     * isViewFromObject compares by identity, and destroyItem casts the object back to a View.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return loadPhotoItem(container, position);
        }

        @Override
        public int getCount() {
            // Only reached after afterViews has found urls non-null.
            return urls.length;
        }

        public View loadPhotoItem(ViewGroup container, int position) {
            View mChildView;
            // Inflated without a parent and added to the container below.
            mChildView = inflater.inflate(R.layout.view_photo_item, null);
            PhotoView photo = (PhotoView) mChildView.findViewById(R.id.photoView);
            TextView progressTv = (TextView) mChildView.findViewById(R.id.progress_tv);
            showPhotoImage(photo, progressTv, urls[position]);

            container.addView(mChildView);
            return mChildView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
