/*
 * Runs a two-screen sign-up by phone number inside a pager whose swipes are blocked, so pages
 * change only from code. The first screen takes a phone number and a six-digit code. It can ask
 * for the code by text or by voice call, shows a per-second countdown driven by a Timer that posts
 * to myHandler, and has the server confirm the code before moving on. The second screen takes a
 * nickname, a password, terms consent and an optional avatar, which comes from the camera or the
 * gallery, is cropped and is written to a local file. register() sends all of it, stores the
 * returned user on the application, opens the main screen and starts a background push-id request.
 * Path fields set when an image intent is launched are read back in onActivityResult, so they must
 * be set before the result arrives.
 */
package com.telderex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.register.RegisterAsyncTask;
import com.telderex.android.api.user.uploadheader.UploadHeaderRequestTask;
import com.telderex.android.api.user.validate.CheckValidateAsyncTask;
import com.telderex.android.api.user.validate.GetValidateCheckPhoneAsyncTask;
import com.telderex.android.api.user.validate.GetVoiceValidateAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.NormalUtil;
import com.telderex.android.view.MyViewPager;
import com.telderex.android.view.PictureSelectView;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.uploadheader.UploadHeaderRequestListener;
import com.dortezo.android.common.api.user.uploadheader.UploadHeaderRequestResult;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.PictureUtil;
import com.dortezo.android.common.normal.SoftInputManager;
import com.dortezo.android.common.normal.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both page views are held in views for the whole life of the activity, so their widgets, fields
 * and listeners persist even while the pager has one of them detached.
 */
public class RegisterActivity extends NormalActivity{
	
	
	private MyViewPager viewPager;
    /**
     * Page list in pager order: index 0 is the phone-and-code screen and index 1 is the profile
     * screen. MyPagerAdapter reads it by position, and checkRegisterFirst jumps to index 1.
     */
    private ArrayList<View> views;
    private View firstView;//第一屏
    private View secondView;//第二屏
    
    //注册界面控件
    private EditText phoneEditText;
    private EditText passwordEditText;
    private EditText nickEditText;
    private EditText validateEidtText;
    private ImageView headerImageView;
    private Button validateButton;
    private Button voiceValidateButton;
    private TextView soundValidateTextview;
    
    /**
     * Message code for one countdown tick. ValidateTimerTask posts it each second, handleMessage
     * consumes it, and onDestroy removes any copy still queued.
     */
    private static final int CHANGE_TIME=1001;
    private Handler myHandler;
    
    /**
     * Output file for the gallery pick-and-crop intent. getPhotoPickIntent sets it and
     * onActivityResult reads it back for TAKEPICTURE, so both calls must reach the same instance.
     */
    private String albumFilePath;

    /**
     * Toggled by the eye button; true shows the password as plain text.
     */
    private boolean show_psw;
    
    private PictureSelectView selectView;
    
    private PopupWindow bottomPopupWindow;
    
    /**
     * Request codes 10011, 1012 and PHOTO_REQUEST_CUT (3005) must stay distinct, because
     * onActivityResult picks its branch only by comparing requestCode.
     */
    private static final int TAKEPHOTO = 10011;    //拍照修改头像

    private static final int TAKEPICTURE = 1012;              //手机相册选择头像
    
    /**
     * Folder, relative to the external storage root, for camera shots. takePhoto, the TAKEPHOTO
     * result and the crop result each rebuild the same path from it plus localTempImgFileName.
     */
    private String localTempImgDir = "/dortezo/img/";
    
    private String localTempImgFileName;
     
    /**
     * Path of the finished avatar file, set after a gallery pick or after a crop. register sends
     * it as filePath, or an empty string when it is unset, and uploadPic sends it as well.
     */
    private String upload_pic_file_path;
    
    /**
     * Terms consent, on by default; register refuses to submit while it is false.
     */
    private boolean agree = true;
    /**
     * Gate for the text-code button. It is cleared when a code is sent and set again when the
     * countdown reaches zero.
     */
    private boolean canRequestValidate = true;
    private Timer timer;
    /**
     * Seconds left in the current countdown; set to 30 after a code is sent and lowered by one per
     * tick.
     */
    private int count=0;
    /**
     * Ticks counted over every countdown in this activity and never reset; at 45 or more the
     * cannot-receive-code hint appears. Example: the first countdown adds 30, so the hint shows on
     * the 16th tick of the second countdown, when allCount is 45 before its increment.
     */
    private int allCount=0;
    
    /**
     * Set when the launch extras carry login == 1. onBackPressed then uses the default back
     * handling instead of broadcasting an exit.
     */
    private boolean fromLogin=false;
    
    private boolean canRequestVoiceValidate=true;
    
    /**
     * Set once an avatar file has been written; uploadPic will not upload without it.
     */
    private boolean hasLoad=false;
    
    /**
     * Loading dialog shown by uploadPic. It is dismissed on each result path and again in onStop.
     */
    private Dialog dialog;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        

        // An int "login" of 1 marks a start from the login screen. Any other value, or a missing
        // key (getInt then gives 0), leaves fromLogin false.
        if(getIntent().getExtras().getInt("login") == 1){
        	
        	fromLogin = true;
        }
       
        viewPager = (MyViewPager)findViewById(R.id.register_viewpager);
        firstView = getLayoutInflater().inflate(R.layout.register_first, null);
        secondView = getLayoutInflater().inflate(R.layout.register_second, null);

        views = new ArrayList<View>();
        views.add(firstView);
        views.add(secondView);

        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setOnPageChangeListener(new MyPagerChangeListener());

        // Page controls are looked up on firstView and secondView directly. The listeners below
        // call the activity's findViewById for the clear buttons, which finds them only while the
        // pager has that page attached.
        nickEditText = (EditText)secondView.findViewById(R.id.register_nick_edittext);
        passwordEditText = (EditText)secondView.findViewById(R.id.register_psw_edittext);

        phoneEditText = (EditText)firstView.findViewById(R.id.register_phone_edittext);

        validateEidtText = (EditText)firstView.findViewById(R.id.register_validate_edittext);
    
        validateButton = (Button)firstView.findViewById(R.id.register_validate_button);
        
        voiceValidateButton = (Button)firstView.findViewById(R.id.register_first_call_button);
        
        soundValidateTextview = (TextView)firstView.findViewById(R.id.register_sound_validate_textview);
        
			
        // Setting UNDERLINE_TEXT_FLAG on the view's Paint underlines these link-style labels
        // without needing text spans.
        soundValidateTextview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        headerImageView = (ImageView)secondView.findViewById(R.id.register_header_imageview);

        TextView failedAlertTextView = (TextView) firstView.findViewById(R.id.register_receive_code_failed_alert_textview);
		failedAlertTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		TextView soundTextView = (TextView) firstView.findViewById(R.id.register_sound_validate_textview);
		soundTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the left icon switches to the highlighted version, and the clear button
				// appears only if there is text. Losing focus restores the plain icon and always
				// hides the clear button, so a clear button shows only on the field that has
				// focus.
				if(hasFocus){
					Drawable img = getResources().getDrawable(R.drawable.img_phone_highlight);


					// setCompoundDrawables draws nothing for a drawable without bounds, so the
					// bounds are first set to the drawable's minimum size.
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

					phoneEditText.setCompoundDrawables(img, null, null, null);
					if(TextUtils.isEmpty(phoneEditText.getText().toString())){
						findViewById(R.id.register_phone_clear_button).setVisibility(View.GONE);
					}else{
						findViewById(R.id.register_phone_clear_button).setVisibility(View.VISIBLE);
					}
				}else{
					Drawable img = getResources().getDrawable(R.drawable.img_phone);

					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

					phoneEditText.setCompoundDrawables(img, null, null, null);
					findViewById(R.id.register_phone_clear_button).setVisibility(View.GONE);
				}
				
			}
		});
		
		phoneEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkShowFirstButton();
				// A quick local test styles the code controls: exactly 11 characters beginning
				// with 1 makes the text and voice controls active. An 11-digit entry starting with
				// 1 enables them, while 10 digits, or 11 starting with 2, greys them out. The full
				// check in checkPhone relies on StringUtil.isMobile instead.
				if(phoneEditText.getText().toString().length() == 11 && phoneEditText.getText().toString().startsWith("1")){
					validateButton.setBackgroundResource(R.drawable.message_accept_selector);
					validateButton.setTextColor(Color.WHITE);

					voiceValidateButton.setBackgroundResource(R.drawable.register_img_call_code_orange);
					// Only the call layout's clickability is toggled here. The text-code button
					// stays clickable and depends on the checkPhone test in onViewClick.
					firstView.findViewById(R.id.register_first_call_layout).setClickable(true);
					
					((TextView) firstView.findViewById(R.id.register_sound_validate_textview)).setTextColor(getResources().getColor(R.color.register_accept_validate_text));
					
				}else{
					validateButton.setBackgroundResource(R.drawable.register_btn_null);
					validateButton.setTextColor(getResources().getColor(R.color.login_btn_unable));
					voiceValidateButton.setBackgroundResource(R.drawable.register_img_call_code_grey);
					firstView.findViewById(R.id.register_first_call_layout).setClickable(false);
					((TextView) firstView.findViewById(R.id.register_sound_validate_textview)).setTextColor(getResources().getColor(R.color.register_not_accept_validate_text));
				}
				if(TextUtils.isEmpty(phoneEditText.getText().toString())){
					findViewById(R.id.register_phone_clear_button).setVisibility(View.GONE);
				}else{
					findViewById(R.id.register_phone_clear_button).setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		// A filter that returns null accepts input unchanged, so only the LengthFilter limits this
		// field, capping it at 11 characters.
		phoneEditText.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				return null;
			}
		}, new InputFilter.LengthFilter(11)});
		
		// Key input is limited to 0-9, while getInputType reports plain text, so the soft keyboard
		// is asked for a text layout.
		phoneEditText.setKeyListener(new NumberKeyListener() {
			
			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_TEXT;
			}
			
			@Override
			protected char[] getAcceptedChars() {
				return new char[] {'0','1','2','3','4','5','6','7','8','9'};
			}
		});
		
		passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Drawable img = getResources().getDrawable(R.drawable.img_lock_highlight);


					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

					passwordEditText.setCompoundDrawables(img, null, null, null);
					if(TextUtils.isEmpty(passwordEditText.getText().toString())){
						findViewById(R.id.register_psw_clear_button).setVisibility(View.GONE);
					}else{
						findViewById(R.id.register_psw_clear_button).setVisibility(View.VISIBLE);
					}
				}else{
					Drawable img = getResources().getDrawable(R.drawable.img_lock);

					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

					passwordEditText.setCompoundDrawables(img, null, null, null);
					findViewById(R.id.register_psw_clear_button).setVisibility(View.GONE);
				}
				
			}
		});
	
		passwordEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every password edit re-evaluates the finish button, which needs both the
				// nickname and the password to pass.
				checkShowFinishButton();
				if(TextUtils.isEmpty(passwordEditText.getText().toString())){
					findViewById(R.id.register_psw_clear_button).setVisibility(View.GONE);
				}else{
					findViewById(R.id.register_psw_clear_button).setVisibility(View.VISIBLE);
				}
				if(TextUtils.isEmpty(passwordEditText.getText().toString())){
					findViewById(R.id.register_psw_clear_button).setVisibility(View.GONE);
				}else{
					findViewById(R.id.register_psw_clear_button).setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		passwordEditText.setHint(getResources().getText(R.string.register_please_input_psw));
		
		nickEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Drawable img = getResources().getDrawable(R.drawable.img_user_highlight);


					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

					nickEditText.setCompoundDrawables(img, null, null, null);
					if(TextUtils.isEmpty(nickEditText.getText().toString())){
						findViewById(R.id.register_nickname_clear_button).setVisibility(View.GONE);
					}else{
						findViewById(R.id.register_nickname_clear_button).setVisibility(View.VISIBLE);
					}
				}else{
					Drawable img = getResources().getDrawable(R.drawable.img_user);

					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

					nickEditText.setCompoundDrawables(img, null, null, null);
					findViewById(R.id.register_nickname_clear_button).setVisibility(View.GONE);
				}
				
			}
		});
		
		// LengthFilter(18) caps the nickname at 18 characters. checkNickName itself only rejects
		// text that is empty or equal to the title string.
		nickEditText.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                return null;
            }
        }, new InputFilter.LengthFilter(18)
    });
		
		// Like the password watcher, each nickname edit refreshes the finish button and the
		// nickname clear button.
		nickEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkShowFinishButton();
				if(TextUtils.isEmpty(nickEditText.getText().toString())){
					findViewById(R.id.register_nickname_clear_button).setVisibility(View.GONE);
				}else{
					findViewById(R.id.register_nickname_clear_button).setVisibility(View.VISIBLE);
				}
			}
		});
		
		validateEidtText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Drawable img = getResources().getDrawable(R.drawable.img_code_highlight);


					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

					validateEidtText.setCompoundDrawables(img, null, null, null);
					if(TextUtils.isEmpty(validateEidtText.getText().toString())){
						findViewById(R.id.register_validate_clear_button).setVisibility(View.GONE);
					}else{
						findViewById(R.id.register_validate_clear_button).setVisibility(View.VISIBLE);
					}
				}else{
					Drawable img = getResources().getDrawable(R.drawable.img_code);

					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

					validateEidtText.setCompoundDrawables(img, null, null, null);
					findViewById(R.id.register_validate_clear_button).setVisibility(View.GONE);
				}
				
			}
		});
		
		validateEidtText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkShowFirstButton();
				if(TextUtils.isEmpty(validateEidtText.getText().toString())){
					findViewById(R.id.register_validate_clear_button).setVisibility(View.GONE);
				}else{
					findViewById(R.id.register_validate_clear_button).setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		// The code field is capped at 6 characters, the exact length checkValidate requires.
		validateEidtText.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				return null;
			}
		}, new InputFilter.LengthFilter(6)});
		
		validateEidtText.setKeyListener(new NumberKeyListener() {
			
			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_TEXT;
			}
			
			@Override
			protected char[] getAcceptedChars() {
				return new char[] {'0','1','2','3','4','5','6','7','8','9'};
			}
		});
		
		// ACTION_DOWN on the page background hides the keyboard. Returning false leaves the event
		// to other handlers, so taps still reach the controls.
		firstView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					SoftInputManager.hideSoftInput(RegisterActivity.this);
				}
				return false;
			}
		});
		
		secondView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					SoftInputManager.hideSoftInput(RegisterActivity.this);
				}
				return false;
			}
		});
     // Created on the main thread in onCreate, so its messages run on the UI thread.
     // ValidateTimerTask runs on the Timer's own thread and only posts here, which keeps every
     // view change on the UI thread.
     myHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CHANGE_TIME:
					
					// Trace for count = 30: ticks show 30 down to 1 on the button. The 31st tick
					// finds count at 0, restores the button style and label, reopens
					// canRequestValidate and cancels the timer.
					if(count>0){
						
						if(allCount>=45){
							firstView.findViewById(R.id.register_receive_code_failed_alert_textview).setVisibility(View.VISIBLE);;
						}
						
						validateButton.setText(count+"秒后\n重新获取");
						count--;
						allCount++;
					}else{
						validateButton.setBackgroundResource(R.drawable.message_accept_selector);
						validateButton.setText(getResources().getString(R.string.register_validate_button));
						canRequestValidate=true;
						timer.cancel();
					}
					
					break;

				default:
					break;
				}
			}
	    };
	    // 拦截触摸事件，页面只能通过代码切换
	    viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch before the pager sees it, so the profile
				// page is reached only through setCurrentItem(1) after the server accepts the
				// code.
				return true;
			}
		});
	    TextView alertTextView = (TextView) firstView.findViewById(R.id.register_receive_code_failed_alert_textview);
	    alertTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	    // Tapping the cannot-receive-code hint opens CallCustomActivity.
	    firstView.findViewById(R.id.register_receive_code_failed_alert_textview).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RegisterActivity.this, CallCustomActivity.class);
				startActivity(i);
				
			}
		});
	}
	
	/**
	 * Mirrors checkPhone and checkValidate onto the next button: clickable with orange styling
	 * only when both pass, otherwise unclickable and grey. The phone and code watchers both call
	 * it, so it runs on every edit of either field.
	 */
	public void checkShowFirstButton(){
		if(checkPhone() && checkValidate()){
	    	
			((Button)firstView.findViewById(R.id.register_first_next_button)).setClickable(true);
			((Button)firstView.findViewById(R.id.register_first_next_button)).setBackgroundResource(R.drawable.login_button_orange_selector);
			((Button)firstView.findViewById(R.id.register_first_next_button)).setTextColor(getResources().getColor(R.color.register_register_button_text_color));
			
	    }else{
	    	((Button)firstView.findViewById(R.id.register_first_next_button)).setClickable(false);
			((Button)firstView.findViewById(R.id.register_first_next_button)).setBackgroundResource(R.drawable.register_btn_null);
			((Button)firstView.findViewById(R.id.register_first_next_button)).setTextColor(getResources().getColor(R.color.login_btn_unable));
	    }
	}
	
	/**
	 * Same pattern for the register button, driven by checkNickName and checkPassword from the
	 * nickname and password watchers.
	 */
	public void checkShowFinishButton(){
		if(checkNickName() && checkPassword()){
			((Button)secondView.findViewById(R.id.register_register_button)).setClickable(true);
			((Button)secondView.findViewById(R.id.register_register_button)).setBackgroundResource(R.drawable.login_button_orange_selector);
			((Button)secondView.findViewById(R.id.register_register_button)).setTextColor(getResources().getColor(R.color.register_register_button_text_color));
	    }else{
	    	((Button)secondView.findViewById(R.id.register_register_button)).setClickable(false);
			((Button)secondView.findViewById(R.id.register_register_button)).setBackgroundResource(R.drawable.register_btn_null);
			((Button)secondView.findViewById(R.id.register_register_button)).setTextColor(getResources().getColor(R.color.login_btn_unable));
	    }
	}
    
	/**
	 * Asks the server to deliver the code by voice call to the current phone text. The result only
	 * shows a toast; it does not start the countdown or touch canRequestValidate.
	 */
	public void getVoiceValidate(){
		GetVoiceValidateAsyncTask getVoiceValidate = new GetVoiceValidateAsyncTask(RegisterActivity.this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
			
			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
				
				showToast(getResources().getString(R.string.voice_validate_success_alert));
							
			}
			
			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
				
			}
		});
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("phone", phoneEditText.getText().toString());
		getVoiceValidate.execute(param);
	}
	
	/**
	 * Click dispatcher keyed on view id; any id not listed falls through to default and does
	 * nothing.
	 */
	public void onViewClick(View v){
		switch (v.getId()) {
		case R.id.register_first_call_layout:
			getVoiceValidate();
			break;
		case R.id.register_back_button:
			
			onBackPressed();
			break;
			

		case R.id.register_phone_clear_button:
			if(phoneEditText!=null){
				phoneEditText.setText("");
			}
			break;
		case R.id.register_validate_clear_button:
			if(validateEidtText!=null){
				validateEidtText.setText("");
			}
			break;
		case R.id.register_validate_button:
			// The format check and the countdown gate must both pass, so taps during a countdown
			// are ignored without a message.
			if(checkPhone() && canRequestValidate){
				getValidate();
			}
			
			
			break;
		case R.id.register_first_next_button:
			checkRegisterFirst();
			break;
			
		case R.id.register_header_imageview:
			showSelectView();
			break;
		case R.id.register_nickname_clear_button:
			nickEditText.setText("");
			break;
		case R.id.register_psw_clear_button:
			passwordEditText.setText("");
			break;
		case R.id.register_psw_show_button:
			// Each tap flips the flag, then sets the input type and the eye icon from the new
			// value.
			show_psw = !show_psw;
			if(passwordEditText!=null){
				if(show_psw){
					passwordEditText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
					((Button)findViewById(R.id.register_psw_show_button)).setBackgroundResource(R.drawable.register_btn_eye_orange);
				}else{
					passwordEditText.setInputType(android.text.InputType.TYPE_CLASS_TEXT |
							android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
					((Button)findViewById(R.id.register_psw_show_button)).setBackgroundResource(R.drawable.register_btn_eye_grey);
				}
				// Changing the input type leaves the caret where it was. Rewriting the same text
				// and selecting its full length moves the cursor back to the end, so typing
				// continues after the last character.
				if(passwordEditText.getText()!=null){
					passwordEditText.setText(passwordEditText.getText().toString());
					passwordEditText.setSelection(passwordEditText.getText().toString().length());
				}
			}
			
			break;
		case R.id.service_infor_textview:
			Intent i=new Intent(RegisterActivity.this,HtmlActivity.class);
			Bundle bd=new Bundle();
			bd.putString("title", "服务条款");
			// The terms page URL is the module-3 API base plus a fixed path, opened in
			// HtmlActivity with a title extra.
			bd.putString("url", RootApi.getInstance(RegisterActivity.this).getModuleApi(3)+"/setting/service-term");
			i.putExtras(bd);
			startActivity(i);
			break;
			
		case R.id.register_xieyi_select_imageview:
			// Toggling consent only swaps the checkbox image here; register reads agree when it
			// submits.
			agree = !agree;
			if(agree){
				((ImageView)findViewById(R.id.register_xieyi_select_imageview)).setImageResource(R.drawable.chk_chk_selected);
			}else{
				((ImageView)findViewById(R.id.register_xieyi_select_imageview)).setImageResource(R.drawable.chk_chk_bg);
			}
			
			break;
		case R.id.register_register_button:
			register();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Requests a text code for the current phone. On success the button greys, further requests
	 * are blocked and a Timer with a one-second period drives the countdown through myHandler. The
	 * first tick is scheduled with no delay.
	 */
	public void getValidate(){
		GetValidateCheckPhoneAsyncTask getValidateTask = new GetValidateCheckPhoneAsyncTask(RegisterActivity.this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
			
			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
				validateButton.setBackgroundResource(R.drawable.btn_password_grey);
				canRequestValidate=false;
				timer=new Timer();
            	timer.schedule(new ValidateTimerTask(), 0, 1*1000);
            	count=30;
				
			}
			
			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
			}
		});
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("phone", phoneEditText.getText().toString());
		getValidateTask.execute(param);
	}
	
	/**
	 * Runs the same local checks as the next button, then asks the server to confirm the phone and
	 * code pair. Only on success does the pager move to the profile screen; otherwise the server's
	 * message is toasted.
	 */
	public void checkRegisterFirst(){
		if(checkPhone() && checkValidate()){
			HashMap<String, String> param=new HashMap<String, String>();
			param.put("phone", phoneEditText.getText().toString());
			param.put("validate_code", validateEidtText.getText().toString());
			CheckValidateAsyncTask checkValidateTask = new CheckValidateAsyncTask(RegisterActivity.this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
				
				@Override
				public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
					viewPager.setCurrentItem(1);
				}
				
				@Override
				public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
					showToast(result.getMessage());
				}
			});
			checkValidateTask.execute(param);
		}
	}
	
	/**
	 * Submits the sign-up only after the password and nickname pass and consent is given. Without
	 * consent it shows a toast and sends nothing.
	 */
	public void register(){
		if(checkPassword() && checkNickName()){
			if(!agree){
				showToast("您还未同意《友车服务及隐私条款》");
			}else{
				// The channel comes from the manifest meta-data key "channel". Concatenating an
				// empty string turns a missing value into the text "null", and a failed lookup
				// leaves channel as a Java null in the map.
				String channel=null;
				try {
					channel=getPackageManager().getApplicationInfo(getPackageName(),
					        PackageManager.GET_META_DATA).metaData.get("channel")+"";
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				HashMap<String, String> param=new HashMap<String, String>();
				param.put("phone", phoneEditText.getText().toString());
				// The password passes through StringUtil.Shal first, so the request holds that
				// result rather than the typed text.
				param.put("passwd", StringUtil.Shal(passwordEditText.getText().toString()));
				param.put("nick", nickEditText.getText().toString());
				param.put("validate_code", validateEidtText.getText().toString());
				param.put("invitation_code", "");
				param.put("qd", channel);
				// filePath is always present in the request: the avatar path when one was
				// produced, otherwise an empty string.
				if(!TextUtils.isEmpty(upload_pic_file_path)){
					param.put("filePath", upload_pic_file_path);   
				}else{
					param.put("filePath", "");
				}
				
				RegisterAsyncTask registerTask = new RegisterAsyncTask(RegisterActivity.this, new BlockingUiAsyncTask.OnTaskCompleteListener<User>() {
					
					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<User> result) {
						// Records a logged-in flag in the "login" preferences; commit writes it
						// synchronously before the next screen starts.
						getSharedPreferences("login", Context.MODE_MULTI_PROCESS).edit().putInt("data", 1).commit();
						NormalApplication app=(NormalApplication)getApplication();
						app.setUser(result.getResult());
						Intent i = new Intent(RegisterActivity.this,IndexActivity.class);
						startActivity(i);
						// The header icon file is removed only after registration succeeds.
						deleteHeader();
						
						// HTTPHelper.executeHttpPost returns its HttpResult directly, so the
						// push-id post runs on its own thread to keep it off the UI thread. It
						// only logs the server result when the state is 1, and is skipped when the
						// network check fails.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								if(HTTPHelper.checkNetWorkStatus(RegisterActivity.this)){
									StringBuffer url;
									url = new StringBuffer();
									
									url.append(RootApi.getInstance(RegisterActivity.this).getModuleApi(3));
									url.append("/push_user_id/dasdasda");
									HashMap<String, String> pushParam = new HashMap<String, String>();
									pushParam.put("os", "android");
									HttpResult hr = HTTPHelper.executeHttpPost(url.toString(),RegisterActivity.this,pushParam);
									hr.getState();
									if(hr.getState()==1){
										
										Log.i("Login_push_user_id", hr.getResult());
									}
								}
							}
						}).start();
					}
					
					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<User> result) {
						showToast(result.getMessage());
					}
				});
				registerTask.execute(param);
			}
			
		}
	}
	
	/**
	 * When external storage is mounted, deletes the icon file in the app folder, creating that
	 * folder first if it is absent. Nothing happens when storage is unavailable.
	 */
	public void deleteHeader(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String filePath = Environment.getExternalStorageDirectory().toString();
            filePath += "/dortezo/";
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
            filePath += "icon.dortezo";
            File filehead=new File(filePath);
            if(filehead.exists()){
            	filehead.delete();
            }
        }
    
	}
	/**
	 * Rejects empty text, text equal to the phone title string, and anything StringUtil.isMobile
	 * refuses; otherwise it returns true.
	 */
	public boolean checkPhone(){
		boolean right = true;
		String phone = phoneEditText.getText().toString();
		if (phone == null || "".equals(phone)) {
			right = false;
		}else if (getString(R.string.register_phone_title).equals(phone)) {
			right = false;
		}else if(!StringUtil.isMobile(phone)){
			right=false;
		}
		
		return right;
	}
	
	/**
	 * Valid only when the password is non-empty, differs from the title string, and is 6 to 18
	 * characters long inclusive. For example 5 characters fails, 6 and 18 pass, and 19 fails.
	 */
	public boolean checkPassword(){
		boolean right =true;
		String psw = passwordEditText.getText().toString();
		if (psw == null || "".equals(psw)) {
			right = false;
		} else if (getString(R.string.register_psw_title).equals(psw)) {
			right = false;
		} else if (psw.length() < 6
				|| psw.length() > 18) {
			right = false;
		}
		return right;
	}
	
	/**
	 * Accepts any nickname that is non-empty and differs from the title string; length is bounded
	 * only by the field's filter.
	 */
	public boolean checkNickName(){
		boolean right =true;
		String nickname = nickEditText.getText().toString();
		if (nickname == null || "".equals(nickname)) {
			right = false;
		} else if (getString(R.string.register_nick_title).equals(nickname)) {
			right = false;
		}
		return right;
		
	}
	
	/**
	 * Requires exactly six characters that Integer.parseInt accepts; six digits are at most
	 * 999999, well inside int range. A parse failure also shows the must-be-number toast.
	 */
	public boolean checkValidate(){
		boolean right =true;
		String validate = validateEidtText.getText().toString();
		if (validate == null || "".equals(validate)) {
			right = false;
		} else if (getString(R.string.register_validate_title).equals(validate)) {
			right = false;
		}else if(validate.length()!=6){
			right=false;
		}else{
			try{
				Integer.parseInt(validate);
			}catch(Exception e){
				e.printStackTrace();
				right=false;
				showToast(getString(R.string.register_validate_must_number));
			}
		}
		return right;
		
	}
	

    
    /**
     * Launches the camera to write a full image into a timestamped file under localTempImgDir. The
     * name is kept in localTempImgFileName so the TAKEPHOTO result can find the file and send it
     * to cropping. Without mounted storage it only shows a toast.
     */
    public void takePhoto(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                

                DateFormat dateFormat = new DateFormat();

                // Names follow the pattern yyyyMMdd_hhmmss plus .jpg, taken from a China-locale
                // calendar; hh is the 12-hour field.
                localTempImgFileName = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";


                File f = new File(dir, localTempImgFileName);

                Uri u = Uri.fromFile(f);

                intent.putExtra("orientation", 0);
                // EXTRA_OUTPUT asks the camera to save the image to this file, which is why the
                // result branch rebuilds the path instead of reading the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,u);
                startActivityForResult(intent, TAKEPHOTO);
            } catch (ActivityNotFoundException e) {
                showToast("没有找到储存目录");
            }
        } else {
        	showToast("没有储存卡");
        }
    }
    
    public void selectPictureFromAlbum(){
        // 从相册取照片
        Intent imagePick = getPhotoPickIntent();
        startActivityForResult(imagePick, TAKEPICTURE);

    }
    
    
    
    /**
     * Builds a gallery picker that requests a 1:1 crop scaled to 300 by 300 pixels, written to
     * logo.jpg in the app folder. That folder is on external storage when it is mounted and in
     * internal files otherwise. The chosen path is stored in albumFilePath before the intent is
     * returned.
     */
    public Intent getPhotoPickIntent() {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            albumFilePath = Environment.getExternalStorageDirectory() + "/dortezo/";
        } else {
        	albumFilePath = this.getApplicationContext().getFilesDir().getAbsolutePath() + "/dortezo/";
        }
        // mkdirs creates any missing parent folders; its result is not checked.
        new File(albumFilePath).mkdirs();

        albumFilePath+="logo.jpg";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(albumFilePath)));
        intent.putExtra("return-data", true);
        return intent;
    }

	/**
	 * Shows the picture-source menu as a bottom popup. Each button starts its own flow, and the
	 * popup is closed by cancel or by onActivityResult once a picture is ready.
	 */
	public void showSelectView(){

        selectView = new PictureSelectView(this);

        bottomPopupWindow = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bottomPopupWindow.setFocusable(true);
        
        // A background drawable lets the popup close on outside touches and the back key on
        // platform versions that need one to do so.
        bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        bottomPopupWindow.showAtLocation(selectView, Gravity.BOTTOM, 0, 0);
        
        selectView.findViewById(R.id.picture_select_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        
        selectView.findViewById(R.id.picture_select_picture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPictureFromAlbum();
            }
        });

        selectView.findViewById(R.id.picture_select_cancle_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPopupWindow.dismiss();
            }
        });

    }
    
    /**
     * Hands a file URI to the system crop action with the same 1:1, 300 by 300 settings.
     * return-data asks for the cropped bitmap inside the result extras, which onActivityResult
     * reads under "data".
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);

    }

    public static final int PHOTO_REQUEST_CUT = 3005;
	
	/**
	 * Dismisses the loading dialog when the activity stops, so it is not left showing over a
	 * hidden activity.
	 */
	@Override
    protected void onStop() {
        if(dialog!=null){
        	dialog.dismiss();
        }
       
        super.onStop();
    }

    /**
     * Cancelling the timer stops further ticks, and removing queued CHANGE_TIME messages keeps the
     * handler from updating views after destruction.
     */
    @Override
    protected void onDestroy() {
        if(timer!=null){
        	timer.cancel();
        }
        myHandler.removeMessages(CHANGE_TIME);
        super.onDestroy();
    }

    /** * ViewPager的适配器 */
	private class MyPagerAdapter extends PagerAdapter{

        /**
         * Pages stay in views, so removal only detaches the view from the pager, and
         * instantiateItem can add the same object back later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * The page view itself serves as the page key, which lets isViewFromObject compare by
         * identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        	
        }

        /**
         * No pager state is saved, and restoreState ignores whatever it receives.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        	
        }

    }

    /** * 页卡切换监听 */
    private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int index) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
        	
        }
    }
    
    /**
     * When not opened from login, sends the BROADCAST_ACTION_EXIT broadcast and finishes this
     * activity. When opened from login, the default back handling applies.
     */
    @Override
    public void onBackPressed() {
    	if(!fromLogin){
    		Intent i = new Intent();
        	i.setAction(BROADCAST_ACTION_EXIT);
        	sendBroadcast(i);
    	   	finish();
    	}else{
    		super.onBackPressed();
    	}
    	
    	
    }
    
    /**
     * Shows a loading dialog, then either refuses when no avatar file exists (hasLoad false) or
     * uploads upload_pic_file_path. Each result path dismisses the dialog before showing anything.
     */
    public void uploadPic(){
    	
    	dialog = NormalUtil.getLoadingDialog(this);
		dialog.show();
    	if(!hasLoad){
    		dialog.dismiss();
    		showToast("图片不能为空");
    	}else{
    		
    		HashMap<String, String> param=new HashMap<String, String>();
    		param.put("fielPath", upload_pic_file_path);
    		
    		UploadHeaderRequestTask task = new UploadHeaderRequestTask(RegisterActivity.this, new UploadHeaderRequestListener() {
				
				@Override
				public void updateProgress(int percent) {
					
				}
				
				@Override
				public void onSuccess(UploadHeaderRequestResult result) {
					// A success callback can still report isIfSucess false; that case is handled
					// like a failure and shows the server's message.
					if (result.isIfSucess()) {
						if(dialog!=null){
							dialog.dismiss();
						}
                        // The returned URL is loaded into the view that the activity's
                        // findViewById returns for route_detail_user_header_imageview.
                        ImageUtil.loadImage(RegisterActivity.this,
                                        result.getHeaderUrl(), (ImageView) findViewById(R.id.route_detail_user_header_imageview), 0, 0);

                    } else {
                    	if(dialog!=null){
                    		dialog.dismiss();
						}
                        showToast(result.getResultMsg());
                    }
				}
				
				@Override
				public void onFailed(UploadHeaderRequestResult result) {
					if(dialog!=null){
						dialog.dismiss();
					}
					showToast(result.getResultMsg());
				}
			});
    		task.execute(param);
    	}
    	
    }
    

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  

    	super.onActivityResult(requestCode, resultCode, data);
    	// Camera result: only RESULT_OK sends the saved file to cropping; the final avatar is
    	// handled in the PHOTO_REQUEST_CUT branch.
    	if(requestCode == TAKEPHOTO && resultCode == Activity.RESULT_OK) {
	    	File f = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName);
	    	startPhotoZoom(Uri.fromFile(f));
	    	
    	}else if(requestCode == TAKEPICTURE) {
    		if (data != null) {
    			try {
	    		upload_pic_file_path = albumFilePath;
	    		File file=new File(upload_pic_file_path);
	    		// PictureUtil.comp reads the file with a limit of 1024, and compressBmpToFile
	    		// rewrites the same file at quality 80, so the upload file replaces the picked
	    		// output in place.
	    		PictureUtil.compressBmpToFile(PictureUtil.comp(upload_pic_file_path, 1024), file, 80);
	    		
	    		Log.i("dortezo", "filePath="+upload_pic_file_path);
	    		hasLoad=true;
	    		
	    		if(bottomPopupWindow!=null){
	    			bottomPopupWindow.dismiss();
	    		}
	    		headerImageView.setImageBitmap(BitmapFactory.decodeFile(upload_pic_file_path));
    			}catch(RuntimeException e){
    				DortezoLog.logE(e, this);
    				showToast("获取图片出错");
    			}
	    	}
    	}else if(requestCode == PHOTO_REQUEST_CUT) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The crop returns the bitmap in the "data" extra because return-data was
                    // requested. It is written at quality 100 over the original camera file, which
                    // then becomes the upload path.
                    Bitmap photo = bundle.getParcelable("data");
                    if (photo != null) {
                        upload_pic_file_path = Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName;
                        File f = new File(upload_pic_file_path);
                        PictureUtil.compressBmpToFile(photo, f, 100);
                        Log.i("dortezo", "filePath="+upload_pic_file_path);
                        hasLoad=true;
                        if(bottomPopupWindow!=null){
                			bottomPopupWindow.dismiss();
                		}
                        headerImageView.setImageBitmap(BitmapFactory.decodeFile(upload_pic_file_path));
                    } else {
                    	showToast("上传头像出错");
                    	if(dialog!=null){
       					 dialog.dismiss();
       				}
                        
                    }
                }
            }
        }

	}
    
    /**
     * Runs on the Timer's background thread and only posts CHANGE_TIME, leaving all countdown
     * logic and view updates to myHandler on the UI thread.
     */
    private class ValidateTimerTask extends TimerTask{

		@Override
		public void run() {
			myHandler.sendEmptyMessage(CHANGE_TIME);
		}
    	
    }

}
