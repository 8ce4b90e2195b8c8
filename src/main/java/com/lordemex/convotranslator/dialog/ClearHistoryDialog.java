/*
 * Asks the user to confirm deleting the whole history; OK hands control to the hosting activity's
 * showFeedbackAndFinish, while Cancel only closes the dialog.
 */
package com.lordemex.convotranslator.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lordemex.convotranslator.MainActivity;

public class ClearHistoryDialog extends DialogFragment {
	/**
	 * The arguments bundle is empty because the dialog reads no settings.
	 */
	public static ClearHistoryDialog newInstance(){
		final Bundle args = new Bundle();
		final ClearHistoryDialog dialog = new ClearHistoryDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		return new AlertDialog.Builder(getContext())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Delete entire history")
				.setMessage("Are you sure?\nYou cannot undo this operation, and your ongoing conversation will be deleted as well.")
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						((MainActivity) getActivity()).showFeedbackAndFinish();
					}
				})
				.create();

	}
}
