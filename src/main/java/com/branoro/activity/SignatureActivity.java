/*
 * Edits the user's personal signature. The old value arrives as the oldSignature extra and is
 * placed in an emoji-capable text field, with a counter showing how many of 30 characters remain.
 * Choosing the send menu item with non-empty text calls updateSignature, which sends the text
 * through the REST client and shows a loading indicator while the call runs. On success it saves
 * the text locally, posts RefreshExtInfoEvent and closes. A failure result shows the server's data
 * or message as a toast, and errors are only logged.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.ContactBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.connect.R;
import com.branoro.database.dao.UserHeadDao;
import com.branoro.events.RefreshExtInfoEvent;
import com.branoro.map.sdk.MapSDK;
import com.branoro.rest.result.BaseImResult;
import com.rockerhieu.emojicon.EmojiconEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscription;

public class SignatureActivity extends McBaseActivity {
    String oldSignature;
    String signature;

    @BindView(R.id.input) EmojiconEditText input;
    @BindView(R.id.word_number) TextView word_number;

    ContactBean contactBean;
    UserHeadDao userHeadDao;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        ButterKnife.bind(this);

        // A missing extra leaves oldSignature null, which setText shows as an empty field.
        oldSignature = getIntent().getStringExtra("oldSignature");
        signature = getString(R.string.signature);
        afterViews();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    void afterViews(){
        //设置标题
        getCustomActionBar().setTitle(signature);
        getCustomActionBar().showBottomLine(true);
        contactBean = ContactBean.getInstance(context);
        userHeadDao = new UserHeadDao();
       // The text is set before the watcher is added, so the watcher does not fire for it and the
       // counter is set by hand below.
       input.setText(oldSignature);
        input.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                // Remaining count, e.g. 12 characters gives "18/30".
                word_number.setText(String.valueOf(30 - s.length()));
                word_number.append("/30");
            }
        });
        int size = input.getText().length();
        word_number.setText(String.valueOf(30 - size));
        word_number.append("/30");
        // Puts the cursor at the end of the existing text.
        input.setSelection(size);
    }


    void updateSignature(String summary){
        // Hides the keyboard first, then sends the text currently in the field.
        SystemUtil.hideSoftInput(this);
        final String text = input.getText().toString();
        addDisposable(contactBean.getRxRestClient().updatePersonalSign(MapSDK.getBaseAppKey(), MapSDK.getUid(), text)
        .subscribeOn(Schedulers.io())
        .subscribeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(new Consumer<Subscription>() {
            @Override public void accept(Subscription subscription) throws Exception {
                showLoading();
            }
        })
        .doOnNext(new Consumer<BaseImResult<String>>() {
            // Runs before the switch to the main thread, so the DAO write happens on the thread
            // that delivers the response. Apostrophes become ‘ only in this local copy; the server
            // received the text unchanged.
            @Override public void accept(BaseImResult<String> imResult) throws Exception {
                if(imResult != null && imResult.isSuccess()){
                    String disp = text.replaceAll("'", "‘");
                    userHeadDao.updateSignature(MapSDK.getUid(), disp);
                }
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .doOnTerminate(new Action() {
            @Override public void run() throws Exception {
                hideLoading();
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<BaseImResult<String>>() {
            @Override public void accept(BaseImResult<String> imResult)
                throws Exception {
                // A null result is ignored and the screen stays open; a failure shows getData when
                // present, else getMsg.
                if(imResult != null){
                    if(imResult.isSuccess()){
                        EventBus.getDefault().post(new RefreshExtInfoEvent());
                        finish();
                    } else{
                        ToastBean.getInstance().showToast(imResult.getData() == null ? imResult.getMsg() : imResult.getData());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            // Errors are logged only; the user gets no toast and the screen stays open.
            @Override public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));
    }



    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.branoro.wrap.R.id.action_send) {
            String summary = input.getEditableText().toString();
            // Empty text sends nothing. super is called either way so the base class can handle
            // other items.
            if (!TextUtils.isEmpty(summary)) {
                updateSignature(summary);
            }
        }
        return super.onOptionsItemSelected(item);
    }



}
