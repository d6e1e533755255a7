/*
 * Lists the user's fans in a pull-to-refresh list filled by a server fetch. onCreate puts the
 * "count" extra into the title and calls init, whose success callback turns each User into a row
 * map through getData and then either creates the adapter or ends a refresh. On failure an offline
 * overlay offers a retry that calls init again.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.FansListViewAdapter;
import com.telderex.android.api.user.GetMyFansAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortezo.android.common.api.model.User;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFansActivity extends NormalActivity {

    private PullToRefreshListView list;
    /**
     * Created on first use; getData appends to it without clearing, so each later successful load
     * adds its rows after the existing ones.
     */
    private ArrayList<HashMap<String, Object>> data = null;
    private FansListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans);


        // The count defaults to 0 when missing; a count of 12 gives the title "粉丝（12）".
        if (getIntent().getExtras() != null) {
            //标题显示传入的粉丝数
            ((TextView) findViewById(R.id.fans_title_textview)).setText("粉丝（" + getIntent().getExtras().getInt("count", 0) + "）");
        }
        list = (PullToRefreshListView)findViewById(R.id.fans_listview);

        init();
    }

    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.fans_back_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    public void init() {
        GetMyFansAsyncTask task = new GetMyFansAsyncTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<User>>() {
            @Override
            public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<User>> result) {
                // Removes the offline overlay left by an earlier failed attempt.
                hideNoInternet();
                getData(result.getResult());
                // The first success creates the adapter over the data list; later successes only
                // end the pull-to-refresh state.
                if (null == adapter) {
                    adapter = new FansListViewAdapter(MyFansActivity.this, data);
                    list.setAdapter(adapter);
                } else {
                    list.onRefreshComplete();
                }
            }

            @Override
            public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<User>> result) {
                showToast(result.getMessage());
                // The retry click reruns init with the same empty request.
                showNoInternet(R.id.dortezo_index_listview_parent_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        init();
                    }
                });
            }
        });
        task.execute(new HashMap<String, String>());
    }


    public void getData(ArrayList<User> userList) {
        if (null == data) {
            data = new ArrayList<HashMap<String, Object>>();
        }
        // A null or empty result shows the no-data layout and keeps any rows already held.
        if (userList != null && userList.size() > 0) {
            findViewById(R.id.fans_no_data_layout).setVisibility(View.GONE);
            for (User user : userList) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("uid", user.getUid());
                map.put("name", user.getNickName());
                map.put("userHeader",user.getHeaderPath());
                map.put("age", user.getBirth_date());
                map.put("gender", user.getSexuality());
                map.put("phone", user.getPhone());
                map.put("show_phone", user.isShow_phone());
                // Both scores are stored as strings by joining them with "".
                map.put("real_score", user.getReal_score() + "");
                map.put("score", user.getScore() + "");
                map.put("identity", user.getIdentity());
                data.add(map);
            }
        } else {
            findViewById(R.id.fans_no_data_layout).setVisibility(View.VISIBLE);
        }
    }
}
