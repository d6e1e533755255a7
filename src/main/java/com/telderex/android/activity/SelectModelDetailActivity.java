/*
 * Lists the car models of one brand, taken from the "id" launch extra, and returns the picked
 * model. On success, rows are built from the fetched list. A tap puts the model's name and id into
 * result code 20 and finishes, which SelectModel2Activity then combines with the brand. On
 * failure, a retry view calls loadData again.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.CarBrandListViewAdapter;
import com.telderex.android.api.user.car.LoadCarStyleRequestTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.MyListView;
import com.dortezo.android.common.api.model.CarBrand;
import com.dortezo.android.common.api.user.car.LoadCarStyleRequestListener;
import com.dortezo.android.common.api.user.car.LoadCarStyleRequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:车型详情界面
 */
public class SelectModelDetailActivity extends NormalActivity {
	private String id;
	private CarBrandListViewAdapter adpater;
	private MyListView listView;
	private ArrayList<CarBrand> cars = new ArrayList<CarBrand>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_model_detail);
		// The launching intent must carry extras, since getExtras() is dereferenced here directly.
		id = this.getIntent().getExtras().getString("id");
		listView = (MyListView) this.findViewById(R.id.select_car_model_detail_list);
		loadData();
	}
	/**
	 * 网络获取数据
	 */
	public void loadData() {
		LoadCarStyleRequestTask task = new LoadCarStyleRequestTask(this,new LoadCarStyleRequestListener() {
			
			@Override
			public void updateProgress(int progress) {
				
			}
			
			@Override
			public void onSuccess(LoadCarStyleRequestResult result) {
				hideNoInternet();
				// cars is replaced by the fetched list, and tapped positions index into it in
				// adapter order.
				cars = result.getCbs();
				
				listView.setCacheColorHint(0);
				listView.setDivider(null);
				
				adpater = new CarBrandListViewAdapter(SelectModelDetailActivity.this,getAdapterData());

				listView.setAdapter(adpater);
				listView.setVerticalScrollBarEnabled(false);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
						Intent intent = new Intent(SelectModelDetailActivity.this,AddCarActivity.class);
						Bundle bd = new Bundle();
						// Only the model name is returned; the calling brand list prepends the
						// brand name.
						bd.putString("name", cars.get(postion).getName());
						bd.putString("car_type_id", cars.get(postion).getId());
						intent.putExtras(bd);
						// Code 20 matches the code this screen's caller forwards. The caller only
						// checks that data is non-null.
						SelectModelDetailActivity.this.setResult(20,intent);
						SelectModelDetailActivity.this.finish();
					}
				});
			}
			
			@Override
			public void onFailed(LoadCarStyleRequestResult result) {
				showNoInternet( R.id.dortezo_index_listview_parent_layout, new View.OnClickListener() {
					public void onClick(View v) {
						loadData();
					}
				});
			}
		});
		HashMap<String, String> map = new HashMap<String, String>();
		// brand_id is the only request parameter and selects which brand's models are loaded.
		map.put("brand_id", id+"");
		task.execute(map);
	}
	/**
	 * 返回按钮
	 * @param view
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.select_model_detail_back_button:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
	public List<HashMap<String, Object>> getAdapterData() {
		// Returns null, not an empty list, when no models came back.
		List<HashMap<String, Object>> data = null;
		if (cars != null && cars.size() > 0) {
			data = new ArrayList<HashMap<String, Object>>();
			for (CarBrand cb : cars) {
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("id", cb.getId());
				hm.put("name", cb.getName());
				hm.put("icon", cb.getIcon());
				// Unlike the brand rows, each model row carries "detail" set to "1" and no
				// char_idx.
				hm.put("detail", "1");
				data.add(hm);
			}
		}
		return data;
	}
}
