/*
 * Collects a new car's model, plate, services, engine and frame numbers and an optional photo,
 * then submits them through one of two tasks, depending on whether a photo was prepared. The model
 * and the photo arrive in onActivityResult, which sets brandId, carTypeId and
 * upload_pic_file_path. Service toggles live in services and showServices redraws them. submit
 * validates the form and builds the parameter map, save picks the task, and on success the
 * listener returns RESULT_OK and closes.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.car.AddCarAsyncTask;
import com.telderex.android.api.user.car.AddCarNoFileAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.PictureSelectView;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.PictureUtil;
import com.dortezo.android.common.normal.PlateUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 添加车辆：车型(SelectModel2Activity 返回结果码 20)、车牌(省份简称加号码)、车辆服务、发动机号、车架号，
 * 可选照片(拍照或相册)。有照片用 AddCarAsyncTask 上传，否则用 AddCarNoFileAsyncTask。
 */
public class AddCarActivity extends NormalActivity {
	/**
	 * Request codes that onActivityResult uses to tell camera capture, gallery pick and model
	 * selection apart.
	 */
	private final static int TAKEPHOTO = 1000;
	private final static int TAKEPICTURE = 1001;
	private final static int SELECT_MODEL = 1002;

	/**
	 * 车辆服务提交的 idx，与 SERVICE_VIEWS 和 SERVICE_ICONS(前 4 个选中，后 4 个未选中)一一对应
	 */
	protected final static String[] SERVICES = { "pet", "smoke", "air_conditioner", "food" };
	private final static int[] SERVICE_VIEWS = { R.id.add_car_service_pet, R.id.add_car_service_smoke,
			R.id.add_car_service_air, R.id.add_car_service_food };
	private final static int[] SERVICE_ICONS = { R.drawable.img_service_icon_pet, R.drawable.img_service_icon_smoke,
			R.drawable.img_service_icon_air, R.drawable.img_service_icon_food, R.drawable.img_service_icon_no_pet,
			R.drawable.img_service_icon_no_smoke, R.drawable.img_service_icon_no_air,
			R.drawable.img_service_icon_no_food };
	/**
	 * Selection flags indexed like SERVICES; they start false, and a subclass may set them before
	 * calling showServices.
	 */
	protected boolean[] services = new boolean[4];

	/**
	 * Protected so a subclass constructor can swap the layout before onCreate inflates it.
	 */
	protected int layout = R.layout.add_car_new;
	protected String brandId;
	/**
	 * Both are filled from the model picker result; submit treats a null carTypeId as no model
	 * chosen.
	 */
	protected String carTypeId;
	/**
	 * Set only after a photo has been compressed into photoFile; a non-null value selects the
	 * upload task in save.
	 */
	protected String upload_pic_file_path;

	private PopupWindow bottomPopupWindow;
	/**
	 * One fixed file serves as both the camera output and the compressed upload copy, so each new
	 * photo overwrites the previous one.
	 */
	private File photoFile = new File(Environment.getExternalStorageDirectory(), "dortezo/img/car.jpg");

	/**
	 * 保存成功后关闭，调用者(MyDriveActivity)重新加载车辆
	 */
	protected OnTaskCompleteListener<String> listener = new OnTaskCompleteListener<String>() {

		@Override
		public void onSuccess(TaskResult<String> result) {
			showToast(result.getMessage());
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailed(TaskResult<String> result) {
			showToast(result.getMessage());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		showServices();
	}

	protected void showServices() {
		// Uses the selected icon at index i, or the unselected one at i + 4; for example,
		// unselected food uses SERVICE_ICONS[7].
		for (int i = 0; i < 4; i++) {
			((ImageView) findViewById(SERVICE_VIEWS[i])).setImageResource(SERVICE_ICONS[services[i] ? i : i + 4]);
		}
	}

	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.add_car_back_button:
			onBackPressed();
			break;
		case R.id.add_car_chexing_seletc_textview:
			startActivityForResult(new Intent(this, SelectModel2Activity.class), SELECT_MODEL);
			break;
		case R.id.add_car_auth_picture_imageview:
			showSelectView();
			break;
		case R.id.add_car_add_button:
			submit();
			break;
		default:
			// A click not matched above is checked against the four service views; a match flips
			// that flag, and then all four icons are redrawn.
			for (int i = 0; i < 4; i++) {
				if (v.getId() == SERVICE_VIEWS[i]) {
					services[i] = !services[i];
				}
			}
			showServices();
			break;
		}
	}

	private String text(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}

	public void submit() {
		String number = text(R.id.add_car_chepaihao_Edittext);
		// Only model and plate number are required; engine and frame numbers may be sent empty.
		if (carTypeId == null) {
			showToast("请选择车型");
		} else if (TextUtils.isEmpty(number)) {
			showToast("请填写车牌号");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("brand_id", brandId);
			map.put("car_type_id", carTypeId);
			// plate_prefix is what PlateUtil.getIdByName returns for the spinner's selected text,
			// turned into a string.
			map.put("plate_prefix", String.valueOf(PlateUtil.getIdByName(((Spinner) findViewById(
					R.id.add_car_plant_spinner)).getSelectedItem().toString())));
			map.put("plate_number", number);
			map.put("engine_number", text(R.id.add_car_auth_engine_textview));
			map.put("carframe_number", text(R.id.add_car_auth_frame_textview));
			// 例如 "&provide_service_list[]=pet&provide_service_list[]=food"
			StringBuffer kong = new StringBuffer();
			for (int i = 0; i < 4; i++) {
				if (services[i]) {
					kong.append("&provide_service_list[]=").append(SERVICES[i]);
				}
			}
			// The joined service string goes under the key kong; with nothing selected it is
			// empty.
			map.put("kong", kong.toString());
			// filePath is added only when a photo was prepared, which matches the task choice in
			// save.
			if (upload_pic_file_path != null) {
				map.put("filePath", upload_pic_file_path);
			}
			save(map);
		}
	}

	/**
	 * EditCarActivity overrides this to add car_id and use the update tasks; both paths report to
	 * the same listener.
	 */
	protected void save(HashMap<String, String> map) {
		if (upload_pic_file_path != null) {
			new AddCarAsyncTask(this, listener).execute(map);
		} else {
			new AddCarNoFileAsyncTask(this, listener).execute(map);
		}
	}

	public void showSelectView() {
		PictureSelectView selectView = new PictureSelectView(this);
		// The popup is focusable so it takes input; the empty BitmapDrawable background lets it be
		// dismissed by touching outside.
		bottomPopupWindow = new PopupWindow(selectView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		bottomPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		selectView.findViewById(R.id.picture_select_photo_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target directory must exist before the camera app can write to the
				// EXTRA_OUTPUT file.
				photoFile.getParentFile().mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT, the camera writes the image to photoFile, so onActivityResult
				// reads that file instead of the result intent.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker reports success with result code 20 rather than RESULT_OK; its extras carry
		// the display name and both ids.
		if (requestCode == SELECT_MODEL && resultCode == 20) {
			// 名字为品牌加型号
			((TextView) findViewById(R.id.add_car_chexing_seletc_textview)).setText(data.getExtras().getString("name"));
			brandId = data.getExtras().getString("car_brand_id");
			carTypeId = data.getExtras().getString("car_type_id");
		} else if (resultCode == RESULT_OK && (requestCode == TAKEPHOTO || requestCode == TAKEPICTURE)) {
			try {
				// 拍照读回相机写好的文件(长边缩到 1024)，相册读所选图片，以质量 80 压缩为上传文件
				Bitmap bmp = requestCode == TAKEPHOTO ? PictureUtil.comp(photoFile.getPath(), 1024)
						: MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				// Recreated here for the gallery path, where the camera step never created the
				// folder.
				photoFile.getParentFile().mkdirs();
				PictureUtil.compressBmpToFile(bmp, photoFile, 80);
				((ImageView) findViewById(R.id.add_car_auth_picture_imageview)).setImageBitmap(bmp);
				// Recorded only after compression returns; if an exception is thrown first, any
				// earlier path stays in place.
				upload_pic_file_path = photoFile.getPath();
			} catch (Exception e) {
				DortezoLog.logE(e, this);
			}
			// The chooser popup closes for both photo sources, whether loading succeeded or the
			// error was logged.
			bottomPopupWindow.dismiss();
		}
	}
}
