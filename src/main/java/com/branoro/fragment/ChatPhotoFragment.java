/*
 * Shows the device's JPEG, PNG, BMP and GIF images from the media store in a horizontal strip,
 * most recently modified first, and sends the picked ones as chat images. onCreate reads the chat
 * ids from the arguments, and setupViews wires the listeners, registers a debounced media-store
 * observer and loads the first cursor. Each selection change updates the send button's count and
 * the checkbox label, which shows the selected files' total size while checked. Sends from the
 * strip and from the gallery result both pass each path to sendImage on an io thread, compressing
 * it unless the original flag is set; onDestroy unregisters the observer and closes the cursor.
 */
package com.branoro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.ConnectApplication;
import com.branoro.R;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.GalleryActivity;
import com.branoro.adapter.ScrollImageAdapter;
import com.branoro.bean.ChatBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.utils.BitmapUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatPhotoFragment extends McBaseFragment {

    /**
     * Request code that onActivityResult matches against to handle the gallery activity's result.
     */
    public static final int REQUEST_CODE_GALLERY = 10;

    static final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";

    /**
     * Columns read for each image row; the same array is passed to every query.
     */
    public static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };
    static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    @BindView(com.branoro.connect.R.id.photo_recycler_view)
    RecyclerView photo_recycler_view;
    @BindView(com.branoro.connect.R.id.no_pictures)
    TextView no_pictures;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(com.branoro.connect.R.id.send_photo)
    Button send_photo;
    @BindView(com.branoro.connect.R.id.open_gallery)
    TextView open_gallery;

    ScrollImageAdapter adapter;
    private ContentObserver imageObserver;
    String sid;
    String name;
    String uid;
    String originalLabel;
    String selectTitle;
    /**
     * Running total in bytes of the selected files that exist on disk, shown in the checkbox
     * label.
     */
    private long selectedSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each id is read only when its key is present, so a missing key leaves the field
            // null.
            if (bundle.containsKey("mSid")) {
                sid = bundle.getString("mSid");
            }
            if (bundle.containsKey("mName")) {
                name = bundle.getString("mName");
            }
            if (bundle.containsKey("mUid")) {
                uid = bundle.getString("mUid");
            }
        }
        selectTitle = getString(com.branoro.connect.R.string.nine_photo_select);
        originalLabel = getString(com.branoro.connect.R.string.original_photo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.branoro.connect.R.layout.fragment_photo_scroll, container, false);
        ButterKnife.bind(this, view);
        setupViews();
        return view;
    }

    void setupViews() {
        adapter = new ScrollImageAdapter(getContext());
        photo_recycler_view.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        // Forces a zero left offset on every item, so items sit with no added left gap.
        photo_recycler_view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
            }
        });
        photo_recycler_view.setAdapter(adapter);
        adapter.setCheckChangeListener(new ScrollImageAdapter.OnItemCheckChangeListener() {
            @Override
            public void onCheckChange(View v, int postion, boolean isSelected) {
                // Passing false refreshes only the send button and label, without redrawing the
                // list.
                updateSendState(false);
            }
        });
        // If setupViews runs again for a new view, the old observer is removed first so only one
        // stays registered.
        if (imageObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(imageObserver);
        }
        // Reloads the image cursor one second after the last media store change
        imageObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            int changeCount;

            @Override
            public void onChange(boolean selfChange) {
                changeCount++;
                addDisposable(Flowable.just(changeCount).delay(1L, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        changeCount--;
                        if (changeCount <= 0) {
                            adapter.swapCursor(queryImages());
                            changeCount = 0;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                        // Resets the counter on error so a later change can still trigger a
                        // reload.
                        changeCount = 0;
                    }
                }));
            }
        };
        // Passing true also reports changes to URIs below the external images URI.
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A size is only shown when the box is checked and something is selected;
                // otherwise the total is zeroed and the plain label is restored.
                if (isChecked && adapter.getSelectedCount() > 0) {
                    updateSizeLabel();
                } else {
                    selectedSize = 0;
                    checkbox.setText(originalLabel);
                }
            }
        });
        open_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        send_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelected();
            }
        });
        adapter.swapCursor(queryImages());
    }

    /**
     * The four MIME types are bound through placeholders, so only those image types are returned,
     * sorted by modification date descending.
     */
    public Cursor queryImages() {
        return getActivity()
                .getContentResolver()
                .query(IMAGE_URI,
                        PROJECTION,
                        "(" + MediaStore.Images.ImageColumns.MIME_TYPE + "=? or " +
                                MediaStore.Images.ImageColumns.MIME_TYPE + "=? or " +
                                MediaStore.Images.ImageColumns.MIME_TYPE + "=? or " +
                                MediaStore.Images.ImageColumns.MIME_TYPE + "=? ) ",
                        new String[]{"image/jpeg", "image/png", "image/bmp", "image/gif"},
                        SORT_ORDER);
    }

    /**
     * Unchecking the box fires its listener when it was checked, which zeroes selectedSize before
     * the label is set here.
     */
    public void resetSelection() {
        adapter.clearSelection();
        send_photo.setText(getString(com.branoro.news.R.string.send));
        adapter.notifyDataSetChanged();
        checkbox.setChecked(false);
        checkbox.setText(originalLabel);
    }

    /**
     * Errors thrown while reading the selection or formatting text are logged, not rethrown.
     */
    private void updateSendState(boolean forceUpdate) {
        try {
            if (forceUpdate) {
                adapter.notifyDataSetChanged();
            }
            List<String> paths = adapter.getSelectedPaths();
            if (paths.size() > 0) {
                send_photo.setEnabled(true);
                send_photo.setText(String.format(getString(com.branoro.connect.R.string.gallery_send_count), paths.size()));
                // Zeroed before updateSizeLabel, because that method adds to the existing total.
                selectedSize = 0;
                if (checkbox.isChecked()) {
                    updateSizeLabel();
                } else {
                    checkbox.setText(originalLabel);
                }
            } else {
                send_photo.setEnabled(false);
                send_photo.setText(getString(com.branoro.news.R.string.send));
                checkbox.setText(originalLabel);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Adds the length of each selected file that exists to selectedSize and shows it in a readable
     * unit, for example "label(1.5 MB)"; files that no longer exist add nothing.
     */
    private void updateSizeLabel() {
        for (String path : adapter.getSelectedPaths()) {
            File file = new File(path);
            if (file.exists()) {
                selectedSize += file.length();
            }
        }
        checkbox.setText(String.format("%s(%s)", originalLabel, Formatter.formatFileSize(getContext(), selectedSize)));
    }

    void openGallery() {
        Intent galleryIntent = new Intent(mContext, GalleryActivity.class);
        // Asks the gallery activity to show its own original-photo box, whose state comes back as
        // the "original" extra.
        galleryIntent.putExtra("show_original_box", true);
        startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * A single checkbox state applies to every selected path. Sending runs on an io thread,
     * and the panels are hidden and the selection is cleared right away.
     */
    void sendSelected() {
        // Read once on the main thread, so every path in this batch uses the same compression
        // choice.
        final boolean original = checkbox.isChecked();
        // Copied so that the list handed to the io thread does not depend on the adapter's
        // selection, which resetSelection clears below.
        List<String> paths = new ArrayList<String>(adapter.getSelectedPaths());
        addDisposable(Flowable.fromIterable(paths).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        sendImage(path, original);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                }));
        ((ChatActivity) getActivity()).hideAll();
        resetSelection();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                // Only a successful result carrying a "files" extra is sent; a cancel or empty
                // intent does nothing.
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("files")) {
                    ArrayList<String> files = (ArrayList<String>) data.getSerializableExtra("files");
                    // Defaults to false, so a result without the flag sends compressed images.
                    final boolean original = data.getBooleanExtra("original", false);
                    addDisposable(Flowable.fromIterable(files).subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io()).subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    sendImage(s, original);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    MLog.e(throwable);
                                }
                            }));
                }
                break;
        }
        // The superclass is called for every request code, not only the gallery one.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Both callers run this on an io thread. Without the original flag the path is replaced by the
     * one returned from compressImage, and the image is sent to sid and uid with the cross-domain
     * app key looked up for sid.
     */
    void sendImage(String imagePath, boolean original) {
        if (!original) {
            imagePath = BitmapUtil.compressImage(ConnectApplication.getInstance(), imagePath);
        }
        ChatBean.getInstance().chatImage(sid, uid, imagePath,
                MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid));
    }

    @Override
    public void onDestroy() {
        // Cleanup errors are logged, and the finally block still calls super.onDestroy.
        try {
            if (imageObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(imageObserver);
            }
            if (adapter.getCursor() != null) {
                adapter.getCursor().close();
            }

        } catch (Exception e) {
            MLog.e(e);
        } finally {
            super.onDestroy();
        }
    }
}
