/*
 * Binds FileInfo records to list rows that show the name, an icon chosen by extension, the size
 * and modified time, and a check mark reflecting the activity's selection. Taps toggle the path
 * through the activity, which holds the real selection, so state is reread on every bind and
 * survives view recycling. Long presses go to an optional listener.
 */
package com.branoro.filepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.model.FileInfo;
import com.branoro.filepicker.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class CommonAdapter extends RecyclerView.Adapter {

  private Context context;
  private List<FileInfo> files;
  private LayoutInflater inflater;
  private FilePickerAcitivty activity;
  private OnItemLongClickListener longClickListener;
  /**
   * Format with two slots, the formatted size and then the date, loaded once from resources.
   */
  private String description;

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((FileItemHolder) holder, position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  /**
   * Keeps the given list reference and does not notify the RecyclerView of the change.
   */
  public void setFiles(List<FileInfo> files) {
    this.files = files;
  }

  public CommonAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    description = context.getString(R.string.file_picker_desc);
  }

  public FileItemHolder createHolder(ViewGroup parent, int viewType) {
    View root = inflater.inflate(R.layout.file_picker_common_item, parent, false);
    return new FileItemHolder(root);
  }

  /**
   * setActivity must be called before this, since binding reads the selection from the activity. A
   * null entry leaves the row showing whatever it was last bound to.
   */
  public void bindHolder(final FileItemHolder holder, final int position) {
    final FileInfo info = files.get(position);
    if (info != null) {
      final File file = new File(info.getData());
      Log.d("CommonAdapter", "CommonAdapter " + position + " " + file.getPath());

      holder.name.setText(file.getName());
      String ext = FileUtils.trimToExtension(file.getName());
      holder.icon.setImageResource(FileUtils.getFileIcon(ext));
      holder.check.setChecked(activity.containsPath(file.getPath()));

      holder.desc.setText(
          String.format(description, FileUtils.formatFileSize(file.length()), formatDate(file.lastModified())));

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The checkbox shows the current state, so tapping a checked row deselects it. An
          // unchecked row is ticked only while the activity is below its limit of 10; otherwise a
          // short toast appears and nothing changes.
          if (holder.check.isChecked()) {
            holder.check.setChecked(false);
            activity.handleFilePath(false, file.getPath());
          } else {
            if (activity.isPickerMax()) {
              Toast.makeText(activity.getApplicationContext(), R.string.file_picker_max, Toast.LENGTH_SHORT).show();
            } else {
              holder.check.setChecked(true);
              activity.handleFilePath(true, file.getPath());
            }
          }
        }
      });

      holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

        @Override public boolean onLongClick(View v) {
          if (longClickListener != null) {
            longClickListener.onLongClick(position, info);
          }
          // Returning true consumes the long press, so the click handler does not also run.
          return true;
        }
      });
    }
  }

  /**
   * Builds a new formatter on each call; the output has minute precision in the default time zone.
   */
  public String formatDate(long time) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    return format.format(time);
  }

  @Override public int getItemCount() {
    return (files != null) ? files.size() : 0;
  }

  public void setActivity(FilePickerAcitivty activity) {
    this.activity = activity;
  }

  public void setLongClickListener(OnItemLongClickListener longClickListener) {
    this.longClickListener = longClickListener;
  }

  public interface OnItemLongClickListener {
    public void onLongClick(int position, FileInfo info);
  }
}
