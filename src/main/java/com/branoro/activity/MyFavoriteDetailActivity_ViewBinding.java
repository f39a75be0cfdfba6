/*
 * Binds the eight view fields that MyFavoriteDetailActivity declares with @BindView, and releases
 * them in unbind. Each id passed here must be the one named in the matching annotation. The fields
 * nulled in unbind must mirror the ones set in the constructor. Once unbind has cleared target, a
 * second call throws IllegalStateException.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.MideaAudioView;
import com.branoro.wrap.R;

public class MyFavoriteDetailActivity_ViewBinding<T extends MyFavoriteDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyFavoriteDetailActivity_ViewBinding(T target, View source) {
    // Stored so that unbind can find the fields to clear; unbind later sets it back to null.
    this.target = target;

    // headImage and name take ids from com.branoro.wrap.R, imported here as R. The other fields use
    // com.branoro.connect.R, matching their @BindView declarations.
    target.headImage = Utils.findRequiredViewAsType(source, R.id.head_image, "field 'headImage'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // A missing or mistyped view throws during ButterKnife.bind in onCreate, before afterViews
    // uses these fields.
    target.myFavDate = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.my_fav_date, "field 'myFavDate'", TextView.class);
    target.myFavContent = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.my_fav_content, "field 'myFavContent'", TextView.class);
    target.myFavImage = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.my_fav_image, "field 'myFavImage'", ImageView.class);
    target.audioView = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.audio_view, "field 'audioView'", MideaAudioView.class);
    target.myFavSource = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.my_fav_source, "field 'myFavSource'", TextView.class);
    target.myFavRichText = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.my_fav_rich_text, "field 'myFavRichText'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every bound field keeps the finished activity from holding on to its view tree.
    target.headImage = null;
    target.name = null;
    target.myFavDate = null;
    target.myFavContent = null;
    target.myFavImage = null;
    target.audioView = null;
    target.myFavSource = null;
    target.myFavRichText = null;

    this.target = null;
  }
}
