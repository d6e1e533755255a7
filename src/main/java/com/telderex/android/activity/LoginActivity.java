/*
 * Login screen that checks a phone-and-password form, submits it through LoginRequestTask and
 * moves on to IndexActivity on success. Text watchers on both fields call changeLoginStatus, which
 * re-runs checkPhone and checkPassword to enable or grey out the login button, and they also show
 * or hide each clear button. A cached avatar in the external-storage dortezo folder is shown when
 * the typed number matches the stored user_phone. After a successful login that file is deleted
 * and downloaded again on a worker thread, which reports back through handler. The first launch
 * also fetches a one-time welcome dialog, and leaving the screen broadcasts BROADCAST_ACTION_EXIT
 * before finishing.
 */
package com.telderex.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.login.LoginRequestListener;
import com.telderex.android.api.user.login.LoginRequestResult;
import com.telderex.android.api.user.login.LoginRequestTask;
import com.telderex.android.api.user.welcome.WelcomeAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalUtil;
import com.telderex.android.push.PushData;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Welcome;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.PictureUtil;
import com.dortezo.android.common.normal.SoftInputManager;
import com.dortezo.android.common.normal.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述:登录页面
 */
public class LoginActivity extends NormalActivity {
	private EditText phoneEditText;
	private EditText passwordEditText;
	private ImageView headerImageView;
	/**
	 * Directory or icon path built by setHeader and LoadHeaderThread; both overwrite it, so its
	 * value depends on which one ran last.
	 */
	private String filePath;
	/**
	 * Loading dialog from login, kept so the request callbacks and onStop can dismiss it.
	 */
	private Dialog dialog;
	private Handler handler;
	/**
	 * False while the password is masked; each tap on the eye button flips it.
	 */
	private boolean show_psw;
	/**
	 * Codes the download thread posts to handler; only FAILED and ERROR produce a toast.
	 */
	public static final int LOAD_HEADER_SUCCESS = 1;
	public static final int LOAD_HEADER_FAILED = 2;
	public static final int LOAD_HEADER_ERROR = 3;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		//发送广播关闭引导页出
		Intent intent=new Intent();
		// This broadcast goes out before setContentView, so listeners for BROADCAST_ACTION_EXIT
		// hear it as this screen opens; onBackPressed sends the same action.
		intent.setAction(BROADCAST_ACTION_EXIT);
		sendBroadcast(intent);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.login);

	    phoneEditText=(EditText)findViewById(R.id.login_phone_edittext);
	    passwordEditText=(EditText)findViewById(R.id.login_psw_edittext);
	    headerImageView=(ImageView)findViewById(R.id.login_header_imageview);

	    //手机号输入框聚焦监听
	    phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Focus swaps in the highlighted icon; setBounds is needed because
					// setCompoundDrawables uses the drawable's own bounds, and without it the icon
					// has no size.
					Drawable drawable= getResources().getDrawable(R.drawable.img_phone_highlight);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					phoneEditText.setCompoundDrawables(drawable, null, null, null);
					// The clear button shows only while the field has focus and text; losing focus
					// hides it whatever the content.
					if(TextUtils.isEmpty(phoneEditText.getText().toString())){
						findViewById(R.id.login_phone_clear_button).setVisibility(View.GONE);
					}else{
						findViewById(R.id.login_phone_clear_button).setVisibility(View.VISIBLE);
					}
				}else{
					Drawable drawable= getResources().getDrawable(R.drawable.img_phone);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					phoneEditText.setCompoundDrawables(drawable, null, null, null);
					findViewById(R.id.login_phone_clear_button).setVisibility(View.GONE);
				}
			}
		});
		//手机号输入框输入改变监听
	    phoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluates the login button on every edit, before the avatar and clear-button
				// updates.
				changeLoginStatus();
				// Only a full 11-digit number is compared with the stored user_phone. Typing the
				// last digit of the saved number loads the cached avatar through setHeader, while
				// a different number leaves the current avatar as it is.
				if(phoneEditText.getText().toString().length()==11){
					if( phoneEditText.getText().toString().equals(ConfigManager.getInstance(LoginActivity.this).getProperty("user_phone").toString())){
						setHeader();
					}
				}
				if(TextUtils.isEmpty(phoneEditText.getText().toString())){
					findViewById(R.id.login_phone_clear_button).setVisibility(View.GONE);
				}else{
					findViewById(R.id.login_phone_clear_button).setVisibility(View.VISIBLE);
				}
			}
		});
	    //不过滤任何字符，长度限制为11位
	    phoneEditText.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Returning null accepts the typed text unchanged, so only the LengthFilter limits
				// input, to 11 characters.
				return null;
			}
		}, new InputFilter.LengthFilter(11)});
	    //只允许输入数字
	    phoneEditText.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				// Reports a text input class while getAcceptedChars restricts keys to the ten
				// digits, so letters and symbols are dropped.
				return InputType.TYPE_CLASS_TEXT;
			}
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars=new char[]{'0','1','2','3','4','5','6','7','8','9'};
				return numberChars;
			}
		});


	    // Mirrors the phone watcher: button state first, then the clear button follows whether the
	    // field is empty.
	    passwordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				changeLoginStatus();
				if(TextUtils.isEmpty(passwordEditText.getText().toString())){
					findViewById(R.id.login_psw_clear_button).setVisibility(View.GONE);
				}else{
					findViewById(R.id.login_psw_clear_button).setVisibility(View.VISIBLE);
				}
			}
		});
	    //焦点改变，改变焦点图标
	    passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Same icon swap as the phone field, using the lock icons.
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Drawable drawable= getResources().getDrawable(R.drawable.img_lock_highlight);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					passwordEditText.setCompoundDrawables(drawable, null, null, null);

					if(TextUtils.isEmpty(passwordEditText.getText().toString())){
						findViewById(R.id.login_psw_clear_button).setVisibility(View.GONE);
					}else{
						findViewById(R.id.login_psw_clear_button).setVisibility(View.VISIBLE);
					}
				}else{
					Drawable drawable= getResources().getDrawable(R.drawable.img_lock);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					passwordEditText.setCompoundDrawables(drawable, null, null, null);
					findViewById(R.id.login_psw_clear_button).setVisibility(View.GONE);

				}
			}
		});
		//点击空白隐藏软键盘
		findViewById(R.id.login_main_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on touch down and returns false, so the event is not
				// consumed.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
					SoftInputManager.hideSoftInput(LoginActivity.this);
				return false;
			}
		});
		// Created on the UI thread in onCreate, so messages from LoadHeaderThread are handled
		// there; LOAD_HEADER_SUCCESS falls to default and changes nothing on screen.
		handler =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_HEADER_FAILED:
					showToast("SD卡不存在");
					break;
				case LOAD_HEADER_ERROR:
					showToast("加载头像出错");
					break;
				default:
					break;
				}
			}
		};
		// Starts the one-time welcome fetch, then shows the default profile picture cut to an oval
		// until setHeader replaces it.
		showWelcomeDialog();
		headerImageView.setImageBitmap(PictureUtil.toOvalBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.register_img_profile)));
    }



	/**
	 * 改变头像状态
	 */
	//--------------------------------------------头像相关---------------------------------------------


	public void setHeader(){
		// Does nothing unless external storage is mounted. It creates the dortezo folder if it is
		// absent, and only when icon.dortezo exists does it show that file as an oval and make the
		// mask image visible.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			filePath=Environment.getExternalStorageDirectory().toString();
			filePath+="/dortezo/";
			File tempFile=new File(filePath);
			if(!tempFile.exists()){
				tempFile.mkdir();
			}
			tempFile=new File(filePath+"icon.dortezo");
			if(tempFile.exists()){
				if(headerImageView!=null){
					headerImageView.setImageBitmap(PictureUtil.toOvalBitmap(BitmapFactory.decodeFile(filePath+"icon.dortezo")));
					findViewById(R.id.login_header_mask_imageview).setVisibility(View.VISIBLE);

				}

			}
		}
	}



	/**
	 * @方法描述：改变登陆按钮
	 */
	public void changeLoginStatus(){
		// Both checks must pass; otherwise the button is made unclickable and given the greyed
		// background and text colour.
		if(checkPassword()&&checkPhone()){
			((Button)findViewById(R.id.login_login_button)).setClickable(true);
			((Button)findViewById(R.id.login_login_button)).setBackgroundResource(R.drawable.login_button_orange_selector);
			((Button)findViewById(R.id.login_login_button)).setTextColor(getResources().getColor(R.color.register_register_button_text_color));
		}else{
			((Button)findViewById(R.id.login_login_button)).setClickable(false);
			((Button)findViewById(R.id.login_login_button)).setBackgroundResource(R.drawable.register_btn_null);
			((Button)findViewById(R.id.login_login_button)).setTextColor(getResources().getColor(R.color.login_btn_unable));
		}
	}
	/**
	 * 显示欢迎页
	 */
	public void showWelcomeDialog(){
		// The show_welcome flag starts as "no" and is set to "yes" right after the task starts,
		// not when it succeeds, so the welcome request runs at most once while that preference is
		// kept, even if it fails.
		SharedPreferences preferences=getSharedPreferences("show_welcome", Context.MODE_WORLD_READABLE);
		String dataString=preferences.getString("data", "no");
		if(dataString.equals("no")){
			WelcomeAsyncTask asyncTask=
					new WelcomeAsyncTask(this,
					new BlockingUiAsyncTask.OnTaskCompleteListener<Welcome>() {
						@Override
						public void onSuccess(BlockingUiAsyncTask.TaskResult<Welcome> result) {
							final Welcome welcome=result.getResult();
							//当URL不为空时显示对话框
							if(!TextUtils.isEmpty(welcome.getUrl())){
								AlertDialog.Builder builder=new AlertDialog.Builder(LoginActivity.this);
								builder.setMessage(welcome.getSumma());
								builder.setTitle(welcome.getTitle());
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// An out value of 0 opens the URL inside
										// HtmlNoTitleActivity with a fixed title, 1 hands it to an
										// external viewer through ACTION_VIEW, and any other value
										// only closes the dialog.
										if(welcome.getOut()==0){
											//站内打开
											//跳转广告栏
											Intent intent=new Intent(LoginActivity.this,HtmlNoTitleActivity.class);
											Bundle bd=new Bundle();
											bd.putString("title", "广告模块");
											bd.putString("url", welcome.getUrl());
											intent.putExtras(bd);
											startActivity(intent);
										}else if(1==welcome.getOut()){
											//站外打开
											Intent intent=new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											Uri content_url = Uri.parse(welcome.getUrl());
											intent.setData(content_url);
											startActivity(intent);
										}
									}
								});
								builder.create().show();
							}
						}
						@Override
						public void onFailed(BlockingUiAsyncTask.TaskResult<Welcome> result) {
						}
					});
			asyncTask.execute(new HashMap<String, String>());
			getSharedPreferences("show_welcome", MODE_WORLD_READABLE).edit().putString("data", "yes").commit();

		}
	}
	//--------------------------------------页面事件监听---------------------------------------------
	public void onViewClick(View view){
		// Dispatches taps by view id; the clear buttons empty a field, which fires its watcher and
		// so disables the login button.
		switch (view.getId()) {
		case R.id.login_phone_clear_button:
			phoneEditText.setText("");
			break;
		case R.id.login_psw_clear_button:
			passwordEditText.setText("");
			break;
		case R.id.login_psw_show_button:
			// Flipping show_psw chooses plain text or the password variation for the input type,
			// plus the matching eye icon.
			show_psw=!show_psw;
			if(passwordEditText!=null){
				if(show_psw){
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
					((Button)findViewById(R.id.login_psw_show_button)).setBackgroundResource(R.drawable.register_btn_eye_orange);
				}else{
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					((Button)findViewById(R.id.login_psw_show_button)).setBackgroundResource(R.drawable.register_btn_eye_grey);
				}
				// Re-sets the same text and moves the caret to its end, so after the input type
				// changes the cursor sits after the last character.
				if(passwordEditText.getText()!=null){
					passwordEditText.setText(passwordEditText.getText().toString());
					passwordEditText.setSelection(passwordEditText.getText().toString().length());
				}
			}
			break;
		case R.id.login_login_button:
			login();
			break;
		case R.id.login_register_button:
			// Registration opens with login=1 in its extras, and this screen stays underneath it.
			Intent intent=new Intent(this,RegisterActivity.class);
			Bundle bd=new Bundle();
			bd.putInt("login", 1);
			intent.putExtras(bd);
			startActivity(intent);
			break;
		case R.id.login_forgot_psw_button:
			Intent intent1=new Intent(this,ForgotActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	//-------------------------------------登录相关--------------------------------------------------


	/**
	 * @方法描述：登陆方法
	 */
	public void login(){
		// Validation runs again here even though the button state already reflects it, and each
		// failure shows its own toast before any network call.
		if(!checkPhone()){
			showToast(getString(R.string.login_phone_error));
			return;
		}
		if(!checkPassword()){
			showToast(getString(R.string.login_please_input_psw));
			return;
		}
		dialog =NormalUtil.getLoadingDialog(this);
		dialog.show();
		Map<String, String> map=new HashMap<String, String>();
		map.put("phone", phoneEditText.getText().toString());
		// The password text goes through StringUtil.Shal before being stored under passwd; the
		// phone is sent as typed.
		map.put("passwd",StringUtil.Shal(passwordEditText.getText().toString()));
		LoginRequestTask login=new LoginRequestTask(LoginActivity.this, new LoginRequestListener() {

			@Override
			public void onSuccess(LoginRequestResult result) {
				// A completed request can still report failure through isIfSucess; that branch
				// only closes the dialog and shows the server message.
				if(result.isIfSucess()){
					// Records a logged-in flag, login/data = 1, before moving on.
					getSharedPreferences("login", Context.MODE_MULTI_PROCESS).edit().putInt("data", 1).commit();
					if(dialog!=null)
						dialog.dismiss();
					Intent intent=new Intent(LoginActivity.this,IndexActivity.class);
					// Request code 1001: when IndexActivity returns, onActivityResult calls
					// onBackPressed, which closes this screen.
					startActivityForResult(intent, 1001);
					// The cached avatar is deleted first because LoadHeaderThread returns early
					// when the file exists and check is false; with the file gone, it downloads
					// the new one.
					deleteHeader();
					if(result.getUser().getHeaderPath()!=null&&!"".equals(result.getUser().getHeaderPath())){
						Thread thread=new Thread(new LoadHeaderThread(result.getUser().getHeaderPath(),false));
						thread.start();
					}
					// Push registration posts os=android on its own thread once connectivity is
					// confirmed; the reply is only logged when state is 1.
					Thread thread=new Thread(new Runnable() {
						@Override
						public void run() {
							if(HTTPHelper.checkNetWorkStatus(LoginActivity.this)){
								StringBuffer url = new StringBuffer();
								url.append(RootApi.getInstance(LoginActivity.this).getModuleApi(3));
								url.append("/push_user_id/dasdasda");
								Map<String, String> map = new HashMap<String, String>();
								map.put("os", "android");
								HttpResult hr=HTTPHelper.executeHttpPost(url.toString(), LoginActivity.this, map);
								if(hr.getState()==1){
									String result=hr.getResult();
									int state=hr.getState();
									Log.i("Login_push_user_id", result);
								}

							}
						}
					});
					thread.start();
				}else{
					if(dialog!=null)
						dialog.dismiss();
					showToast(result.getResultMsg());
				}


			}
			@Override
			public void updateProgress(int progress) {}

			@Override
			public void onFailed(LoginRequestResult result) {
				// Mirrors the rejected-login branch: close the dialog, then show the message.
				if(dialog!=null)
					dialog.dismiss();
				showToast(result.getResultMsg());
			}
		});
		login.execute(map);
	}


	public void deleteHeader(){
		// Builds the same dortezo/icon.dortezo path as setHeader, creating the folder if it is
		// missing, and removes the icon when present; nothing happens if storage is not mounted.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String filePath=Environment.getExternalStorageDirectory().toString();
			filePath+="/dortezo/";
			File tempFile=new File(filePath);
			if(!tempFile.exists()){
				tempFile.mkdir();
			}
			filePath+="icon.dortezo";
			tempFile=new File(filePath);
			if(tempFile.exists()){
				tempFile.delete();
			}
		}
	}

	//============数据效验
	/**
	 * 验证手机号是否为空,已经验证成功的所有注册信息
	 */
	public boolean checkPhone(){
		// Returns false for empty text, for text equal to the login_login_title string (also
		// showing a toast), and for anything StringUtil.isMobile rejects. Since changeLoginStatus
		// calls this on every edit, that toast can appear while the user is typing.
		String string=phoneEditText.getText().toString();
		if(string==null||"".equals(string)){
			return false;
		}
		if(getString(R.string.login_login_title).equals(string)){
			showToast(getString(R.string.login_please_input_phone));
			return false;
		}
		if(!StringUtil.isMobile(string)){
			return false;
		}
		return true;
	}

	/**
	 * 密码效验
	 */
	public boolean checkPassword(){
		// Rejects empty text, text equal to the login_psw_title string, and anything shorter than
		// six characters; for example "abc12" fails and "abc123" passes.
		String string=passwordEditText.getText().toString();
		if(string==null||"".equals(string)||getString(R.string.login_psw_title).equals(string)){
			return false;
		}
		if(string.length()<6){
			return false;
		}
		return true;
	}


	//============异步加载头像======================================================================
	private class LoadHeaderThread implements Runnable{
		/**
		 * Downloads the avatar URL to icon.dortezo on a worker thread and reports through handler:
		 * FAILED when storage is not mounted, ERROR with the exception message when the download
		 * throws, and SUCCESS otherwise.
		 */
		private String url;
		private boolean check;
		public LoadHeaderThread(String url,boolean check){
			this.url=url;
		}
		@Override
		public void run() {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				// Writes to the shared filePath field rather than a local variable, overwriting
				// whatever setHeader stored there.
				filePath=Environment.getExternalStorageDirectory().toString();
				filePath+="/dortezo/";
				File tempFile=new File(filePath);
				if(!tempFile.exists()){
					tempFile.mkdir();
				}
				filePath+="icon.dortezo";
				tempFile=new File(filePath);
				// An existing file with check false ends the run with no download and no message.
				if(tempFile.exists()){
					if(!check)
						return;
				}
				try{
					HTTPHelper.downLoadFile(url,filePath);
					handler.sendEmptyMessage(LOAD_HEADER_SUCCESS);
				}catch(Exception e){
					Message msg=new Message();
					msg.what=LOAD_HEADER_ERROR;
					msg.obj=e.getMessage();
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}else{
				handler.sendEmptyMessage(LOAD_HEADER_FAILED);
			}
		}
	}

	@Override
	protected void onStop() {
		// Dismisses the loading dialog when the screen stops, for example after IndexActivity
		// opens, so it is gone if the user comes back.
		if(dialog!=null)
			dialog.dismiss();
		super.onStop();
	}




	//----------------------------------------------------------------------------------------------

	@Override
	public void dealPush(PushData pushData) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from a started activity, whatever its code, closes this screen through
		// onBackPressed.
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		// Back sends BROADCAST_ACTION_EXIT and then finishes, instead of only finishing this
		// activity.
		Intent intent=new Intent();
		intent.setAction(NormalActivity.BROADCAST_ACTION_EXIT);
		sendBroadcast(intent);
		finish();
	}
}
