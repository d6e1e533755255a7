/*
 * Implements a form view where a driver enters a commute route: start and end places, departure
 * time, weekday schedule, seat count, price per seat, a description and agreement to the carpool
 * terms. init inflates the layout, sends every clickable child to one OnViewClickManager and fills
 * the seat spinner. It then switches to long-term mode and starts an AMap drive search between the
 * home and work coordinates stored in ConfigManager; the search callback stores the distance and
 * shows a suggested price range. Values picked in other screens come back through setAddrInfo,
 * setDesc and setTime. addRoute validates with checkInput, flattens the fields into a string map
 * and posts it with AddDriverRouteAsyncTask, while selectDateTime, route_type, distance and the
 * weekday flags are the state shared between dialogs, search callback and request.
 */
package com.telderex.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.AddFindDriverWorkRouteActivity;
import com.telderex.android.activity.AddRouteSuccessActivity;
import com.telderex.android.activity.FindPassagerDescActivity;
import com.telderex.android.activity.HtmlActivity;
import com.telderex.android.activity.SelectAddrByInputActivity;
import com.telderex.android.api.route.AddDriverRouteAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.SoftInputManager;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the form's values in fields rather than only in widgets: place names and coordinates come
 * from setAddrInfo, the start time from selectDateTime and the distance from the drive search
 * callback. It implements OnRouteSearchListener so the RouteSearch built in init reports back to
 * this instance. The hosting context is cast to NormalActivity for toasts and launches, so it must
 * be one.
 */
public class AddFindDriverWorkRouteView
    extends LinearLayout implements RouteSearch.OnRouteSearchListener
{
    /**
     * Single click handler shared by every clickable child registered in init; it dispatches on
     * the view id.
     */
    private OnViewClickManager listener;
    /**
     * Request codes passed to startActivityForResult for the start and end address pickers and the
     * description editor; the hosting activity receives them in its onActivityResult.
     */
    static final int START_INPUT_REQUEST_CODE = 1003;
    static final int END_INPUT_REQUEST_CODE = 1004;
    static final int INPUT_DESC_CODE = 1005;
    static final int START_DRIVER_INPUT_REQUEST_CODE = 1008;
    static final int END_DRIVER_INPUT_REQUEST_CODE = 1009;
    static final int INPUT_DRIVER_DESC_CODE=1010;
    private TextView startTimeTextView;
    private TextView startNameTextView;
    private TextView endNameTextView;
    private TextView seatCountTextView;
    private EditText priceEditText;
    private TextView descTextView;
    private String startName;
    private String startLatitude;
    private String startLongitude;
    private String endName;
    private String endLatitude;
    private String endLongitude;
    /**
     * Which time field a dialog or setTime call targets: 1 for the start time, 2 for the search
     * date layout and the end time ids. setTime only writes when it is 1.
     */
    private int timeMode = 1;
    private String car_id = "";
    /**
     * Agreement checkbox state; it starts checked, is flipped by the checkbox image, and
     * checkInput refuses to submit while it is false.
     */
    private boolean agree_select = true;
    private Context context;
    /**
     * Drive strategy passed unchanged to every DriveRouteQuery built in searchRouteResult.
     */
    private int drivingMode = 0;
    private RouteSearch routeSearch;
    /**
     * Debounce flag for the add button: it is cleared on a click and set again 2000 ms later, so a
     * second tap inside that window is ignored.
     */
    private boolean addButtonCanClick = true;
    private Spinner plantSpinner;
    private String[] plants = null;
    private ArrayAdapter plantAdapter;
    /**
     * Spinner index plus one, so the first entry of price_plate gives 1.
     */
    private int select_plant_id = 0;
    private TextView distancePriceTextview;
    /**
     * Chosen date and time as text meant to be parsed with yyyy-MM-dd HH:mm. init seeds it, the
     * dialog listener overwrites it, and setSelectTime, the OK button and addRoute all parse it.
     */
    private String selectDateTime;
    
    // route_type=1 表示长途
    private int route_type = 2;
    
    /**
     * Weekday schedule flags, Monday to Friday on and the weekend off by default. Each is toggled
     * by its button and turned into a route_schedule entry in addRoute; checkInput needs at least
     * one of them set.
     */
    private boolean mondaySelect = true;
    private boolean tuesdaySelect = true;
    private boolean wednesdaySelect = true;
    private boolean thursdaySelect = true;
    private boolean fridaySelect = true;
    private boolean saturdaySelect = false;
    private boolean sundaySelect = false;
    /**
     * Driving distance in metres, summed from the steps of the first path in onDriveRouteSearched.
     * It stays 0 until a search succeeds and is sent as mileage.
     */
    private float distance;
    
    /**
     * Both constructors keep the context for toasts, dialogs and activity launches and then call
     * init, so the view is fully wired as soon as it is built.
     */
    public AddFindDriverWorkRouteView(Context context)
    {
        super(context);
        this.context = context;
        init();
    }
    
    public AddFindDriverWorkRouteView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    /**
     * Checks the form in a fixed order and stops at the first failure with one toast: missing
     * start name, missing end name, identical start and end text, unchecked agreement, then no
     * weekday selected. Returns true only when all five checks pass.
     */
    public boolean checkInput()
    {
        if (TextUtils.isEmpty(startName))
        {
            ((NormalActivity)context).showToast("请输入起点");
            return false;
        }
        else if (TextUtils.isEmpty(endName))
        {
            ((NormalActivity)context).showToast("请输入终点");
            return false;
        }
        else if (startNameTextView.getText().toString()
            .equals(endNameTextView.getText().toString()))
        {
            ((NormalActivity)context).showToast(context.getResources()
                .getString(R.string.add_normal_route_start_end_not_equal_alert));
            return false;
        }
        else if (!agree_select)
        {
            ((NormalActivity)context).showToast("您还未同意《合乘协议》");
            return false;
        }
        
        // 时间校验
        else if(!mondaySelect && !tuesdaySelect && !wednesdaySelect && !thursdaySelect && !fridaySelect && !saturdaySelect && !sundaySelect)
        {
            ((NormalActivity)context).showToast(context.getResources()
                   .getString(R.string.add_route_long_alert));
            return false;
        }
        
        return true;
    }
    
    /**
     * Submits the route when checkInput passes; otherwise nothing happens beyond the toast
     * checkInput showed. Every value goes into the map as a string, and a price that is not an
     * integer stops the request before it is sent.
     */
    public void addRoute()
    {
        if (checkInput())
        {
            // post data
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("start_name", startName);
            map.put("start_lat", startLatitude);
            map.put("start_lng", startLongitude);
            map.put("end_name", endName);
            map.put("end_lat", endLatitude);
            map.put("end_lng", endLongitude);
            // distance is a float, so a 12345-metre route is sent as "12345.0", and before any
            // successful search it is "0.0".
            map.put("mileage", distance+"");
            // A long-term route sends only the HH:mm part of selectDateTime, a single one all of it.
            // If parsing fails, "start_time" is left out of the map and the request still goes ahead.
            SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            SimpleDateFormat sdf2 =new SimpleDateFormat("HH:mm", Locale.CHINA);
            try {
                map.put("start_time", route_type == 1
                		? sdf2.format(sdf.parse(selectDateTime)) : selectDateTime);
			} catch (ParseException e1) {
				e1.printStackTrace();
			} 
            // The seat text is whatever the spinner listener last copied from price_plate.
            map.put("person_num", seatCountTextView.getText().toString());
            int parseInt ;
            try {
            	
            	// An empty or non-integer price, including a decimal such as 12.5, throws here;
            	// the toast is shown and addRoute returns without sending.
            	parseInt = Integer.parseInt(priceEditText.getText()
                        .toString());
            	
            	
			} catch (Exception e) {
				e.printStackTrace();
                ((NormalActivity)context).showToast("价格只能为数字");
                return;
			}

            // Converts the entered amount to hundredths: 25 becomes 2500.0 and is sent as "2500".
            double price = parseInt * 100.0;
            map.put("price", ((int)price)+"");
            String desc = descTextView.getText().toString();
            // The hint text counts as no description, so it is sent as an empty string.
            if(desc.equals("请输入说明")) {
            	desc = "";
            }
            try {
				// URL-encodes the description as UTF-8; if encoding throws, the raw text is sent
				// instead and the error is logged.
				map.put("desc", URLEncoder.encode(desc,"UTF-8"));
			} catch (Exception e) {
				map.put("desc", desc);
				DortezoLog.logE(e, this);
			}
            // Fixed fields sent with every request.
            map.put("route_category", "0");
            map.put("agreement", "yes");
            // route_type 1 maps to long_flag "1", any other value to "0".
            map.put("long_flag", route_type == 1 ? "1" : "0");
            StringBuffer dateSb = new StringBuffer() ;
            // Each day appends its own key under its own flag. The
            // string starts with "&" and every entry ends with "&", so dropping the last character
            // gives e.g. "&route_schedule[]=mon&route_schedule[]=tues" for Monday and Tuesday. The
            // leading "&" is kept and sent under "kong".
            dateSb.append("&");
            if(mondaySelect) {            	dateSb.append("route_schedule[]=mon&");
            }
            if(tuesdaySelect) {
            	dateSb.append("route_schedule[]=tues&");
            }
            if(thursdaySelect) {
            	dateSb.append("route_schedule[]=thur&");
            }
            if(wednesdaySelect) {
            	dateSb.append("route_schedule[]=wed&");
            }
            if(fridaySelect) {
            	dateSb.append("route_schedule[]=fri&");
            }
            if(saturdaySelect) {
            	dateSb.append("route_schedule[]=sat&");
            }
            if(sundaySelect) {
            	dateSb.append("route_schedule[]=sun&");
            }
            
            String dateStr = dateSb.toString() ;
            // The string always starts with "&", so this test always passes and the last character
            // is trimmed; with no day selected it would shrink to an empty string, but checkInput
            // already rejects that case.
            if(dateStr.length() > 0) {            	
            	dateStr = dateStr.substring(0, dateStr.length()-1) ;
            }
            
            map.put("kong", dateStr);
            map.put("version", "2.2");
            // Sends the map in the background. On success the host activity opens
            // AddRouteSuccessActivity with request code 2003; on failure the message carried by
            // the task result is shown as a toast.
            AddDriverRouteAsyncTask addDriverTask = new AddDriverRouteAsyncTask(context, new BlockingUiAsyncTask.OnTaskCompleteListener<String>(){

                @Override
                public void onSuccess(
                    BlockingUiAsyncTask.TaskResult<String> result)
                { 
                    Intent intent = new Intent(context, AddRouteSuccessActivity.class);
                    ((Activity)context).startActivityForResult(intent, 2003);
                }

                @Override
                public void onFailed(
                    BlockingUiAsyncTask.TaskResult<String> result)
                {
                	((NormalActivity) context).showToast(result.getMessage());
                }});
            addDriverTask.execute(map);
        }
    }
    
    public void setTitle(int type){
    	if (1 == type) {
			((TextView)findViewById(R.id.add_work_route_title_textview)).setText("添加路线");
		}else {
			((TextView)findViewById(R.id.add_work_route_title_textview)).setText("添加路线");
		}
    }
    
    /**
     * Builds the form once per instance. Order matters: views are found before listeners are
     * attached, the search listener is set before any search, selectDateTime is seeded before
     * onLongButtonSelect calls setSelectTime, and long-term mode is applied before the default
     * home/work search starts.
     */
    @SuppressLint("SimpleDateFormat")
	public void init()
    {
        LayoutInflater inflater =
            (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.add_find_driver_work_route, this);
        listener = new OnViewClickManager();
        startTimeTextView = (TextView)findViewById(R.id.find_passager_start_time_textview);
        startNameTextView = (TextView)findViewById(R.id.find_passager_start_edittext);
        endNameTextView = (TextView)findViewById(R.id.find_passager_end_edittext);
        seatCountTextView = (TextView)findViewById(R.id.find_passage_seat_count_textview);
        priceEditText = (EditText)findViewById(R.id.find_passage_price_eidttext);
        descTextView = (TextView)findViewById(R.id.find_passage_desc_textview2);
        distancePriceTextview = (TextView)findViewById(R.id.distance_price_textview);
        seatCountTextView.setOnClickListener(listener);
        startTimeTextView.setOnClickListener(listener);
        findViewById(R.id.find_passager_cooperation_textview).setOnClickListener(listener);
        findViewById(R.id.find_passage_desc_layout).setOnClickListener(listener);
        findViewById(R.id.find_passager_add_route_button).setOnClickListener(listener);
        findViewById(R.id.register_xieyi_select_imageview).setOnClickListener(listener);
        findViewById(R.id.add_work_route_date_select_monday_button).setOnClickListener(listener);
        findViewById(R.id.add_work_route_date_select_tuesday_button).setOnClickListener(listener);
        findViewById(R.id.add_work_route_date_select_thursday_button).setOnClickListener(listener);
        findViewById(R.id.add_work_route_date_select_wednesday_button).setOnClickListener(listener);
        findViewById(R.id.add_work_route_date_select_friday_button).setOnClickListener(listener);
        findViewById(R.id.add_work_route_date_select_saturday_button).setOnClickListener(listener);
        findViewById(R.id.add_work_route_date_select_sunday_button).setOnClickListener(listener);
        findViewById(R.id.search_route_date_layout).setOnClickListener(listener);
        findViewById(R.id.find_passager_start_title_textview).setOnClickListener(listener);
        findViewById(R.id.find_passager_start_edittext).setOnClickListener(listener);
        findViewById(R.id.find_passager_end_title_textview).setOnClickListener(listener);
        findViewById(R.id.find_passager_end_edittext).setOnClickListener(listener);
        findViewById(R.id.find_passager_single_select_button).setOnClickListener(listener);
        findViewById(R.id.find_passager_long_select_button).setOnClickListener(listener);
        
        // One RouteSearch per view; its results come back to onDriveRouteSearched on this object.
        routeSearch = new RouteSearch(context);
        routeSearch.setRouteSearchListener(this);
        
        // Touching anywhere in the main layout hides the keyboard; returning false leaves the
        // event to the touched child, so clicks still work.
        findViewById(R.id.find_passager_main_layout).setOnTouchListener(new OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() ==  MotionEvent.ACTION_DOWN)
                {
                    SoftInputManager.hideSoftInput(context);
                }
                return false;
            }
        });
        
        // Shows the time thirty minutes ahead while route_type still holds its default 2;
        // onLongButtonSelect below replaces it with the time taken from selectDateTime.
        SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
        Date date =  new Date(System.currentTimeMillis() + 1000 * 60 * 30);
        if(this.route_type != 1)
        {
        	startTimeTextView.setText(   timeSdf.format(date));
        }
	    SimpleDateFormat sdf3 =new SimpleDateFormat("yyyy-MM-dd HH:mm") ;
	    // Default selection is now plus one day and thirty minutes, so 08:10 now gives 08:40 on
	    // the next day, stored as yyyy-MM-dd HH:mm.
	    selectDateTime  = sdf3.format(new Date(System.currentTimeMillis() + 
	        1000 * 60 * 60 * 24 + 1000 * 60 * 30));
        
        // Seat count choices come from the price_plate string array; the spinner is opened by
        // tapping the seat text view.
        plantSpinner = (Spinner)findViewById(R.id.find_passage_price_spinner);
        plants = getResources().getStringArray(R.array.price_plate);
        plantAdapter = new ArrayAdapter<String>(context, R.layout.my_spinner, plants);
        plantAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plantSpinner.setAdapter(plantAdapter);
        plantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3)
            {
                // Keeps the id one-based and mirrors the chosen label into the seat text, which
                // addRoute sends as person_num.
                select_plant_id = index + 1;
                seatCountTextView.setText(plants[index]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
        // Preselects the third entry, so once the listener runs select_plant_id is 3 and the seat
        // text shows plants[2]; price_plate must hold at least three items.
        plantSpinner.setSelection(2, true);

        // Starts in long-term mode, which also refreshes the start time text from selectDateTime.
        onLongButtonSelect();

        LatLonPoint sL, eL;
        // The context is cast to AddFindDriverWorkRouteActivity here, so init requires that host.
        // route_category "2" searches from home to work and any other value from work to home. If
        // a stored coordinate is not a valid number, the NumberFormatException is swallowed and no
        // search runs, leaving distance at 0.
        try {// 未设置家和公司时不搜索
        /**************默认为长线*******************/
        // 长线（住家->公司）
        if ("2".equals(((AddFindDriverWorkRouteActivity) context).route_category)) {
        	sL = new LatLonPoint(Double.parseDouble(ConfigManager.getInstance(
        			context).getProperty("home_lat")), Double
        			.parseDouble(ConfigManager.getInstance(context).getProperty(
        					"home_lng")));
        	eL = new LatLonPoint(Double.parseDouble(ConfigManager.getInstance(
        			context).getProperty("work_lat")), Double
        			.parseDouble(ConfigManager.getInstance(context).getProperty(
        					"work_lng")));
		}
		// 长线（公司->家）
		else {
			sL = new LatLonPoint(Double.parseDouble(ConfigManager.getInstance(
        			context).getProperty("work_lat")), Double
        			.parseDouble(ConfigManager.getInstance(context).getProperty(
        					"work_lng")));
        	eL = new LatLonPoint(Double.parseDouble(ConfigManager.getInstance(
        			context).getProperty("home_lat")), Double
        			.parseDouble(ConfigManager.getInstance(context).getProperty(
        					"home_lng")));
		} 
        
        // 搜索路线
        searchRouteResult(sL, eL);
        } catch (NumberFormatException e) {
        }
    }
    
    /**
     * Sets a ListView's height so that all rows fit without scrolling: each adapter row is built
     * and measured with an unspecified size, the heights are summed, and one divider is added per
     * gap. Three 100-pixel rows with 2-pixel dividers give 300 + 2 × 2 = 304. Returns early when
     * the list has no adapter.
     */
    public void setListViewHeightBasedOnChildren(ListView listView)
    {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++)
        { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height =
            totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
    
    /**
     * Marks every row built by getAdapterData as unselected; data is null until getAdapterData has
     * run, so that method must be called first.
     */
    public void setListUnSelect()
    {
        for (HashMap<String, Object> map : data)
        {
            map.put("select", "0");
        }
    }
    
    /**
     * Rows built by getAdapterData, one map per selectable car with the keys brand, chepai, select
     * and carHeader.
     */
    private ArrayList<HashMap<String, Object>> data;
    private ArrayList<Car> cars = null;
    /**
     * Cars that passed the status filter, appended in the same order as their rows in data.
     */
    private ArrayList<Car> tempCars = new ArrayList<Car>();
    /**
     * Rebuilds data from cars and returns it. Only cars whose auth status is auth or authapply get
     * a row. The first such car is marked "1" and the rest "0", because index counts only accepted
     * cars. With cars null or empty the result is an empty list.
     */
    public ArrayList<HashMap<String, Object>> getAdapterData()
    {
        data = new ArrayList<HashMap<String, Object>>();
        if (cars != null && cars.size() > 0)
        {
            int index = 0;
            for (Car car : cars)
            {
                // 车辆认证成功或者认证信息待审核 才能被选择
                if (car.getCar_auth_status().equals("auth") || car.getCar_auth_status().equals("authapply"))
                {
                    HashMap<String,Object> map = new HashMap<String,Object>();
                    map.put("brand", car.getBrand() + car.getCar_type());
                    map.put("chepai", car.getPlate());
                    if (index == 0)
                    {
                        map.put("select", "1");
                    }
                    else
                    {
                        map.put("select", "0");
                    }
                    // The header URL is module API 5's base joined to the car image name with a
                    // slash.
                    map.put("carHeader",
                    		RootApi.getInstance(context).getModuleApi(5)
                                +"/"+ car.getCar_img());
                    data.add(map);
                    index++;
                    tempCars.add(car);
                }
            }
        }
        return data;
    }
    
    /**
     * Handles every click registered in init. Date-time views set timeMode and open the dialog,
     * and the place fields open the address picker with the current value. Weekday buttons toggle
     * their flag and swap the background. The remaining cases open the seat spinner, description
     * editor or terms page, toggle agreement, switch mode or submit.
     */
    private class OnViewClickManager implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.find_passager_start_time_textview:
                {
                    timeMode = 1;
                    showDateTimeDialog();
                    break;
                }
                case R.id.find_passager_end_time_textview:
                case R.id.find_passager_end_date_textview:
                {
                    // The end time ids only set the mode; no dialog opens from them.
                    timeMode = 2;
                    break;
                }
                case R.id.find_passager_start_date_textview:
                {
                    timeMode = 1;
                    showDateTimeDialog();
                    break;
                }
                case R.id.find_passager_start_edittext:
                {
                    // Sends the current start name and coordinates, along with from set to "1", to
                    // the picker; its choice returns to the host under START_INPUT_REQUEST_CODE.
                    Intent startInputIntent =
                        new Intent(context, SelectAddrByInputActivity.class);
                    Bundle startInputBd = new Bundle();
                    startInputBd.putString("name", startName);
                    startInputBd.putString("from", "1");
                    startInputBd.putString("latitude", startLatitude);
                    startInputBd.putString("longitude", startLongitude);
                    startInputIntent.putExtras(startInputBd);
                    ((NormalActivity)context).startActivityForResult(startInputIntent,
                        START_INPUT_REQUEST_CODE);
                    break;
                }
                case R.id.find_passager_end_edittext:
                {
                    Intent endInputIntent = new Intent(context, SelectAddrByInputActivity.class);
                    Bundle endInputBd = new Bundle();
                    endInputBd.putString("name", endName);
                    endInputBd.putString("from", "1");
                    endInputBd.putString("latitude", endLatitude);
                    endInputBd.putString("longitude", endLongitude);
                    endInputIntent.putExtras(endInputBd);
                    ((NormalActivity)context).startActivityForResult(endInputIntent,
                        END_INPUT_REQUEST_CODE);
                    break;
                }
                case R.id.add_work_route_date_select_monday_button:
                {
                    // Each weekday case flips its flag and sets the checked or blank background to
                    // match, so the button shows the value addRoute will send.
                    mondaySelect =  mondaySelect?  false : true;
                    if(mondaySelect)
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_monday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check);                    	
                    }
                    else
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_monday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);                    	
                    }
                    break;
                }
                case R.id.add_work_route_date_select_tuesday_button:
                {
                    tuesdaySelect =  tuesdaySelect?  false : true;
                    if(tuesdaySelect)
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_tuesday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check);                    	
                    }
                    else
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_tuesday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);                    	
                    }
                    break;
                }
                case R.id.add_work_route_date_select_thursday_button:
                {
                    thursdaySelect =  thursdaySelect?  false : true;
                    if(thursdaySelect)
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_thursday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check);                    	
                    }
                    else
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_thursday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);                    	
                    }
                    break;
                }
                case R.id.add_work_route_date_select_wednesday_button:
                {
                    wednesdaySelect =  wednesdaySelect?  false : true;
                    if(wednesdaySelect)
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_wednesday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check);                    	
                    }
                    else
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_wednesday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);                    	
                    }
                    break;
                }
                case R.id.add_work_route_date_select_friday_button:
                {
                    fridaySelect =  fridaySelect?  false : true;
                    if(fridaySelect)
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_friday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check);                    	
                    }
                    else
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_friday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);                    	
                    }
                    break;
                }
                case R.id.add_work_route_date_select_saturday_button:
                {
                    saturdaySelect =  saturdaySelect?  false : true;
                    if(saturdaySelect)
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_saturday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check);                    	
                    }
                    else
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_saturday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);                    	
                    }
                    break;
                }
                case R.id.add_work_route_date_select_sunday_button:
                {
                    sundaySelect =  sundaySelect?  false : true;
                    if(sundaySelect)
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_sunday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check);                    	
                    }
                    else
                    {
                        ((Button)findViewById(R.id.add_work_route_date_select_sunday_button))
                                .setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);                    	
                    }
                    break;
                }
                case R.id.find_passage_seat_count_textview:
                {
                    // The seat text view acts as the spinner's trigger; a choice made there goes
                    // through the item listener set in init.
                    plantSpinner.performClick();
                    break;
                }
                case R.id.find_passage_desc_layout:
                {
                    // Passes the current description text, which may still be the hint, to the
                    // editor opened under INPUT_DESC_CODE.
                    Intent descIntent = new Intent(context, FindPassagerDescActivity.class);
                    Bundle descBd = new Bundle();
                    descBd.putString("text", descTextView.getText().toString());
                    descBd.putString("from", "1");
                    descIntent.putExtras(descBd);
                    ((NormalActivity)context).startActivityForResult(descIntent, INPUT_DESC_CODE);
                    break;
                }
                case R.id.register_xieyi_select_imageview:
                {
                    // Toggles agreement and swaps the checkbox image to match.
                    agree_select = agree_select ? false : true;
                    if (agree_select)
                    {
                        ((ImageView)findViewById(R.id.register_xieyi_select_imageview))
                            .setImageResource(R.drawable.chk_chk_selected);
                    }
                    else
                    {
                        ((ImageView)findViewById(R.id.register_xieyi_select_imageview))
                            .setImageResource(R.drawable.chk_chk_bg);
                    }
                    break;
                }
                case R.id.find_passager_add_route_button:
                {
                    // Submission is debounced: the flag is cleared before addRoute and restored by
                    // a Handler 2000 ms later, whether the request was sent or validation failed.
                    if (addButtonCanClick)
                    {
                        addButtonCanClick = false;
                        addRoute();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                addButtonCanClick = true;
                            }
                        }, 2000);
                    }
                    break;
                }
                case R.id.find_passager_single_select_button:
                {
                    onSingleButtonSelect();
                    break;
                }
                case R.id.find_passager_long_select_button:
                {
                    onLongButtonSelect();
                    break;
                }
                case R.id.search_route_date_layout:
                {
                    timeMode = 2;
                    showDateTimeDialog();
                    break;
                }                
                case R.id.find_passager_cooperation_textview:
                {
                    Intent scIntent =  new Intent(context, HtmlActivity.class) ;
                    Bundle scBd = new Bundle();
                    scBd.putString("title", "合乘协议");
                    // Opens the carpool terms page in HtmlActivity at module API 3's base plus
                    // /setting/coop-term; it is started without a request code, so no result
                    // returns.
                    scBd.putString("url", RootApi.getInstance(context).getModuleApi(3)
                    		+  "/setting/coop-term");
                    scIntent.putExtras(scBd);
                    context.startActivity(scIntent);
                    break;
                }
            }
        }
    }
    
    /**
     * Switches to single-trip mode: route_type becomes 2, the left button gets white text and the
     * pressed background, the right one black text and the normal background, and the time text is
     * refreshed. In this mode addRoute sends the full date and time as start_time and the dialog
     * keeps its date picker.
     */
    public void onSingleButtonSelect()
    {
        route_type = 2;
        ((Button)findViewById(R.id.find_passager_single_select_button))
            .setTextColor(0xffFFFFFF);
        ((Button)findViewById(R.id.find_passager_long_select_button))
            .setTextColor(0xFF000000);
        findViewById(R.id.find_passager_single_select_button).setBackgroundResource(
            R.drawable.btn_selected_left_pressed);
        findViewById(R.id.find_passager_long_select_button).setBackgroundResource(
            R.drawable.btn_selected_right);
        setSelectTime();
    }
    
    /**
     * Switches to long-term mode: route_type becomes 1, the right button is highlighted and the
     * time text is refreshed. In this mode the dialog hides the date picker and addRoute sends
     * only HH:mm with long_flag 1.
     */
    public void onLongButtonSelect()
    {
        route_type = 1;
        ((Button)findViewById(R.id.find_passager_single_select_button))
            .setTextColor(0xFF000000);
        ((Button)findViewById(R.id.find_passager_long_select_button))
            .setTextColor(0xffFFFFFF);
        findViewById(R.id.find_passager_single_select_button).setBackgroundResource(
            R.drawable.btn_selected_left);
        findViewById(R.id.find_passager_long_select_button).setBackgroundResource(
            R.drawable.btn_selected_right_pressed);
        setSelectTime();
    }
    
    /**
     * Writes the given time to the start time text only when timeMode is 1; with 2 the call is
     * ignored.
     */
    public void setTime(String time)
    {
        if (timeMode == 1)
        {
            startTimeTextView.setText(time);
        }
    }
    
    public void setDate(String date)
    {
        if (timeMode == 1)
        {
        }
    }
    
    /**
     * Shows the description returned from the editor and switches from the hint colour to the
     * normal text colour; addRoute reads this text back.
     */
    public void setDesc(String text)
    {
        descTextView.setText(text);
        descTextView.setTextColor(getResources().getColor(R.color.edittext_normal_color));
    }
    
    /**
     * Starts an asynchronous drive route search between the two points using drivingMode, with no
     * pass-through points, avoid areas or avoid road; the answer arrives in onDriveRouteSearched.
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint)
    { 
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null, null, "");
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }
    
    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode)
    {
    }
    /**
     * Handles the drive search result. Only rCode 0 with at least one path is used; otherwise
     * distance and the hint keep their previous values.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode)
    {
        if (rCode == 0)
        {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0)
            {
                // Resets distance before summing so a new search replaces the previous total
                // instead of adding to it; only the first path is used.
                distance = 0;
                DrivePath drivePath = result.getPaths().get(0);
                List<DriveStep> steps = drivePath.getSteps();
                for (DriveStep sp : steps)
                {
                    distance += sp.getDistance();
                }
                
                DecimalFormat df = new DecimalFormat();
                String style = "0.0";
                df.applyPattern(style);
                // Truncates to whole kilometres and rounds down to a multiple of five for the
                // price band. For 23456 m the text shows 23.5KM, kmCount is 23, price is 20 and
                // the hint reads 20-25元; under 5 km the band is 0-5.
                int kmCount = (int)(distance/1000);
                int price = kmCount-kmCount%5;
                distancePriceTextview.setVisibility(View.VISIBLE);
                distancePriceTextview.setText("总路程为"+df.format((float)distance/1000)+"KM，建议您的单座价格为"+price+"-"+(price+5)+"元");
            }
        }
    }
    
    
    
    @Override
    public void onWalkRouteSearched(WalkRouteResult arg0, int arg1)
    {
    }


    /**
     * Opens a date-time picker dialog seeded from selectDateTime, or from now plus one day when
     * that text is empty or cannot be parsed. show() is called first and the window's content is
     * then replaced with a DateTimeView.
     */
    public void showDateTimeDialog()
    {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        final Window window = dialog.getWindow();
        final Calendar date = new GregorianCalendar();
        Date now =  new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        final SimpleDateFormat sdf2 =new SimpleDateFormat("HH:mm", Locale.CHINA) ;
        if(selectDateTime == null || "".equals(selectDateTime) )
        {
            now = new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24);
            // Builds the fallback text from the deprecated Date getters without zero padding, so
            // month 3 appears as 3 and minute 7 as 7; parsing with yyyy-MM-dd HH:mm still accepts
            // such one-digit fields.
            selectDateTime = now.getYear()+1900 + "-" +(now.getMonth()+1) + "-"+now.getDate() + " " + now.getHours() + ":" +  now.getMinutes();
        }
        else
        {
            try
            {
                // If the stored text fails to parse, the error is logged and now stays at the
                // current time plus one day.
                now = sdf.parse(selectDateTime) ;
            }
            catch (Exception e)
            {
                DortezoLog.logE(e, this);
            }
        }

        date.setTime(now);
        // The selection callback rewrites selectDateTime with unpadded fields and converts the
        // month from zero-based to one-based, so month 0, hour 8 and minute 5 give "-1-" and
        // "8:5".
        DateTimeView dateTimeView = new DateTimeView(context, date, new DateTimeView.onDateTimeSelectListener()
        {
            @Override
            public void onDateTimeSelect(int year, int month, int date, int hour, int minute)
            {
                selectDateTime = new StringBuffer().append(year).append("-").
                        append((month + 1)).append("-").
                        append(date).append(" ").append(hour).append(":").append(minute).toString();
            }
        });
        // Long-term mode hides the date part of the picker, matching addRoute, which sends only
        // HH:mm for that mode.
        if(route_type == 1)
        {
            dateTimeView.hideDatePicker();
        }
        window.setContentView(dateTimeView);
        // OK parses the current selectDateTime and shows its HH:mm in the start time text, then
        // always dismisses the dialog; a parse failure is only logged, leaving the old text.
        Button okButton = dateTimeView.getOkButton();
        okButton.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Date date=sdf.parse(selectDateTime);
                    startTimeTextView.setText(sdf2.format(date));
                    if(route_type == 1)
                    {
                    }
                    else
                    {
                    }
                }
                catch (Exception e)
                {
                    DortezoLog.logE(e, this);
                }
                dialog.dismiss();
            }
        });
    }
    
    /**
     * Applies a place chosen in the picker: type 1 sets the start and any other value the end. A
     * name equal to the text shown in the other field is refused with a toast, and nothing
     * changes. An empty name clears the place and restores the hint text and colour. When both
     * names and the tested coordinate strings are present, a new drive search refreshes distance
     * and the price hint.
     */
    public void setAddrInfo(String name, String province, String latitude, String longitude,
        int type)
    {
        if (type == 1)
        {
            if (name.equals(endNameTextView.getText().toString()))
            {
            	((NormalActivity)context).showToast(context.getResources()
                        .getString(R.string.add_normal_route_start_end_not_equal_alert));
                return;
            }
            startName = name;
            startLatitude = latitude;
            startLongitude = longitude;
            startNameTextView.setText(startName);
            startNameTextView.setTextColor(getResources().getColor(R.color.edittext_normal_color));
            if ("".equals(name))
            {
                startNameTextView.setText("请输入起点");
                startNameTextView.setTextColor(getResources().getColor(
                    R.color.edittext_default_color));
            }
        }
        else
        {
            if (name.equals(startNameTextView.getText().toString()))
            {
                ((NormalActivity)context).showToast(context.getResources()
                        .getString(R.string.add_normal_route_start_end_not_equal_alert));
                return;
            }
            endName = name;
            endLatitude = latitude;
            endLongitude = longitude;
            endNameTextView.setText(endName);
            endNameTextView.setTextColor(getResources().getColor(R.color.edittext_normal_color));
            if ("".equals(name))
            {
                endNameTextView.setText("请输入终点");
                endNameTextView.setTextColor(getResources().getColor(
                    R.color.edittext_default_color));
            }
        }
        
        if (startName != null && !"".equals(startName) && endName != null && !"".equals(endName)
            && startLatitude != null && !"".equals(startLatitude) && endLatitude != null
            && !"".equals(endLatitude) && endLatitude != null && !"".equals(endLatitude)
            && endLongitude != null && !"".equals(endLongitude))
        {
            // Coordinates arrive as strings; a value that is not a number makes parseDouble throw
            // here, and this method does not catch it.
            LatLonPoint sL = new LatLonPoint(Double.parseDouble(startLatitude), Double
                .parseDouble(startLongitude));
            LatLonPoint eL = new LatLonPoint(Double.parseDouble(endLatitude), Double
                .parseDouble(endLongitude));
            searchRouteResult(sL, eL);
        }
    }
    
    /**
     * Copies the HH:mm part of selectDateTime into the start time text after each mode switch; a
     * parse failure is logged and printed, leaving the text unchanged.
     */
    public void setSelectTime(){
		try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            SimpleDateFormat sdf2 =new SimpleDateFormat("HH:mm", Locale.CHINA) ;

        	Date date=sdf.parse(selectDateTime);
        	
                startTimeTextView.setText(sdf2.format(date));
                if(route_type == 1)
                {
                }
                else
                {
                }
			} catch (Exception e) {
				DortezoLog.logE(e, this);
				e.printStackTrace();
			}
		}
}
