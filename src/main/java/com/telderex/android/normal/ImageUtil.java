/*
 * Shows a remote image in an ImageView, from an on-disk cache when present and otherwise through
 * an asynchronous LoadImageRequestTask. loadImage resolves the url, tags the view with it and
 * checks the cache file synchronously. Only when no cached file was shown does it start the task,
 * passing a map of url, view, cache path and cache flag. The task's success callback decodes from
 * the cache file or from the response stream. It applies the image only if the view's tag still
 * matches, with optional sizing and oval cropping.
 */
package com.telderex.android.normal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.telderex.android.api.image.LoadImageRequestTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.image.request.LoadImageRequestListener;
import com.dortezo.android.common.api.image.request.LoadImageRequestResult;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ImageUtils;
import com.dortezo.android.common.normal.PictureUtil;
import com.dortezo.android.common.normal.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images into an ImageView. Images are cached on external storage under dortezo/header, in
 * files named after the MD5 of the url argument.
 */
public class ImageUtil {

    /**
     * Same as the full overload, without oval cropping.
     */
    public static void loadImage(final Context context, String url, final ImageView imageView, final int width, final int height){
        loadImage(context, url, imageView, width, height, false);
    }

    public static void loadImage(final Context context, String url, final ImageView imageView, final int width, final int height, final boolean isRound){
        // A null or empty url returns early, leaving the view's image and tag unchanged.
        if(url == null || "".equals(url)){
            return;
        }

        String headerUrl = url;
        // Relative paths get the base of module API 5 in front, so "a/b.jpg" becomes
        // "<base>/a/b.jpg"; anything starting with "http", https included, is kept as is.
        if(!headerUrl.startsWith("http")){
            headerUrl = RootApi.getInstance(context).getModuleApi(5) + "/" + url;
        }

        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("url", headerUrl);
        map.put("imageView", imageView);
        // The tag records which url the view last asked for, so a late result for an earlier
        // request cannot overwrite a newer image.
        imageView.setTag(headerUrl);

        boolean hasCache = false;
        boolean cache = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cache = true;
            // The cache key is the url argument before prefixing, so one relative path maps to one
            // file whatever base it was resolved against.
            String name = url;

            try {
                String path = Environment.getExternalStorageDirectory() + "/dortezo";
                File dirFile = new File(path);
                if(!dirFile.exists()){
                    dirFile.mkdir();
                }

                path = path + "/header";
                dirFile = new File(path);
                if(!dirFile.exists()){
                    dirFile.mkdir();
                }
                path = path + "/header_" + StringUtil.MD5(name);
                File file = new File(path);
                if (file.exists()) {
                        hasCache = true;
                    // Positive width and height select the sized decode; if either is 0 or less,
                    // the unsized overload is used.
                    if(width > 0 && height > 0){
                        Bitmap bitmap = ImageUtils.readBitMapUseLowMemory(context, path, width, height);
                        if(!isRound){
                            imageView.setImageBitmap(bitmap);
                        } else{
                            imageView.setImageBitmap(PictureUtil.toOvalBitmap(bitmap));
                        }
                    } else{
                            Bitmap bitmap = ImageUtils.readBitMapUseLowMemory(path);
                        if(!isRound){
                            imageView.setImageBitmap(bitmap);
                        } else{
                            imageView.setImageBitmap(PictureUtil.toOvalBitmap(bitmap));
                        }
                    }
                }
                // The path is recorded even when no file exists yet, as the place the task is
                // given for caching.
                map.put("path", path);
            } catch (Exception e) {
                e.printStackTrace();
                hasCache = false;
                cache = false;
            }
        }
        map.put("cache", cache);

        LoadImageRequestTask task = new LoadImageRequestTask(context, new LoadImageRequestListener() {
            @Override
            public void updateProgress(int per) {

            }

            @Override
            public void onSuccess(LoadImageRequestResult result) {
                if(result.getUrl().equals(result.getImageView().getTag())){
                    // A cached result is read back from the task's file path with the same sizing
                    // and rounding rules as the cache hit above.
                    if(result.isCache()){
                        if(width > 0 && height > 0){
                            Bitmap bitmap = ImageUtils.readBitMapUseLowMemory(context, result.getFilePath(), width, height);
                            if(!isRound){
                                result.getImageView().setImageBitmap(bitmap);
                            } else{
                                result.getImageView().setImageBitmap(PictureUtil.toOvalBitmap(bitmap));
                            }
                        } else{
                            Bitmap bitmap = ImageUtils.readBitMapUseLowMemory(result.getFilePath());
                            if(!isRound){
                                result.getImageView().setImageBitmap(bitmap);
                            } else{
                                result.getImageView().setImageBitmap(PictureUtil.toOvalBitmap(bitmap));
                            }
                        }

                    } else{
                        // Without a cache, the stream is decoded at its own size; width and height
                        // are not applied.
                        if(!isRound){
                            result.getImageView().setImageBitmap(BitmapFactory.decodeStream(result.getInStream()));
                        } else{
                            result.getImageView().setImageBitmap(PictureUtil.toOvalBitmap(BitmapFactory.decodeStream(result.getInStream())));
                        }
                    }
                }
            }

            @Override
            public void onFailed(LoadImageRequestResult result) {
                DortezoLog.log("load image failed!!!!!", this);
            }
        });
        // A cache hit skips the network entirely, so an existing cached file is never refreshed by
        // this method.
        if(!hasCache){
            task.execute(new Map[]{map});
        }
    }
}
