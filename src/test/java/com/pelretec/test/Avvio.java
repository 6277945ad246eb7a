/*
 * Finds the launcher activity from the package manager's launch intent instead of naming a class,
 * so it follows whatever the manifest declares. It then runs that activity through Robolectric's
 * full setup with native graphics, so the window has a real size and real pixels to draw.
 */
package com.pelretec.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: opens the launcher activity as the launcher would, prints the texts it
 * shows and saves a picture of its window in target/splash.png. Run: mvn -B test -Dtest=Avvio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio {

	@Test
	public void avvia() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Class.forName loads the component the manifest names, and asSubclass fails at once if
		// that class is not an Activity.
		Class<? extends Activity> classe = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(classe, launcher).setup().get();
		View finestra = activity.getWindow().getDecorView();
		stampaTesti(finestra);
		// The decor view must already be laid out by setup(); a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(finestra.getWidth(), finestra.getHeight(), Bitmap.Config.ARGB_8888);
		finestra.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/splash.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Immagine: target/splash.png");
	}

	private static void stampaTesti(View v) {
		// Only shown TextViews are printed, so views hidden directly or through a parent are
		// skipped; Buttons are TextViews and print too.
		if (v instanceof TextView && v.isShown()) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) stampaTesti(((ViewGroup) v).getChildAt(i));
		}
	}
}
