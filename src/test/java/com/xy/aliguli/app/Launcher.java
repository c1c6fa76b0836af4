/*
 * Runs the app from GuideActivity against the stub server for launch.millis milliseconds (3000 by
 * default). It then prints the top activity's class and visible texts and draws its decor view
 * into target/screen.png.
 */
package com.xy.aliguli.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.xy.aliguli.app.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the stand-in backend, then the app from its launcher as a phone would,
 * runs it for a while, prints the screen on top and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends WithServer {

	@Test
	public void start() throws Exception {
		host.launch(GuideActivity.class);
		host.run(Long.getLong("launch.millis", 3000));
		Activity top = host.top();
		View root = top.getWindow().getDecorView();
		System.out.println("Top activity: " + top.getClass().getName());
		System.out.println("Visible texts: " + Host.texts(root));
		// The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
		// render real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved: " + png.getAbsolutePath());
	}
}
