/*
 * Checks MainActivity's start: the package's launch intent resolves to it, its layout holds the
 * call, account and credit controls, and SipClientApplication has loaded all 43 sound effects.
 */
package com.lanbedex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanbedex.bgsound.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	/** The launcher opens MainActivity; the application has its effects and their sounds. */
	@Test
	public void startOpensMainScreenWithEffectsLoaded() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		for (int id : new int[] { R.id.edtNumber, R.id.edtName, R.id.btnContacts, R.id.btnCall, R.id.btnEffects,
				R.id.btnAccount, R.id.btnBuy, R.id.btnAbout, R.id.btnQuit, R.id.lblCredit })
			assertNotNull(activity.findViewById(id));

		SipClientApplication app = (SipClientApplication) activity.getApplication();
		assertEquals(43, app._effects.size());
		for (SoundEffect effect : app._effects) {
			// Each effect needs a sound ID above zero and a 500 ms duration; the file name is the
			// assertion message, so a failure names the effect's file.
			assertTrue(effect.getFilename(), effect.getSoundID() > 0);
			assertEquals(effect.getFilename(), 500, effect.getDuration());
		}
	}
}
