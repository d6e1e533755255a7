/*
 * Base activity that routes push messages, shows a short-lived push banner and offers helpers for
 * login checks, an offline placeholder and WebView bridges. onCreate records the screen size,
 * registers an exit receiver that lasts until onDestroy, and copies any stored push into
 * GlobalVariables.pushData. onResume dispatches that pending push through dealPush. It also
 * registers a receiver, removed in onPause, that shows PushLayerDialog for the stored push.
 * dealPush opens the screen for the push type, then clears the global push and all notifications;
 * tapping the banner runs the same routing.
 */
package com.telderex.android.normal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrilia.android.R;

import com.telderex.android.activity.AccountDetailActivity;
import com.telderex.android.activity.EvaluateListActivity;
import com.telderex.android.activity.HtmlActivity;
import com.telderex.android.activity.LoginActivity;
import com.telderex.android.activity.NoticeListActivity;
import com.telderex.android.activity.OrderDriverActivity;
import com.telderex.android.activity.OrderPassengerActivity;
import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.activity.RouteNoticeListActivity;
import com.telderex.android.api.route.GetRouteDetailAsyncTask;
import com.telderex.android.push.PushData;
import com.telderex.android.view.NoInternetView;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.api.route.RouteUtil;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NormalActivity extends Activity {

    private BroadcastReceiver normalReceiver;

    private BroadcastReceiver pushReceiver;

    public static String BROADCAST_ACTION_EXIT = "cn.calrilia.android.exitreceiver";

    public static String BROADCAST_ACTION_SHOW_PUSH_LAYER = "cn.calrilia.android.broadcast.action.show.push.layer";

    private PushLayerDialog dialog;

    private NoInternetView noInternetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        GlobalVariables.SCREEN_HEIGHT = dm.heightPixels;
        GlobalVariables.SCREEN_WIDTH = dm.widthPixels;
        // Registered in onCreate and unregistered in onDestroy, so a stopped activity still
        // finishes when the exit broadcast is sent.
        normalReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BROADCAST_ACTION_EXIT.equals(action)) {
                    NormalActivity.this.finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_EXIT);
        registerReceiver(normalReceiver, filter);

        // Assigned only when non-null, so a push already pending in the global is not cleared by
        // an activity created without one.
        PushData pushData = NormalUtil.getPushData(this);
        if (pushData != null) {
            GlobalVariables.pushData = pushData;
        }
    }

    public void showToast(String toast) {
        Toast toastPopup = Toast.makeText(this, toast, Toast.LENGTH_SHORT);
        toastPopup.setGravity(Gravity.CENTER, 0, 0);
        toastPopup.show();
    }

    /**
     * Returns true only when both user_id and access_token are non-empty; otherwise it opens
     * LoginActivity as a side effect and returns false.
     */
    public boolean checkUserLogin() {
        boolean result = false;
        String uid = ConfigManager.getInstance(this).getProperty("user_id");
        if (uid != null && !"".equals(uid)
                && ConfigManager.getInstance(NormalActivity.this).getProperty("access_token") != null
                && !ConfigManager.getInstance(this).getProperty("access_token")
                .equals("")) {
            result = true;
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        return result;
    }

    /**
     * The id must name a FrameLayout because of the cast. The first call adds the view with its
     * listener; later calls only make it visible again, so their listener argument is not used.
     */
    public void showNoInternet(int listViewParentId, View.OnClickListener listener) {
        FrameLayout listViewParentView = (FrameLayout) findViewById(listViewParentId);
        if (noInternetView == null) {
            noInternetView = new NoInternetView(this, listener);
            listViewParentView.addView(noInternetView);
        } else {
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoInternet() {
        if (noInternetView != null) {
            noInternetView.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the page that url loads the bridge only when it is one of the app's own, served from the
     * main gateway's host; a page of any other site loads without it.
     */
    public void bindBridge(WebView webView, Object bridge, String url) {
        // A url with no host, such as a relative path, gives null and gets the bridge removed.
        // Hosts must match exactly, so a subdomain of the gateway host does not get it either.
        String host = Uri.parse(url).getHost();
        if (host != null && host.equals(Uri.parse(RootApi.getInstance(this).getModuleApi(RootApi.MAIN_API)).getHost())) {
            webView.addJavascriptInterface(bridge, "htmlObj");
        } else {
            webView.removeJavascriptInterface("htmlObj");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume; dealPush nulls the global, and clearPushData drops the stored
        // copy so the same push is not replayed.
        if (GlobalVariables.pushData != null) {
            dealPush(GlobalVariables.pushData);
            NormalUtil.clearPushData(this);
        }
        // A new receiver is created on each resume and unregistered in onPause, so banner
        // broadcasts reach only the activity in the foreground.
        pushReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BROADCAST_ACTION_SHOW_PUSH_LAYER.equals(action)) {
                    // The push is read from stored data rather than the intent, then cleared so
                    // the banner is shown once.
                    PushData pushData = NormalUtil.getPushData(NormalActivity.this);
                    if (pushData != null) {
                        showPushLayer(pushData);
                        NormalUtil.clearPushData(NormalActivity.this);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_SHOW_PUSH_LAYER);
        registerReceiver(pushReceiver, filter);
    }

    /**
     * Chat pushes open a private chat with the sender (route 0); group pushes open a group chat
     * keyed by mParam (route 1). NOTICE and PAY open a screen only for the sub-types listed; other
     * sub-types or types open nothing but still clear state below.
     */
    public void dealPush(PushData pushData) {
        if (pushData != null) {
            if (pushData.mType == PushData.PushType.CHAT) {
                Intent intent = new Intent(NormalActivity.this, PersonChatActivity.class);
                Bundle bd = new Bundle();
                bd.putInt("route", 0);
                bd.putString("user_name", pushData.mTitle);
                bd.putString("creater_uid", pushData.mSendId);
                bd.putString("user_icon", pushData.mIconUrl);
                intent.putExtras(bd);
                startActivity(intent);
            } else if (pushData.mType == PushData.PushType.GROUP) {
                Intent groupIntent = new Intent(NormalActivity.this, PersonChatActivity.class);
                Bundle bd = new Bundle();
                bd.putInt("route", 1);
                bd.putString("user_name", pushData.mTitle);
                bd.putInt("from_route_detail", 0);
                bd.putString("creater_uid", pushData.mParam);
                groupIntent.putExtras(bd);
                startActivity(groupIntent);
            } else if (pushData.mType == PushData.PushType.NOTICE) {
                String subType = pushData.mSubType;
                if ("route".equals(subType)) {
                    String routeId = pushData.mParam;
                    Intent routeNoticeIntent = new Intent(NormalActivity.this, RouteNoticeListActivity.class);
                    Bundle bd = new Bundle();
                    bd.putString("route_id", routeId);
                    routeNoticeIntent.putExtras(bd);
                    startActivity(routeNoticeIntent);
                } else if ("system".equals(subType)) {
                    Intent noticeIntent = new Intent(NormalActivity.this, NoticeListActivity.class);
                    startActivity(noticeIntent);
                }
            } else if (pushData.mType == PushData.PushType.ROUTE) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("route_id", pushData.mParam);

                // A ROUTE push first loads the route detail asynchronously; the detail screen
                // opens only on success with request code 3004, and failure shows the returned
                // message as a toast.
                GetRouteDetailAsyncTask task = new GetRouteDetailAsyncTask(NormalActivity.this,
                        new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String, Object>>() {

                            @Override
                            public void onSuccess(BlockingUiAsyncTask.TaskResult<HashMap<String, Object>> result) {
                                Intent intent = new Intent(NormalActivity.this, RouteDetailNewActivity.class);
                                RouteUtil.setBundle(intent, (Route) result.getResult().get("route"));
                                NormalActivity.this.startActivityForResult(intent, 3004);
                            }

                            @Override
                            public void onFailed(BlockingUiAsyncTask.TaskResult<HashMap<String, Object>> result) {
                                NormalActivity.this.showToast(result.getMessage());
                            }
                        });
                task.execute(new HashMap[]{param});
            } else if (pushData.mType == PushData.PushType.WEB) {
                Intent scIntent = new Intent(NormalActivity.this, HtmlActivity.class);
                Bundle scBd = new Bundle();
                scBd.putString("title", pushData.mTitle);
                scBd.putString("url", pushData.mParam);
                scIntent.putExtras(scBd);
                startActivity(scIntent);
            } else if (pushData.mType == PushData.PushType.PAY) {
                String subType = pushData.mSubType;
                String routeId = pushData.mParam;
                Intent intent = null;
                if ("driver".equals(subType)) {
                    intent = new Intent(NormalActivity.this, OrderDriverActivity.class);
                } else if ("passenger".equals(subType)) {
                    intent = new Intent(NormalActivity.this, OrderPassengerActivity.class);
                }
                if (intent != null) {
                    Bundle bd = new Bundle();
                    bd.putString("route_id", routeId);
                    intent.putExtras(bd);
                    startActivity(intent);
                }
            } else if (pushData.mType == PushData.PushType.ACCOUNT) {
                Intent accountIntent = new Intent(NormalActivity.this, AccountDetailActivity.class);
                startActivity(accountIntent);
            } else if (pushData.mType == PushData.PushType.ASSESS) {
                Intent evaIntent = new Intent(NormalActivity.this, EvaluateListActivity.class);
                Bundle evaBd = new Bundle();
                evaBd.putInt("route", 0);
                // count "-1" and the current user's id are passed as fixed values to the
                // evaluation list.
                evaBd.putString("count", "-1");
                evaBd.putString("uid", ConfigManager.getInstance(NormalActivity.this).getProperty("user_id"));
                evaIntent.putExtras(evaBd);
                startActivity(evaIntent);
            }

            //清空pushData
            if (pushData == GlobalVariables.pushData) {
                GlobalVariables.pushData = null;
            }

            //清空通知栏上面的通知
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not only the one for this
            // push.
            notificationManager.cancelAll();
        }
    }

    /**
     * Only one banner exists at a time; an older one is dismissed before the new one is built.
     */
    public void showPushLayer(PushData pd) {
        if (pd != null) {
            if (dialog != null) {
                dialog.dismiss();
            }

            dialog = new PushLayerDialog(this,
                    android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setPushData(pd);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.TOP);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Rect rect = new Rect();
            View view = getWindow().getDecorView();
            // The visible display frame's top edge gives the offset used just below.
            view.getWindowVisibleDisplayFrame(rect);
            // place the layer just below the status bar
            lp.y = rect.top;
            dialogWindow.setAttributes(lp);
            dialog.show();
        }

    }

    @Override
    protected void onPause() {
        // Unregisters the receiver added in onResume and closes any banner, so no banner remains
        // over a paused activity.
        unregisterReceiver(pushReceiver);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(normalReceiver);
        super.onDestroy();
    }

    /**
     * Banner for one push: setPushData must be called before show, since show fills the views from
     * it. AlertDialog calls onCreate during the first show, so the views exist once super.show
     * returns.
     */
    private class PushLayerDialog extends AlertDialog implements View.OnClickListener {

        protected PushLayerDialog(Context context) {
            super(context);
        }

        public PushLayerDialog(Context context, int theme) {
            super(context, theme);
        }

        private PushData pushData;

        private ImageView pushIcon;

        private TextView pushTitle;

        private TextView pushContent;

        public void setPushData(PushData d) {
            pushData = d;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.push_layer);
            pushIcon = (ImageView) findViewById(R.id.push_icon);
            pushTitle = (TextView) findViewById(R.id.push_title);
            pushContent = (TextView) findViewById(R.id.push_content);
            findViewById(R.id.push_layer_layout).setOnClickListener(this);
            findViewById(R.id.dummyArea).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        @Override
        public void show() {
            super.show();
            if (pushData != null) {
                pushTitle.setText(pushData.mTitle);
                // An empty title falls back to the sender name for chat and group pushes, and to a
                // fixed label for all other types.
                if (TextUtils.isEmpty(pushData.mTitle)) {
                    if (pushData.mType == PushData.PushType.CHAT
                            || pushData.mType == PushData.PushType.GROUP) {
                        pushTitle.setText(pushData.mUname);
                    } else {
                        pushTitle.setText("友车");
                    }
                }

                if (pushData.mType == PushData.PushType.CHAT) {
                    // Chat icons come from the sender's url through ImageUtil with 0 for both
                    // sizes, which selects the unsized decode; group and other pushes use bundled
                    // drawables.
                    ImageUtil.loadImage(NormalActivity.this, pushData.mIconUrl, pushIcon, 0, 0);
                } else if (pushData.mType == PushData.PushType.GROUP) {
                    pushIcon.setImageResource(R.drawable.msg_img_icon_group);
                } else {
                    pushIcon.setImageResource(R.drawable.ic_launcher);
                }
                pushContent.setText(pushData.mMsg);

                // Dismisses the banner 3000 ms after show if it is still open, then cancels the
                // timer so its thread ends.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (PushLayerDialog.this.isShowing()) {
                            PushLayerDialog.this.dismiss();
                        }
                        timer.cancel();
                    }
                }, 3000);
            }
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        @Override
        public void cancel() {
            super.cancel();
        }

        /**
         * Tapping the banner routes the push exactly as a resumed activity would; tapping
         * dummyArea only dismisses it.
         */
        @Override
        public void onClick(View v) {
            dealPush(pushData);
            this.dismiss();
        }

    }
}
