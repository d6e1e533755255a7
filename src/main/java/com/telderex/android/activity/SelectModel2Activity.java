/*
 * Shows the list of car brands and returns the brand and model the user picks. onCreate starts a
 * network load; on success the brand list fills the adapter, and a tapped row opens
 * SelectModelDetailActivity for that brand's id with request code 1000. When that screen answers
 * with data, this one combines the brand name with the model's name, adds the model id and brand
 * id, returns them with code 20 and finishes. On failure it shows a toast and a retry view that
 * calls loadData again.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.CarBrandListViewAdapter;
import com.telderex.android.api.user.car.LoadCarBrandRequestTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.MyListView;
import com.dortezo.android.common.api.model.CarBrand;
import com.dortezo.android.common.api.user.car.LoadCarBrandRequestListener;
import com.dortezo.android.common.api.user.car.LoadCarBrandRequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:车品牌列表界面(分检索)
 */
public class SelectModel2Activity extends NormalActivity {
	/**
	 * name and car_brand_id remember the tapped brand between onItemClick and onActivityResult.
	 */
	private String name;
	private static final int REQUETST_DETAIL_CAR_MODEL = 1000;
	private String car_brand_id;
	private CarBrandListViewAdapter adpater;
	private MyListView listView;
	private ArrayList<CarBrand> cars = new ArrayList<CarBrand>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_model);

		listView = (MyListView) this.findViewById(R.id.select_car_model_list);

		listView.setCacheColorHint(0);
		listView.setDivider(null);
		loadData();

	}
	/**
	 * 网络获取数据
	 */
	public void loadData() {
		LoadCarBrandRequestTask task = new LoadCarBrandRequestTask(this,new LoadCarBrandRequestListener() {
			
			@Override
			public void updateProgress(int progress) {

				
			}
			
			@Override
			public void onSuccess(LoadCarBrandRequestResult result) {
				hideNoInternet();
				// cars is replaced by the fetched list. Row positions index straight into it,
				// which works because getAdapterData builds rows from cars in the same order.
				cars = result.getCbs();
				adpater = new CarBrandListViewAdapter(SelectModel2Activity.this,getAdapterData());

				listView.setAdapter(adpater);
				listView.setVerticalScrollBarEnabled(false);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
						
						
						Intent intent = new Intent(SelectModel2Activity.this, SelectModelDetailActivity.class);
						Bundle bd = new Bundle();
						
						// The row position is used directly as an index into cars.
						car_brand_id = cars.get(postion).getId();
						bd.putString("id", car_brand_id);
						intent.putExtras(bd);
						
						name = cars.get(postion).getName();
						
						startActivityForResult(intent, REQUETST_DETAIL_CAR_MODEL);
					}
				});
				
			}
			
			@Override
			public void onFailed(LoadCarBrandRequestResult result) {
				showToast(result.getResultMsg());
				showNoInternet(R.id.dortezo_index_listview_parent_layout, new View.OnClickListener() {
					public void onClick(View v) {
						loadData();
					}
				});
			}
		});
		// An empty parameter map is sent, so the full brand list is requested.
		task.execute(new HashMap<String, String>());
	}
/**
 * 返回按钮
 * @param view
 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.select_model_back_button: {
			this.onBackPressed();
			break;
		}
		default: {
			break;
		}

		}
	}
	/**
	 * 构造列表适配器数据
	 * @return
	 */
	public List<HashMap<String, Object>> getAdapterData() {
		// Returns null, not an empty list, when there are no brands.
		List<HashMap<String, Object>> data = null;
		if (cars != null && cars.size() > 0) {
			data = new ArrayList<HashMap<String, Object>>();
			for (CarBrand cb : cars) {
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("id", cb.getId());
				hm.put("name", cb.getName());
				hm.put("icon", cb.getIcon());
				hm.put("char_idx", cb.getChar_idx());
				data.add(hm);
			}
		}
		return data;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUETST_DETAIL_CAR_MODEL) {
			// Null data is ignored and this screen stays open, e.g. when the detail screen is left
			// with back.
			if (data != null) {
				Intent intent = new Intent(SelectModel2Activity.this,AddCarActivity.class);
				Bundle bd = new Bundle();
				
				// Brand name and model name are joined with no separator, e.g. brand "A" and model
				// "B" give "AB".
				bd.putString("name", name + data.getExtras().getString("name"));
				bd.putString("car_type_id", data.getExtras().getString("car_type_id"));
				bd.putString("car_brand_id", car_brand_id);
				intent.putExtras(bd);
				
				setResult(20, intent);
				finish();
			}
		}
	}
}
