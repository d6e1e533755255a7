/*
 * Keeps background threads running for a started Android service so the logged-in user's server
 * settings, chat messages and notice counts stay current. onCreate and every onStartCommand call
 * initThread, which starts three threads, each only if its previous thread is missing or finished:
 * a loop that copies server settings into ConfigManager, a loop that pulls new chats into the
 * local message database and reads unread counts every 30 seconds, and a one-pass device-id
 * loader. onCreate also starts a log-reporting loop and registers a receiver that starts one more
 * message-pulling thread when the load-message action is broadcast. Workers post status codes to
 * myHandler, which at most writes a debug line, and new messages or notices are announced to every
 * Handler added through bindHandler. onDestroy sets the shared stop flags apiThreadStop and
 * messageThreadStop, which each loop checks at the top of every pass.
 */
package com.telderex.android.normal;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.telderex.android.log.StatLog;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.PersonChat;
import com.dortezo.android.common.api.model.PersonChatDetail;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.normal.DeviceIdApi;
import com.dortezo.android.common.db.MessageDBHelper;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.PhoneInfoManager;
import com.dortezo.android.common.normal.StringUtil;
import com.dortezo.android.common.thread.LoadAuthStatusThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalService extends Service {
    /**
     * Action that loadMessageReceiver listens for; broadcasting an intent with this action starts
     * pushMessageThread when none is alive.
     */
    public static String LOAD_MESSAGE_RECEIVER_TAG = "cn.calrilia.android.loadmessagereceiver";
    public static final String ROTT_API_TAG = "root.php";
    public static final String SEND_LOG_TAG = "api.php";
    /**
     * Built in onCreate with the no-argument Handler constructor, so it uses the Looper of the
     * thread running onCreate; worker threads only post codes to it.
     */
    private Handler myHandler;
    /**
     * Replaced by a fresh false flag each time initThread starts a new api thread.
     * SendBusinessLogThread also reads this field as its own stop signal, so it follows whichever
     * flag is current.
     */
    private AtomicBoolean apiThreadStop;
    /**
     * Read on every pass by both LoadUnReadMessageThread and LoadUnReadMessageOnReceivePushThread.
     * Because they read the field and not a copy, a flag replaced by initThread also governs an
     * older push thread.
     */
    private AtomicBoolean messageThreadStop;
    private BroadcastReceiver loadMessageReceiver;
    /**
     * Targets of noticHandler. A handler added twice gets two messages per notice, and
     * unBindHandler removes one occurrence per call.
     */
    private ArrayList<Handler> handlers = new ArrayList<Handler>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Maps worker status codes to fixed debug text and ignores msg.obj. LOAD_DID_SUCCESS does
        // nothing, and any other unlisted code, including any code StatLog.stat posts on this
        // handler, logs the unknown-error text.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_API_ERROR:
                        DortezoLog.debug(LOAD_API_ERROR_ALERT);
                        break;
                    case PARSE_ERROR:
                        DortezoLog.debug(PARSE_API_ERROR_ALERT);
                        break;
                    case INTERNET_EXCEPTION:
                        DortezoLog.debug(NET_ERROR_ALERT);
                        break;
                    case NET_CLOSE:
                        DortezoLog.debug(NET_CLOSE_ALERT);
                        break;
                    case LOAD_DID_SUCCESS:
                        break;
                    default:
                        DortezoLog.debug(UNKNOW_ERROR_ALERT);
                        break;
                }
            }
        };
        // If initThread or the thread start throws, the trace is printed and onCreate still goes
        // on to register the receiver.
        try {
            initThread();
            // Started only here, so one log loop runs per service instance. It must start after
            // initThread because its loop reads apiThreadStop, which initThread creates.
            new Thread(new SendBusinessLogThread()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Starts a push thread only when none exists or the last one has ended, so
                // repeated broadcasts do not stack threads.
                if (pushMessageThread == null || !pushMessageThread.isAlive()) {
                    pushMessageThread = new Thread(new LoadUnReadMessageOnReceivePushThread());
                    pushMessageThread.start();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(LOAD_MESSAGE_RECEIVER_TAG);
        // Registered here and unregistered in onDestroy; the two calls must stay paired because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(loadMessageReceiver, filter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Publishes this instance through the GlobalVariables singleton before the threads are
        // checked again.
        GlobalVariables.getInstance().setService(this);
        initThread();
        // START_STICKY lets the system recreate the service after it is killed and call this
        // method again with a null intent; the intent argument is not read here.
        return START_STICKY;

    }

    /**
     * Thread references checked with isAlive by initThread and the receiver to avoid starting
     * duplicates. onDestroy interrupts only apiThread and messageThread.
     */
    private Thread apiThread = null;
    private Thread messageThread = null;
    private Thread didThread = null;
    private Thread pushMessageThread = null;

    /**
     * For each thread, a new instance is started when the reference is null or the old thread has
     * ended; otherwise only its state is logged. A stop flag is recreated only together with its
     * thread, so a live loop keeps its current flag.
     */
    public void initThread() {
        // 启动线程
        if (apiThread == null || !apiThread.isAlive()) {
            // The flag must exist before start() because the loop reads it on its first pass.
            apiThreadStop = new AtomicBoolean(false);
            apiThread = new Thread(new LoadAPIThread());
            apiThread.start();
            Log.i("DORTEZO_NORMAL_SERVICE", "启动 apiThread ");
        }else{
            Log.i("DORTEZO_NORMAL_SERVICE", "apiThread is alive:"+apiThread.isAlive());
        }
        if (messageThread == null || !messageThread.isAlive()) {
            messageThreadStop = new AtomicBoolean(false);
            messageThread = new Thread(new LoadUnReadMessageThread());
            messageThread.start();
            Log.i("DORTEZO_NORMAL_SERVICE", "启动 messageThread ");
        }else{
            Log.i("DORTEZO_NORMAL_SERVICE", "messageThread is alive:"+messageThread.isAlive());
        }
        // LoadDIDThread runs one pass and ends, so each later initThread call after it finishes
        // starts another device-id load.
        if (didThread == null || !didThread.isAlive()) {
            didThread = new Thread(new LoadDIDThread());
            didThread.start();
            Log.i("DORTEZO_NORMAL_SERVICE", "启动 didThread ");
        }else{
            Log.i("DORTEZO_NORMAL_SERVICE", "didThread is alive:"+didThread.isAlive());
        }
    }

    // 吐消息
    public synchronized void readMessage() {
        if (!HTTPHelper.checkNetWorkStatus(this))
            return;
        String uid = ConfigManager.getInstance(this).getProperty("user_id");
        if (uid == null || "".equals(uid))
            return;
        boolean hasNewChat = false;
        StringBuffer temp = new StringBuffer();
        // Empty on first run, so the first request URL ends in "/chart/recivemsg/" with no time.
        String now_time = getSharedPreferences("read_msg_now_time", Context.MODE_PRIVATE).getString("data", "");
        temp.append(RootApi.getInstance(this).getModuleApi(3)).append("/chart/recivemsg/")
                .append(now_time);
        HttpResult result = HTTPHelper.executeHttpGet(temp.toString(), this);
        // State 1 is taken as a completed request; any other state leaves the stored time and
        // database untouched.
        if (result.getState() == 1) {
            String data = result.getResult();
            if (data != null)
                Log.i("DORTEZO_READ_MESSAGE", data);
            try {

                if (data != null) {
                    JSONObject o = new JSONObject(data);
                    String code = o.getString("retcode");
                    // Only retcode "1001" is processed; any other code is dropped without a log
                    // line.
                    if (successCode.equals(code)) {
                        JSONObject uO = o.getJSONObject("return");
                        // commit writes the new time synchronously. Because it is saved before the
                        // arrays are parsed, a parse failure below still moves the stored time
                        // forward.
                        getSharedPreferences("read_msg_now_time", Context.MODE_PRIVATE).edit()
                                .putString("data", uO.getString("now_time")).commit();
                        // getJSONArray throws JSONException when the key is absent, so a reply
                        // without "talk" skips both arrays and goes to the catch.
                        JSONArray talkArr = uO.getJSONArray("talk");
                        if (talkArr != null && talkArr.length() > 0) {
                            //有新消息
                            hasNewChat=true;
                            ArrayList<PersonChat> pcs = new ArrayList<PersonChat>();
                            for (int i = 0; i < talkArr.length(); i++) {
                                JSONObject tObj = talkArr.getJSONObject(i);
                                PersonChat chat = new PersonChat();
                                chat.setUnread(tObj.getInt("unread"));
                                chat.setSpeakerId(tObj.getInt("uid"));
                                // For example, uid 42 gives session id "PERSION_42".
                                chat.setSessionId("PERSION_" + tObj.getInt("uid"));
                                JSONArray dlArr = tObj.getJSONArray("detail");
                                if (dlArr != null && dlArr.length() > 0) {
                                    ArrayList<PersonChatDetail> dls = new ArrayList<PersonChatDetail>();
                                    for (int j = 0; j < dlArr.length(); j++) {
                                        JSONObject dlOjb = dlArr.getJSONObject(j);
                                        PersonChatDetail detail = new PersonChatDetail();
                                        detail.setListenerId(dlOjb.getInt("listener"));
                                        detail.setSpeakerId(dlOjb.getInt("speaker"));
                                        detail.setContent(dlOjb.getString("content"));
                                        detail.setTime(dlOjb.getLong("time"));
                                        detail.setType(dlOjb.getString("type"));
                                        // Private-chat details are marked with send status "1";
                                        // group details below do not set it.
                                        detail.setSendStatus("1");
                                        dls.add(detail);
                                    }
                                    chat.setDetails(dls);
                                }
                                JSONArray userArr = tObj.getJSONArray("users");
                                if (userArr != null && userArr.length() > 0) {
                                    ArrayList<User> users = new ArrayList<User>();
                                    for (int m = 0; m < userArr.length(); m++) {
                                        User user = new User();
                                        JSONObject userObj = userArr.getJSONObject(m);
                                        user.setUid(userObj.getString("uid"));
                                        user.setNickName(userObj.getString("nick"));
                                        user.setHeaderPath(userObj.getString("profile_img"));
                                        users.add(user);
                                    }
                                    chat.setUsers(users);
                                }
                                // Private talks get message type 1 and an empty expire, while
                                // group talks get type 2 and the server's expire value.
                                chat.setMessageType(1);
                                chat.setExpire("");
                                pcs.add(chat);
                            }
                            // A helper is opened per batch and closed right after the insert.
                            MessageDBHelper msDB = new MessageDBHelper(this);
                            msDB.addMessageList(pcs);
                            msDB.closeDB();

                            //有新消息提醒
                            if (pcs != null && pcs.size() > 0) {

                                noticHandler();


                            }
                        }
                        // Parsed like "talk" except that ids come from route_id and each detail's
                        // listener is the route and its speaker is uid.
                        JSONArray talkArr2 = uO.getJSONArray("temp_discussion");
                        if (talkArr2 != null && talkArr2.length() > 0) {
                            //有群聊新消息
                            hasNewChat=true;
                            ArrayList<PersonChat> pcs = new ArrayList<PersonChat>();
                            for (int i = 0; i < talkArr2.length(); i++) {
                                JSONObject tObj = talkArr2.getJSONObject(i);
                                PersonChat chat = new PersonChat();
                                chat.setUnread(tObj.getInt("unread"));
                                chat.setSpeakerId(tObj.getInt("route_id"));
                                chat.setMessageType(2);
                                chat.setExpire(tObj.getString("expire"));
                                // For example, route_id 7 gives session id "ROUTE7"; there is no
                                // underscore, unlike private sessions.
                                chat.setSessionId("ROUTE" + tObj.getInt("route_id"));
                                // Checked with has() because group_title may be absent; other keys
                                // are read directly and throw when missing.
                                if (tObj.has("group_title")) {
                                    chat.setTitle(tObj.getString("group_title"));
                                }
                                JSONArray dlArr = tObj.getJSONArray("detail");
                                if (dlArr != null && dlArr.length() > 0) {
                                    ArrayList<PersonChatDetail> dls = new ArrayList<PersonChatDetail>();
                                    for (int j = 0; j < dlArr.length(); j++) {
                                        JSONObject dlOjb = dlArr.getJSONObject(j);
                                        PersonChatDetail detail = new PersonChatDetail();
                                        detail.setListenerId(dlOjb.getInt("route_id"));
                                        detail.setSpeakerId(dlOjb.getInt("uid"));
                                        detail.setContent(dlOjb.getString("content"));
                                        detail.setTime(dlOjb.getLong("time"));
                                        detail.setType(dlOjb.getString("type"));
                                        dls.add(detail);
                                    }
                                    chat.setDetails(dls);
                                }
                                JSONArray userArr = tObj.getJSONArray("users");
                                if (userArr != null && userArr.length() > 0) {
                                    ArrayList<User> users = new ArrayList<User>();
                                    for (int m = 0; m < userArr.length(); m++) {
                                        User user = new User();
                                        JSONObject userObj = userArr.getJSONObject(m);
                                        user.setUid(userObj.getString("uid"));
                                        user.setNickName(userObj.getString("nick"));
                                        user.setHeaderPath(userObj.getString("profile_img"));
                                        users.add(user);
                                    }
                                    chat.setUsers(users);
                                }
                                pcs.add(chat);
                            }
                            MessageDBHelper msDB = new MessageDBHelper(this);
                            msDB.addMessageList(pcs);
                            msDB.closeDB();
                            if (pcs != null && pcs.size() > 0) {

                                noticHandler();


                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DortezoLog.logE(e, this);
            } catch (Exception e) {
                e.printStackTrace();
                DortezoLog.logE(e, this);
            }
        }
    }

    // 读取消息数量
    public synchronized void readUnReadNoticeCount() {
        String uid = ConfigManager.getInstance(this).getProperty("user_id");
        if (uid == null || "".equals(uid))
            return;
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(this).getModuleApi(3)).append("/v3/notice/notice-status");
        if (HTTPHelper.checkNetWorkStatus(this)) {
            HttpResult hr = HTTPHelper.executeHttpGet(temp.toString(), this);
            if (hr.getState() == 1) {
                try {
                    if (hr.getResult() != null) {
                        Log.i("DORTEZO_READ_NOTICE", hr.getResult());
                    }
                    JSONObject o = new JSONObject(hr.getResult());
                    String code = o.getString("retcode");
                    if (successCode.equals(code)) {
                        JSONObject uO = o.getJSONObject("return");

                        int unReadCount = uO.getJSONObject("status").getInt("msg_unread");
                        int routeUnReadCount = uO.getJSONObject("status").getInt("route_progress_unread");
                        int historyRouteUnReadCount = uO.getJSONObject("status").getInt("route_history_unread");
                        // Route counts are stored even when zero, while the notice count is set
                        // only inside the check below. Example: msg_unread 0,
                        // route_progress_unread 3 and route_history_unread 0 give
                        // setNoticeCount(0) and one noticHandler call.
                        GlobalVariables.setRouteUnReadMsgCount(routeUnReadCount);
                        GlobalVariables.setHistoryRouteUnReadMsgCount(historyRouteUnReadCount);
                        if (unReadCount > 0
                                || routeUnReadCount > 0
                                || historyRouteUnReadCount > 0
                                ) {
                            GlobalVariables.setNoticeCount(unReadCount);
                            noticHandler();
                        }
                        // Read after the counts are stored, so a reply without msg_need_update
                        // still updates them before the JSONException is caught.
                        int msg_need_update =uO.getJSONObject("status").getInt("msg_need_update");
                        if (msg_need_update==1){
                            // 加载认证
                            new Thread(new LoadAuthStatusThread(this)).start();
                        }
                    } else {
                        Log.i("DORTEZO_READ_NOTICE", "读取通知数出错，错误代码：" + o.getString("retcode"));
                    }
                } catch (JSONException e) {
                    if (e.getMessage() != null)
                        Log.i("DORTEZO_READ_NOTICE", "读取通知数出错" + e.getMessage().toString());
                    e.printStackTrace();
                }

            } else {
                Log.i("DORTEZO_READ_NOTICE", "Service读取通知数出错" + hr.getErrorMsg());
            }
        }
    }


    // 读取通知
    public void readNotice() {
        String uid = ConfigManager.getInstance(this).getProperty("user_id");
        if (uid == null || "".equals(uid))
            return;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(this).getModuleApi(3)).append("/notice/collect/").append(uid).append("/")
                .append(StringUtil.getCheck(map, this));
        if (HTTPHelper.checkNetWorkStatus(this)) {
            HttpResult hr = HTTPHelper.executeHttpGet(temp.toString(), this);
            if (hr.getState() != 1) {
                Log.i("DORTEZO_READ_NOTICE", "Service读取通知出错" + hr.getErrorMsg());
            }
        }
    }

    /**
     * Runs on the caller's thread, and each Handler delivers NOTICE_HANDLER on its own Looper, so
     * receivers may update UI safely on their thread.
     */
    public void noticHandler() {
        if (handlers != null) {
            for (Handler hd : handlers) {
                hd.sendEmptyMessage(GlobalVariables.NOTICE_HANDLER);
            }
        }
    }

    /**
     * Callers must pair this with unBindHandler, or the handler keeps getting notices for the life
     * of the service.
     */
    public void bindHandler(Handler handler) {
        handlers.add(handler);
    }

    public void unBindHandler(Handler handler) {
        handlers.remove(handler);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public static final String SUCCESS_MSG = "加载根API成功";
    public static final String NET_ERROR_ALERT = "网络出错";
    public static final String NET_CLOSE_ALERT = "网络不可用";
    public static final String UNKNOW_ERROR_ALERT = "未知错误";
    public static final String LOAD_API_ERROR_ALERT = "加载API出错";
    public static final String PARSE_API_ERROR_ALERT = "解析API数据出错";
    /**
     * Codes consumed by myHandler's switch: failures are negative and the device-id success is 5;
     * the values must stay distinct for the switch to compile.
     */
    public static final int LOAD_DID_SUCCESS = 0x5;
    public static final int LOAD_API_ERROR = -0x4;
    public static final int PARSE_ERROR = -0x3;
    public static final int INTERNET_EXCEPTION = -0x2;
    public static final int NET_CLOSE = -0x1;
    /**
     * Value of "retcode" that every parser here treats as success.
     */
    public static final String successCode = "1001";

    /**
     * Repeats until apiThreadStop is set: requests the infomap settings when the network is up,
     * copies them into ConfigManager, reloads RootApi, then sleeps for the pull_infomap seconds
     * just stored.
     */
    private class LoadAPIThread implements Runnable {
        @Override
        public void run() {
            while (true) {
                if (apiThreadStop.get())
                    break;
                if (HTTPHelper.checkNetWorkStatus(NormalService.this)) {
                    String url = com.dortezo.android.common.api.RootApi.getInstance(NormalService.this).getModuleApi(
                            2);
                    if (url == null || "".equals(url)) {
                        DortezoLog.debug("根API为空，无法请求Infomap");
                    }
                    // Each coordinate is appended only when zero or positive. Example: longitude
                    // 120.1 and latitude 30.2 give base + "/infomap/120.1/30.2", while latitude -5
                    // drops the last segment.
                    url = url + "/infomap";
                    if (GlobalVariables.longitude >= 0) {
                        url = url + "/" + GlobalVariables.longitude;
                    }
                    if (GlobalVariables.latitude >= 0) {
                        url = url + "/" + GlobalVariables.latitude;
                    }
                    HttpResult result = HTTPHelper.executeHttpGet(url, NormalService.this);
                    Log.i("normalService", "url=" + url + "    " + "result=" + result.getResult());
                    // Body parsing happens only for state 1 with a non-null body; other states go
                    // to the error branch.
                    if (result != null && result.getState() == 1) {
                        if (result.getResult() != null) {
                            try {
                                JSONObject o = new JSONObject(result.getResult());
                                String code = o.getString("retcode");
                                //根API加载成功
                                if (code.equals(successCode)) {
                                    JSONObject value = o.getJSONObject("return");
                                    // Keys are written in this order, and a missing key raises
                                    // JSONException, so the keys after it keep their old values.
                                    ConfigManager.getInstance(NormalService.this).updateProperty("key_salt",
                                            value.getString("key_salt"), NormalService.this);
                                    ConfigManager.getInstance(NormalService.this).updateProperty("infomap_prefix",
                                            value.getString("infomap_prefix"), NormalService.this);
                                    ConfigManager.getInstance(NormalService.this).updateProperty("api_prefix",
                                            value.getString("api_prefix"), NormalService.this);
                                    ConfigManager.getInstance(NormalService.this).updateProperty("user_prifix",
                                            value.getString("user_prifix"), NormalService.this);
                                    ConfigManager.getInstance(NormalService.this).updateProperty("image_prifix",
                                            value.getString("image_prifix"), NormalService.this);
                                    ConfigManager.getInstance(NormalService.this).updateProperty("push",
                                            value.getString("push"), NormalService.this);
                                    ConfigManager.getInstance(NormalService.this).updateProperty("ws",
                                            value.getString("ws"), NormalService.this);
                                    ConfigManager.getInstance(NormalService.this).updateProperty("pull_infomap",
                                            value.getString("pull_infomap"), NormalService.this);
                                    ConfigManager.getInstance(NormalService.this).updateProperty("push_location",
                                            value.getString("push_location"), NormalService.this);
                                    ConfigManager.getInstance(NormalService.this).updateProperty("pull_chat",
                                            value.getString("pull_chat"), NormalService.this);
                                    ConfigManager.getInstance(NormalService.this).updateProperty("pull_chat_slow",
                                            value.getString("pull_chat_slow"), NormalService.this);
                                    ConfigManager.getInstance(NormalService.this).updateProperty("pull_notice",
                                            value.getString("pull_notice"), NormalService.this);
                                    ConfigManager.getInstance(NormalService.this).updateProperty("pull_notice_slow",
                                            value.getString("pull_notice_slow"), NormalService.this);
                                    ConfigManager.getInstance(NormalService.this).updateProperty("server_timestamp",
                                            value.getString("server_timestamp"), NormalService.this);
                                    //计算服务器本地时间差
                                    long server = (Long.parseLong(value.getString("server_timestamp"))) * 1000;
                                    long local = System.currentTimeMillis();
                                    ConfigManager.getInstance(NormalService.this).updateProperty("local_server_diff", (server - local) + "", NormalService.this);
                                    // Called after every key is written so the reload sees the new
                                    // values.
                                    RootApi.getInstance(NormalService.this).loadRootApi();
                                } else {
                                    DortezoLog.debug("根API返回数据错误，错误代码：" + o.getString("retcode"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DortezoLog.debug("根API返回数据错误:" + e.getMessage().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                DortezoLog.debug("根API返回数据错误:" + e.getMessage().toString());
                            }
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = INTERNET_EXCEPTION;
                        // obj carries the error text and URL, but myHandler logs only
                        // NET_ERROR_ALERT.
                        msg.obj = result.getErrorMsg() + url;
                        myHandler.sendMessage(msg);
                    }

                } else {
                    myHandler.sendEmptyMessage(NET_CLOSE);
                }
                try {
                    // Example: pull_infomap "60" gives a 60,000 ms wait. The value is read after
                    // this pass's update, so a new interval applies at once.
                    Thread.sleep(Integer
                            .parseInt(ConfigManager.getInstance(NormalService.this).getProperty("pull_infomap")) * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.i("DORTEZO_NORMAL_SERVICE", "apiThread sleep() 出错：" + e.getMessage().toString());
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loadMessageReceiver);
        if (apiThread != null) {
            Log.i("DORTEZO_NORMAL_SERVICE", "onDestroy apiThread is interrupt");
            // interrupt wakes a sleeping loop, and the flag makes its next check break out.
            // Setting apiThreadStop also ends SendBusinessLogThread after its current 5 s sleep.
            apiThread.interrupt();
            apiThreadStop.set(true);
        }
        if (messageThread != null) {
            Log.i("DORTEZO_NORMAL_SERVICE", "onDestroy messageThread is interrupt");
            messageThread.interrupt();
            messageThreadStop.set(true);
        }
    }

    /**
     * Pulls messages and then notice counts, waits 30,000 ms (30 s), and repeats until
     * messageThreadStop is set.
     */
    private class LoadUnReadMessageThread implements Runnable {

        @Override
        public void run() {
            while (true) {
                if (messageThreadStop.get())
                    break;
                readMessage();
                readUnReadNoticeCount();
                try {
                    NormalApplication application = (NormalApplication) getApplication();
                    Thread.sleep(30000);
                } catch (Exception e) {
                    Log.i("DORTEZO_NORMAL_SERVICE", "messageThread sleep() 出错：" + e.getMessage().toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A single pass: loads the device id, then posts LOAD_DID_SUCCESS, which myHandler ignores.
     */
    private class LoadDIDThread implements Runnable {

        @Override
        public void run() {
            DeviceIdApi.getDeviceId(NormalService.this);

            myHandler.sendEmptyMessage(LOAD_DID_SUCCESS);
        }
    }

    /**
     * Reads address info once, then calls StatLog.stat every 5,000 ms until apiThreadStop becomes
     * true. An interrupt only prints a trace and the loop continues.
     */
    private class SendBusinessLogThread implements Runnable {

        @Override
        public void run() {
            PhoneInfoManager.getAddrInfo(NormalService.this);
            while (!apiThreadStop.get()) {
                StatLog.stat(NormalService.this, myHandler);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Does the same work as LoadUnReadMessageThread but waits getRequest_time() seconds between
     * passes; for example, 10 gives 10,000 ms. It loops until messageThreadStop is set, so while
     * it runs the receiver does not start another.
     */
    private class LoadUnReadMessageOnReceivePushThread implements Runnable {

        @Override
        public void run() {
            while (true) {
                if (messageThreadStop.get())
                    break;
                readMessage();
                readUnReadNoticeCount();
                try {
                    NormalApplication application = (NormalApplication) getApplication();
                    Thread.sleep(application.getRequest_time() * 1000);
                } catch (Exception e) {
                    Log.i("DORTEZO_NORMAL_SERVICE", "messageThread sleep() 出错：" + e.getMessage().toString());
                    e.printStackTrace();
                }
            }
        }
    }


}
