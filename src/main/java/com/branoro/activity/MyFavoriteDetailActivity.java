/*
 * Shows one saved favorite in detail and lets the user forward or delete it. A caller starts it
 * through startForResult with a favorite entry as an extra, and onCreate binds the views.
 * afterViews then parses the entry's JSON content into an IMMessage, whose sub type picks which
 * content area is made visible: an image, rich text built by renderRichText, an audio player, or
 * plain text. The options menu opens an action sheet in clickMore, whose delete path returns the
 * deleted ids to the caller and finishes. linkBean is registered in afterViews and unregistered in
 * onDestroy.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.branoro.bean.LinkBean;
import com.branoro.bean.MyFavoritesBean;
import com.branoro.widget.ActionSheet;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.IMMessageFetcher;
import com.branoro.glide.IMMessageListener;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.rest.IMMessageJsonDeserializer;
import com.branoro.rest.result.MyFavoritesListResult;
import com.branoro.type.OrganizationActionType;
import com.branoro.widget.MideaAudioView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p/>
 * Description : 我的收藏的详情
 */
public class MyFavoriteDetailActivity extends McBaseActivity {

  /**
   * Intent key shared by startForResult and onCreate, so both sides must use this constant.
   */
  public static final String FAV_ENTITY_EXTRA = "favEntity";

  @BindView(com.branoro.wrap.R.id.head_image)
  ImageView headImage;

  @BindView(com.branoro.wrap.R.id.name)
  TextView name;

  @BindView(com.branoro.connect.R.id.my_fav_date)
  TextView myFavDate;

  @BindView(com.branoro.connect.R.id.my_fav_content)
  TextView myFavContent;

  @BindView(com.branoro.connect.R.id.my_fav_image)
  ImageView myFavImage;

  @BindView(com.branoro.connect.R.id.audio_view)
  MideaAudioView audioView;

  @BindView(com.branoro.connect.R.id.my_fav_source)
  TextView myFavSource;

  @BindView(com.branoro.connect.R.id.my_fav_rich_text)
  LinearLayout myFavRichText;

  /**
   * Read from the launching intent in onCreate; afterViews dereferences it at once, so the
   * activity needs this extra to start.
   */
  private MyFavoritesListResult.FavEntity favEntity;

  /**
   * Parsed from favEntity's content in afterViews and reused by the image click handler and the
   * forward action in clickMore.
   */
  private IMMessage message;

  private LinkBean linkBean;

  private Gson mGson;

  /**
   * The caller gets the result back under requestCode; after a delete it carries RESULT_OK and a
   * delete_id list.
   */
  public static void startForResult(Activity context, int requestCode, MyFavoritesListResult.FavEntity fav) {
    Intent intent = new Intent(context, MyFavoriteDetailActivity.class);
    intent.putExtra(FAV_ENTITY_EXTRA, fav);
    context.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.branoro.connect.R.layout.activity_my_favorite_detail);
    // Binding must come before afterViews, which reads the bound view fields.
    ButterKnife.bind(this);
    favEntity = getIntent().getParcelableExtra(FAV_ENTITY_EXTRA);

    afterViews();
  }

  private void afterViews() {
    getCustomActionBar().setTitle(getString(com.branoro.connect.R.string.mc_my_favorite_detail));
    // The custom deserializer is registered so that the favorite's JSON content becomes an
    // IMMessage at the fromJson call below.
    mGson = new GsonBuilder().registerTypeAdapter(IMMessage.class, new IMMessageJsonDeserializer()).create();

    linkBean = LinkBean.newInstance(MyFavoriteDetailActivity.this);
    // Paired with the unregister call in onDestroy.
    linkBean.register();

    GlideUtil.createContactHead(MyFavoriteDetailActivity.this, headImage, favEntity.getMip());
    name.setText(favEntity.getContentInfo().getFName());
    myFavDate.setText(favEntity.getFavoriteTime());

    // When the source name is null or empty, the source view's text is left as the layout sets it.
    if (!TextUtils.isEmpty(favEntity.getSourceName())) {
      myFavSource.setText(getString(com.branoro.connect.R.string.mc_my_favorite_source, favEntity.getSourceName()));
    }

    message = mGson.fromJson(favEntity.getContent(), IMMessage.class);
    // One branch runs and makes only its own content view visible; the other content views keep
    // the visibility the layout gives them.
    switch (message.getMessageSubType()) {
      case MESSAGE_CHAT_IMAGE:
        myFavImage.setVisibility(View.VISIBLE);
        // The IMMessage itself is the Glide model; DiskCacheStrategy.SOURCE keeps the fetched
        // original data on disk, and fitCenter scales it to fit the view.
        Glide
            .with(MyFavoriteDetailActivity.this)
            .load(message)
            .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
            .error(com.branoro.connect.R.drawable.chat_image_download_failed)
            .fitCenter()
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(myFavImage);
        myFavImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // PhotoViewerActivity gets a one-item list holding this message, with the same message
            // as the current one.
            ArrayList<IMMessage> messageList = new ArrayList<>();
            messageList.add(message);
            Intent intent = new Intent(MyFavoriteDetailActivity.this, PhotoViewerActivity.class);
            intent.putExtra("curMessage", message);
            intent.putExtra("messages", messageList);

            startActivity(intent);

          }
        });
        break;
      case MESSAGE_CHAT_RICHTEXT:
        myFavRichText.setVisibility(View.VISIBLE);
        renderRichText(message);
        break;
      case MESSAGE_CHAT_AUDIO:
        // This load has no view target; it runs only so the listener can tell the audio view
        // whether the file has expired.
        Glide
            .with(MyFavoriteDetailActivity.this)
            .load(message)
            .listener(new RequestListener() {
              @Override
              public boolean onException(Exception e, Object model, Target target,
                                         boolean isFirstResource) {
                boolean handled = false;
                // Returning true only for FileExpireException marks that error as handled here;
                // any other exception returns false and is left to Glide.
                if (e instanceof IMMessageFetcher.FileExpireException) {
                  audioView.setExpire(true);
                  handled = true;
                }
                return handled;
              }

              @Override
              public boolean onResourceReady(Object resource, Object model, Target target,
                                             boolean isFromMemoryCache, boolean isFirstResource) {
                // A successful fetch clears any expired state, and returning false leaves Glide's
                // normal handling in place.
                audioView.setExpire(false);
                return false;
              }
            })
            .into(0, 0);

        // Duration and task id come from favEntity's content info, not from the parsed message.
        final IMMessage.ElementAudio audio =
            (IMMessage.ElementAudio) favEntity.getContentInfo().serialize(IMMessage.ElementAudio.class);
        audioView.setVisibility(View.VISIBLE);
        audioView.setDuration(audio.duration);
        audioView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Each tap plays the audio identified by the element's task id.
            audioView.play(audio.taskId);
          }
        });
        break;
      default:
        myFavContent.setVisibility(View.VISIBLE);
        myFavContent.setMovementMethod(MideaLinkMovementMethod.getInstance());
        myFavContent.setText(favEntity.getContentInfo().getBody());
        break;
    }
  }

  @Override
  protected void onDestroy() {
    // linkBean is still null if onDestroy runs before afterViews created it.
    if (linkBean != null) {
      linkBean.unregister();
    }

    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(com.branoro.connect.R.menu.my_fav_detail, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    // Only action_more is handled here; any other item goes to the base class.
    if (item.getItemId() == com.branoro.wrap.R.id.action_more) {
      clickMore();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  void clickMore() {
    ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {
      @Override
      public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The index follows the order of the mc_my_favorite_menu array: 0 forwards the message and
        // 1 deletes the favorite, while any other index does nothing.
        switch (index) {
          case 0:
            // 转发
            ArrayList<IMMessage> messages = new ArrayList<>();
            messages.add(message);
            // Forwarding passes a one-item list of the parsed message to a single-select contact
            // chooser.
            ContactChooserActivity.intent(MyFavoriteDetailActivity.this)
                .multiSelect(false)
                .actionType(OrganizationActionType.FORWARDING)
                .messages(messages).start();
            break;
          case 1:
            // 删除我的收藏
            MyFavoritesBean.delete(MyFavoriteDetailActivity.this, Collections.singletonList(favEntity.getId()), new MyFavoritesBean.DelCallback() {
              @Override
              public void onResult(Iterator<String> iterator) {
                ArrayList<String> ids = new ArrayList<>();
                // A null iterator yields an empty delete_id list, but the activity still returns
                // RESULT_OK and finishes.
                if (iterator != null) {
                  while (iterator.hasNext()) {
                    ids.add(iterator.next());
                  }
                }
                Intent intent = new Intent();
                intent.putExtra("delete_id", ids);
                setResult(RESULT_OK, intent);
                finish();
              }
            });
            break;
        }
      }

      @Override
      public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

      }
    };

    ActionSheet.createBuilder(this, getSupportFragmentManager())
        .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
        .setOtherButtonTitles(getResources().getStringArray(com.branoro.connect.R.array.mc_my_favorite_menu))
        .setCancelableOnTouchOutside(true).setListener(actionSheetListener).build()
        .show();
  }

  /**
   * Appends one child view per rich text element to myFavRichText, in list order: an ImageView for
   * each element of type image and an EmojiconTextView for any other. A null element list adds
   * nothing.
   */
  private void renderRichText(final IMMessage imMessage) {
    imMessage.serialTaskId();

    List<IMMessage.ElementRichText> richTexts = imMessage.getElementContents();
    if (richTexts != null) {
      for (IMMessage.ElementRichText imElement : richTexts) {

        // Image elements load a copy of the message carrying the element's task id
        if (TextUtils.equals(imElement.type, "image")) {
          // Each image element gets its own clone carrying that element's task id, so one message
          // can load several images; if clone returns null, the element is skipped and no view is
          // added.
          IMMessage replicaMsg = imMessage.clone();
          if (replicaMsg != null) {
            ImageView img = new ImageView(this);
            img.setAdjustViewBounds(true);
            // The view is added before the load starts, so it holds the element's place in the
            // list while the image is still loading.
            myFavRichText.addView(img);
            replicaMsg.setTaskId(imElement.taskId);
            Glide
                .with(MyFavoriteDetailActivity.this)
                .load(replicaMsg)
                .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                .error(com.branoro.connect.R.drawable.chat_image_download_failed)
                .fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new IMMessageListener(img))
                .into(img);

            img.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent = new Intent(MyFavoriteDetailActivity.this, PhotoViewerActivity.class);
                // The viewer receives the original message rather than the clone, so every image
                // element opens the same message.
                intent.putExtra("curMessage", imMessage);
                intent.putExtra("messages", new ArrayList<>(Collections.singletonList(imMessage)));
                startActivity(intent);
              }
            });
          }
        } else {
          EmojiconTextView text = new EmojiconTextView(this);
          text.setText(imElement.text);
          // Web addresses, email addresses and phone numbers in the text become links, and tap
          // handling is given to MideaLinkMovementMethod.
          text.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
          text.setLinksClickable(false);
          text.setMovementMethod(MideaLinkMovementMethod.getInstance());
          myFavRichText.addView(text);
        }
      }
    }
  }
}
