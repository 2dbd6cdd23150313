/*
 * Runs the app once for a look rather than a check. It stores an account, launches MainActivity,
 * waits until the credit label has any text, prints every visible text view and renders the window
 * to a PNG. The account ID comes from the account system property, with a default. Native graphics
 * mode is what lets drawing the decor view produce real pixels.
 */
package com.lanbedex.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbedex.bgsound.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -Pstart test): brings up the account server stand-in, launches MainActivity under
 * Robolectric with an account stored (-Daccount=ID, default 5550001), prints the screen's texts
 * once the balance is in, and writes target/main-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestUtil.appWithAccount(System.getProperty("account", "5550001"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView credit = activity.findViewById(R.id.lblCredit);
		// Any text ends the wait, so an error message from the server counts as well as a balance.
		AppTestUtil.waitFor("the balance", () -> credit.length() > 0);
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		printTexts(root);

		// The bitmap takes the decor view's current size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative, so the target folder must already exist under the working
		// directory or the stream cannot be opened.
		try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/main-screen.png");
	}

	static void printTexts(View view) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in square brackets instead of its empty text.
			System.out.println(text.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
