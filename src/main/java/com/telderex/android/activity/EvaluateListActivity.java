/*
 * Shows the ratings other people gave the user named by the "uid" extra. onCreate sets a
 * provisional title from the "count" extra and calls loadData. loadData sends the uid through
 * EvaluateListRequestTask; on success the result becomes a list of maps for
 * PersonEvaluateListViewAdapter, and on failure a retry layer calls loadData again. Assessment
 * pushes reload the list instead of showing the default push layer.
 */
package com.telderex.android.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.PersonEvaluateListViewAdapter;
import com.telderex.android.api.user.evaluate.EvaluateListRequestTask;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.push.PushData;
import com.telderex.android.view.MyListView;
import com.dortezo.android.common.api.model.Evaluate;
import com.dortezo.android.common.api.user.evaluate.EvaluateListRequestListener;
import com.dortezo.android.common.api.user.evaluate.EvaluateListRequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EvaluateListActivity extends NormalActivity {

	private MyListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_list);

		// The title shows the passed count unless it is null or "-1"; a successful load replaces
		// it with the real number of entries.
		if (getIntent().getExtras().getString("count") != null && !"-1".equals(getIntent().getExtras().getString("count"))) {
			((TextView) findViewById(R.id.evaluate_title_textview))
					.setText("评价(" + getIntent().getExtras().getString("count")
							+ ")");
		}
		
		listView = (MyListView) findViewById(R.id.evaluate_listview);
		
		loadData();
	}

	/**
	 * Each call builds a new request task, so the retry button and an assessment push both re-run
	 * the request from scratch.
	 */
	public void loadData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", getIntent().getExtras().getString("uid"));

		EvaluateListRequestTask task = new EvaluateListRequestTask(EvaluateListActivity.this, new EvaluateListRequestListener() {
			
			@Override
			public void updateProgress(int progress) {
				
			}
			
			@Override
			public void onSuccess(EvaluateListRequestResult result) {
				// Removes any no-internet layer left by an earlier failed attempt before showing
				// the result.
				hideNoInternet();
				
				// A non-empty result fills the list and hides the no-data layout; a null or empty
				// result shows that layout and a toast instead.
				if(result.getEvaluates() != null && result.getEvaluates().size() > 0) {
					((TextView) findViewById(R.id.evaluate_title_textview)).setText("评价(" + result.getEvaluates().size()
							+ ")");
					PersonEvaluateListViewAdapter adapter = new PersonEvaluateListViewAdapter(
							EvaluateListActivity.this, getData(result.getEvaluates()));
					listView.setAdapter(adapter);
					findViewById(R.id.evaluate_list_no_data_layout).setVisibility(View.GONE);
				} else {
					findViewById(R.id.evaluate_list_no_data_layout).setVisibility(View.VISIBLE);
					showToast("暂无评价");
				}
			}
			
			@Override
			public void onFailed(EvaluateListRequestResult result) {
				showToast(result.getResultMsg());
				
				// The failure layer sits in the layout with the given parent id, and tapping it
				// calls loadData again.
				showNoInternet(R.id.dortezo_index_listview_parent_layout, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadData();
					}
				});
			}
		});
		task.execute(map);
	}

	/**
	 * Maps each Evaluate to the keys the adapter reads: name, uid, content, score, time,
	 * userHeader and identity. A null or empty input gives an empty list.
	 */
	public ArrayList<HashMap<String, Object>> getData(ArrayList<Evaluate> evaluates) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		if (evaluates != null && evaluates.size() > 0) {
			for (Evaluate ele : evaluates) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", ele.getUsername());
				map.put("uid", ele.getUid());
				map.put("content", ele.getContent());
				map.put("score", ele.getScore());
				map.put("time", ele.getCreateTime());
				map.put("userHeader", ele.getUserHeader());
				map.put("identity", ele.getIdentity());
				data.add(map);
			}
		}

		return data;
	}

	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.evaluate_back_button:
			onBackPressed();
			break;
		}
	}
	@Override
    public void showPushLayer(PushData pd) {
        // An assessment push refreshes the open list in place; every other push type uses the
        // parent's handling.
        if(pd.mType == PushData.PushType.ASSESS) {
            
            loadData();
        } else {
            super.showPushLayer(pd);
        }
    }
    
    @Override
    public void dealPush(PushData pushData) {
        // For an assessment push, the global pending push is cleared only when it is this very
        // object (identity comparison), and then every notification of the app is cancelled.
        if (pushData.mType == PushData.PushType.ASSESS) {
            if (pushData == GlobalVariables.pushData) {
                GlobalVariables.pushData = null;

                NotificationManager mNotificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();
            }
        } else {
            super.dealPush(pushData);
        }
    }
}
