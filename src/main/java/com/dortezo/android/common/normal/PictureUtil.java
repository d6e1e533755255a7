/*
 * Bitmap helpers for avatars and uploads. They crop the centered square of a bitmap into a circle,
 * decode a file downscaled by a power of two until its long side fits, and write a bitmap to a
 * file as JPEG.
 */
package com.dortezo.android.common.normal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：圆形头像、压缩
 */
public class PictureUtil {

	/**
	 * 裁成圆形(取中间的正方形)
	 */
	public static Bitmap toOvalBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The opaque oval is drawn first; with SRC_IN, the bitmap drawn next keeps only the pixels
		// inside that oval, so the corners stay transparent.
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// These offsets center the square: a 300x200 bitmap gives size 200, left 50 and top 0.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 读取本地图片并缩小到长边不超过 maxSize 像素
	 */
	public static Bitmap comp(String path, int maxSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int sample = 1;
		// Doubles sample until the long side divided by it fits. For example, 3000x2000 with
		// maxSize 1024 gives 3000, then 1500, then 750 at sample 4.
		while (Math.max(opt.outWidth, opt.outHeight) / sample > maxSize) {
			sample *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * 以 quality 质量压缩为 JPEG 存入 file
	 */
	public static void compressBmpToFile(Bitmap bmp, File file, int quality) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Bitmap.compress takes quality on a 0 to 100 scale for JPEG.
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
