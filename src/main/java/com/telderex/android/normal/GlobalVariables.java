/*
 * Holds process-wide state in static fields: screen size, current coordinates, scanned QR data, a
 * pending push message, unread counters and a service reference. The counters are AtomicIntegers
 * whose setters overwrite the value rather than add to it. The other fields are plain statics that
 * callers write and read directly; NormalActivity, for example, sets SCREEN_WIDTH, SCREEN_HEIGHT
 * and pushData.
 */
package com.telderex.android.normal;

import android.content.Context;
import android.content.Intent;

import com.telderex.android.push.PushData;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalVariables {
    private static GlobalVariables globalVariables;

    public static HashMap<String, String> QR_CODES = null;

    public static int NOTICE_HANDLER = 10081;

    // 拼车通知的数量
    private static AtomicInteger noticCount = new AtomicInteger(0);

    public static PushData pushData = null;

    // 当前所在纬度
    public static double latitude = 0;

    // 当前所在经度
    public static double longitude = 0;

    // 车主扫的二维码中的userid
    public static String QR_USER_ID;

    // 车主扫的二维码中的routeid
    public static String QR_ROUTE_ID;

    private static AtomicInteger routeUnReadMsgCount = new AtomicInteger(0);

    private static AtomicInteger historyRouteUnReadMsgCount = new AtomicInteger(0);

    private static NormalService service;

    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;

    private GlobalVariables() {
    }

    /**
     * Lazily creates the single instance; it carries no state of its own, since every field is
     * static, and only serves the service accessors.
     */
    public static GlobalVariables getInstance() {
        if (globalVariables == null) {
            globalVariables = new GlobalVariables();
        }
        return globalVariables;
    }

    /**
     * 修改未读消息数量
     *
     * @param count
     */
    public static void setNoticeCount(int count) {
        // Replaces the count outright; callers that want an increment must read, add and set it
        // themselves.
        noticCount.set(count);
    }

    public static int getNoticeCount() {
        return noticCount.get();
    }

    public static int getRouteUnReadMsgCount() {
        return routeUnReadMsgCount.get();
    }

    public static void setRouteUnReadMsgCount(int routeUnReadMsgCount) {
        GlobalVariables.routeUnReadMsgCount.set(routeUnReadMsgCount);
    }

    /**
     * Returns the stored service; when none is stored, it starts NormalService and returns null at
     * once, so a caller gets an instance only after setService has run.
     */
    public NormalService getService(Context context) {
        if (service == null) {
            Intent intent = new Intent(context, NormalService.class);
            context.startService(intent);
        }
        return service;
    }

    public void setService(NormalService services) {
        service = services;
    }

    public static int getHistoryRouteUnReadMsgCount() {
        return historyRouteUnReadMsgCount.get();
    }

    /**
     * 设置历史路线中消息的总条数
     *
     * @param historyRouteUnReadMsgCount
     */
    public static void setHistoryRouteUnReadMsgCount(int historyRouteUnReadMsgCount) {
        GlobalVariables.historyRouteUnReadMsgCount.set(historyRouteUnReadMsgCount);
    }
}
