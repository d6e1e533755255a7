/*
 * Runs the car screens end to end under Robolectric, on the CarsBase setup. Each test signs in a
 * fresh user, seeds cars straight at the backend with addCar, then works 我的车辆, the add and edit
 * forms, the brand and model pickers and the licence screen. It checks both the views and the
 * backend's car list read through cars(). Results pass between screens through back, which
 * requires the child to be finishing already. Photos arrive through picture, which answers the
 * form's picture request with a PNG file.
 */
package com.telderex.android.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.AddCarActivity;
import com.telderex.android.activity.CarAuthActivity;
import com.telderex.android.activity.EditCarActivity;
import com.telderex.android.activity.SelectModel2Activity;
import com.telderex.android.activity.SelectModelDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The car jobs, each from the app's start as a new user. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest extends CarsBase {

	/** 我的车辆 lists the cars (model, plate, displacement, gear), toggles edit mode, and returns 1001 on back. */
	@Test
	public void myCarsListAndEditMode() throws Exception {
		Activity index = signIn();
		// Cars come back in the order they were added: A12345 is row 0 and B88888 is row 1.
		addCar("A12345", "pet");
		addCar("B88888");
		Activity my = myCars(index);
		View first = row(my, R.id.my_drive_list, 0);
		// Brand 3 with model 301 shows as 大众 朗逸, with 1.6L and 自动, and plate prefix 1 shows as 京.
		// The list puts a space between brand and model.
		assertEquals("大众 朗逸", text(first, R.id.my_drive_car_pinpai_textview));
		assertEquals("京A12345", text(first, R.id.my_drive_car_chepaihao_textview));
		assertEquals("1.6L", text(first, R.id.my_drive_car_pailiang_textview));
		assertEquals("自动", text(first, R.id.my_drive_car_dang_textview));
		assertEquals("京B88888", text(row(my, R.id.my_drive_list, 1), R.id.my_drive_car_chepaihao_textview));
		// No car has a licence yet, so the no-auth prompt is visible.
		assertEquals(View.VISIBLE, my.findViewById(R.id.mydrive_no_auth_layout).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.car_item_delete_button).getVisibility());
		// The title button toggles edit mode: its text becomes 完成 and each row's delete button
		// appears.
		d.click(my, R.id.my_driver_title_add_button);
		assertEquals("完成", ((Button) my.findViewById(R.id.my_driver_title_add_button)).getText().toString());
		assertEquals(View.VISIBLE, row(my, R.id.my_drive_list, 0).findViewById(R.id.car_item_delete_button).getVisibility());
		d.click(my, R.id.my_drive_back_button);
		// Leaving 我的车辆 by its back button sets result code 1001.
		assertEquals(1001, shadowOf(my).getResultCode());
	}

	/** Brands, then a brand's models, from the backend; the pick comes back to 添加车辆 as brand + model. */
	@Test
	public void pickBrandAndModel() throws Exception {
		Activity my = myCars(signIn());
		d.click(my, R.id.addButton);
		Activity add = d.next(my);
		d.click(add, R.id.add_car_chexing_seletc_textview);
		Activity brands = d.next(add);
		assertEquals(SelectModel2Activity.class, brands.getClass());
		d.awaitAnswers();
		ListView bl = brands.findViewById(R.id.select_car_model_list);
		// The backend's brand list has five entries, and position 2 is 大众. It is clicked with
		// position and id both 2.
		assertEquals(5, bl.getAdapter().getCount());
		assertEquals("大众", text(row(brands, R.id.select_car_model_list, 2), R.id.car_model_list_item_name_textview));
		bl.performItemClick(row(brands, R.id.select_car_model_list, 2), 2, 2);
		Activity models = d.next(brands);
		assertEquals(SelectModelDetailActivity.class, models.getClass());
		d.awaitAnswers();
		assertEquals("速腾", text(row(models, R.id.select_car_model_detail_list, 1), R.id.car_model_list_item_name_textview));
		((ListView) models.findViewById(R.id.select_car_model_detail_list)).performItemClick(row(models, R.id.select_car_model_detail_list, 1), 1, 1);
		// Each picker has finished after the pick, so back is applied twice: models to brands,
		// then brands to the form. The form joins brand and model without a space, unlike the
		// list.
		back(models, brands);
		back(brands, add);
		assertEquals("大众速腾", ((TextView) add.findViewById(R.id.add_car_chexing_seletc_textview)).getText().toString());
	}

	/** Model, plate 沪 + number, two services and a photo from the gallery; the new car then shows in the list. */
	@Test
	public void addCarWithPhoto() throws Exception {
		Activity my = myCars(signIn());
		d.click(my, R.id.addButton);
		Activity add = d.next(my);
		// pickModel bypasses the picker screens by answering the form's request with result 20 and
		// the name and id extras.
		pickModel(add, "丰田卡罗拉", "4", "401");
		((Spinner) add.findViewById(R.id.add_car_plant_spinner)).setSelection(2);
		((EditText) add.findViewById(R.id.add_car_chepaihao_Edittext)).setText("c66666");
		d.click(add, R.id.add_car_service_pet);
		// The air button is stored under idx air_conditioner, and pet under pet.
		d.click(add, R.id.add_car_service_air);
		// The photo comes from the gallery, and the backend then records a car_img starting with
		// car/.
		picture(add, R.id.add_car_auth_picture_imageview, false);
		d.click(add, R.id.add_car_add_button);
		d.awaitAnswers();
		assertEquals("添加车辆成功", toast());
		back(add, my);
		assertEquals("丰田 卡罗拉", text(row(my, R.id.my_drive_list, 0), R.id.my_drive_car_pinpai_textview));
		assertEquals("沪C66666", text(row(my, R.id.my_drive_list, 0), R.id.my_drive_car_chepaihao_textview));
		String cars = cars();
		// Passing the car list as the message shows the whole answer if the check fails.
		assertTrue(cars, cars.contains("\"car_img\":\"car/") && cars.contains("\"idx\":\"pet\"") && cars.contains("\"idx\":\"air_conditioner\""));
	}

	/** A tapped car opens filled in; saved without a photo, then with one. */
	@Test
	public void editCar() throws Exception {
		Activity index = signIn();
		// The car is seeded with smoke, so the smoke click below turns it off, which leaves
		// "service":[] at the backend.
		addCar("D12345", "smoke");
		Activity my = myCars(index);
		Activity edit = tapCar(my, 0);
		assertEquals(EditCarActivity.class, edit.getClass());
		assertEquals("大众朗逸", ((TextView) edit.findViewById(R.id.add_car_chexing_seletc_textview)).getText().toString());
		// Plate prefix 1 selects 京 in the spinner.
		assertEquals("京", ((Spinner) edit.findViewById(R.id.add_car_plant_spinner)).getSelectedItem());
		EditText number = edit.findViewById(R.id.add_car_chepaihao_Edittext);
		assertEquals("D12345", number.getText().toString());
		number.setText("D54321");
		d.click(edit, R.id.add_car_service_smoke);
		d.click(edit, R.id.add_car_add_button);
		d.awaitAnswers();
		back(edit, my);
		assertEquals("京D54321", text(row(my, R.id.my_drive_list, 0), R.id.my_drive_car_chepaihao_textview));
		assertTrue(cars().contains("\"service\":[]"));
		edit = tapCar(my, 0);
		// The second save adds a camera photo: picture writes the PNG to the EXTRA_OUTPUT Uri the
		// form asked the camera to fill.
		picture(edit, R.id.add_car_auth_picture_imageview, true);
		d.click(edit, R.id.add_car_add_button);
		d.awaitAnswers();
		back(edit, my);
		assertTrue(cars().contains("\"car_img\":\"car/"));
	}

	/** In edit mode a row's delete removes the car; the next tap opens the car left; the last one leaves the no-car alert. */
	@Test
	public void deleteCar() throws Exception {
		Activity index = signIn();
		addCar("E11111");
		addCar("E22222");
		Activity my = myCars(index);
		d.click(my, R.id.my_driver_title_add_button);
		// Deleting row 0, E11111, moves E22222 up to row 0.
		row(my, R.id.my_drive_list, 0).findViewById(R.id.car_item_delete_button).performClick();
		d.awaitAnswers();
		assertEquals("删除车辆成功", toast());
		assertEquals("京E22222", text(row(my, R.id.my_drive_list, 0), R.id.my_drive_car_chepaihao_textview));
		// Edit mode does not stop a row tap from opening the edit form for that car.
		assertEquals("E22222", ((EditText) tapCar(my, 0).findViewById(R.id.add_car_chepaihao_Edittext)).getText().toString());
		// Deleting the last car shows the no-car alert and leaves edit mode, so the title reads 编辑
		// again.
		row(my, R.id.my_drive_list, 0).findViewById(R.id.car_item_delete_button).performClick();
		d.awaitAnswers();
		assertEquals(View.VISIBLE, my.findViewById(R.id.mydriver_no_car_alert_layout).getVisibility());
		assertEquals("编辑", ((Button) my.findViewById(R.id.my_driver_title_add_button)).getText().toString());
		assertTrue(cars().contains("\"car_list\":[]"));
	}

	/** A row's 认证 sends the car licence photo; the car is then pending and the prompt goes. */
	@Test
	public void carLicence() throws Exception {
		Activity index = signIn();
		addCar("F12345");
		Activity my = myCars(index);
		// Each row carries its own 认证 button, which starts CarAuthActivity for that car.
		row(my, R.id.my_drive_list, 0).findViewById(R.id.my_drive_list_item_renzheng_button).performClick();
		Activity auth = d.next(my);
		assertEquals(CarAuthActivity.class, auth.getClass());
		picture(auth, R.id.identity_auth_upload_button, false);
		d.click(auth, R.id.identity_auth_submit_button);
		d.awaitAnswers();
		// Submitting sets result 1001 and finishes the screen, so back can hand the result to
		// 我的车辆.
		assertEquals(1001, shadowOf(auth).getResultCode());
		back(auth, my);
		View first = row(my, R.id.my_drive_list, 0);
		assertEquals(View.GONE, first.findViewById(R.id.my_drive_list_item_renzheng_button).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.mydrive_no_auth_layout).getVisibility());
		assertTrue(cars().contains("\"car_auth_status\":\"authapply\""));
		// Module 4, the user gateway, reports car_license as "1" once the licence photo has been
		// sent.
		assertTrue(call(4, "/v2/user/role", null).contains("\"car_license\":\"1\""));
	}

	/** The model as SelectModel2Activity returns it (result 20). */
	private void pickModel(Activity add, String name, String brand, String type) {
		d.click(add, R.id.add_car_chexing_seletc_textview);
		// receiveResult matches the reply to the form's request by this started intent, so it must
		// be the one the click produced.
		Intent asked = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(asked, 20, new Intent().putExtra("name", name).putExtra("car_brand_id", brand).putExtra("car_type_id", type));
	}

	/**
	 * Clicks row i with position and id both i, and returns the screen the click starts; in these
	 * tests that is EditCarActivity.
	 */
	private Activity tapCar(Activity my, int i) {
		ListView l = my.findViewById(R.id.my_drive_list);
		l.performItemClick(row(my, R.id.my_drive_list, i), i, i);
		return d.next(my);
	}
}
