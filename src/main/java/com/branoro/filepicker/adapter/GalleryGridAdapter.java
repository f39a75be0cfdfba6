/*
 * Shows picked images in a grid, loading each file with Glide into a target sized from the image's
 * own bounds so that the shorter side equals a quarter of the screen width. A selected image gets
 * a mask and a ticked radio button. Taps toggle the path through the activity, which holds the
 * selection, and long presses go to an optional listener. Each holder's current Glide target is
 * remembered, so a recycled holder's earlier load is cleared before a new one starts.
 */
package com.branoro.filepicker.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.model.FileInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GalleryGridAdapter extends RecyclerView.Adapter {

  private Context context;
  private List<FileInfo> files;
  private LayoutInflater inflater;
  private OnItemLongClickListener longClickListener;
  private FilePickerAcitivty activity;
  private int itemSize;
  /**
   * Weak keys let holders dropped by the RecyclerView be collected together with their entry.
   */
  private final Map<GalleryHolder, Target> targets = new WeakHashMap<GalleryHolder, Target>();

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((GalleryHolder) holder, position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public GalleryGridAdapter(Context context) {
      // A quarter of the screen width is the length passed to calculateImageSize for the shorter
      // side.
      itemSize = getScreenWidth(context) / 4;
    inflater = LayoutInflater.from(context);
    this.context = context;
  }

  public GalleryHolder createHolder(ViewGroup parent, int viewType) {
    return new GalleryHolder(inflater.inflate(R.layout.file_picker_view_chat_gallery_item, parent, false));
  }

  public void bindHolder(final GalleryHolder holder, final int position) {
    final FileInfo info = files.get(position);
    if (info != null) {
      final String path = info.getData();
      final int[] size = calculateImageSize(path, itemSize);
      // Clearing the earlier target stops a slower load for the holder's previous position from
      // overwriting this image.
      Target previous = targets.get(holder);
      if (previous != null) {
        Glide.clear(previous);
      }
      // The target's width and height set the size Glide decodes to, and placeholder images are
      // shown while loading and on failure.
      targets.put(holder, Glide.with(context).load(new File(path)).crossFade().dontAnimate().fitCenter().into(new SimpleTarget(size[0], size[1]) {

        @Override public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
          showBitmap((GlideDrawable) resource, glideAnimation);
        }

        public void showBitmap(GlideDrawable bitmap,
            GlideAnimation<? super GlideDrawable> glideAnimation) {
          holder.imageView.setImageDrawable(bitmap);
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
          holder.imageView.setImageResource(R.drawable.mc_file_downloading);
        }

        @Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
          holder.imageView.setImageResource(R.drawable.mc_file_download_failed);
        }
      }));

      // Selection is reread from the activity on each bind, so recycled holders show the right
      // mask and tick; setActivity must be called before binding.
      boolean check = activity.containsPath(path);
      holder.mask.setVisibility(check ? View.VISIBLE : View.GONE);
      holder.checkBox.setChecked(check);

      holder.imageView.invalidate();
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Unticking always succeeds, but ticking is refused with a toast once the activity holds
          // 10 paths.
          if (holder.checkBox.isChecked()) {
            holder.checkBox.setChecked(false);
            activity.handleFilePath(false, path);
          } else {
            if (activity.isPickerMax()) {
              Toast.makeText(activity.getApplicationContext(), R.string.file_picker_max, Toast.LENGTH_SHORT).show();
            } else {
              holder.checkBox.setChecked(true);
              activity.handleFilePath(true, path);
            }
          }
        }
      });

      holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          if (longClickListener != null) {
            longClickListener.onItemLongClick(position, info);
          }
          // Consumes the long press, so the click handler does not also fire.
          return true;
        }
      });
    }
  }

  /**
   * Looks up Display.getSize(Point) by reflection and reads its x. If the lookup or the call
   * throws, the width comes from getWidth instead.
   */
  private int getScreenWidth(Context context) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    int screenWidth = 0;
    try {
      Class cls = Display.class;
      Class[] parameterTypes = { Point.class };
      Point parameter = new Point();
      Method method = cls.getMethod("getSize", parameterTypes);
      method.invoke(display, parameter);
      screenWidth = parameter.x;
    } catch (Exception e) {
      // Fallback
      screenWidth = display.getWidth();
    }
    return screenWidth;
  }
  
  /**
   * Reads only the image bounds, without decoding pixels, and scales so that the shorter side
   * equals width while keeping the aspect ratio. For example, a 4000x3000 image with width 270
   * gives 360x270, and a 3000x4000 image gives 270x360. A zero height keeps the 360x360 default.
   */
  private int[] calculateImageSize(String path, int width) {
    int[] sizes = { 360, 360 };
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);

    int w = options.outWidth;
    int h = options.outHeight;
    if (h != 0) {
      if (w >= h) {
        sizes[0] = w * width / h;
        sizes[1] = width;
      } else {
        sizes[0] = width;
        sizes[1] = h * width / w;
      }
    }
    return sizes;
  }

  @Override public int getItemCount() {
    return (files != null) ? files.size() : 0;
  }

  public void setLongClickListener(OnItemLongClickListener longClickListener) {
    this.longClickListener = longClickListener;
  }

  public interface OnItemLongClickListener {
    public void onItemLongClick(int position, FileInfo info);
  }

  public void setFiles(List<FileInfo> files) {
    this.files = files;
  }

  public void setActivity(FilePickerAcitivty activity) {
    this.activity = activity;
  }
}
