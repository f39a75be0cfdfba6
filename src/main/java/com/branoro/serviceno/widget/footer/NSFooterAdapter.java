/*
 * Adds a footer section to a merged list: the given adapters are joined with an extra
 * FooterViewAdapter placed last, and the wrapper's setters forward to that footer adapter. When
 * enabled, the footer adapter reports count + 1 items: position 0 is the footer view, taken from a
 * supplied View or inflated from a layout, and later positions are hidden Space placeholders. Item
 * ids count down from Integer.MIN_VALUE by position, and clear() from NSMergeAdapter.Call switches
 * the footer off.
 */
package com.branoro.serviceno.widget.footer;

import android.support.annotation.LayoutRes;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NSFooterAdapter extends NSMergeAdapter {

  private FooterViewAdapter footerAdapter;

  public NSFooterAdapter(@LayoutRes int id, RecyclerView.Adapter<?>... adapters) {
    // The footer adapter is appended before the super call, and afterwards the last entry of
    // getAdapters is taken as that footer.
    super(appendAdapter(adapters, new FooterViewAdapter(id)));
    RecyclerView.Adapter[] as = getAdapters();
    footerAdapter = (FooterViewAdapter) as[as.length-1];
  }

  public NSFooterAdapter(View footer, RecyclerView.Adapter<?>... adapters) {
    super(appendAdapter(adapters, new FooterViewAdapter(footer)));
    RecyclerView.Adapter[] as = getAdapters();
    footerAdapter = ((FooterViewAdapter) as[as.length-1]);
  }

  /**
   * Copies into an array one longer with the new adapter last; two input adapters give three, with
   * the footer at index 2.
   */
  private static RecyclerView.Adapter<?>[] appendAdapter(RecyclerView.Adapter<?>[] adapters, RecyclerView.Adapter<?> adapter) {
    RecyclerView.Adapter<?>[] as = new RecyclerView.Adapter<?>[adapters.length+1];
    System.arraycopy(adapters, 0, as, 0, adapters.length);
    as[adapters.length] = adapter;
    return as;
  }

  public void setOnItemClickListener(OnItemClickListener l) {
    footerAdapter.setOnItemClickListener(l);
  }

  /** 开启或者关闭Footer, 更新用 {@link #notifyDataSetChanged()} */
  public void setFooterEnabled(boolean enabled) {
    footerAdapter.setFooterEnabled(enabled);
  }

  /** 设置footer数量，更新用 {@link #notifyDataSetChanged()} */
  public void setFooterCount(int footerCount) {
    footerAdapter.setFooterCount(footerCount);
  }

  public void setOnBindFooterListener(OnBindFooterListener l) {
    footerAdapter.setOnBindFooterListener(l);
  }

  public static class FooterViewAdapter extends RecyclerView.Adapter implements NSMergeAdapter.Call {

    /**
     * Placeholder rows beyond the first are plain Space views.
     */
    private static final int TYPE_SPACE = -1;
    private static final int TYPE_FOOTER =
            1;

    private View footerView;
    /**
     * -1 means no layout; it is only inflated when no footer View was supplied.
     */
    private int layoutResId = -1;
    private boolean enabled = true;
    private OnItemClickListener onItemClickListener;
    /**
     * Starts at 0, so an enabled footer shows exactly one item until setFooterCount changes it.
     */
    private int count;
    private OnBindFooterListener onBindFooterListener;

    public FooterViewAdapter(@LayoutRes int layoutResId) {
      this.layoutResId = layoutResId;
      setHasStableIds(true);
    }

    public FooterViewAdapter(View view) {
      this.footerView = view;
    }

    @Override public int getItemViewType(int position) {
      // With count 2 the positions 0, 1, 2 give footer, space, space.
      return position > 0 ? TYPE_SPACE : TYPE_FOOTER; //只有第一项显示Footer，其余为隐藏的Space
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createFooterHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      bindFooterHolder(((NSFooterHolder) holder), position);
    }

    @Override public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
      attachFooterHolder(((NSFooterHolder) holder));
    }

    public NSFooterHolder createFooterHolder(ViewGroup parent, int viewType) {
      if(viewType == TYPE_SPACE) {
        return new NSFooterHolder(new Space(parent.getContext()));
      }
      // Layout inflation passes attachToRoot false so the RecyclerView adds the view itself.
      return new NSFooterHolder(
              footerView
                      ==
                      null
                      ? LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false)
                      : footerView);
    }

    public void bindFooterHolder(final NSFooterHolder holder, int position) {
      if(position == 0) {
        holder.itemView.setVisibility(View.VISIBLE);
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if(onItemClickListener != null) {
              onItemClickListener.onItemClick(holder.itemView);
            }
          }
        });
        if(onBindFooterListener != null) {
          onBindFooterListener.onBind(holder.itemView);
        }
      } else {
        // Placeholder rows are GONE, so they take no space in the list.
        holder.itemView.setVisibility(View.GONE);
      }
    }

    /** 开启或者关闭Footer, 更新用 {@link #notifyDataSetChanged()} */
    public void setFooterEnabled(boolean enabled) {
      // Notifies only on an actual change, so repeated calls with the same value cost nothing.
      if(this.enabled != enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
      }
    }

    /** 设置Footer数量，更新用 {@link #notifyDataSetChanged()} */
    public void setFooterCount(int count) {
      // Unlike setFooterEnabled, this notifies on every call, even with an unchanged count.
      this.count = count;
      notifyDataSetChanged();
    }

    public void attachFooterHolder(NSFooterHolder holder) {
      super.onViewAttachedToWindow(holder);
    }

    @Override public int getItemCount() {
      // Disabled gives 0 items; enabled with count 2 gives 3.
      return enabled ? (count + 1) : 0;
    }

    @Override public long getItemId(int position) {
      // Position 0 gives -2147483648 and position 1 gives -2147483649; the long arithmetic keeps
      // going below the int range.
      return -2147483648L - position;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
      this.onItemClickListener = l;
    }

    public void setOnBindFooterListener(OnBindFooterListener l) {
      this.onBindFooterListener = l;
    }

    /**
     * Clearing disables the footer, which empties this adapter's items.
     */
    @Override public void clear() {
      setFooterEnabled(false);
    }
  }

  public interface OnItemClickListener {
    /**
     * Receives the footer's root view when the footer row is clicked.
     */
    void onItemClick(View itemView);
  }

  public interface OnBindFooterListener {
    /**
     * Called with the footer's root view each time the footer row at position 0 is bound.
     */
    void onBind(View itemView);
  }
}
