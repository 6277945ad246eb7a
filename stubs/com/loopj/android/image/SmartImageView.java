/*
 * Stand-in for loopj's SmartImageView (not served by Maven Central): an ImageView that loads
 * the picture at a URL off the UI thread and shows it.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SmartImageView extends ImageView {
	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		// Each call starts its own thread and caches nothing, unlike loopj's pooled, cached
		// loader.
		new Thread(() -> {
			try (InputStream in = new URL(url).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				post(() -> setImageBitmap(bitmap));
			} catch (Exception e) {
				Log.d("SmartImageView", "Immagine non caricata: " + url, e);
			}
		}).start();
	}
}
