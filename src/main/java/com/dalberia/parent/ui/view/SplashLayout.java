package com.dalberia.parent.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellarix.UI.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SplashLayout extends LinearLayout {
	public SplashLayout(Context context) {
		super(context);
		// Inflation must come before the findViewById lookups, which search the children added
		// here.
		LayoutInflater.from(context).inflate(R.layout.item_splash, this);
		rootView = findViewById(R.id.splash_root);
		mainImage = (ImageView) findViewById(R.id.splash_main);
		textImage = (ImageView) findViewById(R.id.splash_text);
	}

	private View rootView;

	private ImageView mainImage;

	private ImageView textImage;

	public void setImageResource(int backgroundId, int mainId, int textId) {
		// getWidth and getHeight return 0 until the view has been laid out, so an earlier call
		// passes a 0x0 target size.
		ImageLoader.getInstance().loadImage("drawable://" + backgroundId,
				new ImageSize(getWidth(), getHeight()), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Only a completed load replaces the background; failure and cancellation
						// leave the previous one in place.
						rootView.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
		ImageLoader.getInstance().displayImage("drawable://" + mainId, mainImage);
		ImageLoader.getInstance().displayImage("drawable://" + textId, textImage);
	}
}
