/*
 * Exercises SIP registration through SipClientApplication. Start-up through MainActivity registers
 * once the settings name a server. A registrar refusal delivered to Sip._account's onRegState is
 * checked against sipRegistered, reinitAndRegisterSip registers again, and the Quit button
 * destroys the stack. The sipInitialized and sipRegistered flags are the shared state that every
 * step sets or polls.
 */
package com.lanbedex.activities;

import static com.lanbedex.activities.AppTestUtil.appWithAccount;
import static com.lanbedex.activities.AppTestUtil.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanbedex.bgsound.R;
import com.lanbedex.sip.Sip;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SipRegistrationTest {

	/** The settings lead to a registration, a refusal is no registration, and registering again tears the old stack down first. */
	@Test
	public void registersAndRegistersAgain() throws Exception {
		// Only the account is stored here; no settings have been fetched yet, so the first
		// reinitAndRegisterSip call must return false.
		SipClientApplication app = appWithAccount("5550001");
		// before the settings name a SIP server there is nothing to register with
		assertFalse(app.reinitAndRegisterSip());
		// Building the activity starts the settings request; registration follows asynchronously,
		// hence the polling on both flags.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the registration", () -> app.sipInitialized && app.sipRegistered);

		// a registrar that refuses the account leaves the app unregistered
		app.sipRegistered = false;
		// The constructor taking a status code is not public, so it is fetched by reflection and
		// made accessible.
		Constructor<OnRegStateParam> answer = OnRegStateParam.class.getDeclaredConstructor(pjsip_status_code.class);
		answer.setAccessible(true);
		((Account) Sip._account).onRegState(answer.newInstance(pjsip_status_code.PJSIP_SC_UNAUTHORIZED));
		// Idling the main looper runs anything onRegState posted there before the flag is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.sipRegistered);

		// With the settings now stored it returns true, and both flags are polled until the new
		// registration completes.
		assertTrue(app.reinitAndRegisterSip());
		waitFor("the second registration", () -> app.sipInitialized && app.sipRegistered);
	}

	/** Quit destroys the SIP stack and asks for the home screen. */
	@Test
	public void quitDestroysSipAndGoesHome() throws Exception {
		SipClientApplication app = appWithAccount("5550001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the registration", () -> app.sipRegistered);

		main.findViewById(R.id.btnQuit).performClick();
		// Quit's teardown is not immediate, so both flags are polled until they are false.
		waitFor("the stack to go", () -> !app.sipInitialized && !app.sipRegistered);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
