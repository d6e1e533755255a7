/*
 * Shows a pull-to-refresh list of routes near the user's last known location, fetched page by page
 * through GetLongRouteAsyncTask, with two tabs that switch the request type between "find_driver"
 * and "find_passenger". loadRouteList sends currentIndex as the offset, and its callback either
 * rebuilds the list from a first page or appends a later one. reloadData resets the counters so
 * the next load counts as a first page again. getData fills two parallel lists: display maps for
 * the adapter and Route objects for item clicks. An add-route button opens a full-screen popup to
 * choose work or long-distance and driver or passenger, and sendToAddRoute then starts the
 * matching activity. The hosting Context is cast to Activity and NormalActivity, so it must be
 * one.
 */
package com.telderex.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrilia.android.R;

import com.telderex.android.activity.AddFindDriverLongRouteActivity;
import com.telderex.android.activity.AddFindDriverWorkRouteActivity;
import com.telderex.android.activity.AddFindPassagerLongRouteActivity;
import com.telderex.android.activity.AddFindPassagerWorkRouteActivity;
import com.telderex.android.activity.LoginActivity;
import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.adapter.UCarIndexListViewAdapter;
import com.telderex.android.api.route.GetLongRouteAsyncTask;
import com.telderex.android.normal.AMapHelper;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.NormalUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.api.route.RouteUtil;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LongRouteView extends LinearLayout {
    private PullToRefreshListView listView;
    private UCarIndexListViewAdapter adapter;
    /**
     * Row maps shown by the adapter. getData creates this list once and later code only clears or
     * appends to it, so the adapter built from it in initListView keeps seeing every later row.
     */
    private ArrayList<HashMap<String, Object>> data;
    private ImageView addRouteSelecteOk;
    private ImageView addRouteSelecteCancel;
    /**
     * Each tab switch replaces this with a fresh loading dialog. loadRouteList shows it, and both
     * task callbacks dismiss it.
     */
    private Dialog dialog; // 数据加载进度
    private Context context;
    private TextView addRouteSelecteWork;
    private TextView addRouteSelecteLongway;
    private TextView addRouteSelecteDriver;
    private TextView addRouteSelectePassenger;
    /**
     * Inflated on the first popup show and reused after that. Its child buttons are looked up
     * again on every show.
     */
    private View selectRouteTypeView;
    /**
     * Parallel to data: entry i here produced row i there. Item clicks read from this list to find
     * the Route behind a row.
     */
    private ArrayList<Route> routesData;
    private PopupWindow selectRouteTypeWindow;
    /**
     * Sent as the "type" request parameter. The two tab buttons switch it between "find_driver"
     * and "find_passenger".
     */
    private String type = "find_driver";
    private OnViewClickManager listener;
    /**
     * Total rows loaded so far. While it is zero or less, the next non-empty page replaces the
     * list through initListView instead of being appended.
     */
    private int routeCount = 0;
    /**
     * Offset of the next request, advanced by each page's size. For example, a first page of 10
     * routes sets it to 10, and a second page of 10 raises it to 20.
     */
    private int currentIndex;
    /**
     * The route-type constants (1 work, 2 long-distance) and the user-type constants below (1 and
     * 2) share values but belong to separate parameters of sendToAddRoute.
     */
    private static final int ADD_WORK_ROUTE = 1;
    private static final int ADD_LONGWAY_ROUTE = 2;
    private static final int ADD_FIND_PASSAGER_ROUTE = 1;
    private static final int ADD_FIND_DRIVER_ROUTE = 2;
    /**
     * Set false when an empty page arrives while rows are already shown, and reset to true by
     * reloadData. Pull-up only requests another page while it is true.
     */
    private boolean hasMore = true;// 是否有更多

    /**
     * Set true by loadRouteList, and set false by onFailed and by the non-empty branch of
     * onSuccess. onPullUpToRefresh will not start a request while it is true.
     */
    private boolean isLoading;
    /**
     * Debounce for the add-route button: after a tap it stays false for 1000 ms, so further taps
     * in that window are ignored.
     */
    private boolean isAddRouteButtonCanClick = true;

    /**
     * Both constructors store the context before init, because init reads it immediately. Creating
     * the view therefore starts the first route request at once.
     */
    public LongRouteView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Used when the view is inflated from layout XML. It runs the same setup as the other
     * constructor.
     */
    public LongRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Shows the add-route chooser over the whole screen. The view is inflated once, but listeners
     * and selection state are re-applied on every call. Each show starts with long-distance and
     * driver selected, so pressing ok without changes leads to sendToAddRoute(ADD_LONGWAY_ROUTE,
     * ADD_FIND_PASSAGER_ROUTE).
     */
    public void showSelectRouteTypeView() {
        if (selectRouteTypeView == null) {
            selectRouteTypeView = ((Activity) context).getLayoutInflater()
                    .inflate(R.layout.add_route_select, null);
        }

        // These fields must be set before any popup click, because OnViewClickManager reads and
        // toggles them directly.
        addRouteSelecteWork = (TextView) selectRouteTypeView
                .findViewById(R.id.add_route_select_work_button);
        addRouteSelecteWork.setOnClickListener(listener);
        addRouteSelecteWork.setSelected(false);

        addRouteSelecteLongway = (TextView) selectRouteTypeView
                .findViewById(R.id.add_route_select_longway_button);
        addRouteSelecteLongway.setOnClickListener(listener);
        addRouteSelecteLongway.setSelected(true);
        addRouteSelecteDriver = (TextView) selectRouteTypeView
                .findViewById(R.id.add_route_select_driver_button);
        addRouteSelecteDriver.setOnClickListener(listener);
        addRouteSelecteDriver.setSelected(true);
        addRouteSelectePassenger = (TextView) selectRouteTypeView
                .findViewById(R.id.add_route_select_passager_button);
        addRouteSelectePassenger.setOnClickListener(listener);
        addRouteSelectePassenger.setSelected(false);

        addRouteSelecteOk = (ImageView) selectRouteTypeView
                .findViewById(R.id.add_route_select_ok_button);
        addRouteSelecteOk.setOnClickListener(listener);

        addRouteSelecteCancel = (ImageView) selectRouteTypeView
                .findViewById(R.id.add_route_select_cancel_button);
        addRouteSelecteCancel.setOnClickListener(listener);

        // The divider image is tiled horizontally to GlobalVariables.SCREEN_WIDTH with
        // ImageUtils.createRepeater. The bitmap is decoded and repeated again on each show.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.img_index_popup_div);
        Bitmap dotBmp = ImageUtils.createRepeater(GlobalVariables.SCREEN_WIDTH,
                bmp);
        selectRouteTypeView.findViewById(R.id.img_popup_div).setBackgroundDrawable(
                new BitmapDrawable(dotBmp));

        if (selectRouteTypeWindow == null) {
            // The popup matches the parent in both directions, so it covers the full screen. It
            // is created once and reused on later shows.
            selectRouteTypeWindow = new PopupWindow(selectRouteTypeView, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, false);
        }
        selectRouteTypeWindow.setFocusable(true); // 外部可以点击使页面消失
        // Giving a PopupWindow a non-null background drawable is what lets it react to outside
        // touches and the back key on older platform versions. Together with setFocusable, this
        // allows the chooser to be dismissed that way.
        selectRouteTypeWindow.setBackgroundDrawable(new BitmapDrawable());
        selectRouteTypeWindow.showAtLocation(selectRouteTypeView,
                Gravity.CENTER, 0, 0);
    }

    /**
     * Inflates the layout into this view and registers one shared click listener on the add button
     * and both tabs. It then shows the loading dialog and starts the first page request. After
     * that, it fills the address label when a location with a non-empty POI title exists.
     */
    public void init() {
        ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.long_route_view, this);
        listener = new OnViewClickManager();
        findViewById(R.id.add_route_button).setOnClickListener(listener);
        findViewById(R.id.dortezo_index_near_driver_button).setOnClickListener(
                listener);
        findViewById(R.id.dortezo_index_near_passager_button)
                .setOnClickListener(listener);
        listView = (PullToRefreshListView) findViewById(R.id.dortezo_index_listview);
        // loadRouteList shows this dialog again. It only creates a new one if the field is still
        // null.
        dialog = NormalUtil.getLoadingDialog(context);
        dialog.show();

        loadRouteList();

        // The map helper can be null, for example before location has started. In that case, and
        // when the POI title is null or empty, the address label keeps the visibility it has in
        // the layout.
        if (((NormalApplication) context.getApplicationContext()).getaMapHelper() != null) {
            AMapHelper.AMapHelperLocation location = ((NormalApplication) context
                    .getApplicationContext()).getaMapHelper()
                    .getLastAvailableLocation();
            if (location != null && location.getPoiTitle() != null
                    && !location.getPoiTitle().equals("")) {
                setAddrInfo(location.getPoiTitle());
            }
        }
    }

    /**
     * Prefixes the text with "当前位置：" (current location) and makes the label visible. It is public,
     * so callers can refresh the label when a newer location arrives.
     */
    public void setAddrInfo(String addrInfo) {
        TextView addrTextView = (TextView) findViewById(R.id.dortezo_index_addr_textview);
        addrTextView.setText("当前位置：" + addrInfo);
        addrTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets paging state so the next successful response goes through initListView. Setting
     * routeCount to 0 makes that response replace the rows, currentIndex 0 requests offset 0, and
     * hasMore true re-enables pull-up. The rows themselves are cleared later by initListView.
     */
    public void reloadData() {
        routeCount = 0;
        currentIndex = 0;
        hasMore = true;
        loadRouteList();
    }

    /**
     * 加载路线
     */
    public void loadRouteList() {
        if (dialog == null) {
            dialog = NormalUtil.getLoadingDialog(context);
        }
        dialog.show();

        // Marks a request as in flight so a pull-up gesture cannot start a second, overlapping
        // page load.
        isLoading = true;
        // 传入参数
        HashMap<String, String> map = new HashMap<String, String>();
        // Real coordinates and a city are sent only when the last location has a non-empty POI
        // title. Otherwise "lng" and "lat" are both "-" and no "city" key is added. Numbers become
        // strings by concatenation, so a longitude of 116.4 is sent as "116.4".
        if (((NormalApplication) context.getApplicationContext()).getaMapHelper() != null) {
            AMapHelper.AMapHelperLocation location = ((NormalApplication) context
                    .getApplicationContext()).getaMapHelper()
                    .getLastAvailableLocation();
            if (location != null && location.getPoiTitle() != null
                    && !location.getPoiTitle().equals("")) {
                map.put("lng", location.getLongitude() + "");
                map.put("lat", location.getLatitude() + "");
                map.put("city", location.getCity());
            } else {
                map.put("lng", "-");
                map.put("lat", "-");
            }
        } else {
            map.put("lng", "-");
            map.put("lat", "-");
        }

        map.put("type", type);
        // The offset equals the number of routes already loaded. After reloadData it is "0".
        map.put("offset", currentIndex + "");

        // 布置后台任务

        GetLongRouteAsyncTask getc = new GetLongRouteAsyncTask(context,
                new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Route>>() {
                    @Override
                    public void onSuccess(
                            BlockingUiAsyncTask.TaskResult<ArrayList<Route>> result) {

                        // The empty-state layout is hidden first, so it only reappears when the
                        // response leaves no rows at all.
                        findViewById(R.id.long_route_no_data_layout)
                                .setVisibility(View.GONE);

                        ArrayList<Route> routes = result.getResult();

                        if (routes != null && routes.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            // 建立列表
                            if (routeCount <= 0) {
                                // First page: initListView clears old rows and rebuilds them, the
                                // counters are set to the page size, and the list jumps back to
                                // its top.
                                initListView(routes);
                                routeCount = routes.size();
                                currentIndex = routes.size();
                                isLoading = false;
                                listView.getRefreshableView().setSelection(0);
                            } else {
                                // Later page: rows are appended after the existing ones, and both
                                // counters grow by the page size. For example, with 10 rows loaded
                                // and a page of 5, both become 15, and the next request asks for
                                // offset 15.
                                getData(routes);
                                routeCount += routes.size();
                                currentIndex += routes.size();
                                isLoading = false;
                                listView.onRefreshComplete();
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } else {
                            // 没有路线
                            if (data != null && data.size() > 0) {
                                ((NormalActivity) context).showToast("没有更多线路啦");
                                // An empty page after existing rows means the end of the data.
                                // Pull-up stops requesting until reloadData sets this back to
                                // true.
                                hasMore = false;
                                listView.onRefreshComplete();
                            } else {
                                // No rows at all: the list is hidden and the empty-state layout
                                // shown above is made visible.
                                listView.setVisibility(View.GONE);
                                ((NormalActivity) context).showToast("没有线路");
                                findViewById(R.id.long_route_no_data_layout)
                                        .setVisibility(View.VISIBLE);
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailed(
                            BlockingUiAsyncTask.TaskResult<ArrayList<Route>> result) {
                        ((NormalActivity) context).showToast(result.getMessage());
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        isLoading = false;
                        listView.onRefreshComplete();
                        if (data == null || data.size() == 0) {
                            listView.setVisibility(View.GONE);
                        }
                    }
                });
        // 执行线程
        getc.execute(map);
    }

    /**
     * 加载路线列表
     */
    @SuppressWarnings("unchecked")
    public void initListView(ArrayList<Route> routes) {
        // Called for a first page. The existing rows are cleared here so the new page replaces
        // them rather than adding to them.
        if (data != null) {// 有数据
            data.clear();
        }
        // routesData is reset together with the data.clear() above, so the two lists start from
        // the same empty state for the new first page.
        routesData = null;
        getData(routes); // 添加数据

        // The adapter and all list listeners are created only on the first call. Later calls reuse
        // the same adapter, which still points at the same data list.
        if (adapter == null) {
            adapter = new UCarIndexListViewAdapter(context, data);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int index, long arg3) {
                    Intent intent = new Intent(context,
                            RouteDetailNewActivity.class);

                    // The position counts the header row that the pull-to-refresh list places
                    // before the data, so position 1 maps to routesData index 0. The detail screen
                    // is started with request code 3004.
                    RouteUtil.setBundle(intent, routesData.get(index - 1));

                    ((Activity) context).startActivityForResult(intent, 3004);

                }

            });

            // 下拉刷新
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    // Pulling down restarts paging from offset 0 through reloadData.
                    reloadData();
                }

                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    // Pulling up fetches the next page only when more data may exist and no
                    // request is already running.
                    if (hasMore == true && isLoading == false) {
                        loadRouteList();
                    } else {
                        // When no load is started, the pull-up indicator is ended after 500 ms
                        // instead of staying in its refreshing state.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                            }
                        }, 500);
                    }
                }

            });
        } else {
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }
        // Runs for both branches above, so a newly created adapter is also notified and the list
        // is made visible.
        listView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

    /**
     * 路线的数据
     */
    public void getData(ArrayList<Route> routes) {
        // Converts routes into row maps, appending to data and routesData. data is created even
        // when routes is null or empty, so initListView always has a list to hand to the adapter.
        if (data == null) {
            data = new ArrayList<HashMap<String, Object>>();
        }
        if (routes != null && routes.size() > 0) {
            if (routesData == null) {
                routesData = new ArrayList<Route>();
            }
            for (int i = 0; i < routes.size(); i++) {
                // The Route is added in the same iteration as its map, which keeps both lists
                // index-aligned for item clicks.
                routesData.add(routes.get(i));
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("startTime", routes.get(i).getStart_time());
                map.put("startName", routes.get(i).getStart_name());
                map.put("endName", routes.get(i).getEnd_name());
                map.put("start_area_name", routes.get(i).getStart_area_name());
                map.put("end_area_name", routes.get(i).getEnd_area_name());
                map.put("routeType", routes.get(i).getRoute_type());
                map.put("userHeader", routes.get(i).getUser_icon());
                map.put("userName", routes.get(i).getUser_name());
                map.put("seat", routes.get(i).getSeat());
                map.put("price", routes.get(i).getPrice());
                map.put("gender", routes.get(i).getGender());
                map.put("create_uid", routes.get(i).getCreater_uid());
                map.put("long_flag", routes.get(i).getLong_flag());
                map.put("car_license", routes.get(i).getCar_license());
                map.put("identity", routes.get(i).getIdentity());
                map.put("driving_license", routes.get(i).getDriving_license());
                map.put("effect_month", routes.get(i).getEffect_month());
                map.put("route_category", routes.get(i).getRoute_category());
                map.put("pay_status", routes.get(i).getParticipant_status());

                // The schedule string is stored only for routes whose long_flag is 1. Other rows
                // have no "route_schedule_str" key at all.
                if (routes.get(i).getLong_flag() == 1) {
                    map.put("route_schedule_str", routes.get(i)
                            .getRoute_schedule_str());

                }

                // The car text joins brand and car type with a space, so brand "A" and type "B"
                // give "A B". Routes without a car get an empty string, so the key is present on
                // every row.
                if (routes.get(i).getCar() != null) {
                    map.put("carBrand", routes.get(i).getCar().getBrand() + " "
                            + routes.get(i).getCar().getCar_type());
                } else {
                    map.put("carBrand", "");
                }
                data.add(map);
            }
        }
    }

    /**
     * 进入发布路线页面
     *
     * @param routeType
     *            1：上下班拼车路线 2：长途座位路线
     * @param userType
     *            1：司机 2：乘客
     */
    public void sendToAddRoute(int routeType, int userType) {
        // Dismisses the chooser first, then starts one of four add-route activities with request
        // code BACK_FROM_SUCCESS. Work routes receive "route_category" = "1", and long-distance
        // routes receive "invite" = "-1". Any other combination of arguments only dismisses the
        // popup.
        if (selectRouteTypeWindow != null) {
            selectRouteTypeWindow.dismiss();// 关闭发布路线选择框
        }
        if (routeType == ADD_WORK_ROUTE) {
            if (userType == ADD_FIND_PASSAGER_ROUTE) { // 找乘客
                Intent addRouteIntent = new Intent(context,
                        AddFindPassagerWorkRouteActivity.class); // 上下班拼车乘客路线

                Bundle bd = new Bundle();
                bd.putString("route_category", "1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity) context).startActivityForResult(
                        addRouteIntent, BACK_FROM_SUCCESS);
            } else if (userType == ADD_FIND_DRIVER_ROUTE) { // 找司机
                Intent addRouteIntent = new Intent(context,
                        AddFindDriverWorkRouteActivity.class); // 上下班拼车司机路线

                Bundle bd = new Bundle();
                bd.putString("route_category", "1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity) context).startActivityForResult(
                        addRouteIntent, BACK_FROM_SUCCESS);
            }

        } else if (routeType == ADD_LONGWAY_ROUTE) {
            if (userType == ADD_FIND_PASSAGER_ROUTE) { // 找乘客
                Intent addRouteIntent = new Intent(context,
                        AddFindPassagerLongRouteActivity.class); // 长途座位乘客路线

                Bundle bd = new Bundle();
                bd.putString("invite", "-1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity) context).startActivityForResult(
                        addRouteIntent, BACK_FROM_SUCCESS);
            } else if (userType == 2) { // 找司机
                // The literal 2 here equals ADD_FIND_DRIVER_ROUTE.
                Intent addRouteIntent = new Intent(context,
                        AddFindDriverLongRouteActivity.class); // 长途座位司机路线

                Bundle bd = new Bundle();
                bd.putString("invite", "-1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity) context).startActivityForResult(
                        addRouteIntent, BACK_FROM_SUCCESS);
            }

        }

    }

    /**
     * Request code shared by all four add-route activities, so the host activity can recognize
     * their results in a single check. It is visible within the package.
     */
    static final int BACK_FROM_SUCCESS = 2003;

    /**
     * A single listener for the tabs, the add button and every popup control, dispatching on view
     * id. The popup cases use fields that showSelectRouteTypeView assigns, so they work only after
     * the popup has been shown.
     */
    private class OnViewClickManager implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_route_select_cancel_button:
                    if (selectRouteTypeWindow != null) {
                        selectRouteTypeWindow.dismiss();
                    }
                    break;
                case R.id.add_route_select_work_button: // 上下班
                    // Work and long-distance act as a two-button radio group: selecting one clears
                    // the other. The driver/passenger pair below works the same way.
                    addRouteSelecteWork.setSelected(true);
                    addRouteSelecteLongway.setSelected(false);
                    break;
                case R.id.add_route_select_longway_button: // 长途
                    addRouteSelecteWork.setSelected(false);
                    addRouteSelecteLongway.setSelected(true);
                    break;
                case R.id.add_route_select_driver_button: // 司机
                    addRouteSelecteDriver.setSelected(true);
                    addRouteSelectePassenger.setSelected(false);
                    break;
                case R.id.add_route_select_passager_button: // 乘客
                    addRouteSelecteDriver.setSelected(false);
                    addRouteSelectePassenger.setSelected(true);
                    break;
                case R.id.add_route_select_ok_button:
                    // Role is mapped to what the user looks for: the driver button gives
                    // ADD_FIND_PASSAGER_ROUTE, and the passenger button gives
                    // ADD_FIND_DRIVER_ROUTE. For example, driver plus work calls sendToAddRoute(1,
                    // 1), which opens AddFindPassagerWorkRouteActivity.
                    if ((addRouteSelecteDriver.isSelected() || addRouteSelectePassenger
                            .isSelected())
                            && (addRouteSelecteWork.isSelected() || addRouteSelecteLongway
                            .isSelected())) {
                        // 已选择完毕
                        if (addRouteSelecteDriver.isSelected()
                                && addRouteSelecteWork.isSelected()) {
                            // 找乘客 上下班
                            sendToAddRoute(ADD_WORK_ROUTE,
                                    ADD_FIND_PASSAGER_ROUTE);
                        } else if (addRouteSelecteDriver.isSelected()
                                && addRouteSelecteLongway.isSelected()) {
                            // 找乘客 长途
                            sendToAddRoute(ADD_LONGWAY_ROUTE,
                                    ADD_FIND_PASSAGER_ROUTE);
                        } else if (addRouteSelectePassenger.isSelected()
                                && addRouteSelecteWork.isSelected()) {
                            // 找司机 上下班
                            sendToAddRoute(ADD_WORK_ROUTE,
                                    ADD_FIND_DRIVER_ROUTE);
                        } else if (addRouteSelectePassenger.isSelected()
                                && addRouteSelecteLongway.isSelected()) {
                            // 找司机 长途
                            sendToAddRoute(ADD_LONGWAY_ROUTE,
                                    ADD_FIND_DRIVER_ROUTE);
                        }
                    } else {
                        Toast.makeText(context, "请选择身份和路线类型",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.add_route_button:
                    // The flag is cleared before the login check, and a handler restores it 1000
                    // ms later whichever branch runs.
                    if (isAddRouteButtonCanClick) {
                        isAddRouteButtonCanClick = false;
                        // The user counts as logged out when access_token is null or empty, or
                        // when user_id is empty. In that case the login screen opens instead of
                        // the chooser.
                        if (ConfigManager.getInstance(context).getProperty(
                                "access_token") == null
                                || "".equals(ConfigManager.getInstance(context)
                                .getProperty("access_token").toString())
                                || "".equals(ConfigManager
                                .getInstance(context).getProperty(
                                        "user_id").toString())) {
                            Intent intent = new Intent(context,
                                    LoginActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else {
                            showSelectRouteTypeView();
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isAddRouteButtonCanClick = true;
                            }
                        }, 1000);
                    }
                    break;
                case R.id.dortezo_index_near_driver_button:
                    // Switching to the driver tab clears the shown rows, swaps tab backgrounds and
                    // text colors, and sets type. It then shows a new loading dialog, hides the
                    // list, scrolls it to the top, and reloads from offset 0.
                    if (data != null) {
                        data.clear();
                    }
                    ((Button) findViewById(R.id.dortezo_index_near_driver_button))
                            .setBackgroundResource(R.drawable.img_tab_left_selected);
                    ((Button) findViewById(R.id.dortezo_index_near_passager_button))
                            .setBackgroundResource(R.drawable.img_tab_right);
                    ((Button) findViewById(R.id.dortezo_index_near_driver_button))
                            .setTextColor(getResources().getColor(
                                    R.color.index_tab_select));
                    ((Button) findViewById(R.id.dortezo_index_near_passager_button))
                            .setTextColor(getResources().getColor(
                                    R.color.index_tab_normal));

                    // type must be set before reloadData, because loadRouteList reads it when
                    // building the request.
                    type = "find_driver";
                    dialog = NormalUtil.getLoadingDialog(context);
                    dialog.show();
                    listView.setVisibility(View.GONE);
                    listView.scrollTo(0, 0);
                    reloadData();
                    break;
                case R.id.dortezo_index_near_passager_button:
                    if (data != null) {
                        data.clear();
                    }
                    ((Button) findViewById(R.id.dortezo_index_near_driver_button))
                            .setBackgroundResource(R.drawable.img_tab_left);
                    ((Button) findViewById(R.id.dortezo_index_near_passager_button))
                            .setBackgroundResource(R.drawable.img_tab_right_selected);
                    ((Button) findViewById(R.id.dortezo_index_near_driver_button))
                            .setTextColor(getResources().getColor(
                                    R.color.index_tab_normal));
                    ((Button) findViewById(R.id.dortezo_index_near_passager_button))
                            .setTextColor(getResources().getColor(
                                    R.color.index_tab_select));
                    // Same steps as the driver tab, but with "find_passenger". Here type is
                    // assigned after the dialog is shown, which still comes before reloadData
                    // reads it.
                    dialog = NormalUtil.getLoadingDialog(context);
                    dialog.show();
                    type = "find_passenger";
                    listView.setVisibility(View.GONE);
                    listView.scrollTo(0, 0);
                    reloadData();
                    break;
            }
        }
    }
}
