/*
 * Lets SoundPool.load accept an AssetFileDescriptor under Robolectric by forwarding it to the
 * path-based load under a key made from the descriptor's start offset.
 */
package com.lanbedex.activities;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** Host configuration: SoundPool loads an asset's descriptor as it loads a path. */
@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {

	@Implementation
	protected int load(AssetFileDescriptor afd, int priority) {
		return load(key(afd), priority);
	}

	/**
	 * Only the start offset goes into the key; the descriptor's length and file are not used.
	 */
	static String key(AssetFileDescriptor afd) {
		return "asset:" + afd.getStartOffset();
	}
}
