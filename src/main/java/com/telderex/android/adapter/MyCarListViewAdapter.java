/*
 * Binds each car row of MyDriveActivity. SimpleAdapter fills the photo and three text fields, and
 * getView adds the brand and model line, the auth label and the two buttons. Button handlers
 * capture the bound car and row position. Auth starts CarAuthActivity for a result; delete runs
 * DeleteCarAsyncTask and, on success, has MyDriveActivity drop that position. The context must be
 * a MyDriveActivity, because the callbacks cast it.
 */
package com.telderex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.CarAuthActivity;
import com.telderex.android.activity.MyDriveActivity;
import com.telderex.android.api.user.car.DeleteCarAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ImageUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of MyDriveActivity: photo, brand and model, plate, displacement, gear and auth label. While
 * "showDelete" is 1 each row shows a delete button, which deletes the car on the server and then
 * drops the row through MyDriveActivity.deleteCarFromData. A car neither verified nor pending shows
 * an auth button, which opens CarAuthActivity for MyDriveActivity.CAR_AUTH.
 */
public class MyCarListViewAdapter extends SimpleAdapter {

	/**
	 * Used both as an Activity to start the auth screen and as a MyDriveActivity for toasts and
	 * row removal.
	 */
	private Context context;
	private List<HashMap<String, Object>> data;

	public MyCarListViewAdapter(Context context, List<HashMap<String, Object>> data) {
		super(context, data, R.layout.mydrive_list_item,
				new String[] { "carHeader", "chengpaihao", "pailiang", "dangwei" },
				new int[] { R.id.my_drive_list_item_car_header, R.id.my_drive_car_chepaihao_textview,
						R.id.my_drive_car_pailiang_textview, R.id.my_drive_car_dang_textview });
		this.context = context;
		this.data = data;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// The carHeader value is a URL, so image loading goes to ImageUtil instead of
		// SimpleAdapter's own handling.
		ImageUtil.loadImage(context, value, v, 0, 0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Captured by both click handlers, which act on this car's car_id even after the row view
		// is reused.
		final HashMap<String, Object> car = data.get(position);
		((TextView) view.findViewById(R.id.my_drive_car_pinpai_textview)).setText(car.get("chepai") + " "
				+ car.get("xinghao"));
		// "auth" shows the verified label, "authapply" the pending one, and any other value, null
		// included, the grey label.
		String status = (String) car.get("car_auth_status");
		((ImageView) view.findViewById(R.id.car_status_imageview)).setImageResource("auth".equals(status)
				? R.drawable.homepage_img_car_label : "authapply".equals(status)
						? R.drawable.homepage_img_car_label_v_ing : R.drawable.homepage_img_car_label_grey);
		View auth = view.findViewById(R.id.my_drive_list_item_renzheng_button);
		// The auth button is shown only for the grey-label case.
		auth.setVisibility("auth".equals(status) || "authapply".equals(status) ? View.GONE : View.VISIBLE);
		// The handler is set again on every bind, so a recycled view never keeps a previous car's
		// id.
		auth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).startActivityForResult(new Intent(context, CarAuthActivity.class).putExtra("car_id",
						(String) car.get("car_id")), MyDriveActivity.CAR_AUTH);
			}
		});
		View delete = view.findViewById(R.id.car_item_delete_button);
		// Only the Integer 1 shows delete; a String "1" or any other value hides it.
		delete.setVisibility(Integer.valueOf(1).equals(car.get("showDelete")) ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("car_id", (String) car.get("car_id"));
				// The row is removed only after the server reports success, and the success
				// message is shown as a toast. The position passed on is the one captured when the
				// row was bound.
				new DeleteCarAsyncTask(context, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
						((MyDriveActivity) context).showToast(result.getMessage());
						((MyDriveActivity) context).deleteCarFromData(position);
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
						((MyDriveActivity) context).showToast(result.getMessage());
					}
				}).execute(param);
			}
		});
		return view;
	}
}
