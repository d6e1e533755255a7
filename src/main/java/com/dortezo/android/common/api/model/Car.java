package com.dortezo.android.common.api.model;

import java.util.ArrayList;

public class Car {
	private String uid;
	private String car_id;
	private String brand;
	private String brand_id;
	private String car_type;
	private String car_type_id;
	private String car_img;
	private String displacement;
	private String gear;
	private String plate;
	private String car_age;
	private String car_auth_status;
	private String carHeader;
	private String carServiceString;
	private String engineNumber;
	private String framNumber;
	private ArrayList<CarServiceModel> services;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getCar_type_id() {
		return car_type_id;
	}

	public void setCar_type_id(String car_type_id) {
		this.car_type_id = car_type_id;
	}

	public String getCar_img() {
		return car_img;
	}

	public void setCar_img(String car_img) {
		this.car_img = car_img;
	}

	public String getDisplacement() {
		return displacement;
	}

	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}

	public String getGear() {
		return gear;
	}

	public void setGear(String gear) {
		this.gear = gear;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public String getCar_age() {
		return car_age;
	}

	public void setCar_age(String car_age) {
		this.car_age = car_age;
	}

	public String getCar_auth_status() {
		return car_auth_status;
	}

	public void setCar_auth_status(String car_auth_status) {
		this.car_auth_status = car_auth_status;
	}

	public void setCarHeader(String carHeader) {
		this.carHeader = carHeader;
	}

	public String getCarServiceString() {
		return carServiceString;
	}

	public void setCarServiceString(String carServiceString) {
		this.carServiceString = carServiceString;
	}

	public String getEngineNumber() {
		return engineNumber;
	}

	public void setEngineNumber(String engineNumber) {
		this.engineNumber = engineNumber;
	}

	public String getFramNumber() {
		return framNumber;
	}

	public void setFramNumber(String framNumber) {
		this.framNumber = framNumber;
	}

	public ArrayList<CarServiceModel> getServices() {
		return services;
	}

	public void setServices(ArrayList<CarServiceModel> services) {
		this.services = services;
	}
}
