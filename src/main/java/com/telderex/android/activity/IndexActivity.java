/*
 * Hosts a four-page ViewPager whose pages are built once in onCreate and always looked up by
 * position: 0 is UCarFirstView, 1 MyRouteView, 2 MessageView and 3 HomeView. Push data and
 * NOTICE_HANDLER messages from the bound NormalService refresh page 2 and the unread badges. A
 * version check can store a forced-update flag that the resume, dialog and back-key code all
 * consult. The avatar flow runs from showSelectView through the camera and crop activities or an
 * album pick, writes a local file, and then calls uploadPic, which reloads the header on page 3.
 * onActivityResult routes the results of every activity started from here by request code.
 */
package com.telderex.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrilia.android.R;

import com.telderex.android.api.user.uploadheader.UploadHeaderRequestTask;
import com.telderex.android.api.version.CheckVersionRequestTask;
import com.telderex.android.normal.AMapHelper;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.NormalService;
import com.telderex.android.normal.NormalUtil;
import com.telderex.android.push.PushData;
import com.telderex.android.push.PushService;
import com.telderex.android.view.EvaluateGuideDialog;
import com.telderex.android.view.HomeView;
import com.telderex.android.view.MessageView;
import com.telderex.android.view.MyRouteView;
import com.telderex.android.view.MyViewPagerUnMove;
import com.telderex.android.view.PictureSelectView;
import com.telderex.android.view.UCarFirstView;
import com.dortezo.android.common.api.user.uploadheader.UploadHeaderRequestListener;
import com.dortezo.android.common.api.user.uploadheader.UploadHeaderRequestResult;
import com.dortezo.android.common.api.version.CheckVersionRequestListener;
import com.dortezo.android.common.api.version.CheckVersionRequestResult;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.PictureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class IndexActivity extends NormalActivity{
	
	/**
	 * Has the same value, 2001, as BACK_TO_INDEX_MY_ROUTE, so a result compared against either
	 * constant matches both.
	 */
	public static final int REQUEST_ADD_ROUTE=2001;
	public static final int START_NOTICE_LIST=1013;
	public static final int START_GROUP_MESSAGE_LIST=1014;
	public static final int START_PERSON_CHAT=1015;
	public static final int SET_WORK_ADDR=1016;
	public static final int SET_HOME_ADDR=1017;
	public static final int TIME_DIALOG = 11;
	public static final int DATE_DIALOG = 10;
	
	public static final int CAR_AUTH=3001;
	public static final int DRIVER_AUTH=3002;
	public static final int IDENTITY_AUTH=3003;
	public static final int SEND_TO_ROUTE_DETAIL=3004;
	public static final int PHOTO_REQUEST_CUT=3005;
	public static final int REFRESH_HOME_VIEW_ON_RESULT=3006;
	
	/**
	 * Also used as a result code: onActivityResult treats a result of 1001 under
	 * REFRESH_HOME_VIEW_ON_RESULT or the auth request codes as the signal to reload HomeView.
	 */
	static final int START_MAP_REQUEST_CODE=1001;
	static final int END_MAP_REQUEST_CODE=1002;
	static final int START_INPUT_REQUEST_CODE=1003;
	static final int END_INPUT_REQUEST_CODE=1004;
	static final int BACK_TO_INDEX_MY_ROUTE=2001;
	static final int BACK_TO_INDEX_ROUTE_LIST=2002;
	
	private MyViewPagerUnMove viewPager;  
	/**
	 * True between onResume and onPause; the version callback and showVersionDialog only show a
	 * dialog while it is set.
	 */
	public boolean isActivityRun;
	/**
	 * Order is fixed by onCreate, and every cast elsewhere depends on it: index 0 is
	 * UCarFirstView, 1 MyRouteView, 2 MessageView, 3 HomeView.
	 */
	private ArrayList<View> views=new ArrayList<View>();
	private Button unReadButton;
	private Button routeUnReadButton;
	private String vernum;
	private String url;
	/**
	 * Non-zero means the update is forced: the dialog then offers exit instead of later, onResume
	 * shows it again, and the back key is ignored.
	 */
	private int force=0;
	private PopupWindow bottomPopupWindow;
	private PictureSelectView selectView;
	/**
	 * Set by getPhotoPickIntent before the picker starts and read back when the TAKEPICTURE result
	 * arrives, so the picker's output and the upload use the same path.
	 */
	private String albumFilePath;
	private final static int TAKEPICTURE = 1012;
	private int userHeaderImageView;
	/**
	 * Set by the first back press and cleared by a delayed runnable 5000 ms later; a second press
	 * while it is set exits.
	 */
	private boolean isBackPressed;
	/**
	 * Becomes true once a picked or cropped image has been written to upload_pic_file_path;
	 * uploadPic refuses to send anything while it is false.
	 */
	private boolean hasLoad=false;
	private String upload_pic_file_path;
	private final static int TAKEPHOTO = 10011;
	private File take_photo_file;
	/**
	 * Relative to external storage; takePhoto and both result branches join it with
	 * localTempImgFileName to rebuild the same path.
	 */
	private String localTempImgDir = "/dortezo/img/"; 
	private String localTempImgFileName; 
	/**
	 * Loading dialog created by uploadPic and dismissed by the upload callbacks, the crop error
	 * branch or hideDialog.
	 */
	private Dialog dialog;
	/**
	 * Created in onCreate, bound to NormalService in onStart and unbound in onStop, so notices
	 * only arrive while the activity is started.
	 */
	private Handler myHandler;
	/**
	 * Kept so that showVersionDialog can skip showing a second dialog while one is still on
	 * screen.
	 */
	private AlertDialog versionDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The push service starts before the layout is set, on every creation of this activity.
		Intent pushService=new Intent(this,PushService.class);
		startService(pushService);
		setContentView(R.layout.index);
		AMapHelper aMapHelper=new AMapHelper(this);
		// Location arrives asynchronously; the callback writes the address into HomeView at index
		// 3 and stores the coordinates globally, and only does so once the views list has been
		// filled.
		aMapHelper.locateOnce(new AMapHelper.LocatedListener() {
			@Override
			public void onLocated(double latitude, double longitude,String addrName) {
				if(views!=null&&views.size()>0){
					HomeView homeView=(HomeView)views.get(3);
					homeView.setLoaction(addrName);
					GlobalVariables.longitude=longitude;
					GlobalVariables.latitude=latitude;
				}
			}
		});
		((NormalApplication)getApplication()).setaMapHelper(aMapHelper);
		unReadButton=(Button)findViewById(R.id.index_unread_button);
		routeUnReadButton=(Button)findViewById(R.id.index_route_unread_button);
		viewPager=(MyViewPagerUnMove)findViewById(R.id.index_viewpager);
		// Add order defines the page indexes used by the pager, onPageSelected and
		// onActivityResult.
		views.add(new UCarFirstView(IndexActivity.this));
		views.add(new MyRouteView(IndexActivity.this));
		views.add(new MessageView(IndexActivity.this));
		HomeView homeView = new HomeView(IndexActivity.this);
		views.add(homeView);
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPagerChangeListener());
		// The optional "page" extra picks the first page: "1", "2" or "3" select that index, and
		// any other value leaves the pager on page 0. Example: page="2" opens the MessageView
		// page.
		if(getIntent().getExtras()!=null&&getIntent().getExtras().getString("page")!=null){
			if(getIntent().getExtras().getString("page").equals("1")){
				viewPager.setCurrentItem(1);
			}
			else if(getIntent().getExtras().getString("page").equals("2")){
				viewPager.setCurrentItem(2);
			}
			else if(getIntent().getExtras().getString("page").equals("3")){
				viewPager.setCurrentItem(3);
			}
		}
		myHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only NOTICE_HANDLER messages are handled, and only once all four pages exist,
				// because index 2 is cast to MessageView.
				if(msg.what==GlobalVariables.NOTICE_HANDLER){
					if(views!=null&&views.size()==4&&views.get(2)!=null){
						// The message list and the badge (notices plus unread chats) reload on each notice.
						if(unReadButton!=null){
							((MessageView)views.get(2)).refreshMessage();
						}
						setRouteUnReadMsg();
						
					}
					
				}
			
			}
		};
		
		// Runs asynchronously; any update found is shown by the callback only while isActivityRun
		// is true.
		checkVersion();
		
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		    // 当接收时执行
			public void onReceive(Context context, Intent intent) {
					Log.i("loadMessage", "IndexActivity receiver message!!!!!");
					Toast.makeText(IndexActivity.this, "加载聊天", Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	/**
	 * Refreshes the message page and the route badge before handing the push to NormalActivity;
	 * like the handler, it requires all four pages.
	 */
	@Override
	public void dealPush(PushData pushData) {
		if(views!=null&&views.size()==4&&views.get(2)!=null){
			((MessageView)views.get(2)).refreshMessage();
			setRouteUnReadCount(GlobalVariables.getRouteUnReadMsgCount());
		}
		super.dealPush(pushData);
	}

	/**
	 * Zero or a negative count hides the badge; a count of 3 shows it with the text "3".
	 */
	public void setUnReadCount(int unReadCount){
		if(unReadCount<=0){
			unReadButton.setVisibility(View.GONE);
		}
		else{
			unReadButton.setVisibility(View.VISIBLE);
			unReadButton.setText(""+unReadCount);
		}
	}
	
	/**
	 * Same rule as setUnReadCount, but for the route badge: counts of 0 or less hide it.
	 */
	public void setRouteUnReadCount(int unReadCount){
		if(unReadCount<=0){
			routeUnReadButton.setVisibility(View.GONE);
		}
		else{
			routeUnReadButton.setVisibility(View.VISIBLE);
			routeUnReadButton.setText(""+unReadCount);
		}
	}
	
	
	
	public void checkVersion(){
		// The request is sent with an empty parameter map. Failures and progress updates are
		// ignored, so a failed check simply shows nothing.
		CheckVersionRequestTask task=new CheckVersionRequestTask(IndexActivity.this,new CheckVersionRequestListener() {
			@Override
			public void updateProgress(int progress) {
			}
			
			@Override
			public void onSuccess(
					CheckVersionRequestResult checkVersionRequestResult) {
				// A dialog appears only for a successful response with a non-zero update value
				// while the activity is in the foreground; force, url and vernum are stored first
				// because the dialog reads them.
				if(checkVersionRequestResult.isIfSucess()&&isActivityRun){
					if(checkVersionRequestResult.getUpdate()!=0){
						force=checkVersionRequestResult.getForce();
						url=checkVersionRequestResult.getUrl();
						vernum=checkVersionRequestResult.getVernum();
						showVersionDialog();
					}
				}
			}
			
			@Override
			public void onFailed(
					CheckVersionRequestResult checkVersionRequestResult) {
			}
		});
		task.execute(new HashMap<String,String>());
	}
	
	public void showVersionDialog(){
		// Guards against stacking dialogs, since onResume calls this again on each resume while
		// force is non-zero.
		if(isActivityRun&&(versionDialog==null||!versionDialog.isShowing())){
			AlertDialog.Builder builder=new AlertDialog.Builder(IndexActivity.this);
			 builder.setMessage("发现有新版本" + vernum + "，是否更新？");
		     builder.setTitle("版本更新");
		     builder.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With a forced update the dialog is not dismissed here; either way the
						// download url is opened through an ACTION_VIEW intent.
						if(force==0){
							dialog.dismiss();
						}
						Intent intent=new Intent();
						intent.setAction("android.intent.action.VIEW");  
		                Uri content_url = Uri.parse(url);  
		                intent.setData(content_url);  
		                startActivity(intent);  
					}
				});
		     // The label and the behaviour both depend on force: optional updates just close,
		     // while forced ones broadcast BROADCAST_ACTION_EXIT and finish this activity.
		     builder.setNegativeButton(force==0?"以后再说":"退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(force!=0){
							Intent intent=new Intent();
							intent.setAction(IndexActivity.BROADCAST_ACTION_EXIT);
							sendBroadcast(intent);
							finish();
						}
					}
				});
		     // Not cancelable, so the back key and outside touches cannot close the dialog; only
		     // its two buttons can.
		     builder.setCancelable(false);
		     versionDialog=builder.create();
		     versionDialog.show();
		}
	}
	
	
	public void onViewClick(View v){
		if(checkUserLogin()||v.getId()==R.id.index_dortezo&&v.getId()==R.id.index_dortezo_textview){
			// Each tab icon and its label select the same page, and the route_list_bottom layouts
			// map to pages 0 to 3 in the same order.
			switch(v.getId()){
				case R.id.index_dortezo:
					viewPager.setCurrentItem(0);
					break;
				case R.id.index_dortezo_textview:
					viewPager.setCurrentItem(0);
					break;
				case R.id.index_canyu:
					viewPager.setCurrentItem(1);
					break;
				case R.id.index_canyu_textview:
					viewPager.setCurrentItem(1);
					break;
				case R.id.index_message:
					viewPager.setCurrentItem(2);
					break;
				case R.id.index_message_textview:
					viewPager.setCurrentItem(2);
					break;
				case R.id.index_user:
					viewPager.setCurrentItem(3);
					break;
				case R.id.index_user_textview:
					viewPager.setCurrentItem(3);
					break;
				case R.id.route_list_bottom_index_layout:
					viewPager.setCurrentItem(0);
					break;
				case R.id.route_list_bottom_handin_layout:
					viewPager.setCurrentItem(1);
					break;
				case R.id.route_list_bottom_my_message_layout:
					viewPager.setCurrentItem(2);
					break;
				case R.id.route_list_bottom_user_layout:
					viewPager.setCurrentItem(3);
					break;
			}
		}
	}
	
	/**
	 * Indexes outside 0..3 are ignored, which matches the four pages built in onCreate.
	 */
	public void setViewPagerTo(int index){
		if(index>=0&&index<=3){
			viewPager.setCurrentItem(index);
		}
	}
	
	/**
	 * Resets all four tab icons and label colours to the unselected state; onPageSelected calls
	 * this first and then highlights one tab.
	 */
	public void initAllBottomItem() {
		ImageView imageView=(ImageView)findViewById(R.id.index_dortezo);
		imageView.setImageResource(R.drawable.img_tab_bar_ucar);
		TextView textView=(TextView)findViewById(R.id.index_dortezo_textview);
		textView.setTextColor(getResources().getColor(R.color.index_bottom_text_normal_color));

		imageView=(ImageView)findViewById(R.id.index_canyu);
		imageView.setImageResource(R.drawable.img_tab_bar_my);
		textView=(TextView)findViewById(R.id.index_canyu_textview);
		textView.setTextColor(getResources().getColor(R.color.index_bottom_text_normal_color));
		
		imageView=(ImageView)findViewById(R.id.index_message);
		imageView.setImageResource(R.drawable.img_tab_bar_msg);
		textView=(TextView)findViewById(R.id.index_message_textview);
		textView.setTextColor(getResources().getColor(R.color.index_bottom_text_normal_color));
		
		imageView=(ImageView)findViewById(R.id.index_user);
		imageView.setImageResource(R.drawable.img_tab_bar_user_center);
		textView=(TextView)findViewById(R.id.index_user_textview);
		textView.setTextColor(getResources().getColor(R.color.index_bottom_text_normal_color));
	}
	
	/**
	 * The argument is only stored. The popup is focusable and anchored to the bottom, and its
	 * three buttons start the camera flow, start the album flow, or close the popup.
	 */
	public void showSelectView(int headerImageView){
		this.userHeaderImageView=headerImageView;
		selectView=new PictureSelectView(this);
    	bottomPopupWindow=new PopupWindow(selectView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,true);
    	bottomPopupWindow.setFocusable(true);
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
	 * Asks a content picker for a square crop of 300x300 written to a fixed file; the TAKEPICTURE
	 * result then reads that file back from albumFilePath.
	 */
	public Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高  
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
       // External storage is used when it is mounted; otherwise the app's private files directory
       // is used, so the picker always has a directory to write to.
       if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			albumFilePath=Environment.getExternalStorageDirectory()+"/dortezo/";
		}
		else{
			albumFilePath=getApplicationContext().getFilesDir().getAbsolutePath()+"/dortezo/";
		}
		// Creates the directory before the picker runs so that the output file can be written into
		// it.
		new File(albumFilePath).mkdirs();
		// The file name never changes, so each pick overwrites the previous one. Example: with
		// storage mounted the path is <external storage>/dortezo/logo.jpg.
		albumFilePath+="logo.jpg";
		
		// The "output" extra tells the picker where to write the cropped image.
		intent.putExtra("output", Uri.fromFile(new File(albumFilePath)));
		
		intent.putExtra("return-data", true);
		return intent;
    }
	
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		
		// With return-data set, the crop activity returns the 300x300 bitmap in the "data" extra,
		// and the PHOTO_REQUEST_CUT branch of onActivityResult reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);//去除人脸检测
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	public void hideDialog(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
	public void selectPictureFromAlbum(){
		startActivityForResult(getPhotoPickIntent(),TAKEPICTURE);
	}
	
	/**
	 * The loading dialog is shown before the check, so it appears even when there is no image to
	 * send; the file path is sent under the key "fielPath" as written.
	 */
	public void uploadPic(){
		dialog=NormalUtil.getLoadingDialog(IndexActivity.this);
		dialog.show();
		if(!hasLoad){
			showToast("图片不能为空");
		}
		else{
			HashMap<String,String> params=new HashMap<String,String>();
			params.put("fielPath",upload_pic_file_path);
			UploadHeaderRequestTask task=new UploadHeaderRequestTask(this,new UploadHeaderRequestListener() {
				
				@Override
				public void updateProgress(int progress) {
					
				}
				
				@Override
				public void onSuccess(UploadHeaderRequestResult result) {
					// On success the new header URL is passed to HomeView at index 3; on any
					// failure the dialog is dismissed and the server message is shown.
					if(result.isIfSucess()){
						HomeView hv=(HomeView)views.get(3);
						hv.reloadHeader(result.getHeaderUrl());
					}
					else{
						if(dialog!=null)dialog.dismiss();
						showToast(result.getResultMsg());
					}
				}
				
				@Override
				public void onFailed(UploadHeaderRequestResult result) {
					if(dialog!=null)dialog.dismiss();
					showToast(result.getResultMsg());
				}
			});
			task.execute(params);
		}
	}
	
	/**
	 * The camera writes its full-size image to a file named from the current time with the pattern
	 * yyyyMMdd_hhmmss plus ".jpg"; the name is kept in localTempImgFileName so that the TAKEPHOTO
	 * result can locate the file.
	 */
	public void takePhoto() {
		String storageState = Environment.getExternalStorageState();
		// The camera flow needs mounted external storage; without it only a toast is shown and
		// nothing is started.
		if(storageState.equals(Environment.MEDIA_MOUNTED)){
			try{
				File savedir = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}  
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 照片命名  
				new DateFormat();
				localTempImgFileName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
				
				// 该照片的绝对路径
				File f = new File(savedir, localTempImgFileName);
				Uri u = Uri.fromFile(f);

				intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
				// EXTRA_OUTPUT makes the camera save to the file rather than return a thumbnail,
				// so the result intent is not used later.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, TAKEPHOTO);
			}
			catch(ActivityNotFoundException e){
				
				showToast("没有找到储存目录");
			}
		}
		else{
			showToast("没有储存卡");
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first branch whose request code matches runs. Several child activities report
		// success with the result code START_MAP_REQUEST_CODE (1001) rather than RESULT_OK.
		if(requestCode==IndexActivity.REFRESH_HOME_VIEW_ON_RESULT){
			if(resultCode==IndexActivity.START_MAP_REQUEST_CODE){
				if(views!=null&&views.size()>=4){
					HomeView homeView=(HomeView)views.get(3);
					homeView.initData();
					views.get(3).findViewById(R.id.home_index_userfile_alert_layout).setVisibility(View.GONE);
				}
				
			}	
		}
		else if(requestCode==TAKEPHOTO){
			if(resultCode==RESULT_OK){
		        File file = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir+"/"+localTempImgFileName);
		        startPhotoZoom(Uri.fromFile(file));
			}
		}
		else if(requestCode==IndexActivity.TAKEPICTURE){
			// A non-null intent is taken as a completed pick; the picker's file is downscaled with
			// PictureUtil.comp (1024) and then rewritten in place at quality 80 before the upload.
			if (data != null) {
				upload_pic_file_path=albumFilePath;
				File file=new File(upload_pic_file_path);
				
				PictureUtil.compressBmpToFile(PictureUtil.comp(upload_pic_file_path,1024), file,80);
				Log.i("dortezo","filePath="+upload_pic_file_path);
				hasLoad=true;
				if(bottomPopupWindow!=null){
					bottomPopupWindow.dismiss();
				}
				uploadPic();
			}
		}
		else if(requestCode==PHOTO_REQUEST_CUT){
			// a cancelled crop may return no intent
			Bundle bundle = data != null ? data.getExtras() : null;
			// A missing "data" bitmap shows an error and closes the dialog; otherwise the cropped
			// bitmap is written at quality 100 over the camera photo's path, and that file is
			// uploaded.
			if(bundle!=null){
				Bitmap bitmap = bundle.getParcelable("data");
				if(bitmap==null){
					showToast("上传头像出错");
					if(dialog!=null){
						dialog.dismiss();
					}
				}
				else{
				File file;
					upload_pic_file_path=Environment.getExternalStorageDirectory()+"/"+localTempImgDir+"/"+localTempImgFileName;
					
				file=new File(upload_pic_file_path);
				PictureUtil.compressBmpToFile(bitmap, file,100);
				Log.i("dortezo","filePath="+upload_pic_file_path);
				hasLoad=true;
				if(bottomPopupWindow!=null){
					bottomPopupWindow.dismiss();
				}
				uploadPic();
				}
			}
		}
		else if(requestCode==IndexActivity.REQUEST_ADD_ROUTE){
			if(resultCode==IndexActivity.REQUEST_ADD_ROUTE){
				viewPager.setCurrentItem(1);
			}
			else if(resultCode==BACK_TO_INDEX_ROUTE_LIST){
				viewPager.setCurrentItem(0);
			}
		}
		else if(requestCode==IndexActivity.CAR_AUTH||requestCode==IndexActivity.DRIVER_AUTH||requestCode==IndexActivity.IDENTITY_AUTH){
			if(resultCode==IndexActivity.START_MAP_REQUEST_CODE){
				HomeView hv=(HomeView)views.get(3);
				hv.initData();
			}
		}
		else if(requestCode==IndexActivity.SEND_TO_ROUTE_DETAIL){
			// Result 10055 only reloads the routes. Result 2103 also passes the seatCount,
			// route_unread, pay_msg_num and routeId extras to MyRouteView before reloading and
			// then updates the route badge.
			if(resultCode==10055){
				viewPager.setCurrentItem(1);
				MyRouteView mrv=(MyRouteView)views.get(1);
				mrv.reloadMyRoute();
			}
			else if(resultCode==2103){
				viewPager.setCurrentItem(1);
				MyRouteView mrv=(MyRouteView)views.get(1);
				if(data!=null&&data.getExtras()!=null){
					mrv.setSeat(data.getExtras().getInt("seatCount"), data.getExtras().getInt("route_unread"),data.getExtras().getInt("pay_msg_num"), data.getExtras().getInt("routeId"));
				}
				
				mrv.reloadMyRoute();
				setRouteUnReadMsg();
			}
		}
		else if(requestCode==SET_WORK_ADDR){
			// The route screen opens only after both the home_addr and work_addr properties are
			// non-empty, whatever the result code. Its result returns through the
			// REQUEST_ADD_ROUTE branch.
			if(!ConfigManager.getInstance(IndexActivity.this).getProperty("home_addr").equals("")&&!ConfigManager.getInstance(IndexActivity.this).getProperty("work_addr").equals("")){
				UCarFirstView uv=(UCarFirstView)views.get(0);
				uv.refreshView();
				Intent addRouteActivity=new Intent(IndexActivity.this,WorkRouteActivity.class);
				startActivityForResult(addRouteActivity,IndexActivity.REQUEST_ADD_ROUTE);
			}
			
		}
		else if(requestCode==SET_HOME_ADDR){
			// Same rule as SET_WORK_ADDR, but it opens AfterWorkRouteActivity instead of
			// WorkRouteActivity.
			if(!ConfigManager.getInstance(IndexActivity.this).getProperty("home_addr").equals("")&&!ConfigManager.getInstance(IndexActivity.this).getProperty("work_addr").equals("")){
				UCarFirstView uv=(UCarFirstView)views.get(0);
				uv.refreshView();
				Intent addRouteActivity=new Intent(IndexActivity.this,AfterWorkRouteActivity.class);
				startActivityForResult(addRouteActivity,IndexActivity.REQUEST_ADD_ROUTE);
			}
			
		}
		else if(requestCode==START_MAP_REQUEST_CODE||requestCode==START_INPUT_REQUEST_CODE){
			// The map and the text input both return name, latitude and longitude as strings; the
			// last argument 1 marks them as the start address on page 0.
			if(data!=null){
				String startName=data.getExtras().getString("name");
				String startLatitude=data.getExtras().getString("latitude");
				String startLongitude=data.getExtras().getString("longitude");
				UCarFirstView uv=(UCarFirstView)views.get(0);
				uv.setAddrInfo(startName,startLatitude,startLongitude,1);
			}
			
		}
		else if(requestCode==END_MAP_REQUEST_CODE||requestCode==END_INPUT_REQUEST_CODE){
			if(data!=null){
				String endName=data.getExtras().getString("name");
				String endLatitude=data.getExtras().getString("latitude");
				String endLongitude=data.getExtras().getString("longitude");
				UCarFirstView uv=(UCarFirstView)views.get(0);
				// Type 2 marks the address as the trip's end, as opposed to 1 for the start.
				uv.setAddrInfo(endName,endLatitude,endLongitude,2);
			}
		}
		else if(requestCode==2003||requestCode==1200){
			// Any result other than RESULT_CANCELED for these two codes shows page 1 and reloads
			// it.
			if(resultCode!=RESULT_CANCELED){
				viewPager.setCurrentItem(1);
				MyRouteView mrv=(MyRouteView)views.get(1);
				mrv.reloadMyRoute();
			}
			
		}
		
	}
	
	public void setRouteUnReadMsg(){
		// Acts only when the global count is positive and differs from the badge text. Example:
		// badge "2", count 3 gives badge "3" and a route reload; a count of 3 again does nothing.
		// A count of 0 never hides the badge here.
		if(GlobalVariables.getRouteUnReadMsgCount()>0&&!routeUnReadButton.getText().toString().equals(""+GlobalVariables.getRouteUnReadMsgCount())){
			setRouteUnReadCount(GlobalVariables.getRouteUnReadMsgCount());
			if(views!=null&&views.size()==4){
				MyRouteView mrv=(MyRouteView)views.get(1);
				mrv.reloadMyRoute();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared here so that a version response arriving in the background shows no dialog.
		isActivityRun=false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The service may not exist yet, so binding is skipped when it is null; onStop performs
		// the matching unbind.
		NormalService normalService = GlobalVariables.getInstance().getService(IndexActivity.this);
		if (normalService != null) {
			normalService.bindHandler(myHandler);
		}
	}
	
	/**
	 * The notice badge is only set when its count is positive and is never hidden here, while the
	 * route badge goes through setRouteUnReadCount and so hides at 0.
	 */
	public void updateUnReadCount(){
		if(unReadButton!=null&&GlobalVariables.getNoticeCount()>0){
			unReadButton.setText(""+GlobalVariables.getNoticeCount());
			unReadButton.setVisibility(View.VISIBLE);
		}
		if(routeUnReadButton!=null){
			setRouteUnReadCount(GlobalVariables.getRouteUnReadMsgCount());
		}
		if(views!=null&&views.size()==4){
			MyRouteView mrv=(MyRouteView)views.get(1);
			mrv.setHistoryUnReadCount();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set before the dialog checks below, because showVersionDialog requires it.
		isActivityRun=true;
		if(views!=null&&views.size()>0){
			UCarFirstView ucarView=(UCarFirstView)views.get(0);
			ucarView.getWorkInfo(false);
		}
		
		updateUnReadCount();
		// The evaluate guide takes precedence: while the property is "0", neither the
		// forced-update dialog nor the message refresh runs on this resume.
		if(ConfigManager.getInstance(this).getProperty("show_evaluate_guide").equals("0")){
			EvaluateGuideDialog dialog=new EvaluateGuideDialog(this,R.style.evaluate_guide_dialog);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		else{
			if(force!=0){
				showVersionDialog();
			}
			else{
				if(views!=null&&views.size()>=4){
					setRouteUnReadCount(GlobalVariables.getRouteUnReadMsgCount());
					((MessageView)views.get(2)).refreshMessage();
				}
				
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		NormalService normalService = GlobalVariables.getInstance().getService(IndexActivity.this);
		if (normalService != null) {
			normalService.unBindHandler(myHandler);
		}
	}
	
	
	
	@Override
    public void onBackPressed() {
        // With a forced update pending the key does nothing. Otherwise two presses within 5000 ms
        // exit. Example: a press at 0 s shows a toast, a press at 3 s exits, and a press at 6 s
        // would show the toast again.
        if(force==0){
        	if(isBackPressed){
                Intent intent=new Intent();
                intent.setAction(IndexActivity.BROADCAST_ACTION_EXIT);
                sendBroadcast(intent);
                finish();
            }
            else{
                isBackPressed=true;
                showToast("再按一次返回键退出友车");
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isBackPressed=false;
                    }
                },5000);
            }
        }
          
    }
	
	
	
	/**
	 * Pages are never recreated; instantiateItem adds the stored view and returns it, so
	 * isViewFromObject can compare by identity. saveState returns null, and restoreState ignores
	 * its input.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public int getCount() {
			return views.size();
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
		
		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager viewPager=(ViewPager) container;
			View view=views.get(position);
			viewPager.addView(view);
			return views.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}
	
	private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		/**
		 * Page 0 is always highlighted and refreshed. Pages 1 to 3 are highlighted and reloaded
		 * only when checkUserLogin returns true; otherwise all four tabs stay unselected.
		 */
		@Override
		public void onPageSelected(int index) {
			initAllBottomItem();
			if(index==0){
				ImageView imageView=(ImageView)findViewById(R.id.index_dortezo);
				imageView.setImageResource(R.drawable.img_tab_bar_ucar_selected);
				TextView textView=(TextView)findViewById(R.id.index_dortezo_textview);
				textView.setTextColor(getResources().getColor(R.color.index_bottom_text_select_color));
				UCarFirstView uv=(UCarFirstView)views.get(0);
				uv.refreshView();
			}
			else if(index==1){
				if(checkUserLogin()){
					ImageView imageView=(ImageView)findViewById(R.id.index_canyu);
					imageView.setImageResource(R.drawable.img_tab_bar_my_selected);
					TextView textView=(TextView)findViewById(R.id.index_canyu_textview);
					textView.setTextColor(getResources().getColor(R.color.index_bottom_text_select_color));
					MyRouteView mrv=(MyRouteView)views.get(1);
					mrv.reloadMyRoute();
				}
				
			}
			else if(index==2){
				if(checkUserLogin()){
					ImageView imageView=(ImageView)findViewById(R.id.index_message);
					imageView.setImageResource(R.drawable.img_tab_bar_msg_selected);
					TextView textView=(TextView)findViewById(R.id.index_message_textview);
					textView.setTextColor(getResources().getColor(R.color.index_bottom_text_select_color));
					MessageView mv=(MessageView)views.get(2);
					mv.reloadMessage();
				}		
			}
			else if(index==3){
				if(checkUserLogin()){
					ImageView imageView=(ImageView)findViewById(R.id.index_user);
					imageView.setImageResource(R.drawable.img_tab_bar_user_center_selected);
					TextView textView=(TextView)findViewById(R.id.index_user_textview);
					textView.setTextColor(getResources().getColor(R.color.index_bottom_text_select_color));
					HomeView hv=(HomeView)views.get(3);
					hv.initData();
				}
				
			}
		}
		
	}
	
}
