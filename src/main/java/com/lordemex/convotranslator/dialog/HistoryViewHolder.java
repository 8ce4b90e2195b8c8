/*
 * Displays one history row: its date, the flags for the source and target languages, and the
 * source text. A tap anywhere on the row is passed to the adapter as this holder's item id. That
 * id is the conversation id, because HistoryAdapter uses stable ids taken from conversationId.
 */
package com.lordemex.convotranslator.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordemex.convotranslator.util.ViewFinder;
import com.lordemex.convotranslator.view.CountryFlag;
import com.lordemex.translator.R;

public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	final TextView dateView;
	final CountryFlag flagOne, flagTwo;
	final TextView textView;

	private final HistoryAdapter adapter;

	public HistoryViewHolder(View itemView, HistoryAdapter adapter){
		super(itemView);
		final ViewFinder finder = new ViewFinder(itemView);

		// The whole row is the click target, not just one of its views.
		itemView.setOnClickListener(this);

		dateView = (TextView) finder.findView(R.id.txtListHistoryDate);
		flagOne = (CountryFlag) finder.findView(R.id.listHistoryFlagOne);
		flagTwo = (CountryFlag) finder.findView(R.id.listHistoryFlagTwo);
		textView = (TextView) finder.findView(R.id.txtListHistoryText);

		this.adapter = adapter;
	}

	void bindEntry(HistoryEntry entry){
		dateView.setText(entry.dateText);
		flagOne.setLanguageCode(entry.phrase.getSourceLang());
		flagTwo.setLanguageCode(entry.phrase.getTargetLang());
		textView.setText(entry.phrase.getSourceText());
	}

	@Override
	public void onClick(View v){
		// getItemId gives the stable id of the entry bound to this holder, not its position.
		adapter.notifyItemClicked(getItemId());
	}
}
