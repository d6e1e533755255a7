/*
 * Shows route search results for the start and end points passed in the launch intent, split into
 * a normal list and a long-term list under two tabs. onCreate calls searchRoute, which builds
 * request parameters from intent extras plus a paging offset, list type and down flag, then runs
 * SearchRouteAsyncTask. The first successful response stores both lists and either shows one or
 * shows the no-result layout; later responses append to the list of the current tab. data holds
 * the shown rows and also gives the paging offset, selectRoute picks the list used by row clicks,
 * paging and requests, and down carries the server flag into the next request. Tapping a row opens
 * the route detail screen, and one result code from it is passed back up before this screen
 * closes.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.UCarIndexListViewAdapter;
import com.telderex.android.api.route.SearchRouteAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.api.route.RouteUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchRouteResultActivity extends NormalActivity {
    /**
     * Looked up again in initListView; the pull-up listener and every refresh-complete call go
     * through this field.
     */
    private PullToRefreshListView listView;
    /**
     * Read by row clicks and searchRoute; changed by the tab handlers, the browse-other button and
     * the first load.
     */
    private int selectRoute = 1;      //selectRoute切换标识     1:普通   2：长期常规
    /**
     * Rows shown by the adapter; getData only appends, so its size is also the offset sent with
     * the next page request, and tab switches clear it before refilling.
     */
    private ArrayList<HashMap<String, Object>> data;
    /**
     * Both lists stay null until the first successful response; later pages are appended to the
     * list of the current tab.
     */
    private ArrayList<Route> longRoutes;
    private ArrayList<Route> normalRoutes;
    private UCarIndexListViewAdapter adapter;
    /**
     * Taken from each successful response and sent back as the "down" parameter on the next
     * request.
     */
    private int down = 0;        //down服务器是否有下拉标识


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_route_result);
        listView = (PullToRefreshListView) findViewById(R.id.dortezo_index_listview);
        // The list gets no adapter here; initListView runs only after the first search result
        // arrives.
        searchRoute();
    }

    /**
     * Builds a new adapter over getData(routes). Since getData appends, callers clear data before
     * switching lists, or the new rows would follow the old ones.
     */
    public void initListView(ArrayList< Route > routes)
    {
        listView = (PullToRefreshListView) findViewById(R.id.dortezo_index_listview);
        adapter = new UCarIndexListViewAdapter(this,getData(routes));
        listView.setAdapter(adapter);

        // Pull-up paging is offered only when at least 20 routes are given: 15 routes disables
        // pulling, 20 allows loading the next page.
        if(routes.size()<20)
        {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        else
        {
            listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        }

        //跳转到详情信息
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchRouteResultActivity.this, RouteDetailNewActivity.class);

                // Positions are shifted down by one so the first data row maps to index 0 of the
                // current tab's list; if that list is null, the detail screen opens with no route
                // bundle.
                if (1 == selectRoute) {
                    if (normalRoutes != null) {
                        RouteUtil.setBundle(intent, normalRoutes.get(position - 1));
                    }
                } else if (2 == selectRoute) {
                    if (longRoutes != null) {
                        RouteUtil.setBundle(intent, longRoutes.get(position - 1));
                    }
                }

                // Request code 3004 is matched in onActivityResult.
                SearchRouteResultActivity.this.startActivityForResult(intent,3004);
            }
        });

        //上下滑动刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up reuses searchRoute, which sends data.size() as the offset to fetch the
                // next page.
                searchRoute();
            }
        });
    }

    /**
     * routes  集合途经点数据转换成listView数据
     * @param routes  路线集合
     * @data          转换后数据
     * */
    public ArrayList<HashMap<String, Object>> getData(ArrayList< Route > routes) {
        if (data == null) {
            data = new ArrayList<HashMap<String,Object>>();
        }

        if (routes != null && routes.size() > 0) {
            for (int i = 0; i < routes.size(); i++) {


                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("startTime", routes.get(i).getStart_time());   //出发时间
                map.put("startName", routes.get(i).getStart_name());   //起点名称
                map.put("endName", routes.get(i).getEnd_name());       // 终点名称
                map.put("start_area_name", routes.get(i).getStart_area_name());   //起点名称
                map.put("end_area_name", routes.get(i).getEnd_area_name());       // 终点名称
                map.put("routeType", routes.get(i).getRoute_type());   // 拼车类型（上车、下车、接站、送站）
                map.put("userHeader", routes.get(i).getUser_icon());   // 用户头像
                map.put("userName", routes.get(i).getUser_name());     // 用户名字
                map.put("seat", routes.get(i).getSeat());              // 座位数
                map.put("price", routes.get(i).getPrice());            // 拼车价格
                map.put("gender", routes.get(i).getGender());          // 性别
                map.put("long_flag",routes.get(i).getLong_flag());     //行程类型
                map.put("create_uid", routes.get(i).getCreater_uid()); //设置行程的用户id
                // Only routes with long_flag 1 get a route_schedule_str entry; other rows lack the
                // key.
                if(routes.get(i).getLong_flag()==1)//如果行程类型为常规行程 获取常规行程的拼车时间的文字显示
                {
                    map.put("route_schedule_str", routes.get(i).getRoute_schedule_str()); //常规行程的时间显示
                }
                //车辆品牌类型
                if (routes.get(i).getCar() != null) {
                    map.put("carBrand", routes.get(i).getCar().getBrand()
                            + " " + routes.get(i).getCar().getCar_type()); // 汽车品牌 、类型
                } else {//如果品牌是空字符串
                    map.put("carBrand", "");
                }
                map.put("car_license", routes.get(i).getCar_license());
                map.put("identity", routes.get(i).getIdentity());//是否有订单参与标识（true：自己为司机，false：自己为乘客）
                map.put("driving_license", routes.get(i).getDriving_license());
                map.put("effect_month", routes.get(i).getEffect_month());
                map.put("route_category", routes.get(i).getRoute_category());//获取当前行程的标签
                map.put("pay_status", routes.get(i).getParticipant_status());
                data.add(map);
            }
        }
        return data;
    }

    /**
     * 查询路线
     * */
    @SuppressWarnings("unchecked")
    public void searchRoute()
    {
        // Every request depends on the start longitude extra; when it is null or empty only a
        // toast is shown and no task runs.
        if(getIntent().getExtras().getString("start_lng")==null || getIntent().getExtras().getString("start_lng").equals("")) {//如果出发点经度为空
            showToast("参数不合法");

        }else
        {
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("start_lng",getIntent().getExtras().getString("start_lng"));
            map.put("start_lat",getIntent().getExtras().getString("start_lat"));
            map.put("end_lng",getIntent().getExtras().getString("end_lng"));
            map.put("end_lat",getIntent().getExtras().getString("end_lat"));
            map.put("start_time",getIntent().getExtras().getString("start_time"));
            // This offset is replaced below by the paging offset.
            map.put("offset",getIntent().getExtras().getString("offset"));
            map.put("type",getIntent().getExtras().getString("type"));
            map.put("distance", getIntent().getExtras().getString("distance"));

            // The offset is the number of rows already shown: "0" before the first page, "20"
            // after a first page of 20 rows; both tabs use the same rule.
            if(1==selectRoute) {
                map.put("list_type", "normal");
                if(data!=null)
                    map.put("offset",""+data.size());
                else
                    map.put("offset","0");
            }
            else
            {
                map.put("list_type","long");
                if(data!=null)
                    map.put("offset",""+data.size());
                else
                    map.put("offset","0");
            }

            // A list_type extra overrides the tab-based value on every request, later pages
            // included.
            if(getIntent().getExtras().containsKey("list_type"))
                map.put("list_type",getIntent().getExtras().getString("list_type"));

            // Sends back the flag from the previous response, 0 on the first call.
            map.put("down",""+down);

            SearchRouteAsyncTask searchTask = new SearchRouteAsyncTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String,Object>>() {
                @Override
                public void onSuccess(BlockingUiAsyncTask.TaskResult<HashMap<String,Object>> result) {
                    if(result.isSuccess())
                    {
                        // The result map must hold an Integer under "down" for this cast and
                        // unboxing.
                        down = (Integer)result.getResult().get("down");
                        // Both lists null means no page has been stored yet, so this branch
                        // handles the first load; afterwards the else branch appends pages.
                        if(normalRoutes==null&&longRoutes==null)//首次加载数据
                        {
                            normalRoutes = (ArrayList<Route>) result.getResult().get("normal_routes");
                            longRoutes = (ArrayList<Route>) result.getResult().get("long_routes");

                            //如果普通行程和长期常规行程都有显示选择标签显示
                            if(normalRoutes!=null&&normalRoutes.size()>0&&longRoutes!=null&&longRoutes.size()>0)
                            {
                                findViewById(R.id.search_route_result_work_route_button).setVisibility(View.VISIBLE);
                                findViewById(R.id.search_route_result_long_route_button).setVisibility(View.VISIBLE);
                            }

                            // With down equal to 1 the no-result layout is shown whichever lists
                            // came back; when both lists are null the browse-other button is
                            // hidden as well.
                            if(down == 1)   //获取下拉无数据时,  显示无数据显示页面
                            {
                                if(normalRoutes==null&&longRoutes==null)
                                {
                                    findViewById(R.id.search_route_result_no_result_layout).setVisibility(View.VISIBLE);
                                    findViewById(R.id.search_route_result_bottom_alert_textview).setVisibility(View.VISIBLE);
                                    ((TextView)findViewById(R.id.search_route_result_top_alert_textview)).setText("暂时没有符合您要求的路线");
                                    findViewById(R.id.search_route_result_browse_other_route_button).setVisibility(View.GONE);

                                }
                                else
                                {
                                    findViewById(R.id.search_route_result_no_result_layout).setVisibility(View.VISIBLE);
                                    findViewById(R.id.search_route_result_bottom_alert_textview).setVisibility(View.VISIBLE);
                                    ((TextView)findViewById(R.id.search_route_result_top_alert_textview)).setText("暂时没有符合您要求的路线");
                                }
                            }
                            else
                            {
                                // Normal routes are shown first when both exist; selectRoute is
                                // set to match the list shown so clicks and paging use it.
                                if(normalRoutes != null)
                                {
                                    initListView(normalRoutes);
                                    selectRoute = 1;
                                }
                                else if(longRoutes!=null)
                                {
                                    initListView(longRoutes);
                                    selectRoute = 2;
                                }
                                // Lists that are present but empty still show the no-result layout
                                // over the empty list.
                                if((normalRoutes==null||normalRoutes.size()==0)&&(longRoutes==null||longRoutes.size()==0)) {
                                    findViewById(R.id.search_route_result_no_result_layout).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else
                        {
                            // A later page is appended to the current tab's route list and to the
                            // shown data.
                            if(selectRoute==1) {
                                ArrayList<Route> more = (ArrayList<Route>) result.getResult().get("normal_routes");
                                if(more!=null)normalRoutes.addAll(more);
                                getData(more);
                            }
                            else
                            {
                                ArrayList<Route> more = (ArrayList<Route>) result.getResult().get("long_routes");
                                if(more!=null)longRoutes.addAll(more);
                                getData(more);
                            }
                            // The adapter holds the same data list that getData appended to, so
                            // notifying it shows the new rows.
                            adapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                        }
                        listView.onRefreshComplete();
                    }
                    else
                    {
                        // A result reported as unsuccessful still ends the refresh so the pull
                        // indicator stops.
                        showToast(result.getMessage());
                        listView.onRefreshComplete();
                    }
                }

                @Override
                public void onFailed(BlockingUiAsyncTask.TaskResult<HashMap<String,Object>> result) {
                    showToast(result.getMessage());
                    listView.onRefreshComplete();
                }
            });

            searchTask.execute(map);
        }
    }

    /**
     * Handles back, the two tabs and the browse-other button by view id; any other id does
     * nothing.
     */
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.register_back_button:
                onBackPressed();
                break;
            case R.id.search_route_result_work_route_button:
                onWorkRoueSelect();
                break;
            case R.id.search_route_result_long_route_button:
                onLongRoueSelect();
                break;
            case R.id.search_route_result_browse_other_route_button:
                // Clears the rows and shows the first non-null list, normal before long, hiding
                // the no-result layout; if both lists are null or empty the layout stays and this
                // button is hidden.
                if(data!=null)data.clear();
                if(normalRoutes!=null)
                {
                    initListView(normalRoutes);
                    selectRoute = 1;
                    findViewById(R.id.search_route_result_no_result_layout).setVisibility(View.GONE);
                }
                else if(longRoutes!=null)
                {
                    initListView(longRoutes);
                    selectRoute = 2;
                    findViewById(R.id.search_route_result_no_result_layout).setVisibility(View.GONE);
                }
                if((normalRoutes==null||normalRoutes.size()==0)&&(longRoutes==null||longRoutes.size()==0)) {
                    findViewById(R.id.search_route_result_no_result_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.search_route_result_browse_other_route_button).setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 普通行程按钮
     * */
    public void onWorkRoueSelect() {
        // selectRoute is set before refilling, so the next pull-up asks for the matching list.
        // Rows are cleared even when there is no list to refill them, leaving the tab empty. The
        // list is built here too, as the tabs also show over the no-result page.
        selectRoute = 1;
        ( (Button)findViewById(R.id.search_route_result_work_route_button) ).setBackgroundResource(R.drawable.img_tab_left_selected);
        ( (Button)findViewById(R.id.search_route_result_long_route_button) ).setBackgroundResource(R.drawable.img_tab_right);
        ((Button) findViewById(R.id.search_route_result_work_route_button)).setTextColor(getResources().getColor(R.color.index_tab_select));
        ((Button) findViewById(R.id.search_route_result_long_route_button)).setTextColor(getResources().getColor(R.color.index_tab_normal));
        // Clearing first keeps initListView from appending this tab's routes after the other tab's
        // rows.
        if(data!=null)data.clear();

        // normalRoutes holds every page loaded so far, so the rebuilt rows and the next paging
        // offset cover all of them.
        if(normalRoutes!=null) {
            initListView(normalRoutes);
        }
    }

    /**
     * 长期常规行程按钮
     * */
    public void onLongRoueSelect() {
        // Same as the normal tab, but for long routes.
        selectRoute = 2;
        ( (Button)findViewById(R.id.search_route_result_long_route_button) ).setBackgroundResource(R.drawable.img_tab_left_selected);
        ( (Button)findViewById(R.id.search_route_result_work_route_button) ).setBackgroundResource(R.drawable.img_tab_right);
        ((Button) findViewById(R.id.search_route_result_long_route_button)).setTextColor(getResources().getColor(R.color.index_tab_select));
        ((Button) findViewById(R.id.search_route_result_work_route_button)).setTextColor(getResources().getColor(R.color.index_tab_normal));
        // The long list is likewise rebuilt from all of its pages loaded so far.
        if(data!=null)data.clear();

        if(longRoutes!=null) {
            initListView(longRoutes);
        }
    }

    /**
     * 返回首页
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10055 from the detail screen is acted on: it is passed to this screen's
        // caller with an intent naming IndexActivity, then this screen closes; other results leave
        // it open.
        if(3004 == requestCode){
            if(10055 == resultCode){
                Intent intent = new Intent(SearchRouteResultActivity.this,IndexActivity.class);
                setResult(10055,intent);
                finish();
            }
        }
    }
}
