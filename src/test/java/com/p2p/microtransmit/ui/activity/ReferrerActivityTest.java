/*
 * Opens ReferrerActivity by an explicit intent and checks its title. With the transfer service
 * running on a home Wi-Fi network, a group invitation from a peer that arrives while it is shown
 * should raise the invite dialog. Accepting that dialog should open FileTransferActivity for the
 * group, add this device to it, and finish the referrer. The test has no @Before, so it clears the
 * two singletons and ShadowWcTransJni itself.
 */
package com.p2p.microtransmit.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.shadows.ShadowWcTransJni;
import com.p2p.microtransmit.utils.InviteSameDialogUtils;
import com.p2p.microtransmit.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The referrer screen, declared but routed from nowhere, opened by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerActivityTest {

	@Test
	public void itOpensWithItsTitleAndAGroupInviteCanBeAccepted() throws Exception {
		// Cleared so preferences and the invite dialog helper are created afresh against this
		// test's application.
		ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "instance", null);
		ReflectionHelpers.setStaticField(InviteSameDialogUtils.class, "mInstance", null);
		ShadowWcTransJni.reset();
		Context app = RuntimeEnvironment.getApplication();
		MicroTransmitActivityTest.connectWifi("HomeNet", "192.168.1.10");
		Robolectric.buildActivity(MicroTransmitActivity.class).setup(); // starts the transfer service
		// Polls up to 100 times, 50 ms apart (5 s), for mode 2; there is no failure on timeout, so
		// later assertions catch a service that never started.
		for (int i = 0; i < 100 && ShadowWcTransJni.mode() != 2; i++) {
			Thread.sleep(50);
		}

		Intent intent = new Intent(app, ReferrerActivity.class);
		// A non-null resolution shows the activity is declared, even though nothing in the app
		// routes to it.
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0)); // declared in the manifest
		Activity referrer = Robolectric.buildActivity(ReferrerActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.about_referrer), ((TextView) referrer.findViewById(R.id.microtransmit_title)).getText().toString());

		long alice = ShadowWcTransJni.udidFromIp("192.168.1.21");
		ShadowWcTransJni.peerIn(alice, "Alice", 2, "Pixel");
		long gid = ShadowWcTransJni.peerCreatesGroup(alice);
		ShadowWcTransJni.peerInvites(gid);
		// Running the looper delivers the invite to the screen in front, the referrer, which shows
		// the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog invite = ShadowDialog.getLatestDialog();
		assertEquals(String.format(app.getString(R.string.invite_you_join), "Alice"),
				((TextView) invite.findViewById(R.id.message)).getText().toString());
		invite.findViewById(R.id.negativeButton).performClick(); // "agree"
		Intent transfer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FileTransferActivity.class.getName(), transfer.getComponent().getClassName());
		assertEquals(gid, transfer.getLongExtra("transfer_extras_id", 0));
		// Membership is checked by the udid derived from 192.168.1.10.
		assertTrue(ShadowWcTransJni.members(gid).contains(ShadowWcTransJni.udidFromIp("192.168.1.10")));
		assertTrue(referrer.isFinishing());
	}
}
