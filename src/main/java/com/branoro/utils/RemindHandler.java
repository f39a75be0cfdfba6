/*
 * Keeps @-mentions in a chat EditText as single units. insert and insertAtAll put a name at the
 * selection and attach a span that draws it as a bitmap chip; replace and replaceAtAll attach
 * spans to names already in the text. As the TextWatcher registered by the constructor,
 * beforeTextChanged collects each RemindDynamicDrawableSpan an edit will overwrite into
 * removedSpans. afterTextChanged then detaches those spans and deletes the rest of their text, so
 * deleting part of a mention removes all of it. RemindAllDynamicDrawableSpan is not collected by
 * this watcher.
 */
package com.branoro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.widget.EditText;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.wrap.R;

import java.util.ArrayList;

/**
 * 群聊@处理
 */
public class RemindHandler implements TextWatcher {

    /**
     * Every span lookup and edit in this class goes through this field's editable text.
     */
    private final EditText editText;
    /**
     * Spans found overlapping an edit in beforeTextChanged, held until afterTextChanged of the
     * same edit removes them.
     */
    private final ArrayList<RemindDynamicDrawableSpan> removedSpans = new ArrayList<>();


    /**
     * Because the watcher is registered here, every later edit, including those this class makes,
     * passes through beforeTextChanged and afterTextChanged.
     */
    public RemindHandler(EditText editText) {
        this.editText = editText;
        this.editText.addTextChangedListener(this);
    }

    public RemindDynamicDrawableSpan[] getReminds() {
        return editText.getText().getSpans(0, editText.length(), RemindDynamicDrawableSpan.class);
    }

    public void insert(String nickName, String uid, String appkey) {
        RemindDynamicDrawableSpan spain = new RemindDynamicDrawableSpan(uid, appkey, nickName, editText.getContext());

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        Editable editable = editText.getEditableText();
        // This edit runs through the watcher, so a mention that the selection overlaps is removed
        // in full as part of it.
        editable.replace(start, end, nickName);

        // end is recomputed from start because the inserted name's length can differ from the
        // replaced selection's.
        end = start + nickName.length();
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span, so the space
        // inserted next does not become part of the mention.
        editable.setSpan(spain, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置一个空白字符
        editable.insert(end, " ");
    }

    public void insertAtAll(String displayName, String userInfoJson) {
        RemindAllDynamicDrawableSpan spain = new RemindAllDynamicDrawableSpan(displayName, userInfoJson, editText.getContext());

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        Editable editable = editText.getEditableText();
        editable.replace(start, end, displayName);

        end = start + displayName.length();
        editable.setSpan(spain, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置一个空白字符
        editable.insert(end, " ");
    }

    /**
     * Attaches a mention span to text that is already present, on the first occurrence of nickName
     * only. nickName must be in the text, since indexOf otherwise gives -1 and the span offsets
     * would be invalid.
     */
    public void replace(String nickName, String uid, String appkey) {
        RemindDynamicDrawableSpan spain = new RemindDynamicDrawableSpan(uid, appkey, nickName, editText.getContext());

        int start = editText.getText().toString().indexOf(nickName);
        int end = start + nickName.length();
        Editable editable = editText.getEditableText();
        MLog.i("mEditor.getText():" + editText.getText() + ",nickName:" + nickName + ",start:" + start + ",end:" + end);
        editable.setSpan(spain, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Marks every occurrence of displayName, searching from the start of the text.
     */
    public void replaceAtAll(String displayName, String userInfoJson) {
        replaceAllFrom(displayName, userInfoJson, 0);
    }

    private void replaceAllFrom(String displayName, String userInfoJson, int start) {
        int location = editText.getText().toString().indexOf(displayName, start);
        if (location != -1) {
            int end = location + displayName.length();
            RemindAllDynamicDrawableSpan spain = new RemindAllDynamicDrawableSpan(displayName, userInfoJson, editText.getContext());
            Editable editable = editText.getEditableText();
            MLog.i("mEditor.getText():" + editText.getText() + ",displayName:" + displayName + ",start:" + location + ",end:" + end);
            editable.setSpan(spain, location, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            replaceAllFrom(displayName, userInfoJson, end);
        }
    }

    /**
     * count is the number of existing characters about to be replaced; pure insertions have count
     * 0 and never remove a mention.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (count > 0) {
            int end = start + count;
            Editable message = editText.getEditableText();
            RemindDynamicDrawableSpan[] list = message.getSpans(start, end, RemindDynamicDrawableSpan.class);

            for (RemindDynamicDrawableSpan span : list) {
                // Make sure we need to check for deletion
                int spanStart = message.getSpanStart(span);
                int spanEnd = message.getSpanEnd(span);

                // The strict test excludes spans that only touch the edited range at an edge.
                // Example: deleting 7 to 8 just after a span over 3 to 7 keeps the mention, since
                // spanEnd 7 is not greater than start 7.
                if (spanStart < end && spanEnd > start) {
                    removedSpans.add(span);
                }
            }
        }
    }

    /**
     * Nothing is needed here; the collected spans are handled once the edit has been applied.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after the edit has been applied: each collected span is detached and whatever remains
     * of its text is deleted.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Editable message = editText.getEditableText();

        // The loop iterates a copy, and the shared list is cleared first, because message.delete
        // below fires this watcher again, which would otherwise change the list during the loop.
        ArrayList<RemindDynamicDrawableSpan> spans = new ArrayList<>(removedSpans);
        removedSpans.clear();
        for (RemindDynamicDrawableSpan span : spans) {
            int start = message.getSpanStart(span);
            int end = message.getSpanEnd(span);

            // Removing the span before deleting its text stops the nested beforeTextChanged from
            // collecting the same span again.
            message.removeSpan(span);
            // start equals end when the span's text is already gone, and both are -1 if the span
            // is no longer attached; in either case nothing is deleted.
            if (start != end)
                message.delete(start, end);
        }
    }

    /**
     * Mention span for one user: it keeps the jid, appkey and nickname for callers to read and
     * draws the nickname as a bitmap instead of plain text.
     */
    public static class RemindDynamicDrawableSpan extends DynamicDrawableSpan {

        private String nickname; // 名字
        private String jid;
        private String appkey;
        private Context context;

        public RemindDynamicDrawableSpan(String jid,String appkey, String nickname, Context context) {
            this.jid = jid;
            this.appkey = appkey;
            this.nickname = nickname;
            this.context = context;
        }

        public String getJid() {
            return jid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAppkey() {
            return appkey;
        }

        /**
         * Renders a new bitmap on each call and sizes the drawable to it, so the span's width and
         * height follow the measured text.
         */
        @Override
        public Drawable getDrawable() {
            Bitmap bmp = renderBitmap();
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
            drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
            return drawable;
        }

        private Bitmap renderBitmap() {
            Paint txtPaint = new Paint();
            txtPaint.setAntiAlias(true);
            // One pixel smaller than the chat font dimension.
            txtPaint.setTextSize(context.getResources().getDimension(R.dimen.chat_font_size) - 1);
            Rect bounds = new Rect();
            txtPaint.getTextBounds(nickname, 0, nickname.length(), bounds);

            // Adds 2 dp of padding on each side. The width uses the measured advance and the
            // height the tight glyph bounds; with 4 px padding and a 60.7 px measurement, the
            // width is 60 + 8 = 68 px.
            int padding = ScreenUtil.dip2px(context, 2);
            float strLen = txtPaint.measureText(nickname);
            int width = (int) strLen + padding * 2;
            int height = bounds.height() + padding * 2;
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);

            canvas.drawColor(Color.TRANSPARENT);

            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            canvas.drawRect(1, 0, bounds.right + padding * 2, bounds.height() + padding * 2, paint);

            // Context.getColor exists only from API 23; older versions use the Resources method.
            if(Build.VERSION.SDK_INT>= 23){
                txtPaint.setColor(context.getColor(R.color.remind_text_color));
            }else{
                txtPaint.setColor(context.getResources().getColor(R.color.remind_text_color));
            }
            // The baseline height + padding - bottom equals padding - bounds.top, which places the
            // glyph tops padding pixels below the bitmap top. Example: top -20, bottom 5 and
            // padding 4 give a bitmap height of 33 and a baseline of 24.
            canvas.drawText(nickname, bounds.left + padding, bounds.height() + padding - bounds.bottom, txtPaint);

            return bmp;
        }

    }

    public static class RemindAllDynamicDrawableSpan extends DynamicDrawableSpan {

        private String displayName; // 文案
        private String userInfoJson; // 人员信息

        private Context context;

        public RemindAllDynamicDrawableSpan(String displayName, String userInfoJson, Context context) {
            this.displayName = displayName;
            this.userInfoJson = userInfoJson;
            this.context = context;
        }

        public String getUserInfoJson() {
            return userInfoJson;
        }

        public void setUserInfoJson(String userInfoJson) {
            this.userInfoJson = userInfoJson;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public Drawable getDrawable() {
            Bitmap bmp = renderBitmap();
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
            drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
            return drawable;
        }

        /**
         * Same sizing and drawing steps as RemindDynamicDrawableSpan.renderBitmap, with
         * displayName as the text.
         */
        private Bitmap renderBitmap() {
            Paint txtPaint = new Paint();
            txtPaint.setAntiAlias(true);
            txtPaint.setTextSize(context.getResources().getDimension(R.dimen.chat_font_size) - 1);
            Rect bounds = new Rect();
            txtPaint.getTextBounds(displayName, 0, displayName.length(), bounds);

            int padding = ScreenUtil.dip2px(context, 2);
            float strLen = txtPaint.measureText(displayName);
            int width = (int) strLen + padding * 2;
            int height = bounds.height() + padding * 2;
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);

            canvas.drawColor(Color.TRANSPARENT);

            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            canvas.drawRect(1, 0, bounds.right + padding * 2, bounds.height() + padding * 2, paint);

            if(Build.VERSION.SDK_INT>= 23){
                txtPaint.setColor(context.getColor(R.color.remind_text_color));
            }else{
                txtPaint.setColor(context.getResources().getColor(R.color.remind_text_color));
            }
            canvas.drawText(displayName, bounds.left + padding, bounds.height() + padding - bounds.bottom, txtPaint);

            return bmp;
        }

    }
}
