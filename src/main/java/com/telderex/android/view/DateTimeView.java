/*
 * Hosts a DatePicker and a 24-hour TimePicker that start from a Calendar and send each change to a
 * single listener with the full current date and time. A date change goes through onTimeChanged
 * with the picker's current hour and minute, so both paths report the same way. The OK button is
 * only exposed through getOkButton, and the caller attaches its action.
 */
package com.telderex.android.view;

import android.content.Context;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import cn.calrilia.android.R;

import java.util.Calendar;

/**
 * Date and 24-hour time pickers with an OK button, opened on the given time. Every change reports
 * the whole selection (month 0-based); the caller handles OK.
 */
public class DateTimeView extends LinearLayout implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {

	public interface onDateTimeSelectListener {
		void onDateTimeSelect(int year, int month, int date, int hour, int minute);
	}

	private DatePicker datePicker;
	private TimePicker timePicker;
	private onDateTimeSelectListener listener;

	public DateTimeView(Context context, Calendar calendar, onDateTimeSelectListener listener) {
		super(context);
		this.listener = listener;
		inflate(context, R.layout.date_time_view, this);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		// The calendar is only read here. Later changes go to the listener and are never written
		// back to the calendar.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);
	}

	/**
	 * Only the time is chosen, e.g. for a weekly route.
	 */
	public void hideDatePicker() {
		// The date picker is hidden, not removed, so onDateChanged can still fire and report its
		// values.
		datePicker.setVisibility(GONE);
	}

	public Button getOkButton() {
		return (Button) findViewById(R.id.date_time_okButton);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		// For example, picking a new day while the time shows 08:30 reports that day with hour 8
		// and minute 30.
		onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
	}

	@Override
	public void onTimeChanged(TimePicker view, int hour, int minute) {
		listener.onDateTimeSelect(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), hour, minute);
	}
}
