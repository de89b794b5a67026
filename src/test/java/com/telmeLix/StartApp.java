package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: launches the app as Android would, prints the screen it shows and what it
 * offers, and saves a screenshot of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/** The start menu's tiles carry their feature's number as their tag. */
	private static final String[] FEATURES = {"free edit", "blender", "mirror", "picture in picture", "face swap",
			"colour splash", "collage", "background eraser"};

	@Test
	public void start() throws Exception {
		AppFlow.grantStorage();
		Activity begin = Robolectric.buildActivity(BeginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Activity screen = AppFlow.next(begin).get();
		// Lets 8000 ms of scheduled work run before the screen is read.
		AppFlow.idleFor(8000);
		View root = screen.getWindow().getDecorView();
		// A fixed 1080 x 1920 layout, the size of the screenshot bitmap below.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		System.out.println("Screen shown: " + screen.getClass().getSimpleName());
		for (View view : AppFlow.all(root))
			if (view instanceof ImageView && view.isShown() && view.getTag() instanceof Integer)
				System.out.println("  tile: " + FEATURES[(Integer) view.getTag()]);
		Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory; without a target folder, FileOutputStream
		// throws FileNotFoundException.
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
