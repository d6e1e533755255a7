/*
 * Shows and edits the signed-in user's nickname, gender, birthday and header picture, seeded from
 * ConfigManager properties and the "phone" and "header" intent extras. One button toggles between
 * the 编辑 (edit) and 完成 (done) labels. Its label gates the clear, gender and birthday handlers, and
 * choosing done sends the edits through UpdateUserAsyncTask, then writes them back to
 * ConfigManager on success. A new picture comes from the camera (then the system crop screen) or
 * from the album picker. Each path writes a file whose path survives the activity-result round
 * trip in fields, then calls uploadPic. The gender field and the birthday text view are the shared
 * state read by the click handlers, the date dialog and the update request.
 */
package com.telderex.android.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calrilia.android.R;

import com.telderex.android.api.user.update.UpdateUserAsyncTask;
import com.telderex.android.api.user.uploadheader.UploadHeaderRequestTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalUtil;
import com.telderex.android.view.PictureSelectView;
import com.dortezo.android.common.api.user.uploadheader.UploadHeaderRequestListener;
import com.dortezo.android.common.api.user.uploadheader.UploadHeaderRequestResult;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.PictureUtil;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UserProfileActivity extends NormalActivity {
	
    /**
     * Result code handed back to the caller by onBackPressed on every exit through that method.
     */
    public static final int SET_USER_SUCCESS = 1001;
	
    /**
     * Dialog ids for showDialog/onCreateDialog.
     */
    public final static int DATE_DIALOG = 10;
    public final static int TIME_DIALOG = 11;
    /**
     * Request codes for startActivityForResult. onActivityResult tells the three returning flows
     * apart by these codes, so they must stay distinct.
     */
    public final static int PHOTO_REQUEST_CUT = 3005;// 裁剪结果
    private static final int TAKEPHOTO = 10011;// 拍照
    private static final int TAKEPICTURE = 1012;// 取照片
    
    private Button finishButton;
    private EditText userNameEditText;
    private TextView phoneTextView;
    private Button maleButton;
    private Button femaleButton;
    private TextView birthdayTextView;
    private PictureSelectView selectView;
    private PopupWindow bottomPopupWindow;
    
    // 拍照结果图保存
    private String localTempImgDir = "/dortezo/img/";
    /**
     * Set by takePhoto and read back in onActivityResult, because the camera app writes to this
     * file and hands back no path of its own.
     */
    private String localTempImgFileName;

    // 相册图片
    private String albumFilePath;

    // 上传图片
    private String upload_pic_file_path;

    // 性别与生日
    private String gender;
    /**
     * Birthday as loaded from ConfigManager: a string of seconds since the epoch, or null/empty
     * when none is stored.
     */
    private String birthday;
    /**
     * Shared yyyy-MM-dd format. It is used to show the stored birthday and to parse the text view
     * when the date dialog opens.
     */
    private SimpleDateFormat sdf;

    // 编辑状态
    private boolean editStatus;

    /**
     * Loading dialog shown by uploadPic. It is dismissed by the upload callbacks, or by the crop
     * handler when no bitmap comes back.
     */
    private Dialog dialog;
    /**
     * Rebuilt each time onCreateDialog runs; it only carries the initial values into the picker
     * dialogs.
     */
    private Calendar calendar = null;
    
    // 是否已获取图片
    private boolean hasLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up after setContentView, since findViewById returns null before the
        // layout is set.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_profile);
        
        finishButton = (Button) findViewById(R.id.user_profile_finsh_button);
        userNameEditText = (EditText) findViewById(R.id.user_profile_username_edittext);
        phoneTextView = (TextView) findViewById(R.id.user_profile_phone_edittext);
        maleButton = (Button) findViewById(R.id.user_profile_select_man_button);
        femaleButton = (Button) findViewById(R.id.user_profile_select_woman_button);
        birthdayTextView = (TextView) findViewById(R.id.user_profile_birthday_edittext);
        
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The nickname comes from local storage, but the phone number comes from the launching
        // intent. The activity therefore expects extras and a "phone" entry when started.
        userNameEditText.setText(ConfigManager.getInstance(this).getProperty(("user_name")));
        phoneTextView.setText(getIntent().getExtras().getString("phone"));
        gender = ConfigManager.getInstance(this).getProperty(
                "user_gender");
        birthday = ConfigManager.getInstance(UserProfileActivity.this).getProperty(
                "user_birth");
        // With no stored birthday, the text view falls back to 1980-01-01. That text is what the
        // date dialog and the update request later read.
        if (birthday == null || "".equals(birthday)) {
            birthdayTextView.setText("1980-01-01");
        } else {
            // The stored value is in seconds, so it is multiplied by 1000 to get the milliseconds
            // Date expects. For example, a stored "86400" becomes 86400000 ms.
            birthdayTextView.setText(sdf.format(new Date(Long
                    .parseLong(birthday) * 1000)));
        }
        
        if (gender.equals("male")) {
            maleButton
                    .setBackgroundResource(R.drawable.profile_btn_gender_male_selected);
            femaleButton
                    .setBackgroundResource(R.drawable.profile_btn_gender_female);
        } else if (gender.equals("female")) {
            maleButton
                    .setBackgroundResource(R.drawable.profile_btn_gender_male);
            femaleButton
                    .setBackgroundResource(R.drawable.profile_btn_gender_female_selected);
        } else {
            // Any stored gender other than male or female is shown, and later sent, as female.
            gender = "female";
            maleButton
                    .setBackgroundResource(R.drawable.profile_btn_gender_male);
            femaleButton
                    .setBackgroundResource(R.drawable.profile_btn_gender_female_selected);
        }
        
        // The header image is loaded only when the "header" extra is a non-empty string; otherwise
        // the layout's default image stays.
        if (getIntent().getExtras().getString("header") != null && !"".equals(getIntent().getExtras().getString("header"))) {
            ImageUtil.loadImage(this, getIntent().getExtras().getString("header"), (ImageView)findViewById(R.id.route_detail_user_header_imageview), 0, 0);
        }
        
        // Toggles the finish button once at startup. If the layout starts with the 编辑 label, this
        // leaves the screen in edit mode with the nickname field enabled.
        onFinishClick();
        
        // 昵称最长18个字符
        userNameEditText.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start,
                            int end, Spanned dest, int dstart, int dend) {
                        // Returning null keeps the typed text unchanged, so only the LengthFilter
                        // that follows actually limits input, to 18 characters.
                        return null;
                    }
                }, new InputFilter.LengthFilter(18) });
        
        // 输入框获得焦点事件
        userNameEditText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The clear button is visible only while the nickname field has focus.
                        if (hasFocus) {
                            findViewById(R.id.user_profile_username_clear_button)
                                    .setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.user_profile_username_clear_button)
                                    .setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }
    
    public void onFinishClick() {
        // Mode is read from the button's visible text, so these label strings must match exactly
        // those set here and in onViewClick.
        if (finishButton.getText().equals("编辑")) {
            // Entering edit mode: editStatus gates the birthday dialog, and the 完成 label gates the
            // gender and clear buttons.
            finishButton.setText("完成");
            // 保存编辑状态
            editStatus = true;
            userNameEditText.setEnabled(true);
        } else if (finishButton.getText().equals("完成")) {
            // An empty nickname keeps the screen in edit mode and sends nothing.
            if ("".equals(userNameEditText.getText().toString())) {
                showToast("请输入昵称");
                return;
            }
            finishButton.setText("编辑");
            editStatus = false;
            userNameEditText.setEnabled(false);
            
            // Normalises the gender before sending, so the request always carries either male or
            // female.
            if (!gender.equals("male") && !gender.equals("female")) { 
                gender = "female";
            }
            updateUser();
        }
    }
    
    /**
     * Single click handler for several views, dispatched by view id; presumably the layout routes
     * clicks here.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
        case R.id.route_detail_user_header_imageview:
            showSelectView(view.getId());
            break;
        case R.id.user_profile_back_button:
            onBackPressed();
            break;
        case R.id.user_profile_finsh_button:
            onFinishClick();
            break;
        case R.id.user_profile_username_clear_button:
            // Clearing and gender changes take effect only in edit mode, which is shown by the 完成
            // label.
            if (finishButton.getText().equals("完成")) {
                userNameEditText.setText("");
            }
            break;
        case R.id.user_profile_select_man_button:
            if (finishButton.getText().equals("完成")) {
                gender = "male";
                maleButton
                        .setBackgroundResource(R.drawable.profile_btn_gender_male_selected);
                femaleButton
                        .setBackgroundResource(R.drawable.profile_btn_gender_female);
            }
            break;
        case R.id.user_profile_select_woman_button:
            if (finishButton.getText().equals("完成")) {
                gender = "female";
                maleButton
                        .setBackgroundResource(R.drawable.profile_btn_gender_male);
                femaleButton
                        .setBackgroundResource(R.drawable.profile_btn_gender_female_selected);
            }
            break;
        case R.id.user_profile_birthday_edittext:
            // removeDialog drops the cached dialog so that showDialog calls onCreateDialog again,
            // re-reading the current birthday text. Without it, a reopened picker would show the
            // date from its first opening.
            if (editStatus) {
                removeDialog(DATE_DIALOG);
                showDialog(DATE_DIALOG);
            }
            break;
        }
    }
    
    // 修改用户信息
    public void updateUser() {

        // 设置参数
        HashMap<String, String> map = new HashMap<String, String>();
        // The nickname is sent percent-encoded as UTF-8, so a space becomes "+". If encoding
        // throws, the raw text is sent instead and the error is logged.
        try {
            // 昵称
            map.put("nick", URLEncoder.encode(userNameEditText.getText()
                    .toString(), "UTF-8"));
        } catch (Exception e) {
            map.put("nick", userNameEditText.getText().toString());
            DortezoLog.logE(e, this);
        }
        
        map.put("sexuality", gender);// 性别
        // The birthday is sent as the yyyy-MM-dd text currently shown, not as the stored seconds
        // value.
        map.put("birth_date", birthdayTextView.getText().toString());// 生日

        // 异步请求
        UpdateUserAsyncTask updateTask = new UpdateUserAsyncTask(
                UserProfileActivity.this,
                new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
                    @Override
                    public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
                        // Runs only after the server accepts the update; local storage is left
                        // untouched on failure.
                        showToast(result.getMessage());

                        // 保存信息
                        String birth = birthdayTextView.getText().toString();
                        // 设置生日
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd", Locale.CANADA);
                        try {
                            // Converts the shown date back to seconds for storage, matching what
                            // onCreate expects. Integer division drops the milliseconds, which are
                            // zero for a parsed date.
                            ConfigManager
                                    .getInstance(UserProfileActivity.this)
                                    .updateProperty(
                                            "user_birth",
                                            ""
                                                    + (sdf.parse(birth)
                                                            .getTime() / 1000),
                                            UserProfileActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 把性别、生日、昵称都保存起来
                        ConfigManager.getInstance(
                                UserProfileActivity.this).updateProperty(
                                "user_gender", gender,
                                UserProfileActivity.this);
                        try {
                            ConfigManager
                                    .getInstance(UserProfileActivity.this)
                                    .updateProperty(
                                            "user_birth",
                                            ""
                                                    + (sdf.parse(birth)
                                                            .getTime() / 1000),
                                            UserProfileActivity.this);
                        } catch (Exception e) {
                            DortezoLog.logE(e, this);
                        }
                        // The nickname is stored as typed, not in the encoded form sent to the
                        // server.
                        ConfigManager.getInstance(
                                UserProfileActivity.this).updateProperty(
                                "user_name", userNameEditText.getText()
                                        .toString(), UserProfileActivity.this);

                        // 设置性别按钮背景
                        if (gender.equals("male")) {
                            maleButton
                                    .setBackgroundResource(R.drawable.profile_btn_gender_male_selected);
                            femaleButton
                                    .setBackgroundResource(R.drawable.profile_btn_gender_female);
                        } else if (gender.equals("female")) {
                            maleButton
                                    .setBackgroundResource(R.drawable.profile_btn_gender_male);
                            femaleButton
                                    .setBackgroundResource(R.drawable.profile_btn_gender_female_selected);
                        } else {
                            maleButton
                            .setBackgroundResource(R.drawable.profile_btn_gender_male);
                            femaleButton
                            .setBackgroundResource(R.drawable.profile_btn_gender_female);
                        }
                        
                        // Leaves the screen after a successful save, returning SET_USER_SUCCESS
                        // through onBackPressed.
                        onBackPressed();
                    }

                    @Override
                    public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
                        // On failure the screen stays in view mode, since onFinishClick has
                        // already switched the label back to 编辑.
                        showToast(result.getMessage());
                    }
                });
        updateTask.execute(map);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        Date date = null;
        // If the text does not parse, the dialog falls back to today's date.
        try {
            date = sdf.parse(birthdayTextView.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date == null) {
            date = new Date();
        }
        switch (id) {
        case DATE_DIALOG:
            calendar = Calendar.getInstance();
            // Date.getYear counts from 1900, and months are zero-based in both APIs. For example,
            // a shown "1980-01-01" gives getYear 80 and getMonth 0, setting 1980 and month 0.
            calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());
            dialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        // Only the first date delivered to this listener instance is applied.
                        // The dialog is made anew each time it opens, so each opening gets a new
                        // listener.
                        private boolean isSet = false;

                        @Override
                        public void onDateSet(DatePicker dp, int year,
                                int month, int dayOfMonth) {
                            if (!isSet) {
                                isSet = true;
                                // The picker reports months zero-based, so 1 is added. Month and
                                // day are zero-padded to keep the yyyy-MM-dd shape that sdf
                                // parses: month index 2 becomes "03", and day 7 becomes "07".
                                int monthNumber = month + 1;
                                String temp = year + "-";
                                if (monthNumber < 10) {
                                    temp += "0" + monthNumber;
                                } else {
                                    temp += monthNumber;
                                }
                                temp += "-";
                                if (dayOfMonth < 10) {
                                    temp += "0" + dayOfMonth;
                                } else {
                                    temp += dayOfMonth;
                                }
                                
                                // Only the text view changes here; nothing is sent or stored until
                                // done is chosen.
                                birthdayTextView.setText(temp);
                            }
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            break;
        case TIME_DIALOG:
            // Opens at the current hour and minute in 24-hour mode.
            calendar = Calendar.getInstance();
            dialog = new TimePickerDialog(this,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                int minute) {
                            // Formats the picked time as HH:mm with zero padding, so hour 9 and
                            // minute 5 become "09:05".
                            String temp = "";
                            if (hourOfDay < 10) {
                                temp += "0" + hourOfDay;
                            } else {
                                temp += hourOfDay;
                            }
                            temp += ":";
                            if (minute < 10) {
                                temp += "0" + minute;
                            } else {
                                temp += minute;
                            }
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    true);
            break;
        }
        return dialog;
    }
    
    // 使用系统图库来获取图
    public void selectPictureFromAlbum() {
        // The picked image is handled under TAKEPICTURE in onActivityResult.
        startActivityForResult(getPhotoPickIntent(), TAKEPICTURE);
    }
    
    public Intent getPhotoPickIntent() {
        // Uses the external storage root when it is mounted, or else the app's private files
        // directory. The folder is created before the path is handed to the picker.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            albumFilePath = Environment.getExternalStorageDirectory() + "/dortezo/";
        } else {
            albumFilePath = getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/dortezo/";
        }
        
        new File(albumFilePath).mkdirs();
        // Always targets the same logo.jpg, so each pick overwrites the previous one.
        // onActivityResult reads this path from albumFilePath.
        albumFilePath += "logo.jpg";
        // 调用图库
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        // The crop extras ask the picking app for a square 300x300 image written to albumFilePath.
        // How far they are honoured depends on that app.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                albumFilePath)));
        intent.putExtra("return-data", true);
        return intent;
    }
    
    // 上传图片
    public void uploadPic() {
        // The loading dialog is shown before the hasLoad check.
        dialog = NormalUtil.getLoadingDialog(this);
        dialog.show();
        // hasLoad is set only in onActivityResult after an image file has been written, so an
        // upload needs a picture obtained first.
        if (!hasLoad) {
            showToast("图片不能为空");
            return;
        }
        
        HashMap<String, String> map = new HashMap<String, String>();
        // The upload task reads the file path from this map under the key "fielPath".
        map.put("fielPath", upload_pic_file_path);
        UploadHeaderRequestTask task = new UploadHeaderRequestTask(
                UserProfileActivity.this,
                new UploadHeaderRequestListener() {
                    @Override
                    public void updateProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(
                            UploadHeaderRequestResult result) {
                        // A callback result can still report failure. Both branches dismiss the
                        // loading dialog, and only a success swaps the header to the returned URL.
                        if (result.isIfSucess()) {
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                            ImageUtil
                                    .loadImage(
                                            UserProfileActivity.this,
                                            result.getHeaderUrl(),
                                            (ImageView) findViewById(R.id.route_detail_user_header_imageview),
                                            0, 0);
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            showToast(result
                                    .getResultMsg());
                        }
                    }

                    @Override
                    public void onFailed(
                            UploadHeaderRequestResult result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        showToast(result.getResultMsg());
                    }
                });
        task.execute(map);
    }
    
    // 拍照获取图片
    public void takePhoto() {
        // The camera path needs external storage; without it, only a toast is shown and no intent
        // is sent.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory() + "/"
                        + localTempImgDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);

                // 根据系统时间生成文件名
                DateFormat formatter = new DateFormat();
                // The file name comes from the current time, so each photo gets a new file. Two
                // photos within the same second would share a name, and hh is a 12-hour hour.
                localTempImgFileName = formatter.format(
                        "yyyyMMdd_hhmmss",
                        java.util.Calendar
                                .getInstance(java.util.Locale.CHINA))
                        + ".jpg";

                File f = new File(dir, localTempImgFileName);
                Uri u = Uri.fromFile(f);
                intent.putExtra("orientation", 0);
                // EXTRA_OUTPUT tells the camera app where to write the full image, and TAKEPHOTO
                // later rebuilds this same path from the fields.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                startActivityForResult(intent, TAKEPHOTO);
            } catch (ActivityNotFoundException e) {
            	showToast("没有找到储存目录");
            }
        } else {
        	showToast("没有储存卡");
        }
    }
    
    // 显示图片选择窗口
    public void showSelectView(int headerImageView) {
        // 自定义窗口
        selectView = new PictureSelectView(this);

        // 创建窗口实例
        bottomPopupWindow = new PopupWindow(selectView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bottomPopupWindow.setFocusable(true);
        bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        // Anchored to the bottom of the window, full width, with height fitted to its content.
        bottomPopupWindow.showAtLocation(selectView, Gravity.BOTTOM,
                0, 0);
        
        selectView.findViewById(R.id.picture_select_photo_button)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        takePhoto();
                    }
                });
        selectView
                .findViewById(R.id.picture_select_picture_button)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectPictureFromAlbum();
                    }
                });
        selectView
                .findViewById(R.id.picture_select_cancle_button)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        bottomPopupWindow.dismiss();
                    }
                });
    }
    
    /**
     * Constructs an intent for image cropping. 调用系统的裁剪功能
     */
    private void startPhotoZoom(Uri uri) {

        // outputX outputY 是裁剪图片宽高
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The crop app is asked to return the result as a bitmap in the "data" extra
        // (return-data), which PHOTO_REQUEST_CUT reads.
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
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code starts one of three steps: photo taken leads to crop, while an album
        // pick or crop result leads to writing the file and uploading.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case TAKEPHOTO:
            /***
             * 拍完照返回调用系统裁剪图片工具，来进行裁剪图片
             * 
             */
            if (resultCode == RESULT_OK) {
                File f = new File(Environment.getExternalStorageDirectory()
                        + "/" + localTempImgDir + "/" + localTempImgFileName);
                Uri uri = Uri.fromFile(f);
                startPhotoZoom(uri);

            }
            break;

        case TAKEPICTURE:
            // Only the presence of result data is checked. The image itself is read from
            // albumFilePath, where the picker was asked to write it.
            if (data != null) {
                try {
                    // 相册获得本地图片路径

                    upload_pic_file_path = albumFilePath;
                    // 压缩文件
                    File file = new File(upload_pic_file_path);
                    // The file is recompressed in place as JPEG quality 80 after PictureUtil.comp,
                    // with 1024 as its size argument. The upload then sends the smaller file.
                    Bitmap bm = PictureUtil.comp(
                            upload_pic_file_path, 1024);
                    PictureUtil.compressBmpToFile(bm, file, 80);

                    Log.i("dortezo", "filePath=" + upload_pic_file_path);

                    // hasLoad must be true before uploadPic, or the upload is refused.
                    hasLoad = true;
                    if (bottomPopupWindow != null) {
                        bottomPopupWindow.dismiss();
                    }
                    uploadPic();
                } catch (RuntimeException rte) {
                    DortezoLog.logE(rte, this);
                    showToast("获取图片出错");
                }
            }
            break;
        case PHOTO_REQUEST_CUT:
            if (data != null) {
                if (data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The crop app returns the bitmap under "data"; a null bitmap ends the
                        // flow with a toast.
                        Bitmap mBitmap = bundle.getParcelable("data");
                        if (mBitmap == null) {
                            showToast("上传头像出错");
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                            return;
                        }
                        // The cropped bitmap overwrites the camera photo's own file at quality
                        // 100, so the uploaded file is the 300x300 crop.
                        upload_pic_file_path = Environment
                                .getExternalStorageDirectory()
                                + "/"
                                + localTempImgDir
                                + "/"
                                + localTempImgFileName;
                        // 保存Bitmap对象到到文件
                        File file = new File(upload_pic_file_path);
                        PictureUtil.compressBmpToFile(mBitmap, file, 100);
                        Log.i("dortezo", "filePath=" + upload_pic_file_path);

                        hasLoad = true;
                        if (bottomPopupWindow != null) {
                            bottomPopupWindow.dismiss();
                        }
                        uploadPic();
                    }
                }
            }
            break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Every exit through back reports SET_USER_SUCCESS, whether or not anything was saved.
        Intent intent = new Intent(this, IndexActivity.class);
        setResult(SET_USER_SUCCESS, intent);
        finish();
    }
}
