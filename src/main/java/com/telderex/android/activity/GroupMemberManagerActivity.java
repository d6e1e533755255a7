/*
 * Lists a route's group members together with empty seats, and lets a driver add or remove seats
 * in an edit mode. onCreate reads the seat count and the is_driver flag from the extras, and for a
 * driver it adds a hidden footer that holds an add button; init then fetches the members. getData
 * turns each User into a row and pads the list with rows whose uid is "-1" until seatCount rows
 * exist. deleteSeat and addSeat change both data and seatCount, and onEidt and onFinish toggle
 * each row's edit key, the footer and the back button. Leaving the screen returns seatCount to the
 * caller.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.GroupManagerListViewAdapter;
import com.telderex.android.api.route.GetGroupMembersAsyncTask;
import com.telderex.android.api.user.seat.AddSeatAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GroupMemberManagerActivity extends NormalActivity {

	private PullToRefreshListView list;
	private ArrayList<HashMap<String, Object>> data = null;
	private GroupManagerListViewAdapter adapter;
	private boolean is_edit = false;
	/**
	 * Total seats, starting from the "seat" extra with a default of 0; addSeat and deleteSeat move
	 * it, and onBackPressed returns it.
	 */
	private int seatCount = 0;
	/**
	 * Set only on the is_driver path; onEidt and onFinish use it without a null check, so both
	 * rely on that path having run.
	 */
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_manager);
		// Needs getExtras() to be non-null, as do the later extras reads in this method.
		seatCount = this.getIntent().getExtras().getInt("seat", 0);
		list = (PullToRefreshListView) findViewById(R.id.fans_listview);
			
		//如果是司机状态，显示修改按钮，否则不显示
		if (this.getIntent().getExtras()
						.getBoolean("is_driver", false) == true) {
			findViewById(R.id.group_member_edit_button).setVisibility(View.VISIBLE);
			footerView = this.getLayoutInflater().inflate(
					R.layout.seat_list_footer, null);
			footerView.findViewById(R.id.seat_list_footer_add_button)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							addSeat();
						}
					});
			// The footer goes onto the inner ListView before init attaches the adapter, and it
			// stays hidden until edit mode is turned on.
			list.getRefreshableView().addFooterView(footerView);
			footerView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.group_member_edit_button).setVisibility(View.INVISIBLE);
		}
		init();
		// Checked after init and after the driver branch, so "from_history" equal to "yes" hides
		// the edit button even for a driver.
		if (this.getIntent().getExtras().getString("from_history")!=null&& this.getIntent().getExtras().getString("from_history").equals("yes")) {
			findViewById(R.id.group_member_edit_button).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 删除座位
	 * 
	 */
	public void deleteSeat(String uid) {

		// 删除数据并调整布局
		for (HashMap<String, Object> hm : data) {
			// Matches rows by their uid string; every row has a uid key, because both getData and
			// addSeat set one.
			if (hm.get("uid").toString().equals(uid)) {

				// 空位
				if (uid.equals("-1")) {
					data.remove(hm);
					seatCount--;
				} else {
					hm.put("uid", "-1");
				}
				// Breaking right after the change is needed, because continuing the for-each after
				// data.remove would make its iterator throw ConcurrentModificationException.
				break;
			}
		}
		adapter.notifyDataSetChanged();
		list.onRefreshComplete();
		// Reapplies the edit flags, including the special single-row rule, and keeps edit mode on.
		onEidt();
	}

	/**
	 * 新增座位
	 * 
	 */
	public void addSeat() {

		HashMap<String, String> param = new HashMap<String, String>();
		// The route_id is read without a null check, unlike in init.
		param.put("route_id", this.getIntent().getExtras().getString("route_id"));

		AddSeatAsyncTask task = new AddSeatAsyncTask(this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {

						// The new empty seat is added only when the result carries a message; it
						// is appended already flagged "1" so it shows as editable.
						if (result != null && result.getMessage() != null) {
							showToast(result.getMessage());

							// 调整布局
							HashMap<String, Object> hm = new HashMap<String, Object>();
							hm.put("uid", "-1");
							hm.put("edit", "1");
							data.add(hm);
							adapter.notifyDataSetChanged();
							list.onRefreshComplete();
							seatCount++;
							// onEidt then flags all rows again, so the one-row rule still applies
							// when only one row exists.
							onEidt();
						}
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {

						if (result != null && result.getMessage() != null) {
							showToast(result.getMessage());
						}
					}
				});
		task.execute(param);
	}

	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.fans_back_button:
			onBackPressed();
			break;
		case R.id.group_member_edit_button:
			// Here onEidt and onFinish set the label and is_edit themselves, so this branch needs
			// no extra steps.
			if (is_edit) {
				onFinish();
			} else {
				onEidt();
			}
			break;
		default:
			break;
		}
	}

	public void onEidt() {

		if (data != null) {
			// With two or more rows, every row, empty seats included, is marked editable.
			if (data.size() > 1) {
				Iterator<HashMap<String, Object>> iter = data.iterator();
				while (iter.hasNext()) {
					HashMap<String, Object> hm = iter.next();
					hm.put("edit", "1");
				}
				adapter.notifyDataSetChanged();
				list.onRefreshComplete();
			} else if (data.size() == 1) {

				// 只有一个空座位的情况
				for (HashMap<String, Object> hm : data) {
					if (hm.get("uid").toString().equals("-1")) {
						hm.put("edit", "-1");
					} else {
						hm.put("edit", "1");
					}
				}
				adapter.notifyDataSetChanged();
				list.onRefreshComplete();
			}
		}
		// Shows the add-seat footer and hides the on-screen back button, so edit mode is left
		// through the edit button or the back key.
		footerView.setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.group_member_edit_button)).setText("完成");
		is_edit = true;
		findViewById(R.id.fans_back_button).setVisibility(View.INVISIBLE);
	}

	public void onFinish() {

		((Button) findViewById(R.id.group_member_edit_button)).setText("编辑");
		if (data != null) {
			Iterator<HashMap<String, Object>> iter = data.iterator();
			while (iter.hasNext()) {
				HashMap<String, Object> hm = iter.next();
				hm.put("edit", "-1");
			}
			adapter.notifyDataSetChanged();
			list.onRefreshComplete();
		}
		footerView.setVisibility(View.GONE);
		is_edit = false;
		findViewById(R.id.fans_back_button).setVisibility(View.VISIBLE);
	}

	public void init() {

		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString("route_id") != null) {

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("route_id", getIntent().getExtras().getString("route_id"));

			GetGroupMembersAsyncTask getMembersTask = new GetGroupMembersAsyncTask(
					this,
					new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<User>>() {

						@Override
						public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<User>> result) {
							// 隐藏没有网络的界面
							hideNoInternet();

							// A driver's own entry is subtracted: 4 returned users give 3 in the
							// title. A count of 0 shows the title with no number.
							if (result != null && result.getResult() != null) {
								int groupMemberCount = result.getResult().size();

								// 减去自己
								if (getIntent().getExtras().getBoolean(
										"is_driver", false)) {
									groupMemberCount--;
								}
								// title文字
								String tempStr = getResources().getString(
										R.string.schedule_manager_driver);
								if (groupMemberCount > 0) {
									tempStr = tempStr + "(" + groupMemberCount
											+ ")";
								}
								((TextView) findViewById(R.id.fans_title_textview))
										.setText(tempStr);
							}
							getData(result.getResult());
							if (adapter == null) {
								adapter = new GroupManagerListViewAdapter(
										GroupMemberManagerActivity.this, data);
								list.setAdapter(adapter);
							} else {
								list.onRefreshComplete();
							}
						}

						@Override
						public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<User>> result) {
							showToast(result.getMessage());
						}
					});
			getMembersTask.execute(param);
		} else {
			showToast("路线ID不能为空");
		}
	}

	public void getData(ArrayList<User> list_data) {

		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
		}
		// Counts the member rows actually added; it starts at the list size and drops by one when
		// the driver's own entry is skipped.
		int i = 0;
		if (list_data != null && list_data.size() > 0) {
			Iterator<User> iter = list_data.iterator();
			i = list_data.size();
			while (iter.hasNext()) {
				User temp = iter.next();

				// 司机不显示自己
				if (this.getIntent().getExtras().getBoolean("is_driver", false)) {
					// Compares against the stored "user_id"; uid.equals needs that property to be
					// non-null.
					String uid = ConfigManager.getInstance(this).getProperty(
							"user_id");
					if (uid.equals(temp.getUid())) {
						i--;
						continue;
					}
				}
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("uid", temp.getUid());
				hm.put("name", temp.getNickName());
				hm.put("userHeader", temp.getHeaderPath());
				hm.put("age", temp.getBirth_date());
				hm.put("gender", temp.getSexuality());
				hm.put("phone", temp.getPhone());
				hm.put("show_phone", temp.isShow_phone());
				hm.put("real_score", temp.getReal_score() + "");
				hm.put("score", temp.getScore() + "");
				hm.put("identity", temp.getIdentity());
				hm.put("jion_time", temp.getJion_time());
				hm.put("edit", "-1");
				data.add(hm);
			}
		}

		// 显示空座位
		for (int j = 0; j < seatCount - i; j++) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("uid", "-1");
			hm.put("edit", "-1");
			data.add(hm);
		}
	}

	@Override
	public void onBackPressed() {

		// In edit mode the back key only leaves edit mode.
		if (is_edit) {
			((Button) findViewById(R.id.group_member_edit_button)).setText("编辑");
			onFinish();
			is_edit = false;
		} else {

			// 返回座位数
			Intent intent = new Intent();

			Bundle bd = new Bundle();
			bd.putInt("seatCount", seatCount);
			intent.putExtras(bd);

			// Returns result code 1 with the current seatCount, including seats added or removed
			// on this screen.
			setResult(1, intent);

			finish();
		}
	}
}
