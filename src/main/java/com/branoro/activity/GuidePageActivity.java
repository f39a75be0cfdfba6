/*
 * Shows a full-screen set of swipeable guide images and then sends the user on. onCreate loads the
 * drawables from a resource array. If any load, afterViews wires up the ViewPager, the page
 * indicator and the buttons; otherwise it routes at once. The guide button and the skip button
 * both lead to handleRoute. Only when the from extra equals "splash" does handleRoute open the
 * login or main screen, chosen by stored credentials, and it always finishes. IntentBuilder is how
 * callers start this screen with the extra, and GuidePagerAdapter serves one ImageView per
 * drawable.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.type.MainFromType;
import com.branoro.wrap.R;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends McBaseActivity {

    /**
     * Intent extra key that onCreate reads and IntentBuilder.setFrom writes.
     */
    public static final String FROM_EXTRA = "from";
    @BindView(com.branoro.connect.R.id.view_pager)
    ViewPager view_pager;
    @BindView(R.id.back_tv)
    TextView back_tv;
    @BindView(com.branoro.connect.R.id.guide_button)
    Button guide_button;
    @BindView(com.branoro.connect.R.id.guide_skip)
    TextView guide_skip;
    @BindView(com.branoro.connect.R.id.pageIndicatorView)
    PageIndicatorView pageIndicatorView;

    /**
     * Loaded guide images. It stays null when the resource array is empty or loading throws, and
     * that null is what sends onCreate straight to handleRoute.
     */
    private Drawable[] guides;

    /**
     * Value of the from extra, or null when the extra is absent; only "splash" changes behaviour.
     */
    private String from;

    /**
     * True when from equals "splash". It decides whether back or skip is shown and whether
     * handleRoute opens another screen.
     */
    private boolean isFromSplash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These base-class flags and the fullscreen window flag are all set before super.onCreate
        // runs.
        noActionBar = true;
        clearBackgroundWhenLoaded = false;
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_guide_page);
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(FROM_EXTRA)) {
            from = bundle.getString(FROM_EXTRA);
        }

        // Back only closes this screen; unlike skip and the guide button, it never routes onward.
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The finally block always picks a route. It shows the pages when at least one drawable
        // loaded. Otherwise it sets isFromSplash from the extra and calls handleRoute, so the
        // usual routing applies.
        try {
            TypedArray typedArray = getResources().obtainTypedArray(com.branoro.connect.R.array.guide_images);
            int nums = typedArray.length();
            // A length of 0 leaves guides null, so the finally block takes the routing branch
            // instead of showing pages.
            if(nums>0) {
                guides = new Drawable[nums];
                for (int i = 0; i < typedArray.length(); i++) {
                    guides[i] = typedArray.getDrawable(i);
                }
            }
            typedArray.recycle();

        } catch (Exception e) {
            MLog.e(e);
        }finally {
            if(guides!=null&&guides.length>0){
                afterViews();
            }else{
                isFromSplash = TextUtils.equals(from, "splash");
                handleRoute();
            }
        }

    }

    private void afterViews() {
        // A null from compares unequal, so a screen opened without the extra shows back instead of
        // skip, and handleRoute then only finishes.
        isFromSplash = TextUtils.equals(from, "splash");
        guide_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRoute();
            }
        });

        // The indicator count equals getCount, so each dot maps to one page.
        pageIndicatorView.setCount(guides.length);
        pageIndicatorView.setViewPager(view_pager);

        guide_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRoute();
            }
        });


        if (isFromSplash) {
            back_tv.setVisibility(View.GONE);
            guide_skip.setVisibility(View.VISIBLE);
        } else {
            back_tv.setVisibility(View.VISIBLE);
            guide_skip.setVisibility(View.GONE);
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        view_pager.setAdapter(adapter);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The guide button shows only on the last page. With three images, position 2
                // shows it and positions 0 and 1 hide it.
                if (position == guides.length - 1) {
                    guide_button.setVisibility(View.VISIBLE);
                } else {
                    guide_button.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Stores the current build under sys_version_code. This runs only when pages were shown,
        // not when onCreate routes at once.
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
    }

    /**
     * Routes only in the splash case. An empty stored uid or password opens login; otherwise
     * MainActivity starts with CLEAR_TOP and from set to GUIDE. In every case this screen then
     * finishes, so a non-splash caller simply returns to where it was.
     */
    private void handleRoute() {
        if (isFromSplash) {
            String username = ConfigBean.getInstance().get("sys_last_login_uid");
            String password = ConfigBean.getInstance().get("user_password");
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                LoginActivity.intent(GuidePageActivity.this).start();
            } else {

                Intent intent = new Intent(context, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("from", MainFromType.GUIDE);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * Entry point for callers; it returns a builder holding an intent aimed at this activity.
     */
    public static IntentBuilder intent(Context context){
        return new GuidePageActivity.IntentBuilder(context);
    }

    public static class IntentBuilder{
        private Context context;
        private Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, GuidePageActivity.class);
        }

        /**
         * Passing "splash" selects the skip button and onward routing; any other value, or none,
         * gives the back button and a plain finish.
         */
        public IntentBuilder setFrom(String from){
            intent.putExtra(GuidePageActivity.FROM_EXTRA,from);
            return this;
        }

        /**
         * Starts the activity with the context that was given to intent().
         */
        public void start(){
            context.startActivity(intent);
        }

        /**
         * Returns the built intent without starting it, for callers that launch it some other way.
         */
        public Intent getIntent() {
            return intent;
        }
    }

    /**
     * Pages are ImageViews built on demand, and the ViewPager gets the view itself back as the
     * page key.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        private List<View> views = new ArrayList<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is removed from both the container and the views list, so neither keeps a
            // destroyed page.
            container.removeView((View) object);
            views.remove(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView view = new ImageView(getBaseContext());

            // position runs from 0 to guides.length - 1 because getCount returns guides.length.
            // FIT_XY stretches each image to fill the page regardless of its aspect ratio.
            view.setImageDrawable(guides[position]);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(params);
            views.add(view);

            container.addView(view, 0);
            return view;
        }

        @Override
        public int getCount() {
            return guides.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the very view it added.
            return view == object;
        }
    }
}
