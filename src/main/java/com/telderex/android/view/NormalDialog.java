/*
 * Shows a two-button question dialog built from the normal_dialog layout under the dialog style;
 * each setter fills a view of that layout, so it works only after the constructor has set the
 * content view.
 */
package com.telderex.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

/**
 * Question dialog with a title and cancel/OK buttons; the caller sets their texts and actions.
 */
public class NormalDialog extends Dialog {

	public NormalDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.normal_dialog);
	}

	public void setCancelAndOkText(String cancel, String ok) {
		((TextView) findViewById(R.id.normal_dialog_cancel_button)).setText(cancel);
		((TextView) findViewById(R.id.normal_dialog_ok_button)).setText(ok);
	}

	/**
	 * Overridden so the title lands in the layout's own text view instead of the window's title
	 * bar.
	 */
	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.normal_dialog_title_textview)).setText(title);
	}

	/**
	 * Replaces any earlier listener on the OK button; this class adds no dismissal to the buttons,
	 * so a listener that should close the dialog calls close.
	 */
	public void setOnOkClickListener(View.OnClickListener listener) {
		findViewById(R.id.normal_dialog_ok_button).setOnClickListener(listener);
	}

	public void setOnCancelClickListener(View.OnClickListener listener) {
		findViewById(R.id.normal_dialog_cancel_button).setOnClickListener(listener);
	}

	public void close() {
		dismiss();
	}
}
