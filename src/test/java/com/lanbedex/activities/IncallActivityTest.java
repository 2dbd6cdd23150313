/*
 * Tests a whole call from registration to hang-up, then back handling, foreign broadcasts and the
 * proximity sensor. callFromMainScreen is shared by the first two tests. It waits for SIP
 * registration, checks the empty-number toast and dials a number with a name. It then adds a
 * proximity sensor and builds the call screen, returning once the call is answered and the effect
 * player has its port. The SIP stack and the account server answer on their own threads, so each
 * step waits through waitFor.
 */
package com.lanbedex.activities;

import static com.lanbedex.activities.AppTestUtil.appWithAccount;
import static com.lanbedex.activities.AppTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbedex.bgsound.R;
import com.lanbedex.sip.Sip;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaPlayer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;

@RunWith(AppTestRunner.class)
public class IncallActivityTest {

	/** Registers from the main screen, dials from it and opens the call screen as the call button asks. */
	static ActivityController<IncallActivity> callFromMainScreen(SipClientApplication app, MainActivity main) throws Exception {
		// The main screen's resume starts the settings request and registration; nothing is
		// dialled until that has finished.
		waitFor("the registration", () -> app.sipRegistered);
		((EditText) main.findViewById(R.id.edtNumber)).setText("+ ( )");
		main.findViewById(R.id.btnCall).performClick();
		assertEquals("Please enter a number to call", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		((EditText) main.findViewById(R.id.edtNumber)).setText("+39 (06) 1234-5678");
		((EditText) main.findViewById(R.id.edtName)).setText("Mario");
		main.findViewById(R.id.btnCall).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals("390612345678", call.getStringExtra("number"));
		// A proximity sensor with a maximum range of 5 is added before the call screen is built,
		// so the screen finds one when it starts.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(proximity).setMaximumRange(5f);
		shadowOf(sensors).addSensor(proximity);
		ActivityController<IncallActivity> controller = Robolectric.buildActivity(IncallActivity.class, call).setup();
		IncallActivity incall = controller.get();
		// Answered here means the disabled background is hidden and the effect player has a port
		// above 0, so it can transmit into the call.
		waitFor("the answer", () -> incall.findViewById(R.id.imgBgDisabled).getVisibility() == View.GONE && incall.player != null
				&& incall.player.getPortId() > 0);
		return controller;
	}

	/** The number called, the effect played into the call, a switch, a stop, hang up, the balance again. */
	@Test
	public void callPlaysEffectsAndHangsUp() throws Exception {
		SipClientApplication app = appWithAccount("5550007");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IncallActivity incall = callFromMainScreen(app, main).get();
		// The test pins the exact remote URI the dial produced for the cleaned number.
		assertEquals("sip:5359500601027345678@sip.reg.example", Sip._currentCall.remoteUri);
		assertEquals("Mario", ((TextView) incall.findViewById(R.id.txtNumber)).getText().toString());
		TextView time = incall.findViewById(R.id.lblTime);
		waitFor("the call timer", () -> time.getText().toString().matches("\\d\\d:\\d\\d"));

		AudioMedia callAudio = (AudioMedia) Sip._currentCall.getMedia(0);
		AudioMedia speaker = Sip._ep.audDevManager().getPlaybackDevMedia();
		AudioMediaPlayer first = incall.player;
		// The first effect plays from a file in the files directory and is sent both into the call
		// and to the speaker.
		assertEquals(new File(incall.getFilesDir(), "christmas2.wav").getPath(), first.fileName);
		assertTrue(first.transmitTargets.contains(callAudio) && first.transmitTargets.contains(speaker));

		ListView list = incall.findViewById(android.R.id.list);
		// Tapping another row clears the first player's targets and makes a new player for that
		// effect; tapping the same row again leaves no player.
		list.performItemClick(list, 0, 3);
		assertTrue(first.transmitTargets.isEmpty());
		assertEquals(new File(incall.getFilesDir(), "waves.wav").getPath(), incall.player.fileName);
		assertTrue(incall.player.transmitTargets.contains(callAudio));
		list.performItemClick(list, 0, 3);
		assertNull(incall.player);

		incall.findViewById(R.id.btnSpeaker).performClick();
		assertTrue(Sip.speakerOn);
		assertEquals(R.drawable.incall_button_speaker_on, shadowOf(incall.findViewById(R.id.btnSpeaker).getBackground()).getCreatedFromResId());

		// The server's balance is changed before hang-up, so the label can only match once it has
		// been refreshed from the server.
		AccountServer.start().accounts.get("5550007").balance = 9.75;
		incall.findViewById(R.id.btnEndCall).performClick();
		waitFor("the screen to close", incall::isFinishing);
		// Three seconds of main-looper time are run before waiting for the label to read Balance:
		// 9.75.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TextView credit = main.findViewById(R.id.lblCredit);
		waitFor("the new balance", () -> credit.getText().toString().equals("Balance: 9.75"));
		assertFalse(app.incall);
	}

	/** Back is refused during the call; the proximity sensor darkens the screen until the menu hides it. */
	@Test
	public void backRefusedAndDarkScreen() throws Exception {
		SipClientApplication app = appWithAccount("5550007");
		ActivityController<IncallActivity> controller = callFromMainScreen(app, Robolectric.buildActivity(MainActivity.class).setup().get());
		IncallActivity incall = controller.get();
		// another app's broadcast of the SIP event action, with and without an event, leaves the call up
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		Context otherApp = app.createPackageContext(other.packageName, 0);
		otherApp.sendBroadcast(new Intent(Sip.ACTION_NOTIFY).putExtra("sipevent", Sip.SipEvent.DISCONNECTED));
		otherApp.sendBroadcast(new Intent(Sip.ACTION_NOTIFY));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(incall.isFinishing());
		// a pause and resume during the call keep it a call
		controller.pause().resume();
		// onKeyDown returns true for back, so the key is consumed and only the toast appears.
		assertTrue(incall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Back is disabled during the call", ShadowToast.getTextOfLatestToast());
		assertFalse(incall.isFinishing());

		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		View dark = incall.findViewById(R.id.imgBgProximity);
		// A reading of 0 counts as near and shows the dark view and the warning; a reading of 5,
		// the maximum range, counts as far and hides the view.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0f }).build());
		assertEquals(View.VISIBLE, dark.getVisibility());
		assertEquals(View.VISIBLE, incall.findViewById(R.id.lblProximityWarning).getVisibility());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 5f }).build());
		assertEquals(View.GONE, dark.getVisibility());

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0f }).build());
		// After the dark-screen menu item is chosen, near readings no longer darken the screen.
		assertTrue(shadowOf(incall).clickMenuItem(R.id.mnuIncallDarkScreen));
		assertEquals(View.GONE, dark.getVisibility());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0f }).build());
		assertEquals(View.GONE, dark.getVisibility());
	}

	/** Without a registration the call screen says so and closes. */
	@Test
	public void notRegisteredClosesCallScreen() {
		Intent call = new Intent().putExtra("number", "390612345678").putExtra("name", "Mario");
		// No account or registration was set up, so the screen shows the reconnect toast and
		// finishes during setup.
		IncallActivity incall = Robolectric.buildActivity(IncallActivity.class, call).setup().get();
		assertEquals("sip not registered - trying to reconnect", ShadowToast.getTextOfLatestToast());
		assertTrue(incall.isFinishing());
	}
}
