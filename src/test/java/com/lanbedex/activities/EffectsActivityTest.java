/*
 * Tests the effects list with SoundPool shadowed. Rows show each effect's type and title, and
 * resuming plays the current effect after half a second. Taps on rows start and stop effects, with
 * the play button's icon following along. assetKey rebuilds the key under which
 * ShadowAssetSoundPool recorded a loaded asset, so wasPathPlayed can be asked about a named
 * effect.
 */
package com.lanbedex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbedex.bgsound.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(AppTestRunner.class)
public class EffectsActivityTest {

	/**
	 * Returns the resource ID the button's drawable was created from, which tells the play icon
	 * from the stop icon.
	 */
	static int playIcon(ImageView button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** The list, a tap plays and shows stop and the background, a second tap stops. */
	@Test
	public void effectsListPlaysAndStopsAnEffect() throws Exception {
		EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class).setup().get();
		SipClientApplication app = (SipClientApplication) activity.getApplication();
		ListView list = activity.findViewById(android.R.id.list);
		// The list holds 43 effects; the four sampled positions are expected to cover all four
		// types.
		assertEquals(43, list.getAdapter().getCount());
		String[] types = { "Location", "Noise", "Atmosphere", "Effect" };
		int[] positions = { 1, 14, 3, 22 };
		for (int i = 0; i < positions.length; i++) {
			View row = list.getAdapter().getView(positions[i], null, list);
			assertEquals(types[i], ((TextView) row.findViewById(R.id.lblType)).getText().toString());
			assertEquals(app._effects.get(positions[i]).getTitle(), ((TextView) row.findViewById(R.id.lblTitle)).getText().toString());
		}

		// resuming plays the current effect after half a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The pool belongs to the application, so sounds the screen plays are recorded on this one
		// shadow.
		ShadowSoundPool pool = shadowOf(app._soundPool);
		assertTrue(pool.wasPathPlayed(assetKey(app, "christmas2")));
		// The button is read from the row currently on screen; while its effect plays it shows the
		// stop icon.
		ImageView button = (ImageView) SipClientApplication.getViewByPosition(0, list).findViewById(R.id.btnPlay);
		assertEquals(R.drawable.effect_stop_effect, playIcon(button));
		assertNotNull(activity.findViewById(R.id.imgEffect).getBackground());

		// a second tap stops it
		list.performItemClick(list, 0, 0);
		assertEquals(R.drawable.effect_play_effect, playIcon(button));

		// another effect plays until its duration has passed
		list.performItemClick(list, 0, 2);
		assertTrue(pool.wasPathPlayed(assetKey(app, "jungle")));
		ImageView jungle = (ImageView) SipClientApplication.getViewByPosition(2, list).findViewById(R.id.btnPlay);
		assertEquals(R.drawable.effect_stop_effect, playIcon(jungle));
		// The test expects this effect to be over within 500 ms, after which the icon goes back to
		// play and _isPlaying is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(R.drawable.effect_play_effect, playIcon(jungle));
		assertFalse(activity._adapter._isPlaying);
	}

	/** Leaving within half a second of a resume plays nothing; coming back plays the current effect. */
	@Test
	public void leavingBeforeTheReplayPlaysNothing() throws Exception {
		// Paused straight after setup, so the replay that the resume scheduled must not fire.
		ActivityController<EffectsActivity> controller = Robolectric.buildActivity(EffectsActivity.class).setup().pause();
		SipClientApplication app = (SipClientApplication) controller.get().getApplication();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(shadowOf(app._soundPool).wasPathPlayed(assetKey(app, "christmas2")));

		controller.resume();
		// A new resume schedules the replay again, and after 500 ms the effect is playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(shadowOf(app._soundPool).wasPathPlayed(assetKey(app, "christmas2")));
		assertTrue(controller.get()._adapter._isPlaying);
	}

	/** The key under which ShadowAssetSoundPool loaded the effect's sound. */
	static String assetKey(SipClientApplication app, String effect) throws Exception {
		// The descriptor is opened only to compute the key and is closed by try-with-resources;
		// the asset lies under sounds/effects with a .wav suffix.
		try (AssetFileDescriptor afd = app.getAssets().openFd("sounds/effects/" + effect + ".wav")) {
			return ShadowAssetSoundPool.key(afd);
		}
	}
}
