/*
 * Shows the carpool index screen: a pull-to-refresh list of nearby routes loaded page by page from
 * a location-based route query, two tabs that switch the query between driver and passenger
 * listings, and a popup for choosing which kind of route to publish. Construction inflates the
 * layout and starts the first load. loadRouteList sends the request with the current type and
 * offset, and its callback either rebuilds the list through initListView or appends to it through
 * getData. The fields routeCount, currentIndex, hasMore and isLoading carry paging state between
 * calls, and reloadData resets them so the next reply is treated as a first page. The hosting
 * context must be a NormalActivity, because the callbacks cast it to show toasts and overlays and
 * to start activities.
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
import com.telderex.android.api.route.GetRouteListByAddrRequestTask;
import com.telderex.android.normal.AMapHelper;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.NormalUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.api.route.RouteUtil;
import com.dortezo.android.common.api.route.routelist.GetRouteListByAddrRequestListener;
import com.dortezo.android.common.api.route.routelist.GetRouteListByAddrRequestResult;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UcarIndexView extends LinearLayout {
    /**
     * <ol>
     * <li>查拼车——线路块，线路列表部分.</li>
     * <li>界面上部标签在两tab间切换时，调用的是同一个接口，只是尾部加载type不同.</li>
     * <li>切换到“附近司机”时：type=find_driver.</li>
     * <li>切换到“附近乘客”时：type=find_passenger</li>
     * <li>当请求成功返回后，则对线路块的内容，进行刷新.</li>
     * </ol>
     */
    private View selectRouteTypeView;
    /**
     * Created on the first showSelectRouteTypeView call and reused afterwards; it is dismissed by
     * the cancel button and by sendToAddRoute.
     */
    private PopupWindow selectRouteTypeWindow;
    /**
     * Two pairs of mutually exclusive toggles inside the popup: route kind (work or long way) and
     * the user's role (driver or passenger). Their selected state is read when OK is pressed.
     */
    private TextView addRouteSelecteWork, addRouteSelecteLongway,
            addRouteSelecteDriver, addRouteSelectePassenger;
    private ImageView addRouteSelecteOk, addRouteSelecteCancel;
    /**
     * One click handler shared by the index buttons, the two tabs and every popup control; it
     * dispatches on the view id.
     */
    private OnViewClickManager listener;
    /**
     * Route-kind codes, passed as the first argument of sendToAddRoute.
     */
    private static final int ADD_WORK_ROUTE = 1;
    private static final int ADD_LONGWAY_ROUTE = 2;
    /**
     * Role codes, passed as the second argument of sendToAddRoute. They share the values 1 and 2
     * with the route-kind codes, so each code only has meaning in its own parameter.
     */
    private static final int ADD_FIND_DRIVER_ROUTE = 2;
    private static final int ADD_FIND_PASSAGER_ROUTE = 1;
    /**
     * Loading dialog shown while a page request is in flight. Every branch of the request
     * callbacks dismisses it.
     */
    private Dialog dialog;
    /**
     * Set at the start of loadRouteList and cleared by the reply handlers; while it is set, a
     * pull-up gesture does not start another request.
     */
    private boolean isLoading;
    /**
     * Query type sent with every request. The two tabs switch it between find_driver and
     * find_passenger.
     */
    private String type = "find_driver";
    /**
     * Number of rows loaded since the last reset. Zero marks the next successful reply as a first
     * page, which rebuilds the list instead of appending to it.
     */
    private int routeCount = 0;
    /**
     * Cleared when a later page comes back empty. Only reloadData sets it again, so pull-up stops
     * requesting once the end is reached.
     */
    private boolean hasMore = true;
    private UCarIndexListViewAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Row maps handed to the adapter. The list is cleared in place rather than replaced, so the
     * adapter keeps holding the same list reference.
     */
    private ArrayList<HashMap<String, Object>> data;
    /**
     * Route objects kept parallel to data, in the same order, so a clicked row can be mapped back
     * to its Route.
     */
    private ArrayList<Route> routesData;
    private Context context;
    /**
     * Offset sent to the server for the next page. It grows by the size of each non-empty page, in
     * step with routeCount.
     */
    private int currentIndex;
    /**
     * Debounce flag for the add-route button; it is set back to true one second after a click.
     */
    private boolean isAddRouteButtonCanClick = true;
    /**
     * Request code under which the add-route screens report back to the hosting activity's
     * onActivityResult.
     */
    static final int BACK_FROM_SUCCESS = 2003;

    /**
     * Both constructors store the context before calling init, because init and every later method
     * use it to inflate views and reach the application object.
     */
    public UcarIndexView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public UcarIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Opens the full-screen popup for choosing role and route kind. The view is inflated only
     * once, but its controls are looked up and bound again on each call, and the selection is
     * reset to work route plus driver every time the popup opens. The context must be an Activity
     * for the inflater cast.
     */
    public void showSelectRouteTypeView() {

        if (selectRouteTypeView == null) {
            selectRouteTypeView = ((Activity) context).getLayoutInflater()
                    .inflate(R.layout.add_route_select, null);
        }
        addRouteSelecteWork = (TextView) selectRouteTypeView
                .findViewById(R.id.add_route_select_work_button);
        addRouteSelecteWork.setOnClickListener(listener);
        addRouteSelecteWork.setSelected(true);
        addRouteSelecteLongway = (TextView) selectRouteTypeView
                .findViewById(R.id.add_route_select_longway_button);
        addRouteSelecteLongway.setOnClickListener(listener);
        addRouteSelecteLongway.setSelected(false);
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

        // Builds the dotted divider by repeating the divider image across the screen width, so it
        // spans the popup on any device width.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.img_index_popup_div);
        Bitmap dotBmp = ImageUtils.createRepeater(
                GlobalVariables.SCREEN_WIDTH, bmp);

        selectRouteTypeView.findViewById(R.id.img_popup_div)
                .setBackgroundDrawable(new BitmapDrawable(dotBmp));

        if (selectRouteTypeWindow == null) {
            // Both width and height match the parent, so the popup fills the window.
            selectRouteTypeWindow = new PopupWindow(selectRouteTypeView, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, false);
        }

        // The empty BitmapDrawable gives the popup a background; together with focusable, this is
        // the usual way to let a PopupWindow close on an outside touch or on the back key.
        selectRouteTypeWindow.setFocusable(true);
        selectRouteTypeWindow.setBackgroundDrawable(new BitmapDrawable());
        selectRouteTypeWindow.showAtLocation(selectRouteTypeView,
                Gravity.CENTER, 0, 0);
    }

    /**
     * Inflates the index layout into this view, wires the add-route and tab buttons, then starts
     * the first page load with the default find_driver type. listView must be assigned before
     * loadRouteList, because the request callbacks use it. The address line is filled only when
     * the map helper exists and reports a last location with a non-empty POI title.
     */
    public void init() {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.dortezo_index, this);
        listener = new OnViewClickManager();
        findViewById(R.id.add_route_button).setOnClickListener(listener);
        findViewById(R.id.dortezo_index_near_driver_button).setOnClickListener(
                listener);
        findViewById(R.id.dortezo_index_near_passager_button)
                .setOnClickListener(listener);
        listView = (PullToRefreshListView) findViewById(R.id.dortezo_index_listview);
        // Creating the dialog here lets loadRouteList reuse it, since that method only creates a
        // dialog when the field is null.
        dialog = NormalUtil.getLoadingDialog(context);
        dialog.show();
        loadRouteList();
        if (((NormalApplication) context.getApplicationContext())
                .getaMapHelper() != null) {
            AMapHelper.AMapHelperLocation location = ((NormalApplication) context
                    .getApplicationContext()).getaMapHelper()
                    .getLastAvailableLocation();
            if (location != null && location.getPoiTitle() != null&&!location.getPoiTitle().equals("")) {
                setAddrInfo(location.getPoiTitle());
            }
        }
    }

    /**
     * Prefixes the place name with a fixed label and makes the address line visible.
     */
    public void setAddrInfo(String addrInfo) {
        TextView addrTextView = ((TextView) findViewById(R.id.dortezo_index_addr_textview));
        addrTextView.setText("当前位置：" + addrInfo);
        addrTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets paging so that the next reply is handled as a first page: it replaces the rows and
     * the request starts from offset 0. Pull-down refresh calls it, and so do both tab buttons
     * after they change type.
     */
    public void reloadData() {
        routeCount = 0;
        currentIndex = 0;
        hasMore = true;
        loadRouteList();
    }

    /**
     * Sends one page request with the parameters lng, lat, type and offset. For example, after two
     * pages of 10 rows currentIndex is 20, so the request asks for rows from offset 20. The
     * listener below uses routeCount to choose between rebuilding and appending.
     */
    public void loadRouteList() {
        if (dialog == null) {
            dialog = NormalUtil.getLoadingDialog(context);
        }
        dialog.show();
        isLoading = true;
        HashMap<String, String> map = new HashMap<String, String>();
        // Coordinates are sent only when a last location has a non-empty POI title. A missing map
        // helper, a missing location or a blank title all send "-" for both lng and lat.
        if (((NormalApplication) context.getApplicationContext())
                .getaMapHelper() != null) {
            AMapHelper.AMapHelperLocation location = ((NormalApplication) context
                    .getApplicationContext()).getaMapHelper()
                    .getLastAvailableLocation();
            if (location != null && location.getPoiTitle() != null&&!location.getPoiTitle().equals("")) {
                map.put("lng", location.getLongitude() + "");
                map.put("lat", location.getLatitude() + "");
            } else {
                map.put("lng", "-");
                map.put("lat", "-");
            }
        } else {
            map.put("lng", "-");
            map.put("lat", "-");
        }
        map.put("type", type);
        // After reloadData this is 0, so a tab switch or a pull-down always asks for the first
        // page.
        map.put("offset", "" + currentIndex);
        GetRouteListByAddrRequestTask task = new GetRouteListByAddrRequestTask(
                context, new GetRouteListByAddrRequestListener() {

            @Override
            public void updateProgress(int id) {
            }

            @Override
            public void onSuccess(GetRouteListByAddrRequestResult result) {
                ((NormalActivity) context).hideNoInternet();
                if (result.isIfSucess()) {
                    ArrayList<Route> routes = result.getRoutes();
                    if (routes == null || routes.size() <= 0) {
                        // An empty page after rows already exist means paging has reached the end:
                        // hasMore stays false until reloadData resets it. An empty first page
                        // clears any old rows and shows only a toast; the list is not made visible.
                        if (routeCount > 0 && data != null && data.size() > 0) {
                            ((NormalActivity) context)
                                    .showToast("没有更多线路啦");
                            hasMore = false;
                            listView.onRefreshComplete();
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            if (data != null) {
                                data.clear();
                            }
                            routesData = null;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            listView.onRefreshComplete();
                            ((NormalActivity) context)
                                    .showToast("没有线路");
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        return;
                    }
                    // A non-empty page always makes the list visible again, which undoes the
                    // hiding done by a tab switch.
                    listView.setVisibility(View.VISIBLE);
                    // First page: initListView replaces the rows, and both counters are set to the
                    // page size; for example, 10 routes give routeCount 10 and an offset of 10 for
                    // the next request. Later pages append their rows and add their size to both
                    // counters, so 10 more rows make 20.
                    if (routeCount <= 0) {
                        initListView(routes);
                        routeCount = routes.size();
                        currentIndex = routes.size();
                        isLoading = false;
                        // Jumps back to the top, because a first page replaces whatever the list
                        // showed before.
                        listView.getRefreshableView().setSelection(0);
                    } else {
                        getData(routes);
                        routeCount += routes.size();
                        currentIndex += routes.size();
                        isLoading = false;
                        listView.onRefreshComplete();
                    }
                } else {
                    // The server marked the reply as unsuccessful. The paging counters are left
                    // unchanged, so the same offset is requested again on the next pull, and no
                    // message is shown.
                    isLoading = false;
                    listView.onRefreshComplete();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailed(GetRouteListByAddrRequestResult result) {
                // On failure the counters are not changed either, so the retry handler in the
                // no-internet overlay asks for the same type and offset again.
                isLoading = false;
                listView.onRefreshComplete();
                ((NormalActivity) context).showToast(result.getResultMsg());
                if (dialog != null) {
                    dialog.dismiss();
                }
                ((NormalActivity) context).showNoInternet(
                        R.id.dortezo_index_listview_parent_layout,
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadRouteList();
                            }
                        });
            }
        });
        task.execute(map);
    }

    /**
     * Replaces the list contents with a first page. data is cleared in place and routesData is
     * dropped, so getData rebuilds both from routes in the same order. The adapter and the click
     * and refresh listeners are created only on the first call; later calls just notify the
     * existing adapter, which already holds the same data list.
     */
    public void initListView(ArrayList<Route> routes) {
        if (data != null) {
            data.clear();
        }
        routesData = null;
        getData(routes);
        if (adapter == null) {
            adapter = new UCarIndexListViewAdapter(context, data);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int index, long arg3) {
                    // Positions are shifted by one because of the header; for example, tapping the
                    // first route reports position 1 and opens routesData entry 0. The detail
                    // screen reports back under request code 3004.
                    Intent intent = new Intent(context,
                            RouteDetailNewActivity.class);
                    // the pull-to-refresh header occupies position 0
                    RouteUtil.setBundle(intent, routesData.get(index - 1));
                    ((Activity) context).startActivityForResult(intent,
                            3004);
                }
            });
            // OnRefreshListener2 handles the two gestures separately: pulling down restarts from
            // the first page, and pulling up loads the next one.
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    reloadData();
                }

                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    // A pull-up that may not load anything still has to end the refresh indicator.
                    // Because no request will call onRefreshComplete for this gesture, completion
                    // is posted after 500 ms.
                    if (hasMore && !isLoading) {
                        loadRouteList();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Call onRefreshComplete when the list has
                                // been
                                // refreshed.
                                listView.onRefreshComplete();
                            }
                        }, 500);
                    }
                }
            });
        } else {
            // The adapter already holds data, so notifying it of the change is enough to show the
            // new rows.
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Appends routes to both routesData and data in the same order, turning each Route into a row
     * map with string keys. Null or empty input leaves both lists unchanged, but data is still
     * created if it was null, so the adapter is always built on a non-null list.
     */
    public void getData(ArrayList<Route> routes) {
        if (data == null) {
            data = new ArrayList<HashMap<String, Object>>();
        }
        if(routes!=null&&routes.size()>0){
            if (routesData == null) {
                routesData = new ArrayList<Route>();
            }
            for (int i = 0; i < routes.size(); i++) {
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
                // Only routes whose long_flag is 1 get a route_schedule_str entry; other rows have
                // no such key at all.
                if (routes.get(i).getLong_flag() == 1) {
                    map.put("route_schedule_str", routes.get(i)
                            .getRoute_schedule_str());
                }
                // The car text joins brand and car type with a space, so brand X with type Y gives
                // "X Y". Routes without a car get an empty string rather than a missing key.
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

    private class OnViewClickManager implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_route_select_cancel_button:
                    if (selectRouteTypeWindow != null) {
                        selectRouteTypeWindow.dismiss();
                    }
                    break;
                // Work and long way exclude each other: choosing one clears the other. The driver
                // and passenger cases below follow the same rule.
                case R.id.add_route_select_work_button:
                    addRouteSelecteWork.setSelected(true);
                    addRouteSelecteLongway.setSelected(false);
                    break;
                case R.id.add_route_select_longway_button:
                    addRouteSelecteWork.setSelected(false);
                    addRouteSelecteLongway.setSelected(true);
                    break;
                case R.id.add_route_select_driver_button:
                    addRouteSelecteDriver.setSelected(true);
                    addRouteSelectePassenger.setSelected(false);
                    break;
                case R.id.add_route_select_passager_button:
                    addRouteSelecteDriver.setSelected(false);
                    addRouteSelectePassenger.setSelected(true);
                    break;
                case R.id.add_route_select_ok_button:
                    // a driver publishes a route looking for passengers, and vice versa
                    if ((addRouteSelecteDriver.isSelected() || addRouteSelectePassenger
                            .isSelected())
                            && (addRouteSelecteWork.isSelected() || addRouteSelecteLongway
                            .isSelected())) {
                        // Each of the four role and route-kind combinations opens one add-route
                        // screen. For example, passenger plus long way calls
                        // sendToAddRoute(ADD_LONGWAY_ROUTE, ADD_FIND_DRIVER_ROUTE), which is (2,
                        // 2).
                        if (addRouteSelecteDriver.isSelected()
                                && addRouteSelecteWork.isSelected()) {
                            sendToAddRoute(ADD_WORK_ROUTE, ADD_FIND_PASSAGER_ROUTE);
                        } else if (addRouteSelecteDriver.isSelected()
                                && addRouteSelecteLongway.isSelected()) {
                            sendToAddRoute(ADD_LONGWAY_ROUTE,
                                    ADD_FIND_PASSAGER_ROUTE);
                        } else if (addRouteSelectePassenger.isSelected()
                                && addRouteSelecteWork.isSelected()) {
                            sendToAddRoute(ADD_WORK_ROUTE,
                                    ADD_FIND_DRIVER_ROUTE);
                        } else if (addRouteSelectePassenger.isSelected()
                                && addRouteSelecteLongway.isSelected()) {
                            sendToAddRoute(ADD_LONGWAY_ROUTE,
                                    ADD_FIND_DRIVER_ROUTE);
                        }
                    } else {
                        // Reached only when one of the two groups has nothing selected.
                        Toast.makeText(context, "请选择身份和路线类型", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                case R.id.add_route_button:
                    // The flag is cleared before either branch runs, so a second tap within the
                    // next second does nothing, whether the popup or the login screen was opened.
                    if (isAddRouteButtonCanClick) {
                        isAddRouteButtonCanClick = false;
                        // Publishing requires a stored access_token that is non-null and
                        // non-empty, plus a non-empty user_id. Otherwise the user is sent to the
                        // login screen instead of the popup.
                        if (ConfigManager.getInstance(context).getProperty(
                                "access_token") != null
                                && !""
                                .equals(ConfigManager
                                        .getInstance(context)
                                        .getProperty(
                                                "access_token")
                                        .toString())
                                && !""
                                .equals(ConfigManager
                                        .getInstance(context)
                                        .getProperty("user_id")
                                        .toString())) {
                            showSelectRouteTypeView();
                        } else {
                            Intent intent = new Intent(context,
                                    LoginActivity.class);
                            ((Activity) context).startActivity(intent);
                        }
                        // debounce: re-enable the button after one second
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                isAddRouteButtonCanClick = true;
                            }
                        }, 1000);
                    }
                    break;
                // Restyles the tabs so that driver is selected, switches the type, hides the list
                // and resets paging. The list reappears only when a non-empty page arrives.
                case R.id.dortezo_index_near_driver_button:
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
                    type = "find_driver";
                    // A fresh dialog replaces the field, so the loadRouteList call reached through
                    // reloadData shows this same instance.
                    dialog = NormalUtil.getLoadingDialog(context);
                    dialog.show();
                    listView.setVisibility(View.GONE);
                    listView.scrollTo(0, 0);
                    reloadData();
                    break;
                // Mirror of the driver tab: it selects the passenger tab, switches the type to
                // find_passenger and follows the same reset sequence.
                case R.id.dortezo_index_near_passager_button:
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
                    dialog = NormalUtil.getLoadingDialog(context);
                    dialog.show();
                    type = "find_passenger";
                    listView.setVisibility(View.GONE);
                    listView.scrollTo(0, 0);
                    reloadData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dismisses the popup, then opens one of four add-route screens chosen by routeType and
     * userType, each started for a result with BACK_FROM_SUCCESS. Work routes pass route_category
     * "1", and long-way routes pass invite "-1". Any code outside the defined values only
     * dismisses the popup and opens nothing.
     */
    public void sendToAddRoute(int routeType, int userType) {
        if (selectRouteTypeWindow != null) {
            selectRouteTypeWindow.dismiss();
        }
        if (routeType == ADD_WORK_ROUTE) {
            if (userType == ADD_FIND_PASSAGER_ROUTE) {
                Intent addRouteIntent = new Intent(context,
                        AddFindPassagerWorkRouteActivity.class);
                Bundle bd = new Bundle();
                bd.putString("route_category", "1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity) context).startActivityForResult(
                        addRouteIntent, BACK_FROM_SUCCESS);
            } else if (userType == ADD_FIND_DRIVER_ROUTE) {
                Intent addRouteIntent = new Intent(context,
                        AddFindDriverWorkRouteActivity.class);
                Bundle bd = new Bundle();
                bd.putString("route_category", "1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity) context).startActivityForResult(
                        addRouteIntent, BACK_FROM_SUCCESS);
            }
        } else if (routeType == ADD_LONGWAY_ROUTE) {
            if (userType == ADD_FIND_PASSAGER_ROUTE) {
                Intent addRouteIntent = new Intent(context,
                        AddFindPassagerLongRouteActivity.class);
                Bundle bd = new Bundle();
                bd.putString("invite", "-1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity) context).startActivityForResult(
                        addRouteIntent, BACK_FROM_SUCCESS);
            } else if (userType == ADD_FIND_DRIVER_ROUTE) {
                Intent addRouteIntent = new Intent(context,
                        AddFindDriverLongRouteActivity.class);
                Bundle bd = new Bundle();
                bd.putString("invite", "-1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity) context).startActivityForResult(
                        addRouteIntent, BACK_FROM_SUCCESS);
            }
        }
    }
}
