/*
 * Lists languages as rows showing a flag, with the locale display name as well in detailed mode.
 * The row whose code equals selectedCode gets view type 1, which gives it a primary-colour
 * background and no click listener, so it cannot be chosen again. Every other row reports its code
 * to the LanguageSelectionListener when tapped. The picker dialog uses two instances: a detailed
 * vertical list and a compact strip of flags.
 */
package com.lordemex.convotranslator.languagepicker;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordemex.convotranslator.Language;
import com.lordemex.convotranslator.view.CountryFlag;
import com.lordemex.convotranslator.view.TextViewWithFont;
import com.lordemex.translator.R;

import java.util.List;
import java.util.Locale;

public class LanguagePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private String selectedCode;
	private List<Language> languages;
	private boolean detailed;
	private LanguageSelectionListener listener;

	public LanguagePickerAdapter(List<Language> languages,
	                             String selectedCode,
	                             boolean detailed,
	                             LanguageSelectionListener listener){

		this.languages = languages;
		this.selectedCode = selectedCode;
		this.detailed = detailed;
		this.listener = listener;
		// Ids are positions, which stay valid because the list is never changed after
		// construction.
		setHasStableIds(true);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		final RecyclerView.ViewHolder holder;
		// The highlight colour is applied when the holder is created. RecyclerView reuses a holder
		// only for the same view type, so a coloured view is never bound to an unselected
		// language.
		if(detailed){
			final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_language_item, parent, false);
			if(viewType == 1)
				v.setBackgroundColor(parent.getContext().getResources().getColor(R.color.colorPrimary));
			holder = new FullViewHolder(v);
		}
		else{
			final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_language_item_small, parent, false);
			if(viewType == 1)
				v.setBackgroundColor(parent.getContext().getResources().getColor(R.color.colorPrimary));
			holder = new CompactViewHolder(v);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
		final String languageCode = languages.get(position).getCode();
		Log.e("LanguagePickerAdapter", "onBindViewHolder: " + languageCode);
		// The name comes from the default locale, e.g. code fr shows as French on an English
		// device.
		final String displayName = new Locale(languageCode).getDisplayName();
		if(!detailed){
			((CompactViewHolder) holder).flag.setLanguageCode(languageCode);
			// Only type 0 rows get a listener; the selected language is never reported.
			if(getItemViewType(position) == 0)
				holder.itemView.setOnClickListener(new LanguageClickListener(languageCode));
		}
		else{
			final FullViewHolder fullViewHolder = (FullViewHolder) holder;
			fullViewHolder.flag.setLanguageCode(languageCode);
			fullViewHolder.label.setText(displayName);
			if(getItemViewType(position) == 0)
				holder.itemView.setOnClickListener(new LanguageClickListener(languageCode));
		}
	}

	@Override
	public int getItemViewType(int position){
		// A null selectedCode never equals a code, so no row is highlighted and every row is
		// clickable.
		return languages.get(position).getCode().equals(selectedCode) ? 1 : 0;
	}

	@Override
	public int getItemCount(){
		return languages == null ? 0 : languages.size();
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder){
		// Clearing the listener keeps a recycled holder from reporting its old language;
		// onBindViewHolder attaches a fresh one for type 0 rows.
		holder.itemView.setOnClickListener(null);
	}

	/**
	 * Holds the code from bind time, so a click reports the language that row showed.
	 */
	private class LanguageClickListener implements View.OnClickListener {
		final String languageCode;

		private LanguageClickListener(String languageCode){
			this.languageCode = languageCode;
		}

		@Override
		public void onClick(View v){
			listener.onLanguageSelected(languageCode);
		}
	}

	interface LanguageSelectionListener {
		void onLanguageSelected(String languageCode);
	}

	static class FullViewHolder extends RecyclerView.ViewHolder {
		CountryFlag flag;
		TextViewWithFont label;


		FullViewHolder(View itemView){
			super(itemView);
			this.flag = itemView.findViewById(R.id.flgLanguagePicker);
			this.label = itemView.findViewById(R.id.languageText);

		}
	}

	static class CompactViewHolder extends RecyclerView.ViewHolder {
		CountryFlag flag;


		CompactViewHolder(View itemView){
			super(itemView);
			this.flag = itemView.findViewById(R.id.flgLanguagePicker);


		}
	}
}
