/*
 * Lets the user supply a driver licence photo from the camera or the gallery, shows a preview, and
 * submits it. The upload button opens a bottom popup whose buttons call takePhoto or
 * selectPictureFromAlbum. onActivityResult decodes the returned image, shows it in the upload
 * button's ImageView, writes a JPEG under the app's external-storage image folder, stores that
 * path in upload_pic_file_path and sets hasLoad. The submit button then calls uploadPic, which
 * sends the path through DriverLicenceAuthRequestTask. On success it sets user_driving_license to
 * "1" in ConfigManager and finishes with result code 1001.
 */
package com.telderex.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.calrilia.android.R;

import com.telderex.android.api.user.driver.DriverLicenceAuthRequestTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.PictureSelectView;
import com.dortezo.android.common.api.user.driver.DriverLicenceAuthRequestListener;
import com.dortezo.android.common.api.user.driver.DriverLicenceAuthRequestResult;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.PictureUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DriverLicenceActivitity extends NormalActivity {
	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	private final static int TAKEPHOTO = 1000;
	private final static int TAKEPICTURE = 1001;

	private PictureSelectView selectView;
	private PopupWindow bottomPopupWindow;

	/**
	 * Relative to the external storage root; the camera path and the gallery path both write their
	 * image files here.
	 */
	private String localTempImgDir = "/dortezo/img/";
	/**
	 * Set by takePhoto and read again in onActivityResult to rebuild the path of the camera's
	 * output file.
	 */
	private String localTempImgFileName;
	/**
	 * Path sent by uploadPic; set only in onActivityResult.
	 */
	private String upload_pic_file_path;

	/**
	 * uploadPic refuses to submit until an image result has set this.
	 */
	private boolean hasLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_licence_auth);
	}

	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.driver_licence_back_button:
			onBackPressed();
			break;
		case R.id.driver_licence_auth_upload_button:
			showSelectView();
			break;
		case R.id.driver_licence_auth_submit_button:
			uploadPic();
			break;
		}
	}

	public void takePhoto() {
		// The camera is told to write into external storage, so nothing is launched unless it is
		// mounted.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/" + localTempImgDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
				DateFormat df = new DateFormat();
				// Names the file from the current time, to the second, plus ".jpg".
				localTempImgFileName = df.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";
				File f = new File(dir, localTempImgFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
				// EXTRA_OUTPUT makes the camera write the full image to this file;
				// onActivityResult finds it again from localTempImgDir and localTempImgFileName.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, TAKEPHOTO);
			} catch (ActivityNotFoundException e) {
				showToast("没有找到储存目录");
			}

		} else {
			showToast("没有储存卡");
		}
	}

	/**
	 * Each call builds a new popup; bottomPopupWindow keeps the latest one so onActivityResult can
	 * dismiss it after an image comes back.
	 */
	public void showSelectView() {
		selectView = new PictureSelectView(DriverLicenceActivitity.this);

		bottomPopupWindow = new PopupWindow(selectView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		bottomPopupWindow.setFocusable(true);
		// With a background drawable set, the focusable popup can be closed by touching outside it
		// or pressing back.
		bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		bottomPopupWindow.showAtLocation(selectView, Gravity.BOTTOM, 0, 0);

		selectView.findViewById(R.id.picture_select_photo_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						takePhoto();
					}
				});

		selectView.findViewById(R.id.picture_select_picture_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectPictureFromAlbum();
					}
				});

		selectView.findViewById(R.id.picture_select_cancle_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomPopupWindow.dismiss();
					}
				});

	}

	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	public void selectPictureFromAlbum() {
		startActivityForResult(getPhotoPickIntent(), TAKEPICTURE);
	}

	public void uploadPic() {
		if (!hasLoad) {
			showToast("图片不能为空");
		} else {
			HashMap<String, String> param = new HashMap<String, String>();
			// The key is spelled "fielPath" and the value is a local file path, not image bytes.
			param.put("fielPath", upload_pic_file_path);
			DriverLicenceAuthRequestTask task = new DriverLicenceAuthRequestTask(
					DriverLicenceActivitity.this,
					new DriverLicenceAuthRequestListener() {

						@Override
						public void updateProgress(int progress) {

						}

						@Override
						public void onSuccess(
								DriverLicenceAuthRequestResult result) {
							ConfigManager.getInstance(
									DriverLicenceActivitity.this)
									.updateProperty("user_driving_license",
											"1", DriverLicenceActivitity.this);
							showToast("上传驾驶证成功");
							Intent intent = new Intent(
									DriverLicenceActivitity.this,
									IndexActivity.class);
							// Result code 1001 goes back to the activity that started this one;
							// the intent is only the result data.
							setResult(1001, intent);
							finish();
						}

						@Override
						public void onFailed(
								DriverLicenceAuthRequestResult result) {
							showToast(result.getResultMsg());
						}
					});
			task.execute(new Map[] { param });
			showToast("正在上传...");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// inSampleSize 4 decodes at a quarter of each side, so a 4000x3000 photo becomes a
		// 1000x750 bitmap. That bitmap is shown as the preview and passed back to
		// compressBmpToFile with the same file f it was read from, at quality 80.
		if (requestCode == TAKEPHOTO && resultCode == Activity.RESULT_OK) {
			File f = new File(Environment.getExternalStorageDirectory() + "/"
					+ localTempImgDir + "/" + localTempImgFileName);

			upload_pic_file_path = f.getAbsolutePath();
			try {
				// Decode a downsampled preview, then recompress to the upload file
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				FileInputStream inStream = new FileInputStream(
						upload_pic_file_path);
				Bitmap bmp = BitmapFactory.decodeStream(inStream, null, options);
				((ImageView) findViewById(R.id.driver_licence_auth_upload_button))
						.setImageBitmap(bmp);
				PictureUtil.compressBmpToFile(bmp, f, 80);
				inStream.close();
			} catch (Exception e) {
				DortezoLog.logE(e, this);
			}
			// Set after the try, so it is true even when decoding threw and was only logged.
			hasLoad = true;

			if (bottomPopupWindow != null) {
				bottomPopupWindow.dismiss();
			}

		} else if (requestCode == TAKEPICTURE && data != null) {
			Bitmap bmp = null;
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				try {
					// First tries to load the picked image at full size through the content
					// resolver.
					bmp = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), selectedImage);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Fallback: find the file path through the DATA column and decode it from disk at
				// quarter scale, as in the camera branch.
				if (bmp == null) {
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage,
							filePathColumns, null, null, null);
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					String path = c.getString(columnIndex);
					c.close();
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 4;
						FileInputStream inStream = new FileInputStream(path);
						bmp = BitmapFactory.decodeStream(inStream, null,
								options);
						inStream.close();
					} catch (Exception e) {
						DortezoLog.logE(e, this);
					}
				}
			}// if (selectedImage != null)
			else {
				Bundle bundle = data.getExtras();// 有这个，是拍下照间返回
				if (bundle != null) {
					bmp = (Bitmap) bundle.get("data");// 保存着选择的图片
				}
			}

			// The picked image is re-encoded into the app's own folder, so upload_pic_file_path
			// always names a local file even when the source was a content Uri.
			if (bmp != null) {
				((ImageView) findViewById(R.id.driver_licence_auth_upload_button))
						.setImageBitmap(bmp);

				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/" + localTempImgDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String fileName = DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";

				File file = new File(dir, fileName);

				upload_pic_file_path = file.getAbsolutePath();
				PictureUtil.compressBmpToFile(bmp, file, 80);

			}

			hasLoad = true;
			if (bottomPopupWindow != null) {
				bottomPopupWindow.dismiss();
			}
		}
	}
}
