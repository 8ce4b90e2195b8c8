/*
 * Shows history entries in a RecyclerView and reports taps as conversation ids. setEntries swaps
 * in a new list and redraws it. Each row's HistoryViewHolder reports a click through
 * notifyItemClicked, passing its stable item id. getItemId takes that id from the entry's
 * conversationId, and the adapter forwards it to the ItemClickListener.
 */
package com.lordemex.convotranslator.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordemex.translator.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {
	private ItemClickListener listener;
	private List<HistoryEntry> entries;

	public HistoryAdapter(ItemClickListener listener){
		this.listener = listener;
		// Stable ids let the holder's getItemId return the conversation id when a row is clicked.
		setHasStableIds(true);
	}

	/**
	 * Until this is called, entries is null and the list shows no rows.
	 */
	public void setEntries(List<HistoryEntry> entries){
		this.entries = entries;
		notifyDataSetChanged();
	}

	public HistoryViewHolder newHolder(ViewGroup parent, int viewType){
		final Context context = parent.getContext();
		final View historyItem = LayoutInflater.from(context).inflate(R.layout.list_history_item, parent, false);
		return new HistoryViewHolder(historyItem, this);
	}

	public void bindHolder(HistoryViewHolder holder, int pos){
		holder.bindEntry(entries.get(pos));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		return newHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
		bindHolder((HistoryViewHolder) holder, position);
	}

	@Override
	public int getItemCount(){
		return entries == null ? 0 : entries.size();
	}

	@Override
	public long getItemId(int position){
		// Stable ids must be unique per row; loadEntries groups rows by ID_convo, so each
		// conversation appears once.
		return entries.get(position).conversationId;
	}

	void notifyItemClicked(long id){
		listener.onItemClick(id);
	}

	public interface ItemClickListener {
		void onItemClick(long conversationId);
	}
}
