/*
 * Shows a user's QR ticket codes for one route, one per day, and lets the user save the ticket as
 * an image. On creation it reads a serialized map of day keys to QR payloads from app-private
 * storage for the current user and route. If there is none, it requests the map from the server,
 * saves what comes back and builds the day spinner from it. Picking a day marks that entry
 * selected and renders its payload as a QR bitmap. The save button draws the ticket layout into a
 * bitmap and inserts it into the media store. isClick keeps the spinner's arrow icon in step with
 * taps and window focus.
 */
package com.telderex.android.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.MyTicketsSpinnerAdapter;
import com.telderex.android.api.route.ticket.GetRouteTicketAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

/**
 * 我的车票
 */
public class MyTicketsActivity extends NormalActivity {

    /**
     * 二维码像素
     */
    public static final int QR_WIDTH = 1000;
    /**
     * The encoded matrix is QR_WIDTH by QR_HEIGHT modules, and createQRImage allocates an int
     * array of their product, here 1,000,000 pixels.
     */
    public static final int QR_HEIGHT = 1000;

    private Spinner ticketsSpinner;
    private Bitmap qrBitmap;
    private ImageView qrImage;
    private MyTicketsSpinnerAdapter adapter;
    /**
     * One map per parsable day, with keys day (the formatted label), select ("-1", "0" or "1") and
     * qrcode. It is built in initSpinner and read by the listener, getDefaultSelect and
     * saveQRPicture.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Index into data of the entry whose label matches today, or 0 when none does.
     */
    private int defaultPosition = 0;
    /**
     * Flipped on each tap of the arrow area in onViewClick, and reset to false in
     * onWindowFocusChanged.
     */
    private boolean isClick;
    private ImageView rightButton;

    /**
     * Parses the map keys, so keys must be in year-month-day form or they are dropped in
     * initSpinner.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Produces the spinner labels; getDefaultSelect formats today the same way so the two strings
     * can be compared.
     */
    private SimpleDateFormat weekDateFormat = new SimpleDateFormat("MM月dd日  EEEE");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_tickets);

        ticketsSpinner = (Spinner) findViewById(R.id.my_tickets_spinner);
        rightButton = (ImageView) findViewById(R.id.my_tickets_spinner_right_button);
        qrImage = (ImageView) findViewById(R.id.my_tickets_qr_imageview);

    /*
     * 先读取本地数据！
     */
        HashMap<String, String> qrCodes = loadQRCodes(getIntent().getExtras().getString("route_id"), ConfigManager.getInstance(this).getProperty("user_id"));
        // A cached map, keyed by the route_id extra and the stored user_id, is used directly and
        // no network request is made.
        if (qrCodes != null) {
            initSpinner(qrCodes);
        } else {
            loadTicketData();
        }
    }

    /*
     * 初始化下拉列表控件
     */
    public void initSpinner(HashMap<String, String> data) {

        ((TextView) findViewById(R.id.my_tickets_title_textview)).setText(getResources().getString(R.string.my_ticket_title) + "(" + data.size() + ")");
        // The title count is data.size(), taken before any keys are dropped for failing to parse.
        findViewById(R.id.my_tickets_has_ticket_layout).setVisibility(View.VISIBLE);

        Set<String> keySet = data.keySet();
        // The TreeSet sorts keys as strings; zero-padded year-month-day keys sort lexically in
        // calendar order, so the spinner lists days oldest first.
        TreeSet<String> treeSet = new TreeSet<String>();
        treeSet.addAll(keySet);
        this.data = new ArrayList<HashMap<String, String>>();
        for (String day : treeSet) {
            HashMap<String, String> map = new HashMap<String, String>();
            try {
                map.put("day", weekDateFormat.format(dateFormat.parse(day)));
                // "-1" is the initial state; the listener later sets every entry to "0" and only
                // the chosen one to "1".
                map.put("select", "-1");
                map.put("qrcode", data.get(day));
                this.data.add(map);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        defaultPosition = getDefaultSelect();
        // Marks the default day before the adapter is created, so its first drawing already shows
        // the selection.
        this.data.get(defaultPosition).put("select", "1");
        adapter = new MyTicketsSpinnerAdapter(this, this.data);
        ticketsSpinner.setAdapter(adapter);
        ticketsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                for (HashMap<String, String> map : MyTicketsActivity.this.data) {
                    map.put("select", "0");
                }
                MyTicketsActivity.this.data.get(position).put("select", "1");
                adapter.notifyDataSetChanged();
                // Rendering is posted 50 ms later on a Handler for the current thread, so it runs
                // after this callback returns; position is final so the Runnable can capture it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createQRImage(MyTicketsActivity.this.data.get(position).get("qrcode"));
                    }
                }, 50);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The arrow shows "up" while the spinner holds focus and "down" otherwise.
        ticketsSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rightButton.setImageResource(R.drawable.my_tickets_spinner_up);
                } else {
                    rightButton.setImageResource(R.drawable.my_tickets_spinner_down);
                }
            }
        });
        // The selection goes through the listener set above, which renders the default day's QR
        // code.
        ticketsSpinner.setSelection(defaultPosition, true);
    }

    /**
     * 获取默认选中的Item项
     *
     * @return
     */
    public int getDefaultSelect() {
        // Each matching label overwrites position. For example, if the third label equals today's,
        // the result is 2; if no label matches, the result is 0.
        int position = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).get("day").equals(weekDateFormat.format(new Date()))) {
                position = i;
            }
        }
        return position;
    }

    /*
     * 从服务器加载车票
     */
    public void loadTicketData() {
        // The request carries only route_id.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("route_id", getIntent().getExtras().getString("route_id"));
        GetRouteTicketAsyncTask getRouteTicketAsyncTask = new GetRouteTicketAsyncTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String, String>>() {
            @Override
            public void onSuccess(BlockingUiAsyncTask.TaskResult<HashMap<String, String>> result) {
                HashMap<String, String> data = result.getResult();
                if (data != null) {
                    findViewById(R.id.my_tickets_has_ticket_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.my_tickets_no_ticket_layout).setVisibility(View.VISIBLE);
                }
                // The result is handed to FileUtils.saveQRCodes under the same route and user ids
                // that loadQRCodes reads, before the null check.
                FileUtils.saveQRCodes(MyTicketsActivity.this, getIntent().getExtras().getString("route_id"), ConfigManager.getInstance(MyTicketsActivity.this).getProperty("user_id"), data);
                if (data != null) {
                    initSpinner(data);
                }
            }

            @Override
            public void onFailed(BlockingUiAsyncTask.TaskResult<HashMap<String, String>> result) {
                showToast(result.getMessage());
                // A failed request shows the server message and the no-ticket layout, and saves
                // nothing.
                findViewById(R.id.my_tickets_no_ticket_layout).setVisibility(View.VISIBLE);
            }
        });
        getRouteTicketAsyncTask.execute(params);
    }

    /*
     * 从本地加载二维码串
     */
    private HashMap<String, String> loadQRCodes(String route_id, String user_id) {
        String dirPath = null;
        try {
            dirPath = getFilesDir().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the files directory cannot be resolved, null is returned and onCreate falls back to
        // the server.
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        // File name pattern: user 7 and route 12 give QRCODES_7_12 inside the app's files
        // directory.
        String destFilePath = dirPath + File.separator + "QRCODES_" + user_id + "_" + route_id;
        File destFile = new File(destFilePath);
        FileInputStream fis = null;
        HashMap<String, String> qrCodes = null;
        ObjectInputStream ois = null;
        try {
            if (destFile.exists()) {
                fis = new FileInputStream(destFile);
                ois = new ObjectInputStream(fis);
                // The deserialized object is cast unchecked to a map of day key to QR payload.
                qrCodes = (HashMap<String, String>) ois.readObject();
                ois.close();
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (ois != null) {
                    ois.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return qrCodes;
    }

    /**
     * 字符串转换为二维码
     */
    public void createQRImage(String url) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                // An empty or null payload leaves the currently shown image unchanged.
                return;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 is requested so payloads with non-ASCII characters are encoded byte for byte.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix;
            // 图像数据转换，使用了矩阵转换
            bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // Row-major buffer: pixel (x, y) sits at y * QR_WIDTH + x, so (3, 2) goes to index
            // 2003.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    // A set module becomes opaque black and an unset one opaque white.
                    if (bitMatrix.get(x, y))
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    else
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                }
            }

            // 生成二维码图片的格式，使用ARGB_8888
            qrBitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // Stride QR_WIDTH matches the row-major layout of pixels built above.
            qrBitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            // The cast requires the image's parent to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) qrImage.getLayoutParams();
            // The view is made square and spans the screen width minus one margin on each side;
            // for example, 1080 px with a 40 px margin gives 1000 by 1000.
            lp.width = GlobalVariables.SCREEN_WIDTH - getResources().getDimensionPixelSize(R.dimen.my_tickets_margin) * 2;
            lp.height = lp.width;
            qrImage.setLayoutParams(lp);
            qrImage.setImageBitmap(qrBitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /*
     *保存二维码到本地
     */
    public void saveQRPicture() {

        // The result is null when the ticket layout has no size yet or drawing fails, and in that
        // case nothing is inserted.
        Bitmap bmp = getBitmapFromView();
        String qrCodeImageName = "";

        if (bmp != null) {
            ContentResolver cr = getContentResolver();

            // The image title is the selected day's label, such as the month, day and weekday
            // text.
            qrCodeImageName = data.get(ticketsSpinner.getSelectedItemPosition()).get("day");
            MediaStore.Images.Media.insertImage(cr, bmp, qrCodeImageName, "");
            showToast(getResources().getString(R.string.my_ticket_save));
        }

        // Only below KitKat does this broadcast ACTION_MEDIA_MOUNTED for the external storage
        // root, and it is sent even when no image was saved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches clicks by view id: back, arrow toggle or save.
     */
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.my_tickets_back_button:
                onBackPressed();
                break;

            case R.id.my_tickets_spinner_right_layout:
                // Odd taps open the dropdown and show the up arrow; even taps only switch the icon
                // back to down.
                isClick = !isClick;
                if (isClick) {
                    ticketsSpinner.performClick();
                    ticketsSpinner.requestFocus();
                    rightButton.setImageResource(R.drawable.my_tickets_spinner_up);
                } else {
                    rightButton.setImageResource(R.drawable.my_tickets_spinner_down);
                }
                break;
            case R.id.my_tickets_save_layout:
                // Saving is posted to run after the current click handling has finished.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        saveQRPicture();
                    }
                });
                break;
        }
    }

    /*
     * 获取截屏操作的bitmap值
     */
    private Bitmap takeScreenShot() {
        // Measures the layout with UNSPECIFIED specs so it takes its full content size, then reads
        // it back through the drawing cache.
        View findViewById = findViewById(R.id.my_ticket_layout);
        //先测量布局
        findViewById.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                android.view.View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Focus and pressed state are cleared first, so neither highlight is drawn into the
        // captured bitmap.
        findViewById.clearFocus();
        findViewById.setPressed(false);
        // 设置绘图缓存背景色
        findViewById.setDrawingCacheBackgroundColor(0x000000);
        // 打开截图缓存
        findViewById.setDrawingCacheEnabled(true);
        findViewById.buildDrawingCache();
        //获取截取后的图片
        Bitmap bitmap = findViewById.getDrawingCache();
        // 关闭截图缓存
        findViewById.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * 获取下载图片的bitmap值
     */
    private Bitmap getBitmapFromView() {
        Bitmap returnedBitmap = null;
        try {
            View view = findViewById(R.id.my_ticket_layout);
            //获取视图的宽高
            int width = view.getWidth();
            int height = view.getHeight();
            // A view that has not been laid out reports 0 by 0 and yields null.
            if (width != 0 && height != 0) {
                // The bitmap matches the view's current size, and view.draw renders the whole view
                // into it.
                returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(returnedBitmap);
                // 渲染
                view.draw(canvas);
            }
        } catch (Exception e) {
            // Any failure yields null, so the caller skips the insert.
            returnedBitmap = null;
            e.getStackTrace();
        }
        return returnedBitmap;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the window regains focus, such as after a popup over it closes, the arrow resets to
        // down and isClick to false, so the next tap opens the dropdown again.
        if (hasFocus && rightButton != null) {
            rightButton.setImageResource(R.drawable.my_tickets_spinner_down);
            isClick = false;
        }
    }
}
