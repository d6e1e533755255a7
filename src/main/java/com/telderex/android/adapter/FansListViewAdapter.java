/*
 * Binds a list of string-keyed maps, one per person, to rows built from the fans_item layout.
 * getView inflates a row only when none can be recycled and caches its child views in a ViewHolder
 * stored as the row's tag. Each call then rebinds the whole row from the map at that position:
 * name, score, star rating, badge, alternating background, gender and age badge, call button and
 * header image. Every bind replaces the click listeners. Tapping the header opens the user's home
 * screen, the chat button opens a person chat, and the call button opens the dialer when the entry
 * allows its phone to be shown. The list is held by reference and grows through addItem.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.model.User;
import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.activity.UserHomeActivity;
import com.telderex.android.normal.ImageUtil;

import java.util.HashMap;
import java.util.List;

public class FansListViewAdapter extends BaseAdapter {
    /**
     * Taken from the constructor and used to inflate rows, to start every activity the row's
     * buttons open, and to load header images.
     */
    private Context mContext = null;

    private class OnButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated. The
     * four star defaults keep the images that fans_item gives stars two to five, so each bind can
     * put them back before applying the score.
     */
    static class ViewHolder {
        LinearLayout startLayout;
        ImageView firstStarImageView;
        ImageView secondStarImageView;
        ImageView thirdStarImageView;
        ImageView forthStarImageView;
        ImageView fifthStarImageView;
        Drawable secondStarDefault, thirdStarDefault, forthStarDefault, fifthStarDefault;

        ImageView headerImageView;
        Button ageButton;
        TextView nameTextView;
        TextView scoreTextView;
        ImageView headerMaskImageView;

        LinearLayout mainLayout;
        ImageView headerVImageView;

        Button messageButton;
        Button callButton;
    }

    /**
     * One map per row, held by reference, so addItem and any change the caller makes to the same
     * list both show here. While binding, name, real_score, score, gender, show_phone and age must
     * be present or toString throws NullPointerException. uid and phone are read only when tapped.
     */
    private List<HashMap<String, Object>> data;

    public FansListViewAdapter(Context context,
                               List<HashMap<String, Object>> data) {
        mContext = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // The isEmpty check returns the same value as size(); data itself must not be null.
        return data.isEmpty() ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list; a position past the end of a non-empty list still
        // throws IndexOutOfBoundsException.
        return data.isEmpty() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names whatever item currently sits there rather than
        // a fixed person.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // This branch runs only when the list has no row to recycle, and it is the only place
            // the view lookups happen.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.fans_item, null);

            holder = new ViewHolder();

            holder.headerImageView = (ImageView) convertView
                    .findViewById(R.id.fans_item_header_imageview);
            holder.headerMaskImageView = (ImageView) convertView
                    .findViewById(R.id.fans_item_header_mask_imageview);
            holder.firstStarImageView = (ImageView) convertView
                    .findViewById(R.id.route_detail_star1_imageview);
            holder.secondStarImageView = (ImageView) convertView
                    .findViewById(R.id.route_detail_star2_imageview);
            holder.thirdStarImageView = (ImageView) convertView
                    .findViewById(R.id.route_detail_star3_imageview);
            holder.forthStarImageView = (ImageView) convertView
                    .findViewById(R.id.route_detail_star4_imageview);
            holder.fifthStarImageView = (ImageView) convertView
                    .findViewById(R.id.route_detail_star5_imageview);
            // These are read right after inflation, before any setImageResource, so they are the
            // images defined in the layout and not ones left by an earlier score.
            holder.secondStarDefault = holder.secondStarImageView.getDrawable();
            holder.thirdStarDefault = holder.thirdStarImageView.getDrawable();
            holder.forthStarDefault = holder.forthStarImageView.getDrawable();
            holder.fifthStarDefault = holder.fifthStarImageView.getDrawable();
            holder.headerVImageView = (ImageView) convertView
                    .findViewById(R.id.fans_item_header_v_imageview);
            holder.nameTextView = (TextView) convertView
                    .findViewById(R.id.fans_item_call_name_textview);
            holder.scoreTextView = (TextView) convertView
                    .findViewById(R.id.fans_item__score_textview);
            holder.ageButton = (Button) convertView
                    .findViewById(R.id.fans_item__year_button);
            holder.callButton=(Button) convertView
                    .findViewById(R.id.fans_item_call_button);
            holder.messageButton=(Button) convertView
                    .findViewById(R.id.fans_item_chat_button);
            holder.startLayout=(LinearLayout) convertView.findViewById(R.id.route_detail_evaluate_layout);
            holder.mainLayout=(LinearLayout) convertView.findViewById(R.id.fans_item_main_layout);
            // The else branch depends on this tag: every recycled row must have been built here,
            // or the cast fails.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) (convertView.getTag());
        }

        // Everything below must set each value in both directions, because a recycled row still
        // shows the previous item's texts, images, visibility, widths and listeners.
        final HashMap<String, Object> obj = data.get(position);

        holder.nameTextView.setText(obj.get("name").toString());
        holder.scoreTextView.setText(obj.get("real_score").toString());

        // Score is counted in half stars; without a score the star row is collapsed
        int score = Integer.parseInt(obj.get("score").toString());
        if(score<=0){
            // A width of one pixel collapses the star row. The cast requires startLayout's parent
            // to be a LinearLayout.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)holder.startLayout.getLayoutParams();
            p.width = 1;
            holder.startLayout.setLayoutParams(p);
        }else {
            // A recycled row may still carry the collapsed width, so a positive score restores
            // FILL_PARENT.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)holder.startLayout.getLayoutParams();
            p.width = LinearLayout.LayoutParams.FILL_PARENT;
            holder.startLayout.setLayoutParams(p);
        }
        // The badge shows only when identity parses to 2. A missing identity hides it, and
        // non-numeric text throws NumberFormatException.
        if (null!=obj.get("identity") && Integer.parseInt(obj.get("identity").toString())==2){
            holder.headerVImageView.setVisibility(View.VISIBLE);
        }else {
            holder.headerVImageView.setVisibility(View.GONE);
        }
        // The first star is never changed here. From the second star on, each step of 2 adds a
        // full star, and an odd score ends in a half star. For example, 7 gives full second and
        // third stars and a half fourth. Stars two to five are first reset to the layout's own
        // images, so scores 1, 2 and anything above 10 match no branch and show those images.
        holder.secondStarImageView.setImageDrawable(holder.secondStarDefault);
        holder.thirdStarImageView.setImageDrawable(holder.thirdStarDefault);
        holder.forthStarImageView.setImageDrawable(holder.forthStarDefault);
        holder.fifthStarImageView.setImageDrawable(holder.fifthStarDefault);
        if (score == 3) {
            holder.secondStarImageView.setImageResource(R.drawable.img_star_half);
        } else if (score == 4) {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
        } else if (score == 5) {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
            holder.thirdStarImageView.setImageResource(R.drawable.img_star_half);
        } else if (score == 6) {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
            holder.thirdStarImageView.setImageResource(R.drawable.img_star);
        } else if (score == 7) {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
            holder.thirdStarImageView.setImageResource(R.drawable.img_star);
            holder.forthStarImageView.setImageResource(R.drawable.img_star_half);
        } else if (score == 8) {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
            holder.thirdStarImageView.setImageResource(R.drawable.img_star);
            holder.forthStarImageView.setImageResource(R.drawable.img_star);
        } else if (score == 9) {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
            holder.thirdStarImageView.setImageResource(R.drawable.img_star);
            holder.forthStarImageView.setImageResource(R.drawable.img_star);
            holder.fifthStarImageView.setImageResource(R.drawable.img_star_half);
        } else if (score == 10) {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
            holder.thirdStarImageView.setImageResource(R.drawable.img_star);
            holder.forthStarImageView.setImageResource(R.drawable.img_star);
            holder.fifthStarImageView.setImageResource(R.drawable.img_star);
        }

        // Rows alternate by position. Even rows (0, 2, 4…) get the kong background and the 80x80
        // mask, and odd rows get white and the 60x60 mask.
        if (position % 2 == 0) {
            holder.mainLayout.setBackgroundResource(R.drawable.kong);
            holder.headerMaskImageView.setImageResource(R.drawable.img_profile_mask_80x80);
        } else {
                holder.mainLayout.setBackgroundColor(Color.WHITE);
            holder.headerMaskImageView.setImageResource(R.drawable.img_profile_mask_60x60);
        }
        // Any gender other than female, including an unknown value, gets the male background. The
        // value is matched case-sensitively, so "Female" also falls to male.
        if(obj.get("gender").toString().equals("female")){
            holder.ageButton.setBackgroundResource(R.drawable.homepage_img_female);
        }else if(obj.get("gender").toString().equals("male")){
            holder.ageButton.setBackgroundResource(R.drawable.homepage_img_male);
        }else{
            holder.ageButton.setBackgroundResource(R.drawable.homepage_img_male);
        }
        // Boolean.parseBoolean is true only for "true" in any letter case, so values such as "1"
        // or "yes" give the disabled call button.
        if (Boolean.parseBoolean(obj.get("show_phone").toString())) {
            holder.callButton.setBackgroundResource(R.drawable.apply_btn_contact_call);
            // Setting a listener makes the button clickable again, which undoes the
            // setClickable(false) that a recycled row may carry from the else branch.
            holder.callButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself. phone is read only at tap time, so a missing phone throws
                    // then and not while binding.
                    Intent phoneIntent = new Intent(
                            "android.intent.action.DIAL",
                            Uri.parse("tel:"
                                    + obj.get("phone")
                                    .toString()));

                    mContext.startActivity(phoneIntent);
                }
            });
        } else {
            holder.callButton.setBackgroundResource(R.drawable.profile_btn_call_null);
            // A listener from an earlier binding can stay attached, but with clicking turned off
            // taps no longer reach it.
            holder.callButton.setClickable(false);

        }

        // age is a birth time in seconds since the epoch, counted in years as User.getAge counts
        // them, one less while this year's birthday has not yet come. An empty string
        // hides the badge, and any other non-numeric text throws.
        String age = obj.get("age").toString();

        // Visibility is set in both branches because a recycled row may arrive with the badge
        // hidden.
        if (!"".equals(age)) {
            holder.ageButton.setVisibility(View.VISIBLE);
            User user = new User();
            user.setBirth_date(age);
            holder.ageButton.setText(user.getAge() + "岁");
        } else {
            holder.ageButton.setVisibility(View.GONE);
        }
        // obj is captured per bind and the listener is replaced each time, so taps on a recycled
        // row act on the item now at this position.
        holder.headerImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent userHomeIntent = new Intent(mContext, UserHomeActivity.class);
                Bundle bd2 = new Bundle();
                bd2.putInt("route", 0);
                bd2.putString("user_name", obj.get("name").toString());
                // The home screen receives the id under the key uid, while the chat screen below
                // receives it as creater_uid. user_icon is added only when userHeader is
                // non-empty, so otherwise the key is absent.
                bd2.putString("uid", obj.get("uid").toString());
                if (obj.get("userHeader") != null
                        && !obj.get("userHeader").toString().equals("")) {
                    bd2.putString("user_icon", obj.get("userHeader").toString());
                }
                userHomeIntent.putExtras(bd2);
                mContext.startActivity(userHomeIntent);
            }
        });

        holder.messageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonChatActivity.class);
                Bundle bd = new Bundle();
                bd.putInt("route", 0);
                bd.putString("user_name", obj.get("name").toString());
                // The same uid value goes out here under the key creater_uid.
                bd.putString("creater_uid", obj.get("uid").toString());
                if (obj.get("userHeader") != null
                        && !obj.get("userHeader").toString().equals("")) {
                    bd.putString("user_icon", obj.get("userHeader").toString());
                }
                intent.putExtras(bd);
                mContext.startActivity(intent);
            }
        });

        // The placeholder is set on every bind, so a row whose userHeader is null never keeps the
        // previous item's picture. An empty but non-null userHeader is still handed to loadImage.
        holder.headerImageView
                .setImageResource(R.drawable.img_profile_defult);
        if (obj.get("userHeader") != null) {

            ImageUtil.loadImage(mContext,
                    obj.get("userHeader").toString(), holder.headerImageView, 0, 0);
        }
        return convertView;
    }


    /**
     * Appends to the shared list without calling notifyDataSetChanged, so the caller must do that
     * before the new row appears.
     */
    public void addItem(HashMap<String, Object> item) {
        data.add(item);
    }

}
