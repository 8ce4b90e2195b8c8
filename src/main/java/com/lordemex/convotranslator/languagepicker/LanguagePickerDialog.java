/*
 * Lets the user pick a language, either from the full list or from a horizontal strip of languages
 * recently used in the history. The chosen code goes back with the caller's id. onCreate finds the
 * receiver: first the fragment named by the tag in the arguments, then the host activity. If
 * neither is a LanguageResultListener, creation fails. The current language is highlighted in both
 * lists and cannot be picked, and Cancel dismisses without a result.
 */
package com.lordemex.convotranslator.languagepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.lordemex.convotranslator.Language;
import com.lordemex.convotranslator.dialog.HistoryDatabase;
import com.lordemex.convotranslator.util.ViewFinder;
import com.lordemex.translator.R;

import java.util.List;

public class LanguagePickerDialog extends DialogFragment
		implements LanguagePickerAdapter.LanguageSelectionListener
{
	private static final String ARG_CALLBACK_ID = "ARG_CALLBACK_ID";
	private static final String ARG_SELECTED_LANG = "ARG_SELECTED_LANG";
	private static final String ARG_FRAGMENT_TAG = "ARG_FRAGMENT_TAG";

	private LanguageResultListener resultListener;

	/**
	 * Only the fragment's tag is stored, so the listener is looked up again in onCreate. A
	 * fragment added without a tag falls back to the activity. targetId comes back unchanged in
	 * the callback, so one listener can tell several pickers apart.
	 */
	public static LanguagePickerDialog newInstance(String language, int targetId, Fragment targetFragment){
		return createInstance(language, targetId, targetFragment.getTag());

	}

	private static LanguagePickerDialog createInstance(String language, int targetId, String targetFragmentTag){
		final Bundle args = new Bundle();
		args.putString(ARG_SELECTED_LANG, language);
		args.putInt(ARG_CALLBACK_ID, targetId);
		args.putString(ARG_FRAGMENT_TAG, targetFragmentTag);

		final LanguagePickerDialog dialog = new LanguagePickerDialog();
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The target fragment takes precedence, and the activity is tried only if the tag lookup
		// fails.
		if(!attachTargetFragment()){
			attachActivity();
		}
		// Fails at creation rather than later when a language is tapped.
		if(resultListener == null)
			throw new IllegalArgumentException("LanguagePickerDialog: failed to attach callbacks");
	}

	private boolean attachTargetFragment(){
		final Bundle args = getArguments();
		final String tag = args.getString(ARG_FRAGMENT_TAG);
		// No tag means the caller was not a tagged fragment, so the activity is the fallback.
		if(tag == null || tag.isEmpty())
			return false;

		// The target must be in the same FragmentManager this dialog was added to, or the lookup
		// returns null.
		final FragmentManager fm = getFragmentManager();
		final Fragment target = fm.findFragmentByTag(tag);

		if(target != null && target instanceof LanguageResultListener){
			resultListener = (LanguageResultListener) target;
			return true;
		}
		else return false;
	}

	private boolean attachActivity(){
		if(getActivity() instanceof LanguageResultListener){
			resultListener = (LanguageResultListener) getActivity();
			return true;
		}
		return false;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		final Bundle args = getArguments();
		final String selectedLanguage = args.getString(ARG_SELECTED_LANG);


		// No parent is given because AlertDialog supplies its own container for the view.
		final View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_language_picker, null, false);
		final ViewFinder finder = new ViewFinder(layout);

		final RecyclerView languageMainRV = (RecyclerView) finder.findView(R.id.recLanguagePickerMain);
		languageMainRV.setLayoutManager(new LinearLayoutManager(getContext()));

		final List<Language> langList = Language.getAllLanguages();
		final LanguagePickerAdapter adapter = new LanguagePickerAdapter(langList, selectedLanguage, true, this);
		languageMainRV.setAdapter(adapter);


		final RecyclerView languageRecentRV = (RecyclerView) finder.findView(R.id.recLanguagePickerRecent);
		languageRecentRV.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

		// loadRecentLanguages opens and closes its own database handle and returns at most ten
		// languages, newest first.
		final HistoryDatabase db = new HistoryDatabase(getContext());
		final List<Language> topRecentLanguages = db.loadRecentLanguages();

		// The compact strip gets the same selected code, so the current language is disabled there
		// too.
		final LanguagePickerAdapter recentAdapter = new LanguagePickerAdapter(topRecentLanguages,
				selectedLanguage, false, this);
		languageRecentRV.setAdapter(recentAdapter);

		finder.findView(R.id.btnLanguagePickerCancel, new View.OnClickListener() {
			@Override
			public void onClick(View v){
				dismiss();
			}
		});

		return new AlertDialog.Builder(getContext())
				.setView(layout)
				.create();
	}

	@Override
	public void onLanguageSelected(String languageCode){
		// The id given at creation is passed back, and then the dialog closes.
		resultListener.onLanguageResult(getArguments().getInt(ARG_CALLBACK_ID), languageCode);
		dismiss();
	}

	public interface LanguageResultListener {
		void onLanguageResult(int clientId, String languageCode);
	}
}
