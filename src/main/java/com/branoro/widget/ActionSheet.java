/*
 * Bottom sheet of buttons, shown as a Fragment that draws itself outside the normal fragment
 * container. Builder gathers titles, icons, colours and flags into the arguments Bundle and
 * creates the fragment. show and dismiss add and remove it through the FragmentManager with a back
 * stack entry. onCreateView reads theme attributes, builds an overlay and a vertical button
 * column, and attaches them directly to the activity's decor view. onDestroyView animates the
 * column out, detaches it after the fade and tells ActionSheetListener whether the sheet was
 * cancelled.
 */
package com.branoro.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.connect.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet extends Fragment implements View.OnClickListener {

	/**
	 * Keys of the arguments Bundle; Builder.toBundle writes them and the getters below read them
	 * back, so both sides must use the same constants.
	 */
	private static final String CANCEL_BUTTON_TITLE_KEY = "cancel_button_title";
	private static final String TITLE_KEY = "title";
	private static final String OTHER_BUTTON_TITLES_KEY = "other_button_titles";
	private static final String CANCELABLE_ON_TOUCH_OUTSIDE_KEY = "cancelable_ontouchoutside";
	private static final String OTHER_BUTTON_DRAWABLES_KEY = "other_button_drawables";

	private static final String OTHER_BUTTON_TEXT_COLOR_KEY = "other_button_text_color";

	/**
	 * onClick recognises the cancel button and the overlay only by these ids; default item ids
	 * start at 101 (see ActionItem.resolveId), so they do not clash with either.
	 */
	private static final int CANCEL_BUTTON_ID = 100;


	private static final int OVERLAY_VIEW_ID = 10;
	/**
	 * The slide is half as long as the fade, so the removal that onDestroyView schedules after
	 * FADE_DURATION_MS waits for both animations to end.
	 */
	private static final int SLIDE_DURATION_MS = 100;
	private static final int FADE_DURATION_MS = 200;
	private FragmentManager fragmentManager;
	private Attributes attributes;
	private View rootLayout;
	private View backgroundView;
	private ViewGroup decorView;
	private LinearLayout buttonContainer;
	/**
	 * Starts true so that the first show() goes ahead; show and dismiss each act only when this
	 * flag allows it, so repeated calls do not add or remove the fragment twice.
	 */
	private boolean dismissed = true;
	private ActionSheetListener listener;
	/**
	 * Stays true unless an item button is clicked, so back presses, the overlay and the cancel
	 * button all report a cancelled dismissal.
	 */
	private boolean cancelled = true;

	public ActionSheet() {
	}

	/**
	 * Without a manager, show and dismiss only flip the dismissed flag.
	 */
	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void show() {
		if(dismissed){
			dismissed = false;
			if(fragmentManager != null){
				// Added without a container; the visible content goes onto the decor view in
				// onCreateView. The back stack entry lets the back key pop the fragment, which
				// also runs onDestroyView.
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(this, "actionSheet");
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
	}

	public void dismiss() {
		if(!dismissed){
			dismissed = true;

			if(fragmentManager != null){
				// Pops the entry that show() pushed and also removes the fragment directly; both
				// are only scheduled, so onClick can still update cancelled before onDestroyView
				// runs.
				fragmentManager.popBackStack();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(this);
				transaction.commit();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// hide keyboard
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard of the focused view so that it does not cover the sheet.
		if(imm.isActive()) {
			View view = getActivity().getCurrentFocus();
			if(view != null) {
				IBinder windowToken = view.getWindowToken();
				imm.hideSoftInputFromWindow(windowToken, 0);
			}
		}

		// Order matters: attributes must exist before the title and buttons use them, and
		// buildRootLayout creates the buttonContainer and backgroundView that addTitleView,
		// addButtons and the animations rely on.
		attributes = loadAttributes();
		rootLayout = buildRootLayout();
		decorView = (ViewGroup) getActivity().getWindow().getDecorView();
		addTitleView();
		addButtons();

		// Attached to the window's decor view, so the sheet covers the whole activity wherever
		// fragments are placed.
		decorView.addView(rootLayout);
		backgroundView.startAnimation(createFadeInAnimation());
		buttonContainer.startAnimation(createSlideInAnimation());

		// Returns the base class's result, so the fragment itself holds no view hierarchy;
		// rootLayout is managed by hand instead.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private Animation createSlideInAnimation() {
		// Moves the column from one full height of itself below its place (Y factor 1) up to its
		// final position.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
			Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(SLIDE_DURATION_MS);
		return animation;
	}

	private Animation createFadeInAnimation(){
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(FADE_DURATION_MS);
		return animation;
	}

	private Animation createSlideOutAnimation(){
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		animation.setDuration(SLIDE_DURATION_MS);
		// fillAfter keeps the column off-screen, and the overlay invisible, until the root is
		// removed from the decor view.
		animation.setFillAfter(true);
		return animation;
	}

	private Animation createFadeOutAnimation(){
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(FADE_DURATION_MS);
		animation.setFillAfter(true);
		return animation;
	}

	private View buildRootLayout() {

		FrameLayout rootLayout = new FrameLayout(getActivity());
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// create overlay background view
		backgroundView = new View(getActivity());
		backgroundView.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Alpha 136 out of 255, so the black overlay is about 53 percent opaque.
		backgroundView.setBackgroundColor(Color.argb(136, 0, 0, 0));
		// This id lets onClick tell an overlay tap apart from a button press.
		backgroundView.setId(OVERLAY_VIEW_ID);
		backgroundView.setOnClickListener(this);

		// create sheet view
		buttonContainer = new LinearLayout(getActivity());
		FrameLayout.LayoutParams buttonContainerParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonContainerParams.gravity = Gravity.BOTTOM;
		// Lifts the column above a navigation bar that overlaps the window; see
		// getNavigationBarHeight.
		buttonContainerParams.bottomMargin = getNavigationBarHeight(getActivity());
		buttonContainer.setLayoutParams(buttonContainerParams);
		buttonContainer.setOrientation(LinearLayout.VERTICAL);

		rootLayout.addView(backgroundView);
		rootLayout.addView(buttonContainer);

		return rootLayout;
	}

	/**
	 * Measures the navigation bar as the gap between the real and usable display heights; for
	 * example, real 1920 px and usable 1794 px give 126 px. Below API 17, getRealMetrics does not
	 * exist and 0 is returned.
	 */
	private int getNavigationBarHeight(Activity activity) {
		int result = 0;
		if (Build.VERSION.SDK_INT >= 17) {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int usableHeight = metrics.heightPixels;
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			int realHeight = metrics.heightPixels;
			if (realHeight > usableHeight)
				return realHeight - usableHeight;
			else
				return 0;
		}
		return result;
	}

	/**
	 * The title is added only when it is not empty; it uses the first button's background and a
	 * fixed height of 50 dp.
	 */
	private void  addTitleView() {
		String title = getTitle();
		if (!TextUtils.isEmpty(title)) {
			TextView titleTV = new TextView(getContext());
			titleTV.setText(title);
			titleTV.setBackground(attributes.firstButtonBackground);
			titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.titleTextSize);
			titleTV.setGravity(Gravity.CENTER);
			titleTV.setTextColor(getTitleTextColor());
			LinearLayout.LayoutParams layoutParams = createButtonLayoutParams();
			layoutParams.topMargin = attributes.itemTopMargin;
			layoutParams.height = ScreenUtil.dip2px(getActivity(), 50);
			buttonContainer.addView(titleTV, layoutParams);
		}

	}

	private void addButtons() {
		List<ActionItem> otherButtonTitles = getOtherButtonTitles();
		// A missing icon list becomes empty so that the icon step in the loop is skipped.
		ArrayList<Integer> otherButtonDrawables = getOtherButtonDrawables();
		if (otherButtonDrawables == null){
			otherButtonDrawables = new ArrayList<Integer>();
		}

		if(otherButtonTitles != null){

			final int size = otherButtonTitles.size();

			for(int i = 0; i < size; i++){

				ActionItem actionItem = otherButtonTitles.get(i);

				Button button = new Button(getActivity());
				// resolveId gives customId, else titleResId, else 101 plus the index; for example,
				// the third plain-string item gets id 103.
				button.setId(actionItem.resolveId(i));
				button.setOnClickListener(this);
				// onClick finds the clicked item by this position tag, not by the id.
				button.setTag(R.id.tag_item_view_pos,i);
				button.setBackground(getButtonBackground(otherButtonTitles, i));
				button.setText(actionItem.resolveTitle(getActivity()));
				button.setTextColor(getButtonTextColor());


				// Once any icon is given, the list is read by button position, so it needs at
				// least one entry per item; each entry is a drawable resource id shown at the
				// start of the button.
				if (otherButtonDrawables.size() != 0) {
					button.setCompoundDrawablesWithIntrinsicBounds(otherButtonDrawables.get(i), 0, 0, 0);
				}
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.buttonTextSize);

				LinearLayout.LayoutParams layoutParams = createButtonLayoutParams();
				layoutParams.topMargin = attributes.itemTopMargin;
				layoutParams.height = ScreenUtil.dip2px(getActivity(), 50);

				buttonContainer.addView(button, layoutParams);
			}
		}
		// The cancel button is always added, even with a null title, and sits below the items,
		// separated from them by cancelTopMargin.
		String cancelButtonTitle = getCancelButtonTitle();
		Button button = new Button(getActivity());
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.buttonTextSize);
		button.setId(CANCEL_BUTTON_ID);
		button.setBackground(attributes.cancelButtonBackground);
		button.setText(cancelButtonTitle);
		button.setTextColor(attributes.cancelButtonTextColor);
		button.setOnClickListener(this);

		LinearLayout.LayoutParams layoutParams = createButtonLayoutParams();
		layoutParams.topMargin = attributes.cancelTopMargin;
		int buttonHeight = ScreenUtil.dip2px(getActivity(), 50);
		// Sets both the TextView and the View minimum heights to 50 dp, because the cancel button
		// keeps a wrap-content height.
		button.setMinHeight(buttonHeight);
		button.setMinimumHeight(buttonHeight);
		buttonContainer.addView(button, layoutParams);
		// The theme background and padding apply to the whole column, behind the title, the items
		// and the cancel button.
		buttonContainer.setBackground(attributes.background);
		buttonContainer.setPadding(attributes.padding, attributes.padding, attributes.padding, attributes.padding);
	}

	public LinearLayout.LayoutParams createButtonLayoutParams() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Chooses the background from the item count and position: one item gets the single
	 * background; two get first and last; more get first, then middle ones, then last. For
	 * example, four items get first, middle, middle, last. It is called only from the loop, so an
	 * empty list never reaches it.
	 */
	private Drawable getButtonBackground(List<ActionItem> otherButtonTitles, int index) {
		Drawable buttonBackground = null;
		if(otherButtonTitles.size() == 1){
			buttonBackground = attributes.singleButtonBackground;
		}else{
			if(otherButtonTitles.size() == 2){
				switch(index){
					case 0:
						buttonBackground = attributes.firstButtonBackground;
						break;
					case 1:
						buttonBackground = attributes.lastButtonBackground;
						break;
				}
			}else if(otherButtonTitles.size() > 2){
				if(index == 0) {
					buttonBackground = attributes.firstButtonBackground;
				}else if(index == otherButtonTitles.size() - 1){
					buttonBackground = attributes.lastButtonBackground;
				} else {
					buttonBackground = attributes.getMiddleButtonBackground();
				}
			}
		}
 		return buttonBackground;
	}

	@Override
	public void onDestroyView() {

		// The views stay on the decor view while they animate out; their removal is posted to run
		// after FADE_DURATION_MS instead of happening now.
		buttonContainer.startAnimation(createSlideOutAnimation());
		backgroundView.startAnimation(createFadeOutAnimation());
		rootLayout.postDelayed(new Runnable(){
			public void run(){
				decorView.removeView(rootLayout);
			}
		}, FADE_DURATION_MS);
		
		if (listener != null){
			// Reached on every way the view is destroyed, including back presses, with the value
			// of cancelled at that moment.
			listener.onDismiss(this, cancelled);
		}

		super.onDestroyView();
	}

	private Attributes loadAttributes() {

		Attributes attributes = new Attributes(getActivity());

		// Reads the style that the theme's actionSheetStyle attribute points to. The numeric
		// indices below are positions in the R.styleable.ActionSheet array, so they must follow
		// its declared attribute order.
		TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, com.branoro.R.attr.actionSheetStyle, 0);

		// Load the theme overrides
		Drawable background = typedArray.getDrawable(0);
		// A drawable replaces its default only when the theme supplies one; the getters further
		// down take the current default as their fallback instead.
		if(background != null) {
			attributes.background = background;
		}

		Drawable cancelButtonBackground = typedArray.getDrawable(1);
		if (cancelButtonBackground != null) {
			attributes.cancelButtonBackground = cancelButtonBackground;
		}

		Drawable firstButtonBackground = typedArray.getDrawable(2);
		if (firstButtonBackground != null) {
			attributes.firstButtonBackground = firstButtonBackground;
		}

		Drawable middleButtonBackground = typedArray.getDrawable(3);
		if (middleButtonBackground != null) {
			attributes.middleButtonBackground = middleButtonBackground;
		}

		Drawable lastButtonBackground = typedArray.getDrawable(4);
		if (lastButtonBackground != null) {
			attributes.lastButtonBackground = lastButtonBackground;
		}

		Drawable singleButtonBackground = typedArray.getDrawable(5);
		if (singleButtonBackground != null) {
			attributes.singleButtonBackground = singleButtonBackground;
		}

		attributes.cancelButtonTextColor = typedArray.getColor(6, attributes.cancelButtonTextColor);
		attributes.otherButtonTextColor = typedArray.getColor(7, attributes.otherButtonTextColor);
		attributes.padding = (int) typedArray.getDimension(8, attributes.padding);
		attributes.itemTopMargin = (int) typedArray.getDimension(9, attributes.itemTopMargin);
		attributes.cancelTopMargin = (int) typedArray.getDimension(10, attributes.cancelTopMargin);

		// getDimensionPixelSize rounds to whole pixels, so the float defaults are cast to int for
		// the fallback.
		attributes.buttonTextSize = typedArray.getDimensionPixelSize(11, (int) attributes.buttonTextSize);
		attributes.titleTextSize = typedArray.getDimensionPixelSize(12, (int) attributes.titleTextSize);

		attributes.titleTextColor = typedArray.getColor(13, attributes.titleTextColor);
		// The TypedArray is recycled after its last read, and nothing reads it after this point.
		typedArray.recycle();

		return attributes;
	}

	private String getCancelButtonTitle() {
		// Each argument getter reads the Bundle made by Builder.toBundle; an absent key gives
		// null, false or the default passed in.
		return getArguments().getString(CANCEL_BUTTON_TITLE_KEY);
	}

	private String getTitle() {
		return getArguments().getString(TITLE_KEY);
	}

	private List<ActionItem> getOtherButtonTitles() {
		return getArguments().getParcelableArrayList(OTHER_BUTTON_TITLES_KEY);
	}

	private boolean isCancelableOnTouchOutside() {
		return getArguments().getBoolean(CANCELABLE_ON_TOUCH_OUTSIDE_KEY);
	}

	private ArrayList<Integer> getOtherButtonDrawables() {
		return getArguments().getIntegerArrayList(OTHER_BUTTON_DRAWABLES_KEY);
	}

	private int getButtonTextColor() {
		// Uses the Builder's colour only when toBundle stored it; otherwise it uses the theme's
		// value.
		return getArguments().getInt(OTHER_BUTTON_TEXT_COLOR_KEY, attributes.otherButtonTextColor);
	}

	private int getTitleTextColor() {
		return attributes.titleTextColor;
	}

	public void setListener(ActionSheetListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		// An overlay tap is ignored unless the sheet is cancelable on touch outside; every other
		// click, the cancel button included, dismisses first.
		if (view.getId() == OVERLAY_VIEW_ID && !isCancelableOnTouchOutside()) {
			return;
		} else {
			dismiss();
		}

		// Only item buttons reach the listener; pos comes from the tag set in addButtons and
		// indexes the same argument list the buttons were built from.
		if (view.getId() != CANCEL_BUTTON_ID && view.getId() != OVERLAY_VIEW_ID) {
			if(listener != null){
				final int pos = (int) view.getTag(R.id.tag_item_view_pos);
				listener.onOtherButtonClick(this, pos, getOtherButtonTitles().get(pos));
			}
			// Set after dismiss() but before onDestroyView runs, because the dismissal
			// transactions are only committed asynchronously.
			cancelled = false;
		}
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	/**
	 * Same as createBuilder.
	 */
	public static Builder newBuilder(Context context, FragmentManager fragmentManager) {
		return createBuilder(context, fragmentManager);
	}

	/**
	 * Holds the sheet's look: the constructor sets defaults, and loadAttributes overwrites the
	 * ones the theme defines.
	 */
	private static class Attributes{

		private Context context;

		public Attributes(Context context) {
			this.context = context;

			background = new ColorDrawable(Color.TRANSPARENT);
			cancelButtonBackground = new ColorDrawable(Color.BLACK);
			firstButtonBackground = new ColorDrawable(Color.GRAY);
			// Middle, last and single start out as the same drawable object as the first
			// background.
			middleButtonBackground = firstButtonBackground;
			lastButtonBackground = firstButtonBackground;
			singleButtonBackground = firstButtonBackground;
			cancelButtonTextColor = Color.WHITE;
			otherButtonTextColor = Color.BLACK;
			titleTextColor = Color.GRAY;
			padding = toPixels(20);
			itemTopMargin = toPixels(2);
			cancelTopMargin = toPixels(10);
			// Sizes are converted from dp to pixels for the current density, matching the
			// COMPLEX_UNIT_PX used when text sizes are set; for example, 16 dp at density 3.0
			// gives 48 px.
			buttonTextSize = toPixels(16);
			titleTextSize = toPixels(12);


		}

		Drawable background, cancelButtonBackground, firstButtonBackground,
				middleButtonBackground, lastButtonBackground, singleButtonBackground;

		int cancelButtonTextColor, otherButtonTextColor,titleTextColor, padding, itemTopMargin, cancelTopMargin;

		float buttonTextSize,titleTextSize;

		/**
		 * The int cast truncates: 2 dp at density 1.5 gives 3 px, while 12 dp at density 1.333
		 * gives 15.996, which becomes 15 px.
		 */
		private int toPixels(int dp) {
			final Resources resources = context.getResources();
			final DisplayMetrics metrics = resources.getDisplayMetrics();
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		}

		// A state list drawable is reloaded so each middle button gets its own instance
		public Drawable getMiddleButtonBackground() {
			if(middleButtonBackground instanceof StateListDrawable){
				TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, com.branoro.R.attr.actionSheetStyle, 0);
				middleButtonBackground = typedArray.getDrawable(3);
				typedArray.recycle();
			}
			return middleButtonBackground;
		}
	}

	public interface ActionSheetListener{
		void onDismiss(ActionSheet actionSheet, boolean isCancel);
		/** Listeners implement this one or the short form below. */
		default void onOtherButtonClick(ActionSheet actionSheet, int index, ActionItem actionItem) {
			onOtherButtonClick(actionSheet, index);
		}

		default void onOtherButtonClick(ActionSheet actionSheet, int index) {
		}
	}


	/**
	 * One item of the sheet, carried through the arguments Bundle as a Parcelable.
	 */
	public static class ActionItem implements Parcelable{

		public int customId;

		public String title;

		public int titleResId;

		public ActionItem() {
		}

		public ActionItem(String title) {
			this.title = title;
		}

		public ActionItem(int titleResId) {
			this.titleResId = titleResId;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields are written and read in the same order (customId, title, titleResId);
			// changing one side means changing the other.
			dest.writeInt(this.customId);
			dest.writeString(this.title);
			dest.writeInt(this.titleResId);
		}

		protected ActionItem(Parcel in) {
			this.customId = in.readInt();
			this.title = in.readString();
			this.titleResId = in.readInt();
		}

		public static final Parcelable.Creator<ActionItem> CREATOR = new Parcelable.Creator<ActionItem>() {
			@Override
			public ActionItem createFromParcel(Parcel source) {
				return new ActionItem(source);
			}

			@Override
			public ActionItem[] newArray(int size) {
				return new ActionItem[size];
			}
		};

		/**
		 * A non-zero resource id wins when its string is not empty; otherwise the plain title is
		 * used, which may be null.
		 */
		String resolveTitle(Context context){
			String title = null;
			if (titleResId != 0){
				title = context.getString(titleResId);
			}
			return TextUtils.isEmpty(title) ? this.title : title;
		}

		int resolveId(int index){
			return customId != 0 ? customId : titleResId != 0 ? titleResId : (CANCEL_BUTTON_ID + index + 1);
		}
	}

	public static class Builder {
		private Context context;
		private FragmentManager fragmentManager;
		private ActionSheetListener listener;

		/**
		 * Titles given as strings and as resource ids share this list and appear in the order they
		 * were added.
		 */
		private ArrayList<ActionItem> otherButtonTitles;

		private String cancelButtonTitle;

		private boolean cancelableOnTouchOutside;

		private ArrayList<Integer> otherButtonDrawables;

		private String title;


		/**
		 * Zero means unset: toBundle leaves it out so the theme colour applies, which also means a
		 * colour value of 0 cannot be chosen.
		 */
		private int otherButtonTextColor;


		public Builder(Context context, FragmentManager fragmentManager) {
			this.context = context;
			this.fragmentManager = fragmentManager;
		}


		public Builder setCancelButtonTitle(String cancelButtonTitle) {
			this.cancelButtonTitle = cancelButtonTitle;
			return this;
		}

		public Builder setCancelButtonTitleRes(int cancelButtonTitleRes) {
			return setCancelButtonTitle(context.getString(cancelButtonTitleRes));
		}

		public Builder setCancelButtonTitle(int cancelButtonTitleRes) {
			return setCancelButtonTitleRes(cancelButtonTitleRes);
		}

		/**
		 * Appends, like addOtherButtons, so calling it with "A" and then with "B" gives two items.
		 */
		public Builder setOtherButtonTitles(String... otherButtonTitles) {
			return addOtherButtons(otherButtonTitles);
		}

		public Builder setOtherButtonIcons(ArrayList<Integer> otherButtonDrawables) {
			return setOtherButtonDrawables(otherButtonDrawables);
		}

		public Builder setCancelable(boolean cancelable) {
			return setCancelableOnTouchOutside(cancelable);
		}

		public Builder addOtherButtons(String... otherButtonTitles) {
			if (this.otherButtonTitles == null){
				this.otherButtonTitles = new ArrayList<>();
			}
			for (String val : otherButtonTitles){
				this.otherButtonTitles.add(new ActionItem(val));
			}
			return this;
		}

		public Builder addOtherButtonTitleRes(ArrayList<Integer> otherButtonTitleRes) {
			if (this.otherButtonTitles == null){
				this.otherButtonTitles = new ArrayList<>();
			}
			for (Integer val : otherButtonTitleRes){
				this.otherButtonTitles.add(new ActionItem(val));
			}
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setOtherButtonDrawables(ArrayList<Integer> otherButtonDrawables) {
			this.otherButtonDrawables = otherButtonDrawables;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			this.cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setOtherButtonTextColor (@ColorInt int colorValue) {
			this.otherButtonTextColor = colorValue;
			return this;
		}

		public Builder setTitle (String title) {
			this.title = title;
			return this;
		}

		public Builder setTitleRes(@StringRes int title) {
			return setTitle(context.getString(title));
		}

		/**
		 * The listener and the fragment manager are not put in the Bundle; build sets them
		 * directly on the fragment.
		 */
		public Bundle toBundle() {
			Bundle args = new Bundle();
			args.putIntegerArrayList(OTHER_BUTTON_DRAWABLES_KEY, otherButtonDrawables);
			args.putString(CANCEL_BUTTON_TITLE_KEY, cancelButtonTitle);
			args.putParcelableArrayList(OTHER_BUTTON_TITLES_KEY, otherButtonTitles);
			args.putBoolean(CANCELABLE_ON_TOUCH_OUTSIDE_KEY, cancelableOnTouchOutside);
			args.putString(TITLE_KEY, title);
			if (otherButtonTextColor != 0){
				args.putInt(OTHER_BUTTON_TEXT_COLOR_KEY, otherButtonTextColor);
			}
			return args;
		}

		public ActionSheet build() {
			// Fragment.instantiate attaches the Bundle as the fragment's arguments, which the
			// getters in ActionSheet then read.
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(context, ActionSheet.class.getName(), toBundle());
			actionSheet.setListener(listener);
			actionSheet.setFragmentManager(fragmentManager);
			return actionSheet;
		}
	}

}
