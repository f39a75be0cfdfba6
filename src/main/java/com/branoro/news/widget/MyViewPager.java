/*
 * A looping image carousel: a LinearLayout that inflates a layout holding a ViewPager, a caption
 * and a row of dot indicators. setOnImageClickListener takes the image paths, captions and click
 * listener, builds one dot per image and installs an adapter that reports Integer.MAX_VALUE pages
 * and maps each position back to an image by modulo. The view listens to its own pager. On each
 * page selection it enlarges and enables the matching dot, shrinks the previous dot and shows the
 * image's caption.
 */
package com.branoro.news.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.news.R;

import java.util.ArrayList;
import java.util.List;

public class MyViewPager extends LinearLayout implements ViewPager.OnPageChangeListener {

    private View view, v;
    private ViewPager vp;
    private TextView tv, tv_desc;
    private LinearLayout ll, ll_point;
    private ImageView[] imgs;
    private ImageAdapter adapter;
    private LayoutParams params;
    private List<String> descs = new ArrayList<String>();
    private List<String> imgPaths = new ArrayList<String>();
    /**
     * Index of the dot and caption currently marked as current, kept in 0 to imgCount - 1 once
     * images are set.
     */
    private int count;
    /**
     * Package-private, like imgCount, so that ImageClickListener can reach both through the
     * adapter.
     */
    ImageCycleViewListener imageOnClickListener;
    int imgCount;

    public MyViewPager(Context context) {
        super(context);
        init(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        view = View.inflate(context, R.layout.item_viewpager, null);
        addView(view);
        vp = (ViewPager) view.findViewById(R.id.vp);
        tv = (TextView) view.findViewById(R.id.tv);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        ll = (LinearLayout) view.findViewById(R.id.ll);
        ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
    }

    /**
     * 图片数据初始化
     *
     * @param imgPaths            图片地址
     * @param descs               描述文字
     * @param imageOnClickListener 点击监听
     */
    public void setOnImageClickListener(List<String> imgPaths,
                                        List<String> descs,
                                        ImageCycleViewListener imageOnClickListener, boolean auto) {
        // The lists are stored as given, not copied; descs needs at least as many entries as
        // imgPaths, since every image index is looked up in it.
        this.imgPaths = imgPaths;
        this.descs = descs;
        this.imageOnClickListener = imageOnClickListener;
        this.imgCount = imgPaths.size();
        // With no images, the carousel is hidden and no adapter is installed.
        if (imgCount > 0) {
            setVisibility(View.VISIBLE);
            // at least three views, so the page shown and both neighbours never share one
            imgs = new ImageView[imgCount < 3 ? imgCount * 3 : imgCount];
            // Each call replaces the dots in ll_point with imgCount new dots.
            ll_point.removeAllViews();
            count = 0;
            for (int i = 0; i < imgCount; i++) {
                v = new View(this.getContext());
                v.setBackgroundResource(R.drawable.point_bg);
                // Plain LayoutParams take pixels, so each dot is 6 by 6 px with an 8 px gap on its
                // left.
                params = new LayoutParams(6, 6);
                params.setMargins(8, 0, 0, 0);
                // Enabled marks the current dot, so every dot starts disabled.
                v.setEnabled(false);
                ll_point.addView(v, params);

            }
            vp.setOnPageChangeListener(this);

            // The first dot is enabled but keeps the small size until onPageSelected resizes it.
            ll_point.getChildAt(count).setEnabled(true);
            tv_desc.setText(this.descs.get(count));
            // The adapter sizes its shown array from imgs when it is built, so imgs must be
            // replaced before this line.
            adapter = new ImageAdapter();
            vp.setAdapter(adapter);
            // start near the middle of the virtually endless pager, aligned to the first image
            int firstPosition = 1073741823 - 1073741823 % imgCount;
            // For 5 images, 1073741823 % 5 is 3, so the pager starts at 1073741820, with about a
            // billion pages to swipe on either side.
            vp.setCurrentItem(firstPosition);
        } else {
            setVisibility(View.INVISIBLE);
        }

    }

    /**
     * PageAdapter
     */
    class ImageAdapter extends PagerAdapter {

        /**
         * Gives ImageClickListener access to the outer view's listener and imgCount.
         */
        final MyViewPager myViewPager = MyViewPager.this;
        // how many of the pager's live positions show each cached view
        final int[] shown = new int[imgs.length];

        @Override
        public int getCount() {
            // The near-endless count makes the carousel loop, and positions are mapped back to
            // images by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // There is one ImageView per position % imgs.length, reused for every virtual position
            // with that index and showing image position % imgCount. The image is loaded and the
            // click listener is attached only when the view is first created.
            if (imgs[position % imgs.length] == null) {
                imgs[position % imgs.length] = new ImageView(MyViewPager.this.getContext());
                imgs[position % imgs.length].setScaleType(ImageView.ScaleType.CENTER_CROP);

                final Context context = MyViewPager.this.getContext();
                if (context != null) {
                    CommonApplication application = (CommonApplication) context.getApplicationContext();
                    // imgs.length is imgCount or three times it, so positions that share a view
                    // index also share an image index, and the loaded image stays correct. For
                    // example, with 2 images, position 1073741822 uses view 2 and image 0.
                    application.loadUrlImage(imgs[position % imgs.length], imgPaths.get(position % imgCount), R.drawable.viewpager_bg);
                }

                // The position is fixed when the view is created, which is enough because the
                // listener reduces it modulo imgCount.
                imgs[position % imgs.length].setOnClickListener(new ImageClickListener(this, position));
            }
            // A view that still has a parent cannot be added again, so a cached view is detached
            // first.
            if (imgs[position % imgs.length].getParent() != null) ((ViewGroup) imgs[position % imgs.length].getParent()).removeView(imgs[position % imgs.length]);
            vp.addView(imgs[position % imgs.length]);
            shown[position % imgs.length]++;
            return imgs[position % imgs.length];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the pager but stays cached in imgs for the next position with the
            // same index; while another live position shows it, it stays.
            if (--shown[position % imgs.length] == 0) vp.removeView(imgs[position % imgs.length]);
        }

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // With 5 images, page 1073741821 selects dot and caption 1.
        int newPosition = arg0 % imgCount;
        params = new LayoutParams(6, 6);
        params.setMargins(8, 0, 0, 0);
        // The previous dot goes back to 6 by 6 px and disabled, and then the new dot grows to 10
        // by 10 px.
        ll_point.getChildAt(count).setLayoutParams(params);
        ll_point.getChildAt(count).setEnabled(false);

        params = new LayoutParams(10, 10);
        params.setMargins(8, 0, 0, 0);
        ll_point.getChildAt(newPosition).setLayoutParams(params);
        ll_point.getChildAt(newPosition).setEnabled(true);

        tv_desc.setText(descs.get(newPosition));
        count = newPosition;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP) {

        } else if (action == MotionEvent.ACTION_CANCEL) {

        }

        // Every touch reaches the normal dispatch, whatever its action.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Calling setOnPageChangeListener on the returned pager replaces this view as the pager's
     * single listener, which stops the dot and caption updates.
     */
    public ViewPager getVp() {
        return vp;
    }

    /**
     * 轮播图片点击监听器
     */
    public interface ImageCycleViewListener {

        /**
         * 单击图片事件
         *
         * @param position  图片序号
         * @param imageView 被点击的图片
         */
        void onImageClick(int position, View imageView);
    }

    /**
     * 释放引用
     */
    public void destory() {
        // Clearing descs and imgPaths empties the lists the caller passed in, since they were
        // stored without copying. No method that uses the pager or the dot row may run after this
        // call.
        try {
            view = null;
            v = null;
            vp = null;
            tv = null;
            tv_desc = null;
            ll = null;
            ll_point = null;
            adapter = null;
            if (descs != null) {
                descs.clear();
                descs = null;
            }
            if (imgPaths != null) {
                imgPaths.clear();
                imgPaths = null;
            }
            imgs = null;
            params = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
