/*
 * Handles billing the passengers of one route. It reads the route id, long-route flag, start time
 * and price from the launching intent, shows the price and a billing date, and loads that date's
 * passengers into a selectable grid. Price edits go through ChargeEditActivity and come back
 * through onActivityResult, which re-runs handleIntent. The free switch swaps the shown price for
 * "0". Picking a new date (long routes only) and every resume reload the passengers, and
 * refreshSendBtnState is re-run after each change to selection or price. Sending posts route,
 * price, date and selected passenger uids through ChargeMakeBillTask and opens
 * ChargeResultActivity on success.
 */
package com.telderex.android.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.ChargePassagersGridViewAdapter;
import com.telderex.android.api.pay.ChargeDetailRequestTask;
import com.telderex.android.api.pay.ChargeMakeBillTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.MyGridView;
import com.dortezo.android.common.api.model.ChargeDetail;
import com.dortezo.android.common.normal.ImageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ChargeActivity extends NormalActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView back;
    private TextView chargePrice;
    private TextView chargeEditPrice;
    private ImageView isFree;
    private TextView chargeDate;
    private TextView selectedPassengersCount;
    private ImageView passengerSelectedState;
    private TextView chargeSend;
    private MyGridView passengers;
    /**
     * Route id from the intent; it is sent both when loading passengers and when making bills.
     */
    private String routeId = null;
    /**
     * Price from the intent, kept so that turning the free switch off can restore it after an edit
     * or the switch replaced modifiedPrice.
     */
    private String routePrice = null;
    /**
     * Price that is shown and billed: starts as routePrice, is replaced by an edited value from
     * ChargeEditActivity, and becomes "0" while the free switch is on.
     */
    private String modifiedPrice = null;
    /**
     * Billing date as a yyyyMMdd string, written only by setChargeDate and the date picker, and
     * used as the date parameter of both requests.
     */
    private String selectedDate = null;
    private boolean isFreeValue = false;
    private boolean isLongRoute = false;
    /**
     * Departure time in milliseconds; 0 means none was given, and then the screen starts on
     * today's date.
     */
    private long shortRouteStartTime = 0;

    /**
     * Both are rebuilt on each successful passenger load; a null adapter means no selectable
     * passengers, which keeps send disabled.
     */
    private ArrayList<ChargeDetail> chargeDetails = null;
    private ChargePassagersGridViewAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge);
        back = (TextView) findViewById(R.id.charge_back_button);
        chargePrice = (TextView) findViewById(R.id.charge_price);
        chargeEditPrice = (TextView) findViewById(R.id.charge_edit_price);
        isFree = (ImageView) findViewById(R.id.charge_isfree);
        chargeDate = (TextView) findViewById(R.id.charge_date);
        selectedPassengersCount = (TextView) findViewById(R.id.charge_selected_passenger_count);
        passengerSelectedState = (ImageView) findViewById(R.id.charge_passenger_select_state);
        chargeSend = (TextView) findViewById(R.id.charge_send);
        passengers = (MyGridView) findViewById(R.id.charge_passengers);

        back.setOnClickListener(this);
        chargePrice.setOnClickListener(this);
        chargeEditPrice.setOnClickListener(this);
        isFree.setOnClickListener(this);
        chargeDate.setOnClickListener(this);
        passengerSelectedState.setOnClickListener(this);
        chargeSend.setOnClickListener(this);
        passengers.setOnItemClickListener(this);
        setDotLine();
        // Must run before the date is chosen below, since it sets isLongRoute and
        // shortRouteStartTime that the choice depends on.
        handleIntent(getIntent());

        // 根据是否是长期还是短期设置最初显示的日期
        // 长期则默认为当天的日期
        // 短期则默认为行程的发车日期
        if (!isLongRoute && shortRouteStartTime > 0) {
            setChargeDate(new Date(shortRouteStartTime));
        }
        else {
            setChargeDate(new Date());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate has set selectedDate and again on every return to this screen,
        // including from the price editor. Each run reloads the list, which resets the selection
        // to all passengers.
        loadPassengers(routeId, selectedDate);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Each key is read only when present, so a result from ChargeEditActivity carrying
        // route_id and modified_price leaves isLongRoute, the start time and routePrice as they
        // were.
        if (intent != null && intent.getExtras() != null) {
            Bundle bd = intent.getExtras();
            if (bd.containsKey("route_id")) {
                routeId = bd.getString("route_id");
            }
            if (bd.containsKey("long_flag")) {
                // Only the exact string "1" marks a long route; any other value, including null,
                // makes it short.
                isLongRoute = "1".equals(bd.getString("long_flag")) ? true
                        : false;
            }
            if (bd.containsKey("start_time")) {
                String startTime = bd.getString("start_time");
                if (!TextUtils.isEmpty(startTime)) {
                    // The extra is in seconds, so "60" becomes 60000 ms; an empty value keeps the
                    // previous time.
                    shortRouteStartTime = Long.parseLong(startTime) * 1000;
                }
            }
            if (bd.containsKey("route_price")) {
                routePrice = bd.getString("route_price");
                // Resets the billed price to the route price; a non-null modified_price below then
                // overrides it.
                modifiedPrice = routePrice;
            }
            if (bd.containsKey("modified_price")
                    && bd.getString("modified_price") != null) {
                modifiedPrice = bd.getString("modified_price");
            }

            // Digits are drawn at 70 dip and the one-character suffix at 15 dip, e.g. "25元" gets
            // 70 on indices 0–2 and 15 on 2–3.
            SpannableString ssb = new SpannableString(modifiedPrice + "元");
            ssb.setSpan(new AbsoluteSizeSpan(70, true), 0,
                    modifiedPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(15, true),
                    modifiedPrice.length(), modifiedPrice.length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            chargePrice.setText(ssb);
        }
    }

    private void setChargeDate(Date date) {
        // One format builds the request value and the other the label; both use the same Date, so
        // label and parameter agree.
        SimpleDateFormat fdValue = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        SimpleDateFormat fdShow = new SimpleDateFormat("yyyy 年 MM 月 dd 日",
                Locale.CHINA);
        selectedDate = fdValue.format(date);

        SpannableString ss = new SpannableString(fdShow.format(date));
        // Span indices follow the 16-character label "yyyy 年 MM 月 dd 日": digits at 0–4, 7–9 and
        // 12–14 at 30 dip, and the separators with their spaces at 4–7, 9–12 and 14–16 at 16 dip.
        ss.setSpan(new AbsoluteSizeSpan(30, true), 0, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(16, true), 4, 7,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(30, true), 7, 9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(16, true), 9, 12,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(30, true), 12, 14,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(16, true), 14, 16,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        chargeDate.setText(ss);
    }

    public void loadPassengers(String routeId, String date) {
        hideNoInternet();
        // Clears the old list and drops the adapter before the request. Until a result arrives,
        // refreshSendBtnState sees no adapter and keeps send disabled.
        if (chargeDetails != null) {
            chargeDetails.clear();
        }
        if (adapter != null) {
            adapter = null;
        }

        // The request is keyed by route and yyyyMMdd date, so the list shown always belongs to the
        // date in the label.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("routeid", routeId);
        map.put("date", date);
        (new ChargeDetailRequestTask(this,
                new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<ChargeDetail>>() {

                    @Override
                    public void onSuccess(
                            BlockingUiAsyncTask.TaskResult<ArrayList<ChargeDetail>> result) {
                        chargeDetails = result.getResult();
                        if (chargeDetails != null && chargeDetails.size() > 0) {
                            findViewById(R.id.charge_nopassenger_layout)
                                    .setVisibility(View.GONE);
                            findViewById(R.id.charge_passenger_layout)
                                    .setVisibility(View.VISIBLE);

                            // One column per passenger up to three: 2 passengers give 2 columns,
                            // and 5 give 3 columns in two rows.
                            if (chargeDetails.size() <= 3) {
                                passengers.setNumColumns(chargeDetails.size());
                            }
                            else {
                                passengers.setNumColumns(3);
                            }
                            adapter = new ChargePassagersGridViewAdapter(
                                    ChargeActivity.this, chargeDetails);
                            passengers.setAdapter(adapter);
                            //创建执行完之后默认是全选状态
                            adapter.onAllSelected();
                            // Locks the select-all icon when nothing ended up selected; otherwise
                            // it becomes a toggle handled in onClick.
                            if (adapter.isAllUnSelected()) {
                                passengerSelectedState.setClickable(false);
                                passengerSelectedState
                                        .setImageResource(R.drawable.charge_unselected);
                            }
                            else {
                                passengerSelectedState.setClickable(true);
                                passengerSelectedState
                                        .setImageResource(R.drawable.charge_all_selected);
                            }
                            
                            // The count label shows the number of selected uids, which right after
                            // the load is every passenger the adapter selected.
                            selectedPassengersCount.setText(String
                                    .valueOf(adapter.getSelectedPassengerUids()
                                            .size()));
                        }
                        else {
                            findViewById(R.id.charge_nopassenger_layout)
                                    .setVisibility(View.VISIBLE);
                            findViewById(R.id.charge_passenger_layout)
                                    .setVisibility(View.GONE);

                            passengerSelectedState.setClickable(false);
                            passengerSelectedState.setImageResource(R.drawable.charge_unselected);
                        }

                        // Runs after both branches so send reflects the new adapter, or its
                        // absence when the list is empty.
                        refreshSendBtnState();
                    }

                    @Override
                    public void onFailed(
                            BlockingUiAsyncTask.TaskResult<ArrayList<ChargeDetail>> result) {
                        // The adapter was nulled at the start of loadPassengers, so after a
                        // failure send stays disabled and the empty layout is shown.
                        showToast(result.getMessage());
                        findViewById(R.id.charge_nopassenger_layout)
                                .setVisibility(View.VISIBLE);
                        findViewById(R.id.charge_passenger_layout).setVisibility(
                                View.GONE);
                        refreshSendBtnState();
                    }

                })).execute(new HashMap[] {
            map
        });
    }

    public void makeBills(String routeId, String chargePrice, String date,
            ArrayList<String> passengerUids) {
        hideNoInternet();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("rid", routeId);
        // An empty price is sent as "0"; otherwise the integer price is multiplied by 100, so "25"
        // is sent as "2500".
        map.put("price",
                TextUtils.isEmpty(chargePrice) ? "0"
                        : String.valueOf(Integer.parseInt(chargePrice) * 100));
        map.put("input_date", date);
        if (passengerUids != null && passengerUids.size() > 0) {
            for (int i = 0; i < passengerUids.size(); i++) {
                // Each selected uid becomes an indexed parameter, passenger[0], passenger[1] and
                // so on, in the adapter's order.
                map.put("passenger[" + i + "]", passengerUids.get(i));
            }
        }

        (new ChargeMakeBillTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

            @Override
            public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
                Intent intent = new Intent(ChargeActivity.this,
                        ChargeResultActivity.class);
                // Request code 0; only the result code matters in onActivityResult, where 2 closes
                // this screen as well.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
                showToast(result.getMessage());
            }

        })).execute(new HashMap[] {
            map
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 comes from ChargeEditActivity with modified_price, and handleIntent
        // redraws the price from it; onResume then reloads the passengers.
        if (resultCode == 1) {
            handleIntent(data);
        }
        else if (resultCode == 2) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.charge_back_button:
            finish();
            break;
        case R.id.charge_price:
        case R.id.charge_edit_price:
            Intent editPrice = new Intent(this, ChargeEditActivity.class);
            Bundle bd = new Bundle();
            bd.putString("route_id", routeId);
            // Passes the current billed price, not the original, so the editor opens on the value
            // now shown.
            bd.putString("route_price", modifiedPrice);
            editPrice.putExtras(bd);
            startActivityForResult(editPrice, 1);
            break;
        case R.id.charge_isfree:
            // Toggles free mode. Turning it off restores routePrice and drops any earlier edit,
            // and re-enables editing; turning it on bills "0", shows the free label and hides the
            // edit control.
            if (isFreeValue) {
                isFreeValue = false;
                isFree.setImageResource(R.drawable.switch_off);
                modifiedPrice = routePrice;

                SpannableString ssb = new SpannableString(modifiedPrice + "元");
                ssb.setSpan(new AbsoluteSizeSpan(70, true), 0,
                        modifiedPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new AbsoluteSizeSpan(15, true),
                        modifiedPrice.length(), routePrice.length() + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                chargePrice.setText(ssb);
                chargeEditPrice.setVisibility(View.VISIBLE);
                chargePrice.setClickable(true);
            }
            else {
                isFreeValue = true;
                modifiedPrice = "0";
                isFree.setImageResource(R.drawable.switch_on);

                // The two-character free label is drawn at 50 dip across indices 0–2.
                SpannableString ssb = new SpannableString("免费");
                ssb.setSpan(new AbsoluteSizeSpan(50, true), 0, 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                chargePrice.setText(ssb);
                chargePrice.setClickable(false);
                chargeEditPrice.setVisibility(View.GONE);
            }
            // The free switch alone satisfies the price condition, so send may become enabled with
            // price "0".
            refreshSendBtnState();
            break;
        case R.id.charge_date:
            // Only long routes can change the date; short routes keep the departure date set in
            // onCreate.
            if (isLongRoute) {
                DatePickerDialog dialog = new DatePickerDialog(
                        ChargeActivity.this, new DatePickerDialog.OnDateSetListener() {
                            // Guards each dialog against handling the date more than once, since
                            // each handling reloads the passengers.
                            private boolean isSet = false;

                            @Override
                            public void onDateSet(DatePicker dp, int year,
                                    int month, int dayOfMonth) {
                                if (!isSet) {
                                    isSet = true;
                                    SimpleDateFormat sdf = new SimpleDateFormat(
                                            "yyyyMMdd", Locale.CHINA);
                                    // DatePicker months start at 0, so index 0 becomes month 1.
                                    // The builder then pads month and day to two digits: month 1
                                    // and day 5 give "01" and "05".
                                    month += 1;
                                    StringBuilder temp = new StringBuilder();
                                    temp.append(year);
                                    if (month < 10) {
                                        temp.append("0").append(month);
                                    }
                                    else {
                                        temp.append(month);
                                    }
                                    if (dayOfMonth < 10) {
                                        temp.append("0").append(dayOfMonth);
                                    }
                                    else {
                                        temp.append(dayOfMonth);
                                    }
                                    selectedDate = temp.toString();
                                    // If parsing fails, the label falls back to today's date,
                                    // while selectedDate keeps the built string.
                                    Date date = new Date();
                                    try {
                                        date = sdf.parse(temp.toString());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    setChargeDate(date);
                                    // 每次发起重新请求
                                    loadPassengers(routeId, selectedDate);
                                }
                            }
                        }, Calendar.getInstance().get(Calendar.YEAR), Calendar
                                .getInstance().get(Calendar.MONTH), Calendar
                                .getInstance().get(Calendar.DATE));
                // With both turned off, the back key and touches outside do not dismiss the
                // dialog; it opens on today's date.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
            break;
        case R.id.charge_passenger_select_state:
            if (adapter != null) {
                // Acts as a toggle: when all are selected it clears them, and in any other state,
                // whether none or some are selected, it selects all.
                if (adapter.isAllSelected()) {
                    adapter.onAllUnSelected();
                    passengerSelectedState
                            .setImageResource(R.drawable.charge_unselected);
                }
                else if (adapter.isAllUnSelected()) {
                    adapter.onAllSelected();
                    passengerSelectedState
                            .setImageResource(R.drawable.charge_all_selected);
                }
                else {
                    adapter.onAllSelected();
                    passengerSelectedState
                            .setImageResource(R.drawable.charge_all_selected);
                }
                selectedPassengersCount.setText(String.valueOf(adapter
                        .getSelectedPassengerUids().size()));
                refreshSendBtnState();
            }
            break;
        case R.id.charge_send:
            if (adapter != null) {
                // Bills the current modifiedPrice and selectedDate for the uids selected at the
                // moment of the click.
                makeBills(routeId, modifiedPrice, selectedDate,
                        adapter.getSelectedPassengerUids());
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (adapter != null) {
            // Toggles one passenger, then shows the icon for the new state: all, none, or the
            // partly selected icon for a mix.
            adapter.onPassengerClick(position);
            if (adapter.isAllSelected()) {
                passengerSelectedState
                        .setImageResource(R.drawable.charge_all_selected);
            }
            else if (adapter.isAllUnSelected()) {
                passengerSelectedState
                        .setImageResource(R.drawable.charge_unselected);
            }
            else {
                passengerSelectedState
                        .setImageResource(R.drawable.charge_partselected);
            }
            selectedPassengersCount.setText(String.valueOf(adapter
                    .getSelectedPassengerUids().size()));
        }
        // Runs even without an adapter, which keeps send disabled in that case.
        refreshSendBtnState();
    }

    /**
     * Send is enabled only with at least one selected passenger and a price to bill: the shown
     * (possibly edited) modifiedPrice neither empty nor "0", or the free switch on.
     */
    private void refreshSendBtnState() {
        if (adapter != null) {
            int selectedSize = adapter.getSelectedPassengerUids().size();
            if (selectedSize > 0) {
                // The enable here is only provisional; the price check that follows decides the
                // final state.
                chargeSend.setEnabled(true);
                if (isFreeValue || !TextUtils.isEmpty(modifiedPrice) && !"0".equals(modifiedPrice)) {
                    chargeSend.setEnabled(true);
                }
                else {
                    chargeSend.setEnabled(false);
                }
            }
            else {
                chargeSend.setEnabled(false);
            }
        }
        else {
            chargeSend.setEnabled(false);
        }
    }

    /**
     * Builds the divider by repeating the img_div bitmap across the screen width from
     * GlobalVariables and sets it as the dot_line view's background.
     */
    private void setDotLine() {
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.img_div);
        Bitmap dotBmp = ImageUtils.createRepeater(
                GlobalVariables.SCREEN_WIDTH, bmp);
        findViewById(R.id.dot_line).setBackgroundDrawable(
                new BitmapDrawable(dotBmp));
    }
}
