/*
 * Decodes bitmaps in RGB_565 from a raw resource, a file path, or a file path subsampled toward a
 * target size, and builds a horizontally tiled strip from a source bitmap. Each of the three
 * decoders starts from lowMemoryOptions, so they share one pixel format.
 */
package com.dortezo.android.common.normal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

/**
 * 以较少内存读取图片
 */
public class ImageUtils {

	/**
	 * RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha, so opaque
	 * images use half the memory.
	 */
	private static BitmapFactory.Options lowMemoryOptions() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return opt;
	}

	/**
	 * 读取资源图片
	 */
	public static Bitmap readBitMapUseLowMemory(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, lowMemoryOptions());
		} finally {
			// Closing in finally releases the stream even when decoding throws; a failure while
			// closing is ignored.
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * 读取本地图片
	 */
	public static Bitmap readBitMapUseLowMemory(String path) {
		return BitmapFactory.decodeFile(path, lowMemoryOptions());
	}

	/**
	 * 读取本地图片，按宽高缩小采样，不小于所需宽高
	 */
	public static Bitmap readBitMapUseLowMemory(Context context, String path, int width, int height) {
		BitmapFactory.Options opt = lowMemoryOptions();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int sample = 1;
		// Doubles the sample while halving once more still stays at or above both targets. For
		// example, 4000x3000 toward 1000x700: 2 gives 2000x1500, 4 gives 1000x750, and 8 would
		// give 500 wide, so 4 is used. A zero or negative target keeps 1.
		while (width > 0 && height > 0 && opt.outWidth / (sample * 2) >= width && opt.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * 把图片横向重复铺满 width 宽
	 */
	public static Bitmap createRepeater(int width, Bitmap src) {
		// Ceiling division lets the last copy overhang and be clipped: width 250 with a 100-pixel
		// source draws 3 copies.
		int count = (width + src.getWidth() - 1) / src.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(width, src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < count; i++) {
			canvas.drawBitmap(src, i * src.getWidth(), 0, null);
		}
		return bitmap;
	}
}
