/*
 * Lists past search keywords in a RecyclerView between a header row and a footer row that offers
 * to clear the history. The header is at position 0, then one row per keyword, then the footer
 * last. With no history the adapter reports zero rows, which hides the header and footer too.
 * Keyword taps and footer taps both go to one OnItemClickListener, and the footer sends a null
 * key.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.adapter.holder.FooterHolder;
import com.branoro.adapter.holder.SearchHistoryHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.connect.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call{

    protected static final int VIEW_TYPE_HEADER = 0;
    protected static final int VIEW_TYPE_HISTORY = 1;
    protected static final int VIEW_TYPE_FOOTER = 2;

    private OnItemClickListener onItemClickListener;
    private List<String> historyList;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new SearchResultHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_search_result_header, parent, false));
        }else if(viewType == VIEW_TYPE_HISTORY) {
            return new SearchHistoryHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_search_history, parent,
                            false));
        }else {
            return new FooterHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_search_footer, parent,
                            false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SearchResultHolder){
                ((TextView)holder.itemView).setText(R.string.search_history_label);
            }else if(holder instanceof FooterHolder){
                ((TextView)holder.itemView).setText(R.string.clear_search_history);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener!=null){
                            // A null key tells the listener the clear-history footer was tapped
                            // rather than a keyword.
                            onItemClickListener.onItemClick(v,null);
                        }
                    }
                });
            }else {
                // Keyword rows start after the header, so position 1 shows historyList.get(0).
                final String historyKey = historyList.get(position - 1);
                ((TextView)holder.itemView).setText(historyKey);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener!=null){
                            onItemClickListener.onItemClick(v,historyKey);
                        }
                    }
                });
            }
    }

    @Override
    public int getItemCount() {
        if(historyList == null || historyList.isEmpty()){
            return 0;
        }
        // Adds the header and footer to the keyword rows: 3 keywords make 5 rows, with the header
        // at 0, keywords at 1 to 3 and the footer at 4.
        return historyList.size()+2;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is recognised as the last position, so this depends on getItemCount already
        // matching the current list.
        return  position==0?VIEW_TYPE_HEADER:(position==getItemCount()-1?VIEW_TYPE_FOOTER:VIEW_TYPE_HISTORY);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setHistory(List<String> historyList) {
       // A null or empty list is ignored and the old history stays on screen; clear() is the only
       // way to empty it.
       if (historyList==null||historyList.isEmpty()){
           return;
       }
        this.historyList = historyList;
        notifyDataSetChanged();
    }

    public interface  OnItemClickListener{
        void onItemClick(View view,String key);
    }


    @Override
    public void clear() {
        // A null list makes getItemCount return 0, so the header and footer vanish as well.
        this.historyList=null;
        notifyDataSetChanged();
    }

}
