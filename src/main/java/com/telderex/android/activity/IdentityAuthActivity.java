/*
 * Lets the user submit a real name, an ID number and an ID photo. A bottom popup offers camera or
 * gallery, onActivityResult compresses the image into photoFile and records upload_pic_file_path,
 * and uploadPic validates the form and runs IdentityAuthRequestTask. On success the stored
 * user_identity flag is updated and the activity returns result 1001. CarAuthActivity reuses this
 * screen by hiding the text fields and overriding uploadPic.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.calrilia.android.R;

import com.telderex.android.api.user.identity.IdentityAuthRequestTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.PictureSelectView;
import com.dortezo.android.common.api.user.identity.IdentityAuthRequestListener;
import com.dortezo.android.common.api.user.identity.IdentityAuthRequestResult;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.PictureUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 身份认证：填写姓名和身份证号，拍照或从相册选取身份证照片，压缩后上传。成功后 user_identity 为 1(审核中)，
 * 以结果码 1001 返回。
 */
public class IdentityAuthActivity extends NormalActivity {
	/**
	 * Request codes for camera and gallery; onActivityResult handles only these two.
	 */
	private final static int TAKEPHOTO = 1000;
	private final static int TAKEPICTURE = 1001;

	private PopupWindow bottomPopupWindow;
	/**
	 * Fixed external-storage file that receives the camera output and then the compressed copy
	 * that is uploaded; each new photo overwrites it.
	 */
	private File photoFile = new File(Environment.getExternalStorageDirectory(), "dortezo/img/identity.jpg");
	/**
	 * Protected so CarAuthActivity can check it; it stays null until a photo has been compressed.
	 */
	protected String upload_pic_file_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identity_auth);
	}

	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.identity_auth_back_button:
			onBackPressed();
			break;
		case R.id.identity_auth_upload_button:
			showSelectView();
			break;
		case R.id.identity_auth_submit_button:
			// The submit button goes through uploadPic, so a subclass override changes what this
			// button sends.
			uploadPic();
			break;
		}
	}

	public void showSelectView() {
		PictureSelectView selectView = new PictureSelectView(this);
		bottomPopupWindow = new PopupWindow(selectView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		bottomPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		selectView.findViewById(R.id.picture_select_photo_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parent folders are created first because the camera app needs the target
				// directory to exist.
				photoFile.getParentFile().mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(intent, TAKEPHOTO);
			}
		});
		selectView.findViewById(R.id.picture_select_picture_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), TAKEPICTURE);
			}
		});
		selectView.findViewById(R.id.picture_select_cancle_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomPopupWindow.dismiss();
			}
		});
	}

	public void uploadPic() {
		String name = ((EditText) findViewById(R.id.identity_auth_name_edittext)).getText().toString();
		String id = ((EditText) findViewById(R.id.identity_auth_id_edittext)).getText().toString();
		// The text fields are checked before the photo, so a missing photo is reported only once
		// both fields are filled.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
			showToast("请填写姓名和身份证号");
		} else if (upload_pic_file_path == null) {
			showToast("图片不能为空");
		} else {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("real_name", name);
			param.put("id_number", id);
			// The compressed file's path is sent, not the original image's.
			param.put("filePath", upload_pic_file_path);
			new IdentityAuthRequestTask(this, new IdentityAuthRequestListener() {

				@Override
				public void updateProgress(int progress) {
				}

				@Override
				public void onSuccess(IdentityAuthRequestResult result) {
					ConfigManager.getInstance(IdentityAuthActivity.this).updateProperty("user_identity", "1",
							IdentityAuthActivity.this);
					showToast(result.getResultMsg());
					setResult(1001);
					finish();
				}

				@Override
				public void onFailed(IdentityAuthRequestResult result) {
					showToast(result.getResultMsg());
				}
			}).execute(new Map[] { param });
			// Shown right after execute starts the task, not when it finishes.
			showToast("正在上传...");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an unrelated request code returns here, leaving the popup open and
		// any earlier photo in place.
		if (resultCode != RESULT_OK || (requestCode != TAKEPHOTO && requestCode != TAKEPICTURE)) {
			return;
		}
		try {
			// 拍照读回相机写好的文件(长边缩到 1024)，相册读所选图片，以质量 80 压缩为上传文件
			Bitmap bmp = requestCode == TAKEPHOTO ? PictureUtil.comp(photoFile.getPath(), 1024)
					: MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			// Ensures the folder exists in the gallery case, where the camera step never created
			// it.
			photoFile.getParentFile().mkdirs();
			// Overwrites the camera's full-size image with the compressed version, so the upload
			// uses the smaller file.
			PictureUtil.compressBmpToFile(bmp, photoFile, 80);
			((ImageView) findViewById(R.id.identity_auth_upload_button)).setImageBitmap(bmp);
			upload_pic_file_path = photoFile.getPath();
		} catch (Exception e) {
			DortezoLog.logE(e, this);
		}
		// Closed whether the photo was loaded or the error was logged.
		bottomPopupWindow.dismiss();
	}
}
