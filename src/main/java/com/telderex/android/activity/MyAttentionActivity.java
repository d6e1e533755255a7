/*
 * Lists the users the current user follows in a pull-to-refresh list and reloads it on every
 * resume. GetMyAttentionAsyncTask fetches the users, getData turns each one into a map for
 * FansListViewAdapter, and the title shows the count. Only the first load shows a progress dialog.
 * A failed load shows a toast and a retry view that reloads with the dialog.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.FansListViewAdapter;
import com.telderex.android.api.user.GetMyAttentionAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortezo.android.common.api.model.User;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述: 我的关注列表
 */

public class MyAttentionActivity extends NormalActivity{
	private ArrayList<HashMap<String, Object>> data=null;
	private PullToRefreshListView list;
	private FansListViewAdapter adapter;
	public static final int SET_USER_SUCCESS = 1001;


	// ============================生命周期=========================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention);
		// The title starts from the count extra, defaulting to 0, and is replaced by the real list
		// size after a successful load.
		if(getIntent().getExtras()!=null)
			((TextView) findViewById(R.id.fans_title_textview)).setText("关注（"+getIntent().getExtras().getInt("count", 0)+"）");

		list=(PullToRefreshListView) findViewById(R.id.fans_listview);

	}

	/**
	 * Stays 0 until the first onResume, so only that first load shows the progress dialog; later
	 * resumes reload silently.
	 */
	private int onresume_transfer = 0;

	@Override
	protected void onResume() {
		super.onResume();
		if(onresume_transfer==0){
			onresume_transfer=1;
			init(true);// 初始化
		}else{
			init(false);// 初始化
		}


	}


	// ----------------------------------------------------------------------------------------------




	public void onViewClick(View view){
		switch (view.getId()) {
			case R.id.fans_back_button:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	public void init(boolean showDialog) {
		GetMyAttentionAsyncTask asyncTask = new GetMyAttentionAsyncTask(
			this,
			new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<User>>() {


				@Override
				public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<User>> result) {
					//更新标题中的关注数量
					if(result.getResult()!=null)
						((TextView) findViewById(R.id.fans_title_textview)).setText("关注（"+result.getResult().size()+"）");
					// On success the retry view is hidden, data is rebuilt and a fresh adapter
					// replaces the old one.
					hideNoInternet();
					getData(result.getResult());
					adapter = new FansListViewAdapter(
						MyAttentionActivity.this, data);
					list.setAdapter(adapter);

				}

				@Override
				public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<User>> result) {
					showToast(result.getMessage());
					showNoInternet(R.id.dortezo_index_listview_parent_layout,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								init(true);// 初始化
							}
						});
				}
			});
		// Receives the caller's flag: true on the first resume and on retry, false on later
		// resumes.
		asyncTask.setShowProgressDialog(showDialog);
		asyncTask.execute(new HashMap<String, String>());
	}


	//============
	public void getData(ArrayList<User> users){
		// data is always replaced with a new list, so a null or empty result leaves the adapter
		// empty and shows the no-data layout. Scores are stored as strings and show_phone as its
		// boolean.
		data=new ArrayList<HashMap<String,Object>>();
		if(users!=null&&users.size()>0){
			findViewById(R.id.attention_no_data_layout).setVisibility(View.GONE);
			for(User user:users){
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("uid", user.getUid());
				map.put("name", user.getNickName());
				map.put("userHeader", user.getHeaderPath());
				map.put("age", user.getBirth_date());
				map.put("gender", user.getSexuality());
				map.put("phone", user.getPhone());
				map.put("show_phone", user.isShow_phone());
				map.put("real_score", ""+user.getReal_score());
				map.put("score", ""+user.getScore());
				map.put("identity", user.getIdentity());
				data.add(map);
			}
		}else{
			findViewById(R.id.attention_no_data_layout).setVisibility(View.VISIBLE);
		}
	}



	@Override
	public void onBackPressed() {
		// Back returns SET_USER_SUCCESS with an intent naming IndexActivity, then finishes.
		Intent intent=new Intent(MyAttentionActivity.this, IndexActivity.class);
		this.setResult(SET_USER_SUCCESS, intent);
		finish();
	}



}
