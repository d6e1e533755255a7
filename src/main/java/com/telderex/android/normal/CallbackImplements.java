/*
 * ImageCallback that sets each loaded drawable on the single ImageView given at construction.
 * SyncImageLoader calls it on the main thread.
 */
package com.telderex.android.normal;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 图片加载完成后显示在 imageView 上
 */
public class CallbackImplements implements SyncImageLoader.ImageCallback {

	private ImageView imageView;

	public CallbackImplements(ImageView imageView) {
		this.imageView = imageView;
	}

	public void imageLoaded(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}
}
