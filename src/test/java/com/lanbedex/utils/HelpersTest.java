/*
 * Checks small helpers on the Robolectric device: typed storage and defaults in DB, FileUtils'
 * sanitized record names and folders, SipSettings' answers for the emulated SDK level, and number
 * helpers along with the shared-preferences file that Prefs writes to.
 */
package com.lanbedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.os.Environment;

import com.lanbedex.activities.AppTestRunner;
import com.lanbedex.activities.SipClientApplication;
import com.lanbedex.sip.SipSettings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class HelpersTest {

	@Test
	public void dbStoresTypedValuesAndDefaults() {
		DB db = new DB(RuntimeEnvironment.getApplication());
		// a missing key keeps the default of its first read
		assertEquals("first", db.getString("color", "first"));
		// The second default is ignored because the first read already stored "first".
		assertEquals("first", db.getString("color", "second"));
		db.putString("color", "blue");
		assertEquals("blue", db.getString("color", "second"));

		db.putInt("count", 42);
		assertEquals(42, db.getInt("count", 0));
		db.putFloat("rate", 1.5f);
		assertEquals(1.5f, db.getFloat("rate", 0f), 0f);
		// The NumberFormatException shows that getInt parses the stored value as text, so the
		// stored 1.5 is rejected rather than truncated.
		assertThrows(NumberFormatException.class, () -> db.getInt("rate", 0));

		db.putBoolean("on", true);
		assertTrue(db.getBoolean("on", false));
		db.putInt("on", 2);
		// Only a stored true reads as true: the int 2 under "on" reads as false even with true as
		// the default.
		assertFalse(db.getBoolean("on", true));
		assertTrue(db.getBoolean("never", true));
		db.close();
	}

	@Test
	public void fileNames() {
		// Space, dot, backslash, angle brackets, colon, semicolon, both quote marks and asterisk
		// each become an underscore, while the slash is kept.
		assertEquals("a_b_c_d_e_f_g_h_i_j_k/l", FileUtils.sanitizeForFile("a b.c\\d<e>f:g;h\"i'j*k/l"));
		String name = FileUtils.getRecordFileName("my calls", "+39 06.12");
		String folder = new File(Environment.getExternalStorageDirectory(), "my_calls").getAbsolutePath();
		// Expected: the sanitized folder under external storage, then the sanitized number, three
		// two-digit groups joined by dashes, an underscore, six digits and .wav.
		assertTrue(name, name.matches(java.util.regex.Pattern.quote(folder) + "/\\+39_06_12_\\d\\d-\\d\\d-\\d\\d_\\d{6}\\.wav"));
		// Building the name must also have created the folder.
		assertTrue(new File(folder).isDirectory());
	}

	@Test
	public void sipSettingsForThisDevice() {
		// These answers follow the SDK level the runner emulates, 35 here, so changing that level
		// changes what these assertions expect.
		assertEquals(35, SipSettings.getApiLevel());
		assertTrue(SipSettings.isCompatible(9));
		assertFalse(SipSettings.isCompatible(36));
		assertEquals(AudioManager.MODE_NORMAL, SipSettings.getAudioMode());
		assertEquals(0.4f, SipSettings.getSndMicLevel(), 0f);
	}

	@Test
	public void numberHelpers() {
		assertEquals("123456", ContactUtil.cleanNumber("+1 (23) 45-6"));
		assertEquals(5647, SipClientApplication.calcTip("5550001"));
		assertEquals(5371, SipClientApplication.calcTip(""));
		// getDecryptedNum undoes getEncryptedNum for this value; both directions are pinned to the
		// same pair.
		assertEquals("100171", SipClientApplication.getEncryptedNum("1000"));
		assertEquals("1000", SipClientApplication.getDecryptedNum("100171"));
		// commit() writes synchronously, so the raw read below sees the value. It proves Prefs
		// uses the private file BgSound and that KEY_SEL_PREFIX names SelPrefix.
		Prefs.get(RuntimeEnvironment.getApplication()).edit().putString(Prefs.KEY_SEL_PREFIX, "39").commit();
		assertEquals("39", RuntimeEnvironment.getApplication().getSharedPreferences("BgSound", 0).getString("SelPrefix", ""));
	}
}
