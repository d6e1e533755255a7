/*
 * Checks the rules the car area keeps, under Robolectric and on the CarsBase setup. It covers what
 * 我的车辆 shows with no cars, and which add-form refusals appear at once versus after the backend
 * answers. It also checks how a car with a pending licence limits delete and edit, and that both
 * car-loading tasks read services by idx. Finally it checks how a user's home page lists cars with
 * a masked plate.
 */
package com.telderex.android.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.user.car.LoadCarRequestListener;
import com.dortezo.android.common.api.user.car.LoadCarRequestResult;
import com.telderex.android.activity.UserHomeActivity;
import com.telderex.android.api.user.car.GetMyCarAsyncTask;
import com.telderex.android.api.user.car.LoadCarRequestTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules, branches and refusals the car jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CarRulesTest extends CarsBase {

	/** Without cars: the no-car alert, no list, and 编辑 does nothing. */
	@Test
	public void noCars() throws Exception {
		Activity my = myCars(signIn());
		assertEquals(View.VISIBLE, my.findViewById(R.id.mydriver_no_car_alert_layout).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.my_drive_list).getVisibility());
		d.click(my, R.id.my_driver_title_add_button);
		// text() takes a View, so the title is read through the decor view. It still reads 编辑
		// because edit mode does not turn on without cars.
		assertEquals("编辑", text(my.getWindow().getDecorView(), R.id.my_driver_title_add_button));
	}

	/** A car needs a model and a plate number; the backend refuses a malformed plate and the form stays. */
	@Test
	public void addCarRefusals() throws Exception {
		Activity my = myCars(signIn());
		d.click(my, R.id.addButton);
		Activity add = d.next(my);
		((EditText) add.findViewById(R.id.add_car_chepaihao_Edittext)).setText("1234");
		d.click(add, R.id.add_car_add_button);
		assertEquals("请选择车型", toast());
		d.click(add, R.id.add_car_chexing_seletc_textview);
		Intent asked = shadowOf(add).getNextStartedActivityForResult().intent;
		// The model arrives as a result 20, as SelectModel2Activity would return it.
		shadowOf(add).receiveResult(asked, 20, new Intent().putExtra("name", "本田雅阁").putExtra("car_brand_id", "1").putExtra("car_type_id", "101"));
		d.click(add, R.id.add_car_add_button);
		d.awaitAnswers();
		// With a model picked, the plate 1234 is sent and refused as malformed once the answer
		// comes in.
		assertEquals("车牌号码格式不正确", toast());
		((EditText) add.findViewById(R.id.add_car_chepaihao_Edittext)).setText("");
		d.click(add, R.id.add_car_add_button);
		// An empty plate is refused right after the click, and the form stays open.
		assertEquals("请填写车牌号", toast());
		assertFalse(add.isFinishing());
		assertTrue(cars().contains("\"car_list\":[]"));
	}

	/** A pending car: labelled, can't be deleted, and its edit changes only the services. */
	@Test
	public void pendingCar() throws Exception {
		Activity index = signIn();
		addCar("G12345", "pet");
		// The greedy leading .* keeps the last car_id in the answer; with one car, that is
		// G12345's.
		String id = cars().replaceAll(".*\"car_id\":\"([^\"]+)\".*", "$1");
		// The licence upload for this car_id answers 1001 and leaves the car pending, so the
		// no-auth prompt is hidden below.
		assertTrue(upload("/car_license/-", "car_id", id).contains("1001"));
		Activity my = myCars(index);
		assertEquals(View.GONE, my.findViewById(R.id.mydrive_no_auth_layout).getVisibility());
		d.click(my, R.id.my_driver_title_add_button);
		row(my, R.id.my_drive_list, 0).findViewById(R.id.car_item_delete_button).performClick();
		d.awaitAnswers();
		// A car with a pending licence cannot be deleted; the row stays and the refusal comes as a
		// toast.
		assertEquals("无法删除认证中的车辆", toast());
		ListView l = my.findViewById(R.id.my_drive_list);
		l.performItemClick(row(my, R.id.my_drive_list, 0), 0, 0);
		Activity edit = d.next(my);
		EditText number = edit.findViewById(R.id.add_car_chepaihao_Edittext);
		// The plate field is disabled, but setText still changes it programmatically, so the
		// stored 京G12345 below shows the typed plate is not saved.
		assertFalse(number.isEnabled());
		number.setText("Z99999");
		d.click(edit, R.id.add_car_service_food);
		d.click(edit, R.id.add_car_add_button);
		d.awaitAnswers();
		String cars = cars();
		// Only the services change: food is added and the seeded pet is kept.
		assertTrue(cars, cars.contains("京G12345") && cars.contains("\"idx\":\"food\"") && cars.contains("\"idx\":\"pet\""));
	}

	/** The car lists (my cars, and cars for a route) give each service by its idx. */
	@Test
	public void servicesByIdx() throws Exception {
		Activity index = signIn();
		addCar("H12345", "air_conditioner");
		List<Car> got = new ArrayList<Car>();
		// Both tasks run with empty params and add their cars to one list. Their failure callbacks
		// do nothing, so a failure shows only as a short count.
		new GetMyCarAsyncTask(index, new OnTaskCompleteListener<ArrayList<Car>>() {
			public void onSuccess(TaskResult<ArrayList<Car>> r) {
				got.addAll(r.getResult());
			}

			public void onFailed(TaskResult<ArrayList<Car>> r) {
			}
		}).execute(new HashMap<String, String>());
		new LoadCarRequestTask(index, new LoadCarRequestListener() {
			public void onSuccess(LoadCarRequestResult r) {
				got.addAll(r.getCars());
			}

			public void onFailed(LoadCarRequestResult r) {
			}

			public void updateProgress(int p) {
			}
		}).execute(new HashMap<String, String>());
		d.awaitAnswers();
		// One car from each task gives two in all.
		assertEquals(2, got.size());
		for (Car c : got)
			assertEquals("air_conditioner", c.getServices().get(0).getIdx());
	}

	/** A user's page shows each car (CarDetailView): model, plate masked, services offered. */
	@Test
	public void userPageShowsCars() throws Exception {
		Activity index = signIn();
		addCar("K12345", "pet");
		// The home page is opened for the signed-in user's own uid.
		Activity home = d.open(new Intent(index, UserHomeActivity.class).putExtra("uid", uid));
		d.awaitAnswers();
		View car = ((ViewGroup) home.findViewById(R.id.user_home_car_layout)).getChildAt(0);
		assertEquals("大众朗逸", text(car, R.id.route_detail_chexing_textview));
		// K12345 is masked to K1***5: the first two and the last character are kept, and the three
		// between are starred.
		assertEquals("京K1***5", text(car, R.id.route_detail_chepai_textview));
		assertEquals("允许携带宠物", text(car, R.id.route_detail_service_pet_title));
		// Smoke was not offered for this car, so the page states it is not allowed.
		assertEquals("不允许在车内吸烟", text(car, R.id.route_detail_service_smoke_title));
	}
}
