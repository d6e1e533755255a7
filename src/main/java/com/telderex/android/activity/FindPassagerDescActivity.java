/*
 * Edit screen for a free-text route description, prefilled from the "text" extra. Focus changes
 * swap a literal prompt string in and out of the box and switch its text color. Input is capped at
 * 150 characters. OK returns the text under "text" with result code 100 in an intent aimed at one
 * of four route screens, chosen by the "from" extra.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.normal.SoftInputManager;

/**
 * 找乘客说明界面
 * 
 */
public class FindPassagerDescActivity extends NormalActivity{
	
	private EditText contentEditText;
	
	/**
	 * Holds "1" to "4" when the caller passed a "from" extra, otherwise stays null; onViewClick
	 * uses it to pick the target screen.
	 */
	private String from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_route_input_desc);
		
		contentEditText = (EditText) findViewById(R.id.add_route_input_content_eidtText);
		
		// Both extras are read only when the bundle exists, so the screen opens without any
		// extras.
		if(getIntent().getExtras() != null && getIntent().getExtras().getString("text") != null) {
			contentEditText.setText(getIntent().getExtras().getString("text"));
		}
		if(getIntent().getExtras() != null && getIntent().getExtras().getString("from") != null) {
			from = getIntent().getExtras().getString("from");
		}
		
		contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				String itemText = contentEditText.getText().toString();
				
				// On focus the prompt string is cleared and the input color is applied; when focus
				// is lost with an empty box, the prompt and its hint color come back.
				if (hasFocus) {
					//获得焦点时清除提示文字
					if (itemText != null&&"请输入说明".equals(itemText)) {
						contentEditText.setText("");
						contentEditText.setTextColor(getResources().getColor(R.color.login_input_text_color));
					}
				} else {
					//失去焦点且内容为空时恢复提示文字
					if (itemText != null&&"".equals(itemText)) {
						contentEditText.setText("请输入说明");
						contentEditText.setTextColor(getResources().getColor(R.color.login_normal_text_color));
					}
				}
				
			}
		});
		
		// The first filter returns null, which leaves input unchanged; the LengthFilter then
		// limits the text to 150 characters, typed or set.
		contentEditText.setFilters(new InputFilter[] {new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				return null;
			}
		},new InputFilter.LengthFilter(150)});
		
		findViewById(R.id.add_route_input_desc_main_layout)
		.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the main layout hides the keyboard; returning false lets the touch
				// continue to its normal handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SoftInputManager.hideSoftInput(FindPassagerDescActivity.this);
				}
				return false;
			}
		});
	}

	public void onViewClick(View v) {
		switch(v.getId()) {
		case R.id.add_route_back_button:
			onBackPressed();
			break;
			
		case R.id.add_route_input_desc_ok_button:
			SoftInputManager.hideSoftInput(FindPassagerDescActivity.this);
			
			Intent intent = null;
			// "1" and "2" target the two find-driver screens, work and long route; "3" and "4"
			// target the matching find-passenger screens.
			if("1".equals(from)) {
				intent = new Intent(this, AddFindDriverWorkRouteActivity.class);
			} else if("2".equals(from)) {
				intent = new Intent(this, AddFindDriverLongRouteActivity.class);
			} else if("3".equals(from)) {
				intent = new Intent(this, AddFindPassagerWorkRouteActivity.class);
			} else if("4".equals(from)) {
				intent = new Intent(this, AddFindPassagerLongRouteActivity.class);
			}
			
			
			// With a null or unknown "from" no intent is built, so OK only hides the keyboard and
			// the screen stays open.
			if(intent != null) {
				Bundle bd = new Bundle();
				bd.putString("text", contentEditText.getText().toString());
				intent.putExtras(bd);
				setResult(100, intent);
				finish();
			}
			break;
		}
	}
}
