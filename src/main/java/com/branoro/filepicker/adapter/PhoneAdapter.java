/*
 * Lists the entries of a folder as rows. Folders show their child count and a more button, and
 * they pass taps to an optional click listener. Files show their size, an icon chosen by extension
 * and a check mark, and taps toggle the path in the activity's selection. Rows are filled only for
 * entries that exist on disk.
 */
package com.branoro.filepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class PhoneAdapter extends RecyclerView.Adapter {

  private Context context;
  private List<File> files;
  private LayoutInflater inflater;
  /**
   * Both formats are read once: descFormat takes a size or count text and a date, and totalFormat
   * takes a child count.
   */
  private String descFormat, totalFormat;
  private OnItemClickListener clickListener;
  private FilePickerAcitivty activity;

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((FileItemWithMoreHolder) holder, position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public PhoneAdapter(Context context, List<File> files) {
    inflater = LayoutInflater.from(context);
    this.files = files;
    this.context = context;
    descFormat = context.getString(R.string.file_picker_desc);
    totalFormat = context.getString(R.string.file_picker_total);
  }

  public FileItemWithMoreHolder createHolder(ViewGroup parent, int viewType) {
    View root = inflater.inflate(R.layout.file_picker_phone_item, parent, false);
    return new FileItemWithMoreHolder(root);
  }

  /**
   * setActivity must be called before a file row is bound, since the check state is read from the
   * activity's selection.
   */
  public void bindHolder(final FileItemWithMoreHolder holder, final int position) {
    final File file = files.get(position);
    if (file != null && file.exists()) {
      holder.name.setText(file.getName());
      String desc = null;
      if (file.isDirectory()) {
        // list() returns null for directories that cannot be read
        String[] children = file.list();
        // An unreadable folder therefore shows a count of 0.
        int size = children != null ? children.length : 0;
        String text = String.format(totalFormat, size);
        desc = String.format(descFormat, text, formatDate(file.lastModified()));
        holder.icon.setImageResource(R.drawable.fdr);
        // Folders cannot be picked, so the check mark is hidden and the more button is shown
        // instead.
        holder.check.setVisibility(View.GONE);
        holder.moreButton.setVisibility(View.VISIBLE);
      } else {
        desc = String.format(descFormat, FileUtils.formatFileSize(file.length()),
          formatDate(file.lastModified()));
        String type = FileUtils.trimToExtension(file.getName());
        holder.icon.setImageResource(FileUtils.getFileIcon(type));
        holder.check.setVisibility(View.VISIBLE);
        holder.moreButton.setVisibility(View.GONE);

        boolean check = activity.containsPath(file.getPath());

        holder.check.setChecked(check);
      }
      holder.desc.setText(desc);

      holder.itemView.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          // Folder taps are left entirely to the listener, and with none set they do nothing.
          if (file.isDirectory()) {
            if (clickListener != null) {
              clickListener.onItemClick(file, position);
            }
          } else {
            // Unticking always succeeds, but ticking is refused with a short toast once 10 paths
            // are held.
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

  public void setClickListener(OnItemClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public interface OnItemClickListener {
    public void onItemClick(File file, int position);
  }

  /**
   * Replaces the list reference only; the RecyclerView is not notified here.
   */
  public void setFiles(List<File> files) {
    this.files = files;
  }

  public void setActivity(FilePickerAcitivty activity) {
    this.activity = activity;
  }
}
