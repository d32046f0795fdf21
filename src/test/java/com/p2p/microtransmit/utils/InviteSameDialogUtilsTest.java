/*
 * Tests group invites shown on the main screen. setUp brings the engine up, adds two peers and has
 * Bob invite this phone into a group with Carol, then idles so the invite dialog is showing before
 * each test. The answer is checked through the engine shadow: 0 means not yet answered, 1 means
 * agreed and 2 means refused. tearDown destroys the main screen so it cannot receive the next
 * test's invites.
 */
package com.p2p.microtransmit.utils;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Group invites as they reach the main screen. */
@RunWith(RobolectricTestRunner.class)
public class InviteSameDialogUtilsTest {

	private static final long BOB = 77;
	private static final long CAROL = 88;

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MicroTransmitActivity> main;
	private long gid;

	@Before
	public void setUp() throws Exception {
		MicroTransmitActivityTest.resetApp();
		MicroTransmitActivityTest.connectWifi("HomeNet", "192.168.1.23");
		main = Robolectric.buildActivity(MicroTransmitActivity.class).setup();
		// Mode 2 shows the main screen has started the engine, and only then can peers join.
		RecordsFixture.waitFor(() -> ShadowWcTransJni.mode() == 2);
		ShadowWcTransJni.peerIn(BOB, "Bob", 3, "pixel");
		ShadowWcTransJni.peerIn(CAROL, "Carol", 4, "moto");
		gid = ShadowWcTransJni.peerCreatesGroup(BOB, CAROL);
		ShadowWcTransJni.peerInvites(gid);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
	}

	@Test
	public void agreeJoinsTheGroupAndOpensItsFileScreen() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.invite_you_join, "Bob"), ((TextView) dialog.findViewById(R.id.message)).getText().toString());

		// negativeButton is the agree action in this dialog, and positiveButton is refuse.
		dialog.findViewById(R.id.negativeButton).performClick();

		assertFalse(dialog.isShowing());
		// Agreeing answers 1 and adds this phone's own udid to the group.
		assertEquals(1, ShadowWcTransJni.inviteAnswer(gid));
		assertTrue(ShadowWcTransJni.members(gid).contains(ShadowWcTransJni.me().udid));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(FileTransferActivity.class.getName(), intent.getComponent().getClassName());
		// Type 1 with the group id opens the file screen for the group, where a one-to-one chat
		// would use 0 and a peer id.
		assertEquals(1, intent.getIntExtra("transfer_extras_type", -1));
		assertEquals(gid, intent.getLongExtra("transfer_extras_id", -1));
	}

	@Test
	public void refuseAnswersTheEngine() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();

		assertFalse(dialog.isShowing());
		assertEquals(2, ShadowWcTransJni.inviteAnswer(gid));
		assertFalse(ShadowWcTransJni.members(gid).contains(ShadowWcTransJni.me().udid));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void agreeAfterTheCreatorLeftRefusesWithATip() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The creator leaves while the dialog is still open, so agreeing afterwards must send
		// refusal 2 and show the tip instead of opening the group.
		ShadowWcTransJni.peerLeavesGroup(BOB, gid);

		dialog.findViewById(R.id.negativeButton).performClick();

		assertEquals(2, ShadowWcTransJni.inviteAnswer(gid));
		assertEquals(app.getString(R.string.invitegroup_creator_leave_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aSecondInviteWhileTheDialogShowsIsRefused() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A second invite arriving while the first dialog is open is refused at once with 2. The
		// first invite stays unanswered at 0, and its dialog stays on screen.
		long other = ShadowWcTransJni.peerCreatesGroup(CAROL);
		ShadowWcTransJni.peerInvites(other);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, ShadowWcTransJni.inviteAnswer(other));
		assertEquals(0, ShadowWcTransJni.inviteAnswer(gid));
		assertTrue(dialog.isShowing());
	}
}
