package com.telderex.android.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.calrilia.android.R;

import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ConfigManager;

/**
 * Asks the user to rate the app in the market. Either answer sets show_evaluate_guide to "1",
 * so IndexActivity shows it only until it is answered.
 */
public class EvaluateGuideDialog extends Dialog implements View.OnClickListener {

	public EvaluateGuideDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.evaluate_guide_dialog);
		findViewById(R.id.goto_market).setOnClickListener(this);
		findViewById(R.id.refuse_evaluate).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ConfigManager.getInstance(getContext()).updateProperty("show_evaluate_guide", "1", getContext());
		if (v.getId() == R.id.goto_market) {
			try {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getContext().getPackageName())));
			} catch (ActivityNotFoundException e) {
				// 没有应用市场
				DortezoLog.logE(e, this);
			}
		}
		dismiss();
	}
}
