/*
 * Builds a chat bubble body from an IMMessage's rich-text elements. render() merges each run of
 * text and remind elements into one emoji-capable text view, and splits those runs at every image
 * element, which becomes a thumbnail image view. The click, long-click and touch listeners set on
 * this layout are kept in fields so render() and newImg() can pass them to the children. Sizes
 * that depend only on the screen are cached in static fields shared by every instance.
 */
package com.branoro.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoro.activity.MessageReadStateActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.connect.R;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.model.ImageSizeInfo;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.FontSizeHelper;
import com.branoro.widget.chatpopup.ChatPopupMenu;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class RichTextView extends LinearLayout {
	private View.OnClickListener mOnClickListener;
	private View.OnLongClickListener mOnLongClickListener;
	private View.OnTouchListener mOnTouchListener;

	/**
	 * Fallback colors. Only the three-argument constructor replaces them with resource colors, so
	 * the one- and two-argument constructors keep these values.
	 */
	private int meicloud_chat_text_color_right = 0xffffffff;
	private int meicloud_chat_text_color_left = 0xff000000;

	private int meicloud_chat_text_color_right_link = 0xffffffff;
	private int meicloud_chat_text_color_left_link = 0xff0000ff;

	/**
	 * Set by render() before any child is built. addView() and getImageSize() read it to pick
	 * alignment and sizing.
	 */
	private boolean isSender = false;


	/**
	 * Static, so the first instance's context fixes the pixel values for every later instance.
	 * newText() fills both while dp5Px is still 0.
	 */
	private static int dp5Px;

	private static int dp24Px;

	public RichTextView(Context context) {
		super(context);
	}


	public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super( context, attrs, defStyleAttr);

		Resources resources = context.getResources();
		meicloud_chat_text_color_right = resources.getColor(R.color.meicloud_chat_text_color_right);
		meicloud_chat_text_color_left = resources.getColor(R.color.meicloud_chat_text_color_left);
		meicloud_chat_text_color_right_link = resources.getColor(R.color.meicloud_chat_text_color_right_link);
		meicloud_chat_text_color_left_link = resources.getColor(R.color.meicloud_chat_text_color_left_link);

	}

	public RichTextView(Context context, AttributeSet attrs) {
		super( context, attrs);
	}

	public void render(final IMMessage message){
		try {
			// A view that already has children and a positive message id is treated as built for
			// that message, so only its images are refreshed and listeners are not reapplied. A
			// non-positive id discards the old children and rebuilds. Any exception, including a
			// null type reaching the switch, is logged and leaves the children added so far.
			if(getChildCount() > 0 && message.getId() > 0){
				refresh();
				return;
			} else if(message.getId() <= 0 && getChildCount() > 0){
				removeAllViews();
			}
			this.isSender = message.isSender();
			if(!TextUtils.isEmpty(message.getBody())){
				List<IMMessage.ElementRichText> elements = message.getElementContents();
				int size = elements.size();
				StringBuilder text = new StringBuilder();
				boolean hasRemind = false;
				for (int i = 0; i < size; i++) {
					IMMessage.ElementRichText richText = elements.get(i);
					String type = richText.type;
					// Elements of any other type are skipped. Example: text "a", remind "@b",
					// image, text "c" gives a text view "a@b", an image view, then a text view
					// "c".
					switch (type) {
						case "text" :
							text.append(richText.text);
							break;
						case "remind":
							text.append(richText.text);
							hasRemind = true;
							break;
						case "image":
							// Pending text is flushed first so text before and after an image
							// keeps its order, and the builder is cleared for the next run.
							if(text.length() > 0) {
								addView(newText(text.toString(), message.isSender()));
								text.delete(0, text.length());
							}
							addView(newImg(message, richText));
							break;
					}
				}
				if(text.length() > 0){
					addView(newText(text.toString(), message.isSender()));
				}
				// This listener goes through the overridden setOnClickListener, so it also becomes
				// mOnClickListener. Image views built earlier in this pass already took the
				// previous listener.
				if(hasRemind) {
					final String messageId = message.getMid();
					setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Taps are ignored while the chat popup menu is showing. The NEW_TASK
							// flag lets startActivity work even when the view's context is not an
							// Activity.
							if(!ChatPopupMenu.getInstance().isShowing()) {
								Intent intent = new Intent(getContext(), MessageReadStateActivity.class);
								intent.putExtra("msgId", messageId);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getContext().startActivity(intent);
							}
						}
					});
				}

			}

			// Runs even when the body is empty, so listeners set before render() reach every
			// child. The click listener is not applied here; only image views get it, in newImg().
			int count = getChildCount();
			for (int j = 0; j < count; j++) {
				View view = getChildAt(j);
				view.setOnLongClickListener(mOnLongClickListener);
				view.setOnTouchListener(mOnTouchListener);
			}
		} catch (Exception e) {
			MLog.e(e);
		}
	}

	/**
	 * 刷新视图
	 */
	private void refresh(){
		// Only MideaGlideImageView children are refreshed. Text views are left as they are.
		int count = getChildCount();
		for (int j = 0; j < count; j++) {
			View view = getChildAt(j);
			if(view instanceof MideaGlideImageView){
				((MideaGlideImageView)view).refresh();
			}
		}
	}

	@Override
	public void addView(View child) {
		// The first child keeps its own params. Later children get a 12px top margin (raw pixels)
		// and align to the sender's side. Null params become WRAP_CONTENT in both directions.
		if(getChildCount() > 0) {
			// The cast needs LinearLayout.LayoutParams or null. newImg() sets LinearLayout params
			// and newText() sets none.
			LinearLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
			if(params == null){
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			params.setMargins(0, 12, 0, 0);
			params.gravity = isSender? Gravity.END : Gravity.START;
			child.setLayoutParams(params);
		}
		super.addView(child);
	}

	/**
	 * Extra width and height from dimension resources, added to every image's computed size. They
	 * are loaded once, when either is still 0, and shared by all instances.
	 */
	private static int imageEdgeW = 0, imageEdgeH = 0;

	public View newText(String text, boolean isSender){
		if(dp5Px == 0){
			dp5Px = ScreenUtil.dip2px(getContext(), 5);
			dp24Px = ScreenUtil.dip2px(getContext(), 24);
		}

		EmojiconTextView physicalTextView = new EmojiconTextView(getContext());
		physicalTextView.setPadding(dp5Px, dp5Px, dp5Px, dp5Px);
		// This 15sp size is replaced by the later setTextSize call, which also uses sp units, so
		// the chat font size setting decides the final size.
		physicalTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		// With setLinksClickable(false) the text view does not install its own movement method for
		// these auto links. That leaves the MideaLinkMovementMethod set next to handle taps on
		// them.
		physicalTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
		physicalTextView.setLinksClickable(false);
		physicalTextView.setMovementMethod(MideaLinkMovementMethod.getInstance());

		physicalTextView.setEmojiconSize(dp24Px);
		int color = isSender ? meicloud_chat_text_color_right : meicloud_chat_text_color_left;
		int linkColor = isSender ? meicloud_chat_text_color_right_link : meicloud_chat_text_color_left_link;
		physicalTextView.setTextColor(color);
		physicalTextView.setLinkTextColor(linkColor);
		physicalTextView.setTextSize(FontSizeHelper.getChatFontSize());
		physicalTextView.setText(text);
		return physicalTextView;
	}

	public View newImg(IMMessage message, IMMessage.ElementRichText richText){
		if(imageEdgeW == 0 || imageEdgeH == 0) {
			imageEdgeW = Math.round(getContext().getResources().getDimension(R.dimen.chat_image_edge_w));
			imageEdgeH = Math.round(getContext().getResources().getDimension(R.dimen.chat_image_edge_h));
		}
		String taskId = richText.taskId;
		MideaGlideImageView imageView = new MideaGlideImageView(getContext());
		// Sender and receiver images use different BitmapUtil size rules, and the layout adds
		// imageEdgeW and imageEdgeH to the result.
		ImageSizeInfo info = getImageSize(richText.width, richText.height);
		MLog.i("newImg=====  width:" + info.getWidth() + ",height:" + info.getHeight());
		LayoutParams layoutParams = new LayoutParams(info.getWidth() + imageEdgeW, info.getHeight() + imageEdgeH);
		imageView.setLayoutParams(layoutParams);
		imageView.setInfo(info);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(com.branoro.wrap.R.drawable.chat_image_downloading9);

		// The image is loaded from a clone that carries this element's task id and the thumbnail
		// flag, so the message passed in is not changed. If clone() returns null, the view keeps
		// the placeholder and gets no click listener.
		IMMessage clone = message.clone();
		if(clone != null){
			clone.setTaskId(taskId);
			clone.setThum(true);
			imageView.load(clone);

			imageView.setOnClickListener(mOnClickListener);
		}

		return imageView;
	}

	private ImageSizeInfo getImageSize(int width, int height){
		return isSender ?
				BitmapUtil.calcImageSize23(width, height) : BitmapUtil.calcImageSize(width, height);
	}

	/**
	 * The three listener overrides keep a copy of each listener so render() and newImg() can hand
	 * it to the children.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		super.setOnLongClickListener(l);
		this.mOnLongClickListener = l;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
		this.mOnTouchListener = l;
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		this.mOnClickListener = l;
	}

	/**
	 * 获取图片在子节点的编号，找不到时返回 -1
	 */
	public int getRichImagePosition(View imgView){
		// index counts only the ImageView children before the match. Example: for children text,
		// image, text, image, passing the second image returns 1. A view that is not a child gives
		// -1.
		int index = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if(view.equals(imgView)){
				return index;
			} else if(view instanceof ImageView){
				index += 1;
			}
		}
		return -1;
	}
}
