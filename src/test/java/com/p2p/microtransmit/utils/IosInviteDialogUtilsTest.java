/*
 * Tests one-to-one invites from an iOS peer. These come as operation items rather than group
 * invites, and the reply goes back to the peer as another operation item. setUp brings the engine
 * up and adds Bob, and invite sends the given operation and returns the newest dialog.
 */
package com.p2p.microtransmit.utils;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.shadows.ShadowWcTransJni;
import com.p2p.microtransmit.ui.activity.FileTransferActivity;
import com.p2p.microtransmit.ui.activity.MicroTransmitActivity;
import com.p2p.microtransmit.ui.activity.MicroTransmitActivityTest;
import com.p2p.microtransmit.ui.activity.RecordsFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one invites from an iOS peer (an operation item "0") as they reach the main screen. */
@RunWith(RobolectricTestRunner.class)
public class IosInviteDialogUtilsTest {

	private static final long BOB = 77;

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MicroTransmitActivity> main;

	@Before
	public void setUp() throws Exception {
		MicroTransmitActivityTest.resetApp();
		MicroTransmitActivityTest.connectWifi("HomeNet", "192.168.1.23");
		main = Robolectric.buildActivity(MicroTransmitActivity.class).setup();
		RecordsFixture.waitFor(() -> ShadowWcTransJni.mode() == 2);
		ShadowWcTransJni.peerIn(BOB, "Bob", 3, "iPhone");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
	}

	private Dialog invite(String operation) {
		// The first argument is Bob's udid, and the item carries only the operation code as its
		// name.
		ShadowWcTransJni.peerSend(BOB, 0, ShadowWcTransJni.Item.operation(operation));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private String lastSentTo(long udid) {
		List<ShadowWcTransJni.Item> items = ShadowWcTransJni.receivedBy(udid);
		// The newest item the engine shadow recorded for that peer holds the reply code in its
		// name.
		return items.get(items.size() - 1).name;
	}

	@Test
	public void anInviteShowsTheDialogAndAgreeOpensTheFileScreen() {
		Dialog dialog = invite("0");
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.invite_you_join, "Bob"), ((TextView) dialog.findViewById(R.id.message)).getText().toString());

		dialog.findViewById(R.id.negativeButton).performClick();

		assertFalse(dialog.isShowing());
		// Agreeing replies "1" to Bob.
		assertEquals("1", lastSentTo(BOB));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(FileTransferActivity.class.getName(), intent.getComponent().getClassName());
		// Type 0 with Bob's udid opens the one-to-one file screen, unlike group invites, which use
		// 1 and a group id.
		assertEquals(0, intent.getIntExtra("transfer_extras_type", -1));
		assertEquals(BOB, intent.getLongExtra("transfer_extras_id", -1));
	}

	@Test
	public void refuseAnswersTwo() {
		invite("0").findViewById(R.id.positiveButton).performClick();

		// Refusing replies "2" and starts nothing.
		assertEquals("2", lastSentTo(BOB));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void otherOperationsShowNoDialog() {
		// With no dialog shown in this test, getLatestDialog returns null, so operation "3"
		// produced none.
		assertNull(invite("3"));
	}
}
