/*
 * Full-screen pager for previewing gallery images, where the user ticks images and chooses whether
 * to send originals. The list, the original flag, whether the original box shows and the
 * send-title format all come from intent extras. A missing or empty list closes the activity at
 * once. Each tick changes the shared GalleryInfo, is posted on EventBus and triggers refreshView.
 * refreshView recomputes the size label, the page title and the send menu. The ticked paths and
 * the original flag go back as the result: OK from the send item, CANCELED from the back button.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.branoro.common.sdk.util.StorageUtils;
import com.branoro.commonui.actionbar.CustomActionBar;
import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.connect.R;
import com.branoro.events.GalleryEvent;
import com.branoro.model.GalleryInfo;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import uk.co.senab.photoview.PhotoView;

public class ChatImageSelectorActivity extends McBaseActivity {

    /**************************************
     * 提供图片的绝对路径
     **************************************/
    public static final String DATAS_EXTRA = "gallery";


    /**
     * Shared by the pager adapter and the listeners. Each item's check flag is the selection
     * state, changed in place.
     */
    ArrayList<GalleryInfo> datas;

    @BindView(R.id.viewPager)
    HackyViewPager viewPager;

    @BindView(R.id.select_check)
    CheckBox select_check;

    @BindView(R.id.original_check)
    CheckBox original_check;
    /****************************************************************************************
     * 设置原图选择框是否显示
     ****************************************************************************************/
    public static final String SHOW_ORIGINAL_BOX_EXTRA = "show_original_box";
    /**
     * Defaults to false, so the original box is hidden unless the extra is true.
     */
    boolean showOriginalBox;
    /****************************************************************************************
     * 是否勾选原图
     ****************************************************************************************/
    public static final String IS_ORIGINAL_EXTRA = "original";
    /**
     * Written back into the original box on every refreshView, so changing pages keeps it.
     */
    boolean isOriginal;
    /****************************************************************************************
     * OptionsMenu 按钮标题 的例子: 发送(%1$d/%2$d)
     *****************************************************************************************/
    public static final String OPTIONS_MENU_TITLE_EXTRA = "options_menu_title";
    /**
     * Falls back to gallery_send when empty. It is formatted with the ticked count, then the
     * total, so 2 of 5 ticked gives 发送(2/5) with the format above.
     */
    String optionsMenuTitle;

    String preview;
    /**
     * Format taking one string, the summed size of the ticked images.
     */
    String original;
    String gallery_send;

    private PhotoPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_selector);
        ButterKnife.bind(this);
        preview = getString(R.string.preview);
        original = getString(R.string.chat_imageselector_original);
        gallery_send = getString(R.string.gallery_send);
        injectExtras();
        afterViews();
    }

    private void injectExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(DATAS_EXTRA)) {
                datas = (ArrayList<GalleryInfo>) bundle.getSerializable(DATAS_EXTRA);
            }
            if (bundle.containsKey(IS_ORIGINAL_EXTRA)) {
                isOriginal = bundle.getBoolean(IS_ORIGINAL_EXTRA);
            }
            if (bundle.containsKey(SHOW_ORIGINAL_BOX_EXTRA)) {
                showOriginalBox = bundle.getBoolean(SHOW_ORIGINAL_BOX_EXTRA);
            }
            if (bundle.containsKey(OPTIONS_MENU_TITLE_EXTRA)) {
                optionsMenuTitle = bundle.getString(OPTIONS_MENU_TITLE_EXTRA);
            }
        }
    }


    private void afterViews() {
        // With no images there is nothing to show, so the activity closes before views are set up;
        // the code below relies on datas being non-empty.
        if (datas == null || datas.size() == 0) {
            finish();
            return;
        }
        if (!showOriginalBox) {
            original_check.setVisibility(View.GONE);
        }
        getCustomActionBar().setActionBarListener(new CustomActionBar.ActionBarClickListener() {
            @Override
            public void leftClick() {
                // The back button still returns the current ticks and the original flag, but with
                // RESULT_CANCELED.
                Intent intent = new Intent();
                intent.putExtra("files", getPathSelect());
                intent.putExtra(IS_ORIGINAL_EXTRA, original_check.isChecked());
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                GalleryInfo galleryInfo = datas.get(position);
                // setChecked calls the tick listener below only when the value differs from the
                // box's current state.
                select_check.setChecked(galleryInfo.isCheck());
                refreshView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // Applies the tick to the item on the current page, refreshes the counts and posts
                // the changed GalleryInfo on EventBus.
                GalleryInfo info = datas.get(viewPager.getCurrentItem());
                info.setCheck(checked);
                refreshView();
                GalleryEvent event = new GalleryEvent();
                event.setGalleryInfo(info);
                EventBus.getDefault().post(event);
            }
        });
        original_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // Only stored here; refreshView writes it back into the box.
                isOriginal = checked;
            }
        });
        refreshView();
    }

    private void refreshView() {
        // Sums the sizes of the ticked items for the original label; for example, ticked items of
        // 300 and 200 pass 500 to StorageUtils.size. The title is the 1-based page over the total,
        // so the third of ten pages reads 3/10.
        adapter.notifyDataSetChanged();
        int size = 0;
        for (GalleryInfo galleryInfo : datas) {
            if (galleryInfo.isCheck()) {
                size += galleryInfo.getSize();
            }
        }
        original_check.setText(String.format(original, StorageUtils.size(size)));
        original_check.setChecked(isOriginal);
        getCustomActionBar().setTitle((viewPager.getCurrentItem() + 1) + "/" + datas.size());
        // Makes onCreateOptionsMenu run again, so the send item shows the new count.
        getCustomActionBar().invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_gallary, menu);
        int size = getCountSelect();
        MenuItem item = menu.findItem(com.branoro.wrap.R.id.action_send);
        if (TextUtils.isEmpty(optionsMenuTitle)) {
            optionsMenuTitle = gallery_send;
        }
        // The send item stays hidden while nothing is ticked.
        item.setVisible(size > 0);
        item.setTitle(String.format(optionsMenuTitle, size, datas.size()));
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.branoro.wrap.R.id.action_send) {
            Intent intent = new Intent();
            // Returns the data strings of the ticked items under "files", with RESULT_OK.
            intent.putExtra("files", getPathSelect());
            intent.putExtra(IS_ORIGINAL_EXTRA, original_check.isChecked());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private int getCountSelect() {
        int result = 0;
        for (GalleryInfo info : datas) {
            if (info.isCheck()) {
                result++;
            }
        }
        return result;
    }

    private ArrayList<String> getPathSelect() {
        // Data strings of the ticked items in list order; empty when nothing is ticked.
        ArrayList<String> result = new ArrayList<>();
        for (GalleryInfo info : datas) {
            if (info.isCheck()) {
                result.add(info.getData());
            }
        }
        return result;
    }

    void cancel() {
        // Returns RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED, null);
        finish();
    }


    /**
     * 加载选中的大图
     */
    void showImageView(final PhotoView view, String filePath) {
        // Loads the local file with Glide, fitted inside the view. The downloading drawable shows
        // while it loads, and the failed drawable shows if loading fails.
        File file = new File(filePath);
        Glide.with(view.getContext())
                .load(file)
                .crossFade()
                .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                .error(R.drawable.chat_image_download_failed)
                .fitCenter()
                .dontAnimate()
                .into(view);
    }

    /**
     * Builds a new PhotoView for each page. The page object is the view itself, which
     * isViewFromObject relies on.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPhotoView(container, position);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        public View createPhotoView(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            showImageView(photoView, datas.get(position).getData());
            return photoView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof PhotoView) {
                PhotoView pv = (PhotoView) object;
                // Zoom is reset to 1.0 before the page view leaves the container.
                pv.setScale(1.0f);
            }
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
