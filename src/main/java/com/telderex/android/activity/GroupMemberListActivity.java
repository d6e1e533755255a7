/*
 * Shows the members of a route's group in a pull-to-refresh list and lets the user switch the rows
 * into an edit state and back. init sends route_id from the intent extras to
 * GetGroupMembersAsyncTask. On success, getData turns each returned User into a HashMap row in
 * data, and the adapter created on that first success reads the same list. The edit button and the
 * back key flip is_edit, while onEidt and onFinish rewrite every row's "edit" key and tell the
 * adapter to redraw. Back closes the screen only when edit mode is off.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.GroupListViewAdapter;
import com.telderex.android.api.route.GetGroupMembersAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortezo.android.common.api.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GroupMemberListActivity extends NormalActivity {

	private PullToRefreshListView list;
	/**
	 * Rows shared by reference with the adapter; stays null until the first successful load, so
	 * onEidt and onFinish do nothing before then.
	 */
	private ArrayList<HashMap<String, Object>> data = null;
	private GroupListViewAdapter adapter;

	/**
	 * Tracks the edit state; onViewClick and onBackPressed keep this flag and the button label in
	 * step.
	 */
	private boolean is_edit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_list);
		list = (PullToRefreshListView) findViewById(R.id.fans_listview);
		init();
	}

	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.fans_back_button:
			onBackPressed();
			break;
		case R.id.group_member_edit_button:
			// The label is changed first, then the rows, then the flag, so the button always shows
			// the action the next press will take.
			if (is_edit) {
				((Button) findViewById(R.id.group_member_edit_button)).setText("编辑");
				onFinish();
				is_edit = false;
			} else {
				((Button) findViewById(R.id.group_member_edit_button)).setText("完成");
				onEidt();
				is_edit = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The adapter is non-null whenever data is, because both are first set in the same success
	 * callback.
	 */
	public void onEidt() {

		if (data != null) {
			Iterator<HashMap<String, Object>> iter = data.iterator();
			while (iter.hasNext()) {
				HashMap<String, Object> hm = iter.next();
				// The adapter reads the string "1" as the edit flag; onFinish writes "-1" to clear
				// it.
				hm.put("edit", "1");
			}
			adapter.notifyDataSetChanged();
			// Ends any pull-to-refresh indicator still showing on the list.
			list.onRefreshComplete();
		}
	}

	public void onFinish() {

		if (data != null) {
			Iterator<HashMap<String, Object>> iter = data.iterator();
			while (iter.hasNext()) {
				HashMap<String, Object> hm = iter.next();
				hm.put("edit", "-1");
			}
			adapter.notifyDataSetChanged();
			list.onRefreshComplete();
		}
	}

	public void init() {

		// Without extras or a route_id, only a toast appears and no request is sent, so data stays
		// null.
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

							// The title uses the full result size, so four users give a count of
							// 4; with a null result the title is left as it was.
							if (result.getResult() != null) {
								((TextView) findViewById(R.id.fans_title_textview))
										.setText("讨论组成员("
												+ result.getResult().size() + ")");
							}
							getData(result.getResult());

							// Only the first success builds the adapter; later ones reach it
							// through the shared data list and only end the refresh state.
							if (adapter == null) {
								adapter = new GroupListViewAdapter(
										GroupMemberListActivity.this, data);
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

	/**
	 * Appends to data without clearing it, so a second call keeps the rows from earlier calls;
	 * null or empty input adds nothing.
	 */
	public void getData(ArrayList<User> list_data) {

		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
		}
		if (list_data != null && list_data.size() > 0) {
			Iterator<User> iter = list_data.iterator();
			while (iter.hasNext()) {
				User temp = iter.next();
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("uid", temp.getUid());
				hm.put("name", temp.getNickName());
				hm.put("userHeader", temp.getHeaderPath());
				hm.put("age", temp.getBirth_date());
				hm.put("gender", temp.getSexuality());
				hm.put("phone", temp.getPhone());
				hm.put("show_phone", temp.isShow_phone());
				// Both scores are stored as strings by concatenating them with an empty string.
				hm.put("real_score", temp.getReal_score() + "");
				hm.put("score", temp.getScore() + "");
				hm.put("identity", temp.getIdentity());
				// Every new row starts with its edit flag cleared.
				hm.put("edit", "-1");
				data.add(hm);
			}
		}
	}

	@Override
	public void onBackPressed() {

		// In edit mode the back key only leaves edit mode; the screen closes on a second press.
		if (is_edit) {
			((Button) findViewById(R.id.group_member_edit_button)).setText("编辑");
			onFinish();
			is_edit = false;
		} else {
			super.onBackPressed();
		}
	}
}
