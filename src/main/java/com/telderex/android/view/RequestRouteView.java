/*
 * A semi-transparent panel for requesting a route: a driver price stepper and a passenger car
 * picker. init inflates the layout and wires the minus and plus buttons to one ButtonClickManager,
 * which steps the price text by one between 0 and 9999. setMyCarList loads the user's cars
 * asynchronously, then getAdapterData keeps only cars with status auth or authapply and builds one
 * grid row per kept car. tempCars holds those cars in the same order as the rows, so a grid
 * position maps to a Car. car_id holds the chosen car and starts as the first kept car; callers
 * read it with getSelectCarId and the price with getPrice.
 */
package com.telderex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.AddRouteCarGridViewAdapter;
import com.telderex.android.api.user.car.LoadCarRequestTask;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.user.car.LoadCarRequestListener;
import com.dortezo.android.common.api.user.car.LoadCarRequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestRouteView extends RelativeLayout
{
	/**
	 * Used for inflation, for the car request task and, on failure, cast to NormalActivity to show
	 * a toast.
	 */
	private Context context;
	private ButtonClickManager listener;
	private TextView priceTextView;
	private MyGridView carListGridView;
	private ArrayList<Car> cars = null;
	/**
	 * Filled in step with data rows, so index i of the grid, of data and of tempCars all refer to
	 * the same car.
	 */
	private ArrayList<Car> tempCars = new ArrayList<Car>();
	private AddRouteCarGridViewAdapter gridViewAdapter;
	/**
	 * Each row holds brand, chepai, select ("1" or "0") and carHeader.
	 */
	private ArrayList<HashMap<String,Object>> data;
	/**
	 * Stays empty until a load succeeds with at least one kept car.
	 */
	private String car_id = "";
	
	public RequestRouteView(Context context)
	{
		super(context);
		this.context = context;
		init();
	}	
	public RequestRouteView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}
	public void init()
	{
		LayoutInflater flater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children here, which lets the
		// findViewById calls below find them.
		flater.inflate(R.layout.request_route_new, this);
		this.findViewById(R.id.request_route_new_main_layout).getBackground().setAlpha(220);
		carListGridView = (MyGridView)this.findViewById(R.id.find_passager_car_list_gridview);
		priceTextView = (TextView)findViewById(R.id.request_route_new_driver_price_textview);
		listener = new ButtonClickManager();
		this.findViewById(R.id.request_route_new_driver_minus_button).setOnClickListener(listener);
		this.findViewById(R.id.request_route_new_driver_plus_button).setOnClickListener(listener);
	}
	//hide_flag = 1 是司机的布局，hide_flag = 2是乘客的布局
	public void hideView(int hide_flag)
	{
		// Any value other than 1, not only 2, hides the passenger layout.
		if(hide_flag == 1)
		{
			this.findViewById(R.id.request_route_new_driver_layout).setVisibility(View.GONE);
		}
		else
		{
			this.findViewById(R.id.request_route_new_passager_layout).setVisibility(View.GONE);
		}
	}
	public void setMyCarList()
	{
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("uid", "0");
		LoadCarRequestTask task = new LoadCarRequestTask(context, new LoadCarRequestListener(){

			@Override
			public void updateProgress(int progress) {
			}

			@Override
			public void onSuccess(LoadCarRequestResult result) {
				cars = result.getCars();
				// getAdapterData fills data and tempCars before the click listener below can index
				// them.
				gridViewAdapter = new AddRouteCarGridViewAdapter(context,getAdapterData());
				carListGridView.setAdapter(gridViewAdapter);	
				carListGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
					{	
						car_id = tempCars.get(position).getCar_id();
						// Clearing every row first and then marking the tapped one leaves exactly
						// one row with select "1".
						setListUnSelect();
						data.get(position).put("select", "1");
						gridViewAdapter.notifyDataSetChanged();
					}
				});
				findViewById(R.id.find_passager_car_info_layout).setVisibility(View.GONE);
				if(tempCars != null && tempCars.size() > 0)
				{
					// The first kept car matches row 0, which getAdapterData already marked as
					// selected.
					car_id = tempCars.get(0).getCar_id();
				}
			}

			@Override
			public void onFailed(LoadCarRequestResult result) {
				((NormalActivity)context).showToast(result.getResultMsg());
			}});
		task.execute(hm);
	}
	/**
	 * Needs data to be non-null, so it only works after getAdapterData has run.
	 */
	public void setListUnSelect()
	{
		for(HashMap<String,Object> hm:data)
		{
			hm.put("select", "0");
		}
	}
	public ArrayList<HashMap<String, Object>> getAdapterData()
	{
		data = new ArrayList<HashMap<String,Object>>();
		if(cars != null && cars.size() > 0)
		{
			int i =0;
			for(Car car:cars)
			{
				// i counts kept rows, not all cars: for cars [A auth, B other, C authapply] the
				// rows are A with select "1" and C with select "0", and tempCars becomes [A, C].
				if(car.getCar_auth_status().equals("auth") || car.getCar_auth_status().equals("authapply")){
					HashMap<String,Object> hm = new HashMap<String,Object>();
					hm.put("brand", car.getBrand() + car.getCar_type());
					hm.put("chepai", car.getPlate());
					if(i == 0)
					{
						hm.put("select","1");
					}
					else
					{
						hm.put("select","0");
					}
					hm.put("carHeader", RootApi.getInstance(context).getModuleApi(5) + "/" + car.getCar_img());
					data.add(hm);
					i++;
					tempCars.add(car);
				}
			}
		}
		return data;
	}
	public int getPrice()
	{
		// The price text must hold an integer, or parseInt throws NumberFormatException.
		int price = Integer.parseInt(priceTextView.getText().toString());
		return price;
	}
	public void setPrice(int price)
	{
		priceTextView.setText(price+"");
	}
	public String getSelectCarId()
	{
		return car_id;
	}
	private class ButtonClickManager implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			// The price is read back from the text on every tap, so the text is the only store of
			// the value.
			int price = Integer.parseInt(priceTextView.getText().toString());
			switch(v.getId())
			{
			case R.id.request_route_new_driver_minus_button:
				// The bound image appears only on the tap after reaching 0: from 1 a tap sets 0,
				// and the next tap leaves 0 and sets order_btn_minus_null.
				if(price <= 0)
				{
					findViewById(R.id.request_route_new_driver_minus_button).setBackgroundResource(R.drawable.order_btn_minus_null);
				}
				else
				{
					findViewById(R.id.request_route_new_driver_minus_button).setBackgroundResource(R.drawable.minus_selector);
					priceTextView.setText((price-1)+"");
				}
			break;
			case R.id.request_route_new_driver_plus_button:
				// Any plus tap restores the minus button's normal background.
				findViewById(R.id.request_route_new_driver_minus_button).setBackgroundResource(R.drawable.minus_selector);
				// At 9999 the value stays put; minus taps never reset the plus background, so it
				// keeps order_btn_plus_null until a plus tap below 9999.
				if(price >= 9999)
				{
					findViewById(R.id.request_route_new_driver_plus_button).setBackgroundResource(R.drawable.order_btn_plus_null);
				}
				else
				{
					findViewById(R.id.request_route_new_driver_plus_button).setBackgroundResource(R.drawable.plus_selector);
					priceTextView.setText((price+1)+"");
				}
			break;
			}
		}
	}
}
