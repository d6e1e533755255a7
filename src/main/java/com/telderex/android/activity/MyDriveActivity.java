/*
 * Shows the user's cars in a list filled by a server fetch and lets the user add, edit and delete
 * them. onCreate either opens the add-car screen at once or calls loadMyCar, whose success
 * callback stores the cars, builds one row map per car in getAdapterData and sends item clicks to
 * EditCarActivity. The cars list and the data row maps stay index-aligned, and deleteCarFromData
 * and the item click handler depend on that. Returning from the add or edit screen, or receiving a
 * notice push, reloads the list, and the title button flips a showDelete flag that is written into
 * every row map.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.calrilia.android.R;

import com.telderex.android.adapter.MyCarListViewAdapter;
import com.telderex.android.api.user.car.GetMyCarAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.push.PushData;
import com.telderex.android.view.MyListView;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDriveActivity extends NormalActivity {

    /**
     * Request code for both the add and the edit screen; onActivityResult reloads the list for it
     * whatever the result code was.
     */
    private static final int ADD_CAR_REQUEST = 1000;
    /**
     * Also handled in onActivityResult, where it only triggers a reload.
     */
    public static final int CAR_AUTH = 2001;

    private View footerView;
    /**
     * Null until the first successful load; element i describes the same car as row i of data.
     */
    private ArrayList<Car> cars = null;

    private MyListView listView;
    private MyCarListViewAdapter adapter;
    private List<HashMap<String, Object>> data;

    /**
     * 0 while not editing and 1 while editing; copied into each row map under "showDelete".
     */
    private int showDelete = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydrive);

        footerView = getLayoutInflater().inflate(R.layout.car_item_footer, null);
        listView = (MyListView) findViewById(R.id.my_drive_list);
        // The footer sits after the car rows, so a click on it has a position of at least
        // cars.size(), which the item click guard skips.
        listView.addFooterView(footerView);
        footerView.findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToAddCarActivity();
            }
        });

        //添加路线时没有车辆，直接进入添加车辆页面
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from_add_route_no_car")
                && 1 == getIntent().getExtras().getInt("from_add_route_no_car")) {
            // The extra must be present and equal to 1; the list is then not loaded here but when
            // the add screen returns through onActivityResult.
            sendToAddCarActivity();
        } else {
            //我的车辆
            loadMyCar();
        }
    }

    //没有车辆
    public void setNoCarLayout() {
        findViewById(R.id.mydriver_no_car_alert_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToAddCarActivity();
            }
        });
        //显示编辑按钮
        ((Button)findViewById(R.id.my_driver_title_add_button)).setText("编辑");
        // Resets edit mode so that the flag matches the button text "编辑" again.
        showDelete = 0;
    }

    //加载车辆
    public void loadMyCar() {
        // Clears the offline overlay left by an earlier failure before retrying.
        hideNoInternet();

        // The list stays hidden until a non-empty result arrives; an empty or null result leaves
        // it hidden.
        listView.setVisibility(View.GONE);
        //http请求参数
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", "0");
        GetMyCarAsyncTask getCarTask = new GetMyCarAsyncTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Car>>() {
            //数据加载完毕
            @Override
            public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<Car>> result) {
                cars = result.getResult();
                // A driver user never sees the not-authorized banner; for other users it is shown
                // only when cars exist, and getAdapterData may hide it again.
                if (ConfigManager.getInstance(MyDriveActivity.this).getProperty("user_is_driver").equals("1")) {
                    findViewById(R.id.mydrive_no_auth_layout).setVisibility(View.GONE);
                } else if (cars != null && cars.size() > 0) {
                    findViewById(R.id.mydrive_no_auth_layout).setVisibility(View.VISIBLE);
                }
                if (cars != null && cars.size() > 0) {
                    getAdapterData();
                    if (data != null) {
                        adapter = new MyCarListViewAdapter(MyDriveActivity.this, data);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                // Skips clicks on the footer, which has no car behind it.
                                if (position >= cars.size()) return;
                                // Passes the tapped car's fields as string extras; the edit
                                // screen's return comes back under ADD_CAR_REQUEST and reloads the
                                // list.
                                Intent intent = new Intent(MyDriveActivity.this, EditCarActivity.class);
                                Bundle bd = new Bundle();
                                bd.putString("car_auth_status", cars.get(position).getCar_auth_status());
                                bd.putString("car_id", cars.get(position).getCar_id());
                                bd.putString("plate", cars.get(position).getPlate());
                                bd.putString("brand", cars.get(position).getBrand());
                                bd.putString("engine_number", cars.get(position).getEngineNumber());
                                bd.putString("carframe_number", cars.get(position).getFramNumber());
                                bd.putString("brand_id", cars.get(position).getBrand_id());
                                bd.putString("car_type_id", cars.get(position).getCar_type_id());
                                bd.putString("car_type", cars.get(position).getCar_type());
                                bd.putString("service", cars.get(position).getCarServiceString());
                                intent.putExtras(bd);
                                startActivityForResult(intent, ADD_CAR_REQUEST);
                            }
                        });
                        listView.setVisibility(View.VISIBLE);
                    }
                } else {
                    //没有车辆时显示添加提示
                    findViewById(R.id.mydriver_no_car_alert_layout).setVisibility(View.VISIBLE);
                    // The null or empty case shows the no-car alert and wires its add button to
                    // the add-car screen.
                    findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendToAddCarActivity();
                        }
                    });
                }
            }

            @Override
            public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<Car>> result) {
                // 显示网络不给力
                showToast(result.getMessage());
                // The retry click calls loadMyCar again, which hides this overlay first.
                showNoInternet(R.id.dortezo_index_listview_parent_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMyCar();
                    }
                });
            }
        });
        getCarTask.execute(map);
    }

    //获得列表数据
    public void getAdapterData() {
        // Rebuilt from scratch on each call, so rows always mirror the current cars in the same
        // order.
        data = new ArrayList<HashMap<String, Object>>();
        if (cars != null && cars.size() > 0) {
            for (Car cb : cars) {
                HashMap<String, Object> hm = new HashMap<String, Object>();
                // The image address joins the getModuleApi(5) result and the image name with a
                // slash; for example "B" and "c.png" give "B/c.png".
                hm.put("carHeader", RootApi.getInstance(this).getModuleApi(5) + "/" + cb.getCar_img());
                hm.put("chengpaihao", cb.getPlate());
                hm.put("chepai", cb.getBrand());
                hm.put("xinghao", cb.getCar_type());
                hm.put("pailiang", cb.getDisplacement());
                hm.put("dangwei", cb.getGear());
                hm.put("car_id", cb.getCar_id());
                hm.put("car_auth_status", cb.getCar_auth_status());
                // Any car whose status is "auth" or "authapply" hides the banner, overriding what
                // the load callback set.
                if (cb.getCar_auth_status().equals("auth") || cb.getCar_auth_status().equals("authapply")) {
                    findViewById(R.id.mydrive_no_auth_layout).setVisibility(View.GONE);
                }
                hm.put("service", cb.getCarServiceString());
                // Carries the current mode, so rows rebuilt while editing still show delete
                // controls.
                hm.put("showDelete", showDelete);
                data.add(hm);

            }
        }
    }


    //删除车辆
    public void deleteCarFromData(int index) {
        // The index must be valid in both lists; removing from both keeps them aligned.
        if (null != data) {
            data.remove(index);
            cars.remove(index);
            adapter.notifyDataSetChanged();
            // Once the last row is gone, the no-car layout appears and edit mode is reset; the
            // list still shows its footer.
            if (data.size() <= 0) {
                setNoCarLayout();
            }

        }
    }


    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.my_drive_back_button:
                onBackPressed();
                break;
            case R.id.my_driver_title_add_button:
                // The toggle works only while rows exist; otherwise the click does nothing.
                if (data != null && data.size() > 0) {
                    Button btnText = (Button) findViewById(R.id.my_driver_title_add_button);
                    // The button text decides the mode: "编辑" becomes "完成" with showDelete 1, and
                    // any other text goes back to "编辑" with 0.
                    if (btnText.getText().equals("编辑")) {
                        btnText.setText("完成");
                        showDelete = 1;
                    }else{
                        btnText.setText("编辑");
                        showDelete = 0;
                    }

                    // Updates every existing row map in place, then asks the adapter to redraw.
                    for (HashMap<String, Object> hm : data) {
                        hm.put("showDelete", showDelete);
                    }
                    adapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
    }

    //跳转到添加车辆页面
    public void sendToAddCarActivity() {
        Intent intent = new Intent(this, AddCarActivity.class);
        startActivityForResult(intent, ADD_CAR_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_CAR_REQUEST) {
            // The alert is hidden before reloading; an empty reload shows it again.
            findViewById(R.id.mydriver_no_car_alert_layout).setVisibility(View.GONE);
            loadMyCar();
        } else if (requestCode == CAR_AUTH){
            loadMyCar();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: sets result code 1001 with an intent naming
        // IndexActivity, then finishes.
        Intent intent = new Intent(this, IndexActivity.class);
        setResult(1001, intent);
        finish();
    }

    @Override
    public void showPushLayer(PushData pd) {
        // A notice push reloads the cars before the base class shows its layer.
        if (pd.mType == PushData.PushType.NOTICE) {
            loadMyCar();
        }
        super.showPushLayer(pd);
    }
}
