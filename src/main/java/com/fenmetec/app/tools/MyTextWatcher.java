package com.fenmetec.app.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Number field watcher: keeps at most two digits after the decimal point, e.g. "12.345" becomes
 * "12.34".
 */
public class MyTextWatcher implements TextWatcher {

	private EditText editText;

	public MyTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		int point = text.indexOf(".");
		if (point >= 0 && text.length() - 1 - point > 2) {
			// Setting the text calls this method again; the shortened text passes unchanged.
			editText.setText(text.substring(0, point + 3));
			editText.setSelection(point + 3);
		}
	}
}
