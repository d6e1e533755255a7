/*
 * Drives a password-reset screen with three inputs: phone number, six-digit verification code and
 * new password. Each field's focus listener swaps its icon and clear button, and its text watcher
 * calls changeLoginStatus, which enables the submit button only when all three values pass
 * checkPhone, checkPassword and the code-length check. A text or voice code can be requested for
 * the phone, and a successful text request starts a Timer whose ticks post CHANGE_TIME to
 * myHandler to show a countdown on the code button. Submitting runs checkInput, then sends the
 * phone, code and processed password through ForgotRequestTask and moves to
 * ResetPasswordSuccessActivity on success.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.forgotpsw.ForgotRequestTask;
import com.telderex.android.api.user.validate.GetValidateAsyncTask;
import com.telderex.android.api.user.validate.GetVoiceValidateAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.api.user.forgotpsw.ForgotRequestListener;
import com.dortezo.android.common.api.user.forgotpsw.ForgotRequestResult;
import com.dortezo.android.common.normal.SoftInputManager;
import com.dortezo.android.common.normal.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgotActivity extends NormalActivity {
	/**
	 * Created fresh on each successful text-code request and cancelled when the countdown reaches
	 * zero or the activity is destroyed.
	 */
	private Timer timer;
	/**
	 * Cleared when a text code is sent and set again when the countdown ends, so the code button
	 * cannot start a second request while one countdown runs.
	 */
	private boolean canRequestValidate = true;
	private boolean canRequestVoiceValidate = true;
	/**
	 * Seconds left in the current countdown, set to 30 after a successful request and lowered by
	 * one on each CHANGE_TIME tick.
	 */
	private int count = 0;
	private EditText phoneEditText;
	private EditText validateEditText;
	private EditText passwordEditText;
	/**
	 * Toggled by the eye button; true means the password is shown as plain text.
	 */
	private boolean show_psw;
	/**
	 * Created in onCreate and used by ValidateTimerTask, so Timer ticks from a background thread
	 * update the views through this handler.
	 */
	private Handler myHandler;
	private static final int CHANGE_TIME = 1001;
	private Button validateButton;
	private Button voiceValidateButton;
	/**
	 * Total countdown ticks across all requests; it is never reset, so the help link stays hidden
	 * until 45 ticks have passed.
	 */
	private int allCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_psw);
		phoneEditText = (EditText)findViewById(R.id.forgot_phone_edittext);
		validateEditText = (EditText)findViewById(R.id.forgot_validate_edittext);
		passwordEditText = (EditText)findViewById(R.id.forgot_new_psw_edittext);
		validateButton = (Button)findViewById(R.id.forgot_validate_button);
		voiceValidateButton = (Button)findViewById(R.id.register_first_call_button);
		((TextView)findViewById(R.id.register_receive_code_failed_alert_textview)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView)findViewById(R.id.register_sound_validate_textview)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		
		// The phone icon is highlighted while the field has focus; the clear button shows only
		// when the field has focus and holds text.
		phoneEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Drawable d = getResources().getDrawable(R.drawable.img_phone_highlight);    
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());  
					phoneEditText.setCompoundDrawables(d, null, null, null);
					if(TextUtils.isEmpty(phoneEditText.getText().toString())){
						findViewById(R.id.forgot_phone_clear_button).setVisibility(View.GONE);
					}else{
						findViewById(R.id.forgot_phone_clear_button).setVisibility(View.VISIBLE);
					}
				}else{
					Drawable d = getResources().getDrawable(R.drawable.img_phone);    
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());  
					phoneEditText.setCompoundDrawables(d, null, null, null);
					findViewById(R.id.forgot_phone_clear_button).setVisibility(View.GONE);
				}
			}
		});
		phoneEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int changed) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int changed, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				changeLoginStatus();
				// An 11-character number starting with 1 gets the active button colours and a
				// clickable voice-call area; this is a look-only check, and the full check happens
				// in checkPhone when the button is pressed.
				if(phoneEditText.getText().toString().length() == 11 && phoneEditText.getText().toString().startsWith("1")){
					validateButton.setBackgroundResource(R.drawable.message_accept_selector);
					validateButton.setTextColor(Color.WHITE);
					voiceValidateButton.setBackgroundResource(R.drawable.register_img_call_code_orange);
					findViewById(R.id.register_first_call_layout).setClickable(true);
					((TextView)findViewById(R.id.register_sound_validate_textview)).setTextColor(ForgotActivity.this.getResources().getColor(R.color.register_accept_validate_text));
				}else{
					validateButton.setBackgroundResource(R.drawable.register_btn_null);
					validateButton.setTextColor(ForgotActivity.this.getResources().getColor(R.color.login_btn_unable));
					voiceValidateButton.setBackgroundResource(R.drawable.register_img_call_code_grey);
					findViewById(R.id.register_first_call_layout).setClickable(false);
					((TextView)findViewById(R.id.register_sound_validate_textview)).setTextColor(ForgotActivity.this.getResources().getColor(R.color.register_not_accept_validate_text));
				}
				// Shows or hides the clear button as the text changes, since the focus listener
				// runs only when focus changes.
				if(TextUtils.isEmpty(phoneEditText.getText().toString())){
					findViewById(R.id.forgot_phone_clear_button).setVisibility(View.GONE);
				}else{
					findViewById(R.id.forgot_phone_clear_button).setVisibility(View.VISIBLE);
				}
			}
		});
		// The first filter returns null, which tells Android to keep the typed text as it is; the
		// LengthFilter then caps the number at 11 characters.
		phoneEditText.setFilters(new InputFilter[]{new InputFilter(){

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				return null;
			}
			
		}, new InputFilter.LengthFilter(11)});
		
		// Accepts only the ten digit characters, so pasted or typed letters are dropped from the
		// phone field.
		phoneEditText.setKeyListener(new NumberKeyListener() {
			
			@Override
			public int getInputType() {
				// Reports a text input type, so the keyboard shown is the normal text keyboard
				// even though only digits are kept.
				return InputType.TYPE_CLASS_TEXT;    
			}
			
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};    
				return numberChars;
			}
		});
		
		
		// Same icon and clear-button handling as the phone field, using the code-field resources.
		validateEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					Drawable d = getResources().getDrawable(R.drawable.img_code_highlight);    
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());  
					validateEditText.setCompoundDrawables(d, null, null, null);
					if(TextUtils.isEmpty(validateEditText.getText().toString())){
						findViewById(R.id.forgot_validate_clear_button).setVisibility(View.GONE);
					}else{
						findViewById(R.id.forgot_validate_clear_button).setVisibility(View.VISIBLE);
					}
				}else{
					Drawable d = getResources().getDrawable(R.drawable.img_code);    
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());  
					validateEditText.setCompoundDrawables(d, null, null, null);
					findViewById(R.id.forgot_validate_clear_button).setVisibility(View.GONE);
				}
			}
		});
		
		validateEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int changed) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int changed, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				changeLoginStatus();
				if(TextUtils.isEmpty(validateEditText.getText().toString())){
					findViewById(R.id.forgot_validate_clear_button).setVisibility(View.GONE);
				}else{
					findViewById(R.id.forgot_validate_clear_button).setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Caps the verification code at 6 characters, the exact length changeLoginStatus and
		// checkInput require.
		validateEditText.setFilters(new InputFilter[]{new InputFilter(){

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				return null;
			}
			
		}, new InputFilter.LengthFilter(6)});
		
		validateEditText.setKeyListener(new NumberKeyListener() {
			
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_TEXT;    
			}
			
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};    
				return numberChars;
			}
		});
		
		// Same focus handling again, for the password field and its lock icon.
		passwordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Drawable d = getResources().getDrawable(R.drawable.img_lock_highlight);    
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());  
					passwordEditText.setCompoundDrawables(d, null, null, null);
					if(TextUtils.isEmpty(passwordEditText.getText().toString())){
						findViewById(R.id.forgot_psw_clear_button).setVisibility(View.GONE);
					}else{
						findViewById(R.id.forgot_psw_clear_button).setVisibility(View.VISIBLE);
					}
				}else{
					Drawable d = getResources().getDrawable(R.drawable.img_lock);    
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());  
					passwordEditText.setCompoundDrawables(d, null, null, null);
					findViewById(R.id.forgot_psw_clear_button).setVisibility(View.GONE);
				}
			}
		});
		
		passwordEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int changed) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int changed, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				changeLoginStatus();
				if(TextUtils.isEmpty(passwordEditText.getText().toString())){
					findViewById(R.id.forgot_psw_clear_button).setVisibility(View.GONE);
				}else{
					findViewById(R.id.forgot_psw_clear_button).setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		
		// Hides the soft keyboard when any touch starts on the main layout.
		findViewById(R.id.forgot_psw_main_layout).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {    
                     SoftInputManager.hideSoftInput(ForgotActivity.this);    
                   }
				// Returning false leaves the touch unconsumed, so child views still receive it.
				return false;
			}
		});
		
		// Runs on the thread that created it, so the tick handling below can change views even
		// though the Timer thread sends the messages.
		myHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case CHANGE_TIME:
						// Example: with count 30 the button shows 30 seconds and then count
						// becomes 29; after the tick that shows 1, count reaches 0 and the next
						// tick restores the button.
						if(count > 0){
							// With 30 ticks per request, the first countdown ends at allCount 30,
							// and the alert appears during the second countdown once allCount
							// reaches 45.
							if(allCount >= 45){
								findViewById(R.id.register_receive_code_failed_alert_textview).setVisibility(View.VISIBLE);
							}
							validateButton.setText(count + "秒后\n重新获取");
							count--;
							allCount++;
						}else{
							validateButton.setBackgroundResource(R.drawable.message_accept_selector);
							validateButton.setText(ForgotActivity.this.getResources().getString(R.string.register_validate_button));
							canRequestValidate = true;
							timer.cancel();
						}
					break;
				}
			}
			
		};
		
		((TextView)findViewById(R.id.register_receive_code_failed_alert_textview)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The underlined help text opens CallCustomActivity.
		findViewById(R.id.register_receive_code_failed_alert_textview).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent callCustomIntent = new Intent(ForgotActivity.this,CallCustomActivity.class);
				startActivity(callCustomIntent);
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		// timer stays null until the first successful code request, so the check avoids calling
		// cancel on null.
		if (timer != null) {
			timer.cancel();
		}
		// Drops any tick already queued, so the handler cannot update views after the activity is
		// destroyed.
		myHandler.removeMessages(CHANGE_TIME);
		super.onDestroy();
	}
	
	/**
	 * Called from all three text watchers, so the submit button state follows every edit; the
	 * button is made unclickable rather than disabled.
	 */
	public void changeLoginStatus(){
		if(checkPassword() && checkPhone() && validateEditText.getText().toString().length() == 6){
			((Button)findViewById(R.id.forgot_submit_button)).setClickable(true);
			((Button)findViewById(R.id.forgot_submit_button)).setBackgroundResource(R.drawable.login_button_orange_selector);
			((Button)findViewById(R.id.forgot_submit_button)).setTextColor(getResources().getColor(R.color.register_register_button_text_color));
		}else{
			((Button)findViewById(R.id.forgot_submit_button)).setClickable(false);
			((Button)findViewById(R.id.forgot_submit_button)).setBackgroundResource(R.drawable.register_btn_null);
			((Button)findViewById(R.id.forgot_submit_button)).setTextColor(getResources().getColor(R.color.login_btn_unable));
		}
	}
	
	/**
	 * Returns false for an empty password, for text equal to the register_psw_title string, or for
	 * a length outside 6 to 18; for example, 5 characters fails and 18 passes.
	 */
	public boolean checkPassword(){
		boolean result = true;
		String psw = passwordEditText.getText().toString();
		if(psw == null || "".equals(psw) || getString(R.string.register_psw_title).equals(psw)){
			result = false;
		}else if(psw.length() < 6 || psw.length() > 18){
			result = false;
		}
		return result;
	}
	
	/**
	 * Rejects an empty phone or one equal to the register_phone_title string, then leaves the
	 * format check to StringUtil.isMobile.
	 */
	public boolean checkPhone(){
		boolean result = true;
		String phone = phoneEditText.getText().toString();
		if(phone == null || "".equals(phone)){
			result = false;
		}else if(getString(R.string.register_phone_title).equals(phone)){
			result = false;
		}else if(!StringUtil.isMobile(phone)){
			result = false;
		}
		return result;
	}
	
	/**
	 * Handles clicks by view id for the clear buttons, back, code requests, the password eye and
	 * submit.
	 */
	public void onViewClick(View view){
		switch (view.getId()) {
		case R.id.forgot_back_button:
			onBackPressed();
			break;
		case R.id.forgot_phone_clear_button:
			phoneEditText.setText("");
			break;
		case R.id.forgot_validate_clear_button:
			validateEditText.setText("");
			break;
		// The text code is requested only if the phone passes checkPhone and no countdown is
		// running; otherwise the click does nothing.
		case R.id.forgot_validate_button:
			if(this.checkPhone()){
				// 再次验证手机号码
				if(canRequestValidate){
					// 请求验证码
					getValidate();
				}
			}
			
			break;
		// Unlike the text-code button, this runs no phone check and no countdown; the layout is
		// only made clickable when the phone looks valid in afterTextChanged.
		case R.id.register_first_call_layout:
			getVoiceValidate();
			break;
		case R.id.forgot_psw_clear_button:
			passwordEditText.setText("");
			break;
		case R.id.forgot_psw_show_button:
			// Changing the input type switches between plain and masked display.
			show_psw = !show_psw;
			if (passwordEditText != null) {
				if (show_psw) {
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
					((Button)findViewById(R.id.forgot_psw_show_button)).setBackgroundResource(R.drawable.register_btn_eye_orange);
				} else {
					passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					((Button)findViewById(R.id.forgot_psw_show_button)).setBackgroundResource(R.drawable.register_btn_eye_grey);
				}
				// Setting the text again and moving the cursor to the end leaves the caret after
				// the last character after the type change.
				if (passwordEditText.getText() != null) {
					passwordEditText.setText(passwordEditText.getText().toString());
					passwordEditText.setSelection(passwordEditText.getText().toString().length());
				}
			}
			break;
		case R.id.forgot_submit_button:
			this.resetPassword();
			break;
		}
	}
	
	/**
	 * Sends the current phone under the key phone; success shows a fixed message from resources,
	 * failure shows the task's message.
	 */
	public void getVoiceValidate(){
			GetVoiceValidateAsyncTask task = new GetVoiceValidateAsyncTask(this, new OnTaskCompleteListener<String>() {
				@Override
				public void onSuccess(TaskResult<String> result) {
					showToast(ForgotActivity.this.getResources().getString(R.string.voice_validate_success_alert));
				}

				@Override
				public void onFailed(TaskResult<String> result) {
					showToast(result.getMessage());
				}
			});
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("phone", phoneEditText.getText().toString());
			task.execute(map);
	}
	
	/**
	 * 获取验证码
	 */
	public void getValidate() {
		// On success the message is shown, a Timer firing every 1000 ms with no first delay is
		// started, the button turns grey and count is set to 30; on failure only the message is
		// shown and no countdown starts.
		GetValidateAsyncTask task = new GetValidateAsyncTask(this, new OnTaskCompleteListener<String>() {
			@Override
			public void onSuccess(TaskResult<String> result) {
				showToast(result.getMessage());
				timer = new Timer();
				timer.schedule(new ValidateTimerTask(), 0, 1000);
				canRequestValidate = false;
				validateButton.setBackgroundResource(R.drawable.btn_password_grey);
				count = 30;
			}

			@Override
			public void onFailed(TaskResult<String> result) {
				showToast(result.getMessage());
			}
		});
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phoneEditText.getText().toString());
		task.execute(map);
	}

	/**
	 * 验证输入
	 */
	public boolean checkInput() {
		// Checks are made in order and stop at the first failure, so only one toast is shown; for
		// example, a 10-digit phone reports the length error before any code check.
		boolean result = true;
		if (phoneEditText.getText().toString().equals("") || phoneEditText.getText().toString().equals(getResources().getString(R.string.login_please_input_phone))) {
			showToast("请输入手机号");
			result = false;
		} else if (phoneEditText.getText().toString().length() != 11) {
			showToast("手机号必须为11位");
			result = false;
		} else if (!StringUtil.isMobile(phoneEditText.getText().toString())) {
			showToast("手机号格式错误");
			result = false;
		} else if (validateEditText.getText().toString().equals("")) {
			showToast("请输入验证码");
			result = false;
		} else if (validateEditText.getText().toString().length() != 6) {
			showToast("验证码错误");
			result = false;
		} else if (validateEditText.getText().toString().length() != 6) {
			showToast("验证码错误");
			result = false;
		} else if (passwordEditText.getText().toString().equals("")) {
			showToast("请输入新密码");
			result = false;
		} else if (passwordEditText.getText().toString().length() < 6 || passwordEditText.getText().toString().length() > 18) {
			showToast("密码长度为6-18位");
			result = false;
		}
		return result;
	}

	/**
	 * 重置密码
	 */
	public void resetPassword() {
		// Nothing is sent unless checkInput passes; its toast explains which field is wrong.
		if (checkInput()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", phoneEditText.getText().toString());
			map.put("validate_code", validateEditText.getText().toString());
			// The password and its confirmation are both filled from the same field and passed
			// through StringUtil.Shal before sending.
			map.put("passwd", StringUtil.Shal(passwordEditText.getText().toString()));
			map.put("passwd_confirmation", StringUtil.Shal(passwordEditText.getText().toString()));
			ForgotRequestTask forgot = new ForgotRequestTask(this, new ForgotRequestListener() {

				@Override
				public void updateProgress(int percentage) {
				}

				@Override
				public void onSuccess(ForgotRequestResult result) {
					showToast(result.getResultMsg());
					Intent intent = new Intent(ForgotActivity.this, ResetPasswordSuccessActivity.class);
					startActivity(intent);
					finish();
				}

				@Override
				public void onFailed(ForgotRequestResult result) {
					showToast(result.getResultMsg());
				}
			});
			forgot.execute(map);
		}
	}

	/**
	 * Runs on the Timer thread and only posts CHANGE_TIME, leaving all view changes to myHandler.
	 */
	private class ValidateTimerTask extends TimerTask {
		@Override
		public void run() {
			myHandler.sendEmptyMessage(CHANGE_TIME);
		}
	}

}
