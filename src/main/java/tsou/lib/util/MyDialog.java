/*
 * DialogFragment that stores its title and message in the arguments Bundle, so they survive the
 * fragment being recreated, and builds a new AlertDialog from them on each creation.
 */
package tsou.lib.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import tsou.lib.R;

/**
 * 只有“确定”按钮的提示框
 */
public class MyDialog extends DialogFragment {

	public static MyDialog newInstance(String title, String message) {
		MyDialog dialog = new MyDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Needs arguments set by newInstance; without them getArguments returns null and this
		// throws. A null listener on the button just dismisses the dialog.
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message")).setPositiveButton(R.string.determine, null).create();
	}
}
