/*
 * One shared instance turns an ACTION_UP on a URLSpan into a single EventBus event and consumes
 * that touch. Every other action, and any up that lands outside a URLSpan, goes to
 * LinkMovementMethod. post picks the event class from the URL's scheme; the three event classes
 * only carry a string.
 */
package com.branoro.commonui.widget;

import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

/**
 * Link clicks in text views: a tapped web link, e-mail address or phone number is posted on
 * EventBus (OnWebLinkClickEvent, OnEmailClickEvent, OnPhoneClickEvent) for the visible screen to
 * handle; other spans (e.g. ClickableSpan) behave as with LinkMovementMethod.
 */
public class MideaLinkMovementMethod extends LinkMovementMethod {

    /**
     * Created lazily by getInstance and shared by every text view that uses it; it holds no
     * per-view state.
     */
    private static MideaLinkMovementMethod instance;

    public static MideaLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new MideaLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Turns touch coordinates into layout coordinates: padding is removed and the text's
            // scroll offset added, so the line and character under the finger can be found.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // Spans that cover that single offset; when several overlap, only the first is posted.
            URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
            if (spans.length > 0) {
                post(spans[0].getURL());
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private static void post(String url) {
        Uri uri = Uri.parse(url);
        // Lower-cased, so TEL: and tel: match alike; a URL with no scheme gives an empty string
        // and falls to the web link branch.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        // Text after the first colon: mailto:x@y gives x@y and tel:123 gives 123. With no colon,
        // indexOf is -1 and the whole string is kept.
        String rest = url.substring(url.indexOf(':') + 1);
        if ("mailto".equals(scheme)) {
            EventBus.getDefault().post(new OnEmailClickEvent(rest));
        } else if ("tel".equals(scheme)) {
            EventBus.getDefault().post(new OnPhoneClickEvent(rest));
        } else {
            // The web event carries the whole URL, scheme included.
            EventBus.getDefault().post(new OnWebLinkClickEvent(url));
        }
    }

    public static class OnWebLinkClickEvent {
        private final String url;

        public OnWebLinkClickEvent(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class OnEmailClickEvent {
        private final String email;

        public OnEmailClickEvent(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }

    public static class OnPhoneClickEvent {
        private final String phone;

        public OnPhoneClickEvent(String phone) {
            this.phone = phone;
        }

        public String getPhone() {
            return phone;
        }
    }
}
