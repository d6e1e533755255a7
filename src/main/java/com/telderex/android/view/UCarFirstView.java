/*
 * Builds a home screen that lets the user browse routes, search for one or add one. The screen is
 * a stack of tiles: work, after-work, nearby and long-distance. Above them sit a search button, an
 * add-route button and a banner sized to the screen width. On creation it starts two async loads:
 * one fills the banner, the other fetches route counts into workInfoData, which later decides
 * whether the work tiles open a login screen, an address setup screen or a route list. Clicks are
 * handled in two places: the view's own onClick serves the main screen, and OnViewClickManager
 * serves the popup controls. The add-route popup holds two pairs of toggles (route kind and role)
 * whose combination picks one of four add-route activities via sendToAddRoute. The context is cast
 * to Activity, IndexActivity and NormalActivity on various paths, so the view works only inside
 * such an activity.
 */
package com.telderex.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrilia.android.R;

import com.telderex.android.activity.AddFindDriverLongRouteActivity;
import com.telderex.android.activity.AddFindDriverWorkRouteActivity;
import com.telderex.android.activity.AddFindPassagerLongRouteActivity;
import com.telderex.android.activity.AddFindPassagerWorkRouteActivity;
import com.telderex.android.activity.AfterWorkRouteActivity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.LoginActivity;
import com.telderex.android.activity.LongRouteListActivity;
import com.telderex.android.activity.NearRouteActivity;
import com.telderex.android.activity.SetWorkAddrMapActivity;
import com.telderex.android.activity.WorkRouteActivity;
import com.telderex.android.api.banner.GetBannerAsyncTask;
import com.telderex.android.api.route.GetWorkInfoAsyncTask;
import com.telderex.android.normal.AMapHelper;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.NormalUtil;
import com.dortezo.android.common.api.model.Banner;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UCarFirstView extends LinearLayout implements View.OnClickListener {
    /**
     * Host context kept for inflating, starting activities and casting to the activity types the
     * click paths need.
     */
    private Context context;
    private SearchRouteView searchRouteView;
    private PopupWindow mPopupWindow;
    /**
     * Route counts and saved home/work addresses from the last successful work-info load; stays
     * null until the first success, and sendToWorkRouteList treats null like a missing login.
     */
    private HashMap<String, String> workInfoData;
    private PopupWindow selectRouteTypeWindow;
    private View selectRouteTypeView;
    private TextView addRouteSelecteWork;
    private TextView addRouteSelecteLongway;
    private TextView addRouteSelecteDriver;
    private TextView addRouteSelectePassenger;
    private ImageView addRouteSelecteOk;
    private ImageView addRouteSelecteCancel;
    /**
     * Role codes for sendToAddRoute's userType; they share values with the route-kind codes below,
     * which is harmless because each pair is only compared against its own parameter.
     */
    private static final int ADD_FIND_DRIVER_ROUTE = 2;
    private static final int ADD_FIND_PASSAGER_ROUTE = 1;
    private static final int ADD_WORK_ROUTE = 1;// 上班
    private static final int ADD_LONGWAY_ROUTE = 2;// 长途
    /**
     * One listener instance shared by every control in the add-route popup, so they all route
     * through the same switch.
     */
    private OnViewClickManager listener = new OnViewClickManager();
    /**
     * Click throttle for the add-route buttons: cleared on a click and set again 1000 ms later, so
     * a double tap cannot open the login screen or popup twice.
     */
    private boolean isAddRouteButtonCanClick = true;
    /**
     * Request code used for all four add-route activities, so their results come back under one
     * value.
     */
    static final int BACK_FROM_SUCCESS = 2003;

    /**
     * Both constructors end in init, so a view built in code and one inflated from XML get the
     * same setup.
     */
    public UCarFirstView(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public UCarFirstView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    /**
     * Inflates the layout into this view and wires the four tiles and two buttons to onClick. It
     * then sizes the banner and starts the work-info load with a progress dialog, followed by the
     * banner load.
     */
    public void init() {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.index_new_view, this);

        this.findViewById(R.id.index_new_work_layout).setOnClickListener(this);
        this.findViewById(R.id.index_new_after_work_layout).setOnClickListener(this);
        this.findViewById(R.id.index_new_near_layout).setOnClickListener(this);
        this.findViewById(R.id.index_new_longway_layout).setOnClickListener(this);

        this.findViewById(R.id.index_new_search_route_button).setOnClickListener(this);
        this.findViewById(R.id.index_new_add_route_button).setOnClickListener(this);

        this.bannerLayout = (LinearLayout) this.findViewById(R.id.index_new_banner_layout);
        // Casting the context to Activity here means creating this view with a non-Activity
        // context throws ClassCastException.
        WindowManager wm = ((Activity) context).getWindowManager();
        banner_width = wm.getDefaultDisplay().getWidth();
        // The banner keeps a 3.2:1 aspect; for example a 720 px wide display gives 720 / 3.2 = 225
        // px of height.
        banner_height = (int) (banner_width / (3.2));
        bannerView = (BannerView) this.findViewById(R.id.index_new_view_banner_view);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(banner_width, banner_height);
        bannerLayout.setLayoutParams(p);
        getWorkInfo(true);
        initBanner();
    }

    /**
     * Opens the full-screen search popup with a new SearchRouteView that gets a back reference to
     * this view. It does nothing when the host activity reports it is not running, since the popup
     * needs a live window.
     */
    public void searchRoute() {
        if (((IndexActivity) context).isActivityRun) {
            WindowManager wm = ((Activity) context).getWindowManager();
            int screenHeight = wm.getDefaultDisplay().getHeight();
            Rect frame = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int top = frame.top;

            searchRouteView = new SearchRouteView(context, this);
            // Popup spans the full width and the full display height, and is focusable so it takes
            // key and touch input from the screen below.
            mPopupWindow = new PopupWindow(searchRouteView, LayoutParams.FILL_PARENT, screenHeight, true);
            mPopupWindow.setFocusable(true);

            mPopupWindow.setAnimationStyle(R.style.search_route_anim);
            // A background drawable is set, even an empty one, so the popup can be dismissed by
            // the back key or an outside touch on platform versions that need a background for
            // that.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.showAtLocation(searchRouteView, Gravity.TOP, 0, 0);
            // Restores the two button selectors that onClick blanks to R.drawable.kong when the
            // search opens, so the buttons reappear however the popup is closed.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                    ((Button) UCarFirstView.this.findViewById(R.id.index_new_search_route_button)).setBackgroundResource(R.drawable.dortezo_index_search_selector);
                    ((Button) UCarFirstView.this.findViewById(R.id.index_new_add_route_button)).setBackgroundResource(R.drawable.dortezo_index_create_route_selector);
                }
            });
        }
    }

    private int banner_width, banner_height;
    private LinearLayout bannerLayout;
    private BannerView bannerView;
    private Dialog dialog;
    private String type = "find_driver";

    /**
     * Fetches banner entries with no parameters and hands the list to bannerView. Failures are
     * ignored, so the banner keeps whatever it showed before.
     */
    public void initBanner() {
        GetBannerAsyncTask check = new GetBannerAsyncTask(context, new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Banner>>() {

            @Override
            public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<Banner>> result) {
                ArrayList<Banner> banners = result.getResult();
                bannerView.setData(banners);
            }

            @Override
            public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<Banner>> result) {

            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        check.execute(params);
    }

    /**
     * Loads route counts and the user's saved addresses for the current position and writes them
     * into the tile labels. showDialog is true from init and false from refreshView, so only the
     * first load blocks with a progress dialog.
     */
    public void getWorkInfo(boolean showDialog) {
        HashMap<String, String> param = new HashMap<String, String>();
        // Coordinates are sent as strings built by concatenation from the global position.
        param.put("lng", GlobalVariables.longitude + "");
        param.put("lat", GlobalVariables.latitude + "");

        // The city is added only when a map helper exists, it has a last location, and that
        // location has a non-empty POI title; otherwise the request carries coordinates alone.
        if (((NormalApplication) context.getApplicationContext()).getaMapHelper() != null) {
            AMapHelper.AMapHelperLocation location = ((NormalApplication) context.getApplicationContext()).getaMapHelper().getLastAvailableLocation();
            if (location != null && location.getPoiTitle() != null && !location.getPoiTitle().equals("")) {
                param.put("city", location.getCity());
            }
        }

        GetWorkInfoAsyncTask check = new GetWorkInfoAsyncTask(context, new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String, String>>() {
            @Override
            public void onSuccess(BlockingUiAsyncTask.TaskResult<HashMap<String, String>> result) {
                // Storing the result here is what later lets sendToWorkRouteList get past its null
                // check.
                workInfoData = result.getResult();
                ((TextView) findViewById(R.id.index_new_work_car_count_title_textview)).setText("辆同路车");
                ((TextView) findViewById(R.id.index_new_after_work_car_count_title_textview)).setText("辆同路车");
                ((TextView) findViewById(R.id.index_new_work_people_count_title_textview)).setText("位同路人");
                ((TextView) findViewById(R.id.index_new_after_work_people_count_title_textview)).setText("位同路人");
                ((TextView) findViewById(R.id.index_new_near_route_count_title_textview)).setText("条路线");
                ((TextView) findViewById(R.id.index_new_work_car_count_textview)).setText(workInfoData.get("workstart_find_passenger"));
                ((TextView) findViewById(R.id.index_new_work_people_count_textview)).setText(workInfoData.get("workstart_find_driver"));
                ((TextView) findViewById(R.id.index_new_after_work_car_count_textview)).setText(workInfoData.get("workover_find_passenger"));
                ((TextView) findViewById(R.id.index_new_after_work_people_count_textview)).setText(workInfoData.get("workover_find_driver"));
                ((TextView) findViewById(R.id.index_new_near_route_count_textview)).setText(workInfoData.get("normal_routes"));
                // The long-distance count and its title are made visible only after a successful
                // load, so they stay in their layout state until then.
                findViewById(R.id.index_new_longway_route_count_textview).setVisibility(View.VISIBLE);
                findViewById(R.id.index_new_longway_route_count_title_textview).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.index_new_longway_route_count_textview)).setText(workInfoData.get("long_distance_routes"));
            }

            // A failed load shows the task's message and leaves workInfoData unchanged, null on a
            // first failure.
            @Override
            public void onFailed(BlockingUiAsyncTask.TaskResult<HashMap<String, String>> result) {
                ((NormalActivity) context).showToast(result.getMessage());
            }
        });
        check.setShowProgressDialog(showDialog);
        check.execute(param);
    }

    /**
     * Passes a picked address on to the search popup's view. It is skipped until the search has
     * been opened once, because searchRouteView is only created in searchRoute.
     */
    public void setAddrInfo(String name, String latitude, String longitude, int type) {
        if (searchRouteView != null) {
            searchRouteView.setAddrInfo(name, latitude, longitude, type);
        }
    }

    /**
     * Shows the work and after-work info blocks and their titles, then reloads the counts without
     * a progress dialog.
     */
    public void refreshView() {
        findViewById(R.id.index_new_work_info_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.index_new_after_work_info_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.index_new_work_car_count_title_textview).setVisibility(View.VISIBLE);
        findViewById(R.id.index_new_work_line_textview).setVisibility(View.VISIBLE);
        findViewById(R.id.index_new_work_people_count_title_textview).setVisibility(View.VISIBLE);
        findViewById(R.id.index_new_work_line_textview).setVisibility(View.VISIBLE);
        findViewById(R.id.index_new_after_work_car_count_title_textview).setVisibility(View.VISIBLE);
        findViewById(R.id.index_new_after_work_line_textview).setVisibility(View.VISIBLE);
        findViewById(R.id.index_new_after_work_people_count_title_textview).setVisibility(View.VISIBLE);
        findViewById(R.id.index_new_after_work_line_textview).setVisibility(View.VISIBLE);
        findViewById(R.id.index_new_near_route_count_title_textview).setVisibility(View.VISIBLE);
        getWorkInfo(false);
    }

    /**
     * type 1 is the work tile and 2 the after-work tile. The tile opens a login screen, an address
     * setup screen or the matching route list, depending on login state and whether both addresses
     * are saved.
     */
    public void sendToWorkRouteList(int type) {
        // Counts that never loaded are handled the same as being logged out: a toast and then the
        // login screen.
        if (workInfoData == null || "".equals(ConfigManager.getInstance(context).getProperty("access_token").toString())) {
            ((NormalActivity) context).showToast("请先登录");
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            Bundle bd = new Bundle();
            // Either address being empty sends the user to set both on a map. The current values
            // are prefilled, and the bundle's type is always 1.
            if ("".equals(workInfoData.get("home_addr").toString()) || "".equals(workInfoData.get("work_addr").toString())) {// 如果没有设置工作起终点
                Intent intent = new Intent(context, SetWorkAddrMapActivity.class);
                bd.putString("home_addr", workInfoData.get("home_addr"));
                bd.putString("home_lng", workInfoData.get("home_lng"));
                bd.putString("home_lat", workInfoData.get("home_lat"));
                bd.putString("work_addr", workInfoData.get("work_addr"));
                bd.putString("work_lng", workInfoData.get("work_lng"));
                bd.putString("work_lat", workInfoData.get("work_lat"));
                bd.putInt("type", 1);
                intent.putExtras(bd);
                ((Activity) context).startActivityForResult(intent, type == 1 ? 1016 : 1017);
            } else {
                // type 1 opens the work list and any other value the after-work list, each under
                // request code 2001 like the long-distance and nearby tiles.
                Intent intent = new Intent(context, type == 1 ? WorkRouteActivity.class : AfterWorkRouteActivity.class);
                bd.putInt("type", type);
                intent.putExtras(bd);
                ((IndexActivity) context).startActivityForResult(intent, 2001);
            }
        }
    }

    /**
     * Dismisses the search popup and drops the reference, so the next searchRoute builds a fresh
     * one.
     */
    public void hidePopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    /**
     * Shows the add-route popup. Its layout and window are created once and reused, but the
     * controls are rebound and reset on every call. Each showing therefore starts with work and
     * driver selected, whatever was picked last time.
     */
    public void showSelectRouteTypeView() {
        // 下面是弹出添加行程选项的代码
        if (selectRouteTypeView == null) {
            selectRouteTypeView = ((Activity) context).getLayoutInflater().inflate(R.layout.add_route_select, null);
        }
        /* 设置选择上班顺路信息 */
        this.addRouteSelecteWork = (TextView) selectRouteTypeView.findViewById(R.id.add_route_select_work_button);
        this.addRouteSelecteWork.setOnClickListener(this.listener);
        this.addRouteSelecteWork.setSelected(true);
        this.addRouteSelecteLongway = (TextView) selectRouteTypeView.findViewById(R.id.add_route_select_longway_button);
        this.addRouteSelecteLongway.setOnClickListener(this.listener);
        this.addRouteSelecteDriver = (TextView) selectRouteTypeView.findViewById(R.id.add_route_select_driver_button);
        this.addRouteSelecteLongway.setSelected(false);
        /* 设置选择车找人信息 */
        this.addRouteSelecteDriver = (TextView) selectRouteTypeView.findViewById(R.id.add_route_select_driver_button);
        this.addRouteSelecteDriver.setOnClickListener(this.listener);
        this.addRouteSelecteDriver.setSelected(true);
        this.addRouteSelectePassenger = (TextView) selectRouteTypeView.findViewById(R.id.add_route_select_passager_button);
        this.addRouteSelectePassenger.setOnClickListener(this.listener);
        this.addRouteSelecteOk = (ImageView) selectRouteTypeView.findViewById(R.id.add_route_select_ok_button);
        this.addRouteSelectePassenger.setSelected(false);
        this.addRouteSelecteOk = (ImageView) selectRouteTypeView.findViewById(R.id.add_route_select_ok_button);
        this.addRouteSelecteOk.setOnClickListener(this.listener);
        this.addRouteSelecteCancel = (ImageView) selectRouteTypeView.findViewById(R.id.add_route_select_cancel_button);
        this.addRouteSelecteCancel.setOnClickListener(this.listener);
        // The divider image is decoded and a new bitmap is built from it at
        // GlobalVariables.SCREEN_WIDTH on every showing, then set as the divider's background.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_index_popup_div);
        Bitmap dotBmp = ImageUtils.createRepeater(GlobalVariables.SCREEN_WIDTH, bmp);
        selectRouteTypeView.findViewById(R.id.img_popup_div).setBackgroundDrawable(new BitmapDrawable(dotBmp));

        // Created non-focusable and then made focusable before showing, so the toggles and buttons
        // receive input.
        if (selectRouteTypeWindow == null) {
            selectRouteTypeWindow = new PopupWindow(selectRouteTypeView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
        }
        selectRouteTypeWindow.setFocusable(true);
        selectRouteTypeWindow.setBackgroundDrawable(new BitmapDrawable());
        selectRouteTypeWindow.showAtLocation(selectRouteTypeView, Gravity.CENTER, 0, 0);
    }

    /**
     * @param routeType 1工作日拼车 2 长途拼车
     * @param userType  1车找人 2人找车
     */
    public void sendToAddRoute(int routeType, int userType) {
        // The popup is closed first for every call, even when the codes match no case and nothing
        // is started.
        if (selectRouteTypeWindow != null) {
            selectRouteTypeWindow.dismiss();
        }
        // Routes the four combinations to their activities. For example, routeType 2 with userType
        // 1 opens AddFindPassagerLongRouteActivity with invite "-1". Work routes instead pass
        // route_category "1".
        if (routeType == UCarFirstView.ADD_WORK_ROUTE) {
            if (userType == UCarFirstView.ADD_FIND_PASSAGER_ROUTE) {
                Intent addRouteIntent = new Intent(this.context, AddFindPassagerWorkRouteActivity.class);
                Bundle bd = new Bundle();
                bd.putString("route_category", "1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity) this.context).startActivityForResult(addRouteIntent, BACK_FROM_SUCCESS);
            } else if (userType == UCarFirstView.ADD_FIND_DRIVER_ROUTE) {
                Intent addRouteIntent = new Intent(this.context, AddFindDriverWorkRouteActivity.class);
                Bundle bd = new Bundle();
                bd.putString("route_category", "1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity) this.context).startActivityForResult(addRouteIntent, BACK_FROM_SUCCESS);
            }
        } else if (routeType == UCarFirstView.ADD_LONGWAY_ROUTE) {
            if (userType == UCarFirstView.ADD_FIND_PASSAGER_ROUTE) {
                Intent addRouteIntent = new Intent(this.context, AddFindPassagerLongRouteActivity.class);
                Bundle bd = new Bundle();
                bd.putString("invite", "-1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity) this.context).startActivityForResult(addRouteIntent, BACK_FROM_SUCCESS);
            } else if (userType == UCarFirstView.ADD_FIND_DRIVER_ROUTE) {
                Intent addRouteIntent = new Intent(this.context, AddFindDriverLongRouteActivity.class);
                Bundle bd = new Bundle();
                bd.putString("invite", "-1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity) this.context).startActivityForResult(addRouteIntent, BACK_FROM_SUCCESS);
            }
        }
    }

    /**
     * 按钮点击事件的监听器
     */
    private class OnViewClickManager implements View.OnClickListener {

        /**
         * Handles the popup controls and two near-tab buttons. Within each toggle pair, clicking
         * one selects it and clears the other.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_route_select_cancel_button:
                    if (selectRouteTypeWindow != null) {
                        selectRouteTypeWindow.dismiss();
                    }
                    break;

                // Route-kind pair: work and long-distance exclude each other.
                case R.id.add_route_select_work_button:
                    addRouteSelecteWork.setSelected(true);
                    addRouteSelecteLongway.setSelected(false);
                    break;
                case R.id.add_route_select_longway_button:
                    addRouteSelecteWork.setSelected(false);
                    addRouteSelecteLongway.setSelected(true);
                    break;

                // Role pair: driver and passenger exclude each other.
                case R.id.add_route_select_driver_button:
                    addRouteSelecteDriver.setSelected(true);
                    addRouteSelectePassenger.setSelected(false);
                    break;

                case R.id.add_route_select_passager_button:
                    addRouteSelecteDriver.setSelected(false);
                    addRouteSelectePassenger.setSelected(true);
                    break;

                case R.id.add_route_select_ok_button:
                    // Asks the user to choose only when a pair has nothing selected. Otherwise
                    // exactly one branch below matches, because each pair holds a single
                    // selection.
                    if (!(addRouteSelecteDriver.isSelected() || addRouteSelectePassenger.isSelected()) || !(addRouteSelecteWork.isSelected() || addRouteSelecteLongway.isSelected())) {
                        Toast.makeText(context, "请选择身份和路线类型", Toast.LENGTH_LONG).show();
                    } else {
                        // The driver toggle maps to the find-passenger codes and the passenger
                        // toggle to the find-driver codes. For example, driver plus long-distance
                        // calls sendToAddRoute(2, 1).
                        if (addRouteSelecteDriver.isSelected() && addRouteSelecteWork.isSelected()) {
                            sendToAddRoute(ADD_WORK_ROUTE, ADD_FIND_PASSAGER_ROUTE);
                        } else if (addRouteSelecteDriver.isSelected() && addRouteSelecteLongway.isSelected()) {
                            sendToAddRoute(ADD_LONGWAY_ROUTE, ADD_FIND_PASSAGER_ROUTE);
                        } else if (addRouteSelectePassenger.isSelected() && addRouteSelecteWork.isSelected()) {
                            sendToAddRoute(ADD_WORK_ROUTE, ADD_FIND_DRIVER_ROUTE);
                        } else if (addRouteSelectePassenger.isSelected() && addRouteSelecteLongway.isSelected()) {
                            sendToAddRoute(ADD_LONGWAY_ROUTE, ADD_FIND_DRIVER_ROUTE);
                        }
                    }
                    break;
                // Same login check and 1000 ms throttle as the main add-route button. A null
                // token, an empty token or an empty user id leads to the login screen instead of
                // the popup.
                case R.id.add_route_button:
                    if (isAddRouteButtonCanClick) {
                        isAddRouteButtonCanClick = false;
                        if (ConfigManager.getInstance(context).getProperty(
                                "access_token") == null
                                || "".equals(ConfigManager.getInstance(context).getProperty(
                                "access_token").toString())
                                || "".equals(ConfigManager.getInstance(context).getProperty(
                                "user_id").toString())) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else {
                            showSelectRouteTypeView();
                        }
                        // new Handler() binds to the looper of the thread handling the click, so
                        // the flag is reset on that thread after the delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isAddRouteButtonCanClick = true;
                            }
                        }, 1000);
                    }
                    break;
                // Marks the driver tab as selected by swapping both tabs' backgrounds and text
                // colors, records "find_driver" in type, and shows a loading dialog kept in
                // dialog.
                case R.id.dortezo_index_near_driver_button:
                    ((Button) findViewById(R.id.dortezo_index_near_driver_button))
                            .setBackgroundResource(R.drawable.img_tab_left_selected);
                    ((Button) findViewById(R.id.dortezo_index_near_passager_button))
                            .setBackgroundResource(R.drawable.img_tab_right);
                    ((Button) findViewById(R.id.dortezo_index_near_driver_button))
                            .setTextColor(getResources().getColor(R.color.index_tab_select));
                    ((Button) findViewById(R.id.dortezo_index_near_passager_button))
                            .setTextColor(getResources().getColor(R.color.index_tab_normal));
                    type = "find_driver";
                    dialog = NormalUtil.getLoadingDialog(context);
                    dialog.show();
                    break;
                // Mirror of the driver tab, recording "find_passenger" in type; here the dialog is
                // shown before type is set.
                case R.id.dortezo_index_near_passager_button:
                    ((Button) findViewById(R.id.dortezo_index_near_driver_button))
                            .setBackgroundResource(R.drawable.img_tab_left);
                    ((Button) findViewById(R.id.dortezo_index_near_passager_button))
                            .setBackgroundResource(R.drawable.img_tab_right_selected);
                    ((Button) findViewById(R.id.dortezo_index_near_driver_button))
                            .setTextColor(getResources().getColor(R.color.index_tab_normal));
                    ((Button) findViewById(R.id.dortezo_index_near_passager_button))
                            .setTextColor(getResources().getColor(R.color.index_tab_select));
                    dialog = NormalUtil.getLoadingDialog(context);
                    dialog.show();
                    type = "find_passenger";

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Handles the main screen's buttons and tiles.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons are blanked once the search is open; the dismiss listener set in
            // searchRoute restores them.
            case R.id.index_new_search_route_button:
                searchRoute();
                ((Button) findViewById(R.id.index_new_search_route_button)).setBackgroundResource(R.drawable.kong);
                ((Button) findViewById(R.id.index_new_add_route_button)).setBackgroundResource(R.drawable.kong);

                break;
            // Uses the shared throttle flag, so a tap within 1000 ms of the last accepted one is
            // ignored.
            case R.id.index_new_add_route_button:
                if (isAddRouteButtonCanClick) {
                    isAddRouteButtonCanClick = false;
                    if (ConfigManager.getInstance(context).getProperty(
                            "access_token") == null
                            || "".equals(ConfigManager.getInstance(context).getProperty(
                            "access_token").toString())
                            || "".equals(ConfigManager.getInstance(context).getProperty(
                            "user_id").toString())) {
                        Intent intent = new Intent(context, LoginActivity.class);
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
            // Tiles pass 1 for work and 2 for after work, matching the type codes in
            // sendToWorkRouteList.
            case R.id.index_new_work_layout:
                sendToWorkRouteList(1);
                break;
            case R.id.index_new_after_work_layout:
                sendToWorkRouteList(2);
                break;
            // Long-distance and nearby lists open directly, with no login check, under request
            // code 2001.
            case R.id.index_new_longway_layout:
                Intent longIntent = new Intent(context, LongRouteListActivity.class);
                ((IndexActivity) context).startActivityForResult(longIntent, 2001);
                break;
            case R.id.index_new_near_layout:
                Intent intent = new Intent(context, NearRouteActivity.class);
                ((IndexActivity) context).startActivityForResult(intent, 2001);
                break;
            default:
                break;
        }
    }

}
