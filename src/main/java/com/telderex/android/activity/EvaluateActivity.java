/*
 * Lets the user score and comment on one or more people and send those ratings to the server.
 * onCreate builds one row per user through parseUsers and addView. Each row's five star images
 * share a listener that calls setStar, and its text box writes into the same User object, so the
 * users list is the state that submit later reads. Submit turns every user into indexed
 * assesses[i] form fields next to route_id and trade_no and hands them to EvaluateRequestTask. On
 * success the screen returns result code 100 and closes.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.evaluate.EvaluateRequestTask;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.evaluate.EvaluateRequestListener;
import com.dortezo.android.common.api.user.evaluate.EvaluateRequestResult;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.SoftInputManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Screen for rating the users passed in the "users" or "user" extra. The chosen score is stored in each User's
 * phone field and the typed comment in its job field, and submit reads both back from there.
 */
public class EvaluateActivity extends NormalActivity {

    /**
     * Container that receives one inflated evaluate_item row per user, in the same order as the
     * users list; hideAllContentEdit walks its children by index.
     */
    private LinearLayout mainLyout;

    /**
     * Created lazily by parseUsers; submit indexes it to build assesses[i], so row i and entry i
     * describe the same person.
     */
    private ArrayList<User> users;

    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate);

        mainLyout = (LinearLayout) findViewById(R.id.evaluate_main_layout);

        // Must run after mainLyout is found, because addView appends each row to it.
        parseUsers();

        findViewById(R.id.evaluate_scroll_main_layout).setOnTouchListener(
                new View.OnTouchListener() {

                    // Hides the keyboard on the first touch of the scroll area; returning false
                    // leaves the event unconsumed so scrolling and child clicks still work.
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            SoftInputManager.hideSoftInput(EvaluateActivity.this);
                        }
                        return false;
                    }
                });

        titleTextView = (TextView) findViewById(R.id.evaluate_title_textview);
        
        // A "type" extra of "1" selects the passenger prompt; any other value selects the driver
        // prompt. The extras bundle and the "type" value must both be present, or equals is called
        // on null.
        if(getIntent().getExtras().getString("type").equals("1")){
        	titleTextView.setText(R.string.evulate_passager_alert);
        }else{
        	titleTextView.setText(R.string.evulate_driver_alert);
        }
    }

    /**
     * 添加一个View
     * 
     * @param user
     */
    public void addView(final User user) {
        // add view
        View view = getLayoutInflater().inflate(R.layout.evaluate_item, null);
        // Builds and appends one row for the user, then wires its stars and text box to mutate
        // that same User object, so later edits are visible to submit without any lookup.
        ImageView headerImageView = (ImageView) view
                .findViewById(R.id.evaluate_item_header_imageview);

        // 性别
        ImageView genderImageView = (ImageView) view
                .findViewById(R.id.evaluate_item_gender_imageview);
        // A null gender or the literal string "null" hides the icon; "male" and "female" pick a
        // drawable; any other value leaves the icon as the layout defines it.
        if (user.getSexuality() != null
                && !"null".equals(user.getSexuality())) {
            if (user.getSexuality().equals("male")) {
                genderImageView
                        .setImageResource(R.drawable.route_img_bg_gender_male);
            } else if (user.getSexuality().equals("female")) {
                genderImageView
                        .setImageResource(R.drawable.route_img_bg_gender_female);
            }
        } else {
            genderImageView.setVisibility(View.GONE);
        }
        
        // Only identity 2 shows the badge image; every other value, including the 0 that optInt
        // gives when the field is absent, hides it.
        if(user.getIdentity() == 2){
            view.findViewById(R.id.evaluate_item_header_v_imageview).setVisibility(
                    View.VISIBLE);
        }else{
            view.findViewById(R.id.evaluate_item_header_v_imageview).setVisibility(
                    View.GONE);
        }

        // The default profile image is set first, then loadImage is asked to put the header path
        // into the same view.
        headerImageView.setImageResource(R.drawable.img_profile_defult);
        ImageUtil.loadImage(EvaluateActivity.this, user.getHeaderPath(),
                headerImageView, 0, 0);

        // 昵称
        TextView nameTextView = (TextView) view
                .findViewById(R.id.evaluate_item_name_textview);
        nameTextView.setText(user.getNickName());

        // The row is added before its listeners are attached; the shared listener keeps its own
        // reference to this row, so it does not depend on the row's position.
        mainLyout.addView(view);
        
        // One listener instance serves all five stars of this row and tells them apart by view id
        // in onClick.
        final OnViewClickListener listener = new OnViewClickListener(user,
                view);
        // 星星点击事件
        view.findViewById(R.id.evaluate_item_start_first_imageview)
                .setOnClickListener(listener);
        view.findViewById(R.id.evaluate_item_start_second_imageview)
                .setOnClickListener(listener);
        view.findViewById(R.id.evaluate_item_start_third_imageview)
                .setOnClickListener(listener);
        view.findViewById(R.id.evaluate_item_start_forth_imageview)
                .setOnClickListener(listener);
        view.findViewById(R.id.evaluate_item_start_fifth_imageview)
                .setOnClickListener(listener);

        final EditText conEditText = (EditText) view
                .findViewById(R.id.evaluate_item_content_editext);
        conEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            // Copies the whole current text into the user on every edit, so the latest text is
            // always what submit sends.
            public void afterTextChanged(Editable s) {
                user.setJob(conEditText.getText().toString());
            }
        });

        // 内容点击事件
        view.findViewById(R.id.evaluate_item_content_editext)
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    // On focus, clears the box only when it still holds the literal prompt string,
                    // so text the user typed is never wiped.
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) // 得到焦点
                        {
                            if (conEditText.getText()
                                    .toString().equals("请输入评价内容")) {
                                conEditText.setText("");
                            }
                        }
                    }
                });
    }

    /**
     * Builds one map per user with keys name, uid and profile_img. It returns an empty list when
     * users is null or empty.
     */
    public ArrayList<HashMap<String, Object>> getData() {
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        if (users != null && users.size() > 0) {
            for (User user : users) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name", user.getNickName());
                map.put("uid", user.getUid());
                map.put("profile_img", user.getHeaderPath());
                data.add(map);
            }
        }

        return data;
    }

    /**
     * Adds the users of the "users" extra, else exactly one user, from the "user" extra. A null
     * extra throws inside addView before anything is added to the list.
     */
    public void parseUsers() {

        // Because the list is only created when null, calling parseUsers again appends to the
        // existing users and rows.
        if (users == null) {
            users = new ArrayList<User>();
        }

        // The route detail sends "users", a JSON array of {uid, nick, profile_img, gender, identity}.
        if (getIntent().hasExtra("users")) {
            try {
                // A JSONException stops the loop at the bad entry. Users already parsed keep their
                // rows, and the method still returns without trying the "user" extra.
                JSONArray arr = new JSONArray(getIntent().getStringExtra("users"));
                for (int i = 0; i < arr.length(); i++) {
                    User user = new User();
                    user.setUid(arr.getJSONObject(i).getString("uid"));
                    user.setNickName(arr.getJSONObject(i).getString("nick"));
                    user.setHeaderPath(arr.getJSONObject(i).getString("profile_img"));
                    // Null, not an empty string, is the default so that addView's null check hides
                    // the gender icon when the field is absent.
                    user.setSexuality(arr.getJSONObject(i).optString("gender", null));
                    user.setIdentity(arr.getJSONObject(i).optInt("identity"));
                    // addView runs before users.add, so a row exists for every user in the list,
                    // in the same order.
                    addView(user);
                    users.add(user);
                }
            } catch (JSONException e) {
                DortezoLog.logE(e, this);
            }
            // Returning here means the "user" extra is ignored whenever "users" is present.
            return;
        }
        // Fallback path: exactly one user comes from the serialized "user" extra.
        User user = (User) getIntent().getSerializableExtra("user");
        addView(user);
        users.add(user);
    }

    public void onViewClick(View v) {
        switch (v.getId()) {
        case R.id.evaluate_back_button:
            onBackPressed();
            break;
        case R.id.evaluate_submit_button:
        	/**
             * 把数据提交到服务器
             */
            HashMap<String, String> map = new HashMap<String, String>();
            // route_id and trade_no are read from the launch extras, so they apply to every
            // assessment in the request.
            map.put("route_id", getIntent().getExtras().getString("route_id"));
            map.put("trade_no", getIntent().getExtras().getString("trade_no"));
            // With no users nothing is put in a task and no request is sent; the click simply does
            // nothing.
            if (users != null && users.size() > 0) {
                for (int i = 0; i < users.size(); ++i) {

                    // Each user gets bracketed keys, e.g. user 0 yields
                    // assesses[0][recive_assess_uid], assesses[0][score] and
                    // assesses[0][assess_content].
                    String title = "assesses[" + i + "]";
                
                    map.put(title + "[recive_assess_uid]",
                            users.get(i).getUid());

                    // A user whose stars were never touched has no score, so "10" (the same value
                    // as five stars in setStar) is sent. For example, with two users where only
                    // the first chose three stars, the scores sent are "6" and "10". This also
                    // writes the value back into the User.
                    if (users.get(i).getPhone() == null
                            || "".equals(users.get(i).getPhone())
                            || "null".equals(users.get(i).getPhone())) {
                        users.get(i).setPhone("10");
                    }
                    map.put(title + "[score]", users.get(i).getPhone());

                    // A null or "null" comment becomes "", so URLEncoder.encode below never
                    // receives null.
                    if (users.get(i).getJob() == null
                            || "null".equals(users.get(i).getJob())) {
                        users.get(i).setJob("");
                    }

                    // The comment is URL-encoded as UTF-8; if encoding throws, the raw text is
                    // sent instead and the error is logged.
                    try {
                        map.put(title + "[assess_content]",
                                URLEncoder.encode(users.get(i).getJob(),
                                        "UTF-8"));
                    } catch (Exception e) {
                        map.put(title + "[assess_content]", users.get(i)
                                .getJob());
                        DortezoLog.logE(e, this);
                    }
                }

                EvaluateRequestTask task = new EvaluateRequestTask(
                        EvaluateActivity.this,
                        new EvaluateRequestListener() {

                            @Override
                            public void updateProgress(int progress) {

                            }

                            @Override
                            public void onSuccess(
                                    EvaluateRequestResult result) {
                                // Result code 100 with an empty intent tells the caller that the
                                // ratings were saved, and finish closes the screen.
                                showToast("评价成功");
                                Intent intent = new Intent();
                                setResult(100, intent);
                                finish();
                            }

                            @Override
                            public void onFailed(EvaluateRequestResult result) {
                                // On failure only the server message is shown; the screen and the
                                // entered ratings stay as they are.
                                showToast(result.getResultMsg());
                            }

                        });
                task.execute(map);
            }
            break;
        }
    }

    /**
     * Click handler bound to one row and its user. Each star hides every row's text box, shows
     * this row's box, then calls setStar with the star's position from 1 to 5.
     */
    private class OnViewClickListener implements View.OnClickListener {
        private User user;
        private View view;

        public OnViewClickListener(User user, View view) {
            this.user = user;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Hiding every row's box first leaves at most one text box visible after a click, the
            // one in the clicked row.
            hideAllContentEdit();

            switch (v.getId()) {
            case R.id.evaluate_item_start_first_imageview:
                view.findViewById(R.id.evaluate_item_content_editext)
                        .setVisibility(View.VISIBLE);
                setStar(view, 1, user);
                break;

            case R.id.evaluate_item_start_second_imageview:
                view.findViewById(R.id.evaluate_item_content_editext)
                        .setVisibility(View.VISIBLE);
                setStar(view, 2, user);
                break;

            case R.id.evaluate_item_start_third_imageview:
                view.findViewById(R.id.evaluate_item_content_editext)
                        .setVisibility(View.VISIBLE);
                setStar(view, 3, user);
                break;

            case R.id.evaluate_item_start_forth_imageview:
                view.findViewById(R.id.evaluate_item_content_editext)
                        .setVisibility(View.VISIBLE);
                setStar(view, 4, user);
                break;

            case R.id.evaluate_item_start_fifth_imageview:
                view.findViewById(R.id.evaluate_item_content_editext)
                        .setVisibility(View.VISIBLE);
                setStar(view, 5, user);
                break;
            }
        }
    }

    /**
     * Sets the comment box of every row in mainLyout to GONE. It does nothing when the container
     * is null or empty.
     */
    public void hideAllContentEdit() {
        if (mainLyout != null && mainLyout.getChildCount() > 0) {
            for (int i = 0; i < mainLyout.getChildCount(); ++i) {
                mainLyout.getChildAt(i)
                        .findViewById(R.id.evaluate_item_content_editext)
                        .setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets all five stars to filled, then blanks from the fifth star downward through a cascade
     * of if blocks, each overwriting the score. The score ends as twice the count: for count 2,
     * the checks for 4 and below, 3 and below, and 2 and below all run, blanking stars 3, 4 and 5
     * and leaving "4".
     */
    public void setStar(View view, int count, User user) {
        ((ImageView) view.findViewById(R.id.evaluate_item_start_first_imageview))
                .setImageResource(R.drawable.img_star);
        ((ImageView) view
                .findViewById(R.id.evaluate_item_start_second_imageview))
                .setImageResource(R.drawable.img_star);
        ((ImageView) view.findViewById(R.id.evaluate_item_start_third_imageview))
                .setImageResource(R.drawable.img_star);
        ((ImageView) view
                .findViewById(R.id.evaluate_item_start_forth_imageview))
                .setImageResource(R.drawable.img_star);
        ((ImageView) view
                .findViewById(R.id.evaluate_item_start_fifth_imageview))
                .setImageResource(R.drawable.img_star);

        // Only a count of exactly 5 stores "10"; smaller counts are overwritten by the checks
        // below.
        if (count == 5) {
            user.setPhone("10");
        }
        if (count <= 4) {
            ((ImageView) view
                    .findViewById(R.id.evaluate_item_start_fifth_imageview))
                    .setImageResource(R.drawable.img_star_blank);
            user.setPhone("8");
        }
        if (count <= 3) {
            ((ImageView) view
                    .findViewById(R.id.evaluate_item_start_forth_imageview))
                    .setImageResource(R.drawable.img_star_blank);
            user.setPhone("6");
        }
        if (count <= 2) {
            ((ImageView) view
                    .findViewById(R.id.evaluate_item_start_third_imageview))
                    .setImageResource(R.drawable.img_star_blank);
            user.setPhone("4");
        }
        // The first star is never blanked, so even a count of 1 shows one filled star.
        if (count <= 1) {
            ((ImageView) view
                    .findViewById(R.id.evaluate_item_start_second_imageview))
                    .setImageResource(R.drawable.img_star_blank);
            user.setPhone("2");
        }
    }
}
