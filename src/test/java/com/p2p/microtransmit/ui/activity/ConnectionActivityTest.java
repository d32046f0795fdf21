package com.p2p.microtransmit.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.model.UserInfoVo;
import com.p2p.microtransmit.shadows.ShadowWcHttp;
import com.p2p.microtransmit.shadows.ShadowWcTransJni;
import com.p2p.microtransmit.ui.view.LinearItemView;
import com.p2p.microtransmit.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.p2p.microtransmit.ui.activity.RecordsFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Many-to-many (ConnectionActivity), reached from the main screen's iv_manytomany once the main
 * screen has started the engine on a Wi-Fi network. The other phones are the wctrans stand-in's.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {

	private static final long ALICE = ShadowWcTransJni.udidFromIp("192.168.1.21");
	private static final long BOB = ShadowWcTransJni.udidFromIp("192.168.1.22");
	private static final long CAROL = ShadowWcTransJni.udidFromIp("192.168.1.23");

	private Application app;
	/**
	 * Each controller a test opens, so that tearDown can destroy it. A test that destroys one
	 * itself removes it from this list.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		ShadowWcTransJni.reset();
		ShadowWcHttp.reset();
		app = RuntimeEnvironment.getApplication();
		// TransferData outlives a test: stop its engine so that the main screen starts it again.
		TransferData.getInstance(app).transStopService();
		// its preferences too (a cached SharedPreferencesUtil): the first-online tip is not shown yet
		SharedPreferencesUtil.getInstance(app).setValue("popshowed", false);
		// Wi-Fi is connected before any screen is built, so the main screen starts the engine and
		// reaches mode 2.
		MicroTransmitActivityTest.connectWifi("HomeNet", "192.168.1.10");
	}

	@After
	public void tearDown() {
		// destroyed screens stop observing TransferData, which the next test reuses
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
	}

	// ------------------------------------------------------------------------------------------
	// nearby users

	@Test
	public void nearbyUsersOnlineAppearAndLeave() {
		// No peers are present when the screen opens, so each one arrives while the screen is
		// already showing.
		ConnectionActivity ca = openScreen(false);
		threePeers();
		// Carol is missing because threePeers gives her status 10, so only the two available peers
		// are listed.
		assertEquals("[Alice, Bob]", online(ca).toString());
		ca.findViewById(R.id.btn_conection_create).performClick();
		// The count in the tip follows the number of online users: 2 here, and 1 after the changes
		// below.
		assertEquals(app.getString(R.string.invite_number_tip, "2"), text(ca, R.id.invite_number_tip));
		// The first-online tip appears because setUp reset "popshowed" to false.
		waitFor(() -> tip(ca) != null && tip(ca).isShowing());

		// Alice leaves and Carol goes back to status 1, so the list becomes Bob and Carol. Then
		// Bob goes to status 10 and only Carol is left.
		ShadowWcTransJni.peerLeave(ALICE);
		ShadowWcTransJni.peerStatus(CAROL, 1);
		idle();
		assertEquals("[Bob, Carol]", online(ca).toString());
		ShadowWcTransJni.peerStatus(BOB, 10);
		idle();
		assertEquals("[Carol]", online(ca).toString());
		assertEquals(app.getString(R.string.invite_number_tip, "1"), text(ca, R.id.invite_number_tip));
	}

	@Test
	public void firstOnlineTipShowsOnce() {
		ConnectionActivity ca = openScreen(false);
		ShadowWcTransJni.peerIn(ALICE, "Alice", 2, "Pixel");
		waitFor(() -> tip(ca) != null && tip(ca).isShowing());
		// Closing the tip with its button sets the screen's tip field to null.
		tip(ca).getContentView().findViewById(R.id.shake_close_btn).performClick();
		assertNull(tip(ca));

		ShadowWcTransJni.peerLeave(ALICE);
		idle();
		ShadowWcTransJni.peerIn(BOB, "Bob", 3, "Moto");
		// Real-time wait so that a tip scheduled late would show up before the check that none
		// appears a second time.
		settle(1000);
		assertEquals("[Bob]", online(ca).toString());
		assertNull(tip(ca));
	}

	@Test
	public void usersStayForTheNextVisit() {
		// Alice is selected and the sheet closed with back. The 600 ms idle lets the sheet
		// animation end before the second back finishes the screen.
		ActivityController<ConnectionActivity> first = openController(true);
		first.get().findViewById(R.id.btn_conection_create).performClick();
		clickRow(first.get(), 0);
		back(first.get()); // closes the sheet
		idle(600);
		back(first.get());
		assertTrue(first.get().isFinishing());
		first.pause().stop().destroy();
		screens.remove(first);

		// A new screen opened straight from an intent still lists Alice and Bob, taken from the
		// shared TransferData, but none of them is still selected.
		ConnectionActivity again = open(new Intent(app, ConnectionActivity.class));
		assertEquals("[Alice, Bob]", online(again).toString());
		for (UserInfoVo user : adapterUsers(again)) {
			// The assertion message is the user's name, so a failure says which row kept its
			// selection.
			assertFalse(user.getUserName(), user.isSelected());
		}
	}

	// ------------------------------------------------------------------------------------------
	// create a group

	@Test
	public void createGroupInvitesTheUsersSelectedOneByOne() {
		ConnectionActivity ca = openScreen(true);
		ca.findViewById(R.id.btn_conection_create).performClick();
		assertEquals(View.VISIBLE, ca.findViewById(R.id.invite_contain_layout).getVisibility());
		// The Wi-Fi tip shows the SSID with its quotes, as "HomeNet" inside double quotes.
		assertEquals(app.getString(R.string.invite_currentwifi_tip, "\"HomeNet\""), text(ca, R.id.invite_currentwifi_tip));
		clickRow(ca, 0);
		clickRow(ca, 1);
		// A second click on Bob's row unselects him, so only Alice is invited.
		clickRow(ca, 1); // Bob again: not invited
		ca.findViewById(R.id.invite_btn).performClick();

		long gid = assertGroupScreenOpened(ca);
		// The creator, this phone, is the first member of the new group.
		assertEquals(ShadowWcTransJni.me().udid, (long) ShadowWcTransJni.members(gid).get(0));
		ShadowWcTransJni.peerAnswersInvite(ALICE, true);
		ShadowWcTransJni.peerAnswersInvite(BOB, true);
		// Bob accepts but was never invited, so the group holds only this phone and Alice: 2
		// members.
		assertEquals(2, ShadowWcTransJni.members(gid).size());
		assertTrue(ShadowWcTransJni.members(gid).contains(ALICE));
	}

	@Test
	public void createGroupInvitesAllWhenAllSelected() {
		ConnectionActivity ca = openScreen(true);
		ca.findViewById(R.id.btn_conection_create).performClick();
		clickRow(ca, 0);
		// Select-all after one row is already selected still selects everyone, and the button's
		// label turns into the cancel text.
		ca.findViewById(R.id.invite_allselect_btn).performClick();
		assertEquals(app.getString(R.string.invite_cancel_allselect), text(ca, R.id.invite_allselect_btn));
		ca.findViewById(R.id.invite_btn).performClick();

		long gid = assertGroupScreenOpened(ca);
		ShadowWcTransJni.peerAnswersInvite(ALICE, true);
		ShadowWcTransJni.peerAnswersInvite(BOB, true);
		ShadowWcTransJni.peerAnswersInvite(CAROL, true);
		assertEquals(3, ShadowWcTransJni.members(gid).size());
		// Alice and Bob join, making 3 members with this phone. Carol, at status 10, was not in
		// the list, so her answer adds nothing.
		assertFalse(ShadowWcTransJni.members(gid).contains(CAROL));
	}

	@Test
	public void aSelectedUserWhoLeavesIsNotInvited() {
		ConnectionActivity ca = openScreen(true);
		ca.findViewById(R.id.btn_conection_create).performClick();
		clickRow(ca, 0);
		// Alice leaves after being selected, so when invite is tapped no selected user is left:
		// the empty-list toast shows and no screen opens.
		ShadowWcTransJni.peerLeave(ALICE);
		idle();
		ca.findViewById(R.id.invite_btn).performClick();
		assertEquals(app.getString(R.string.invite_personlist_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void inviteWithNobodySelectedOrAFailedCreateStays() {
		ConnectionActivity ca = openScreen(true);
		ca.findViewById(R.id.btn_conection_create).performClick();
		ca.findViewById(R.id.invite_btn).performClick();
		assertEquals(app.getString(R.string.invite_personlist_empty), ShadowToast.getTextOfLatestToast());

		clickRow(ca, 0);
		ShadowWcTransJni.failGroupCreate();
		ca.findViewById(R.id.invite_btn).performClick();
		assertEquals(app.getString(R.string.create_group_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(ca.isFinishing());
	}

	// ------------------------------------------------------------------------------------------
	// groups found by search

	@Test
	public void groupsFoundShowInRowsOfThreeAndAGoneOneIsRemoved() {
		// Four groups are set up before the screen opens. Each cell shows its creator's name, and
		// the grid shows them in this order.
		long withAlice = ShadowWcTransJni.peerCreatesGroup(CAROL, ALICE);
		long bobs = ShadowWcTransJni.peerCreatesGroup(BOB);
		ShadowWcTransJni.peerCreatesGroup(ALICE);
		ShadowWcTransJni.peerCreatesGroup(CAROL, ALICE, BOB);
		ConnectionActivity ca = openScreen(true);
		ViewGroup grid = ca.findViewById(R.id.llayout_connection_active_wifigroup);
		waitFor(() -> groupNames(grid).size() == 4);
		assertEquals("[Carol, Bob, Alice, Carol]", groupNames(grid).toString());
		// Cells come in rows of three: 4 groups fill 2 rows, so there are 6 cells, and the 2
		// without a group are skipped by groupNames.
		assertEquals(6, grid.getChildCount());
		LinearItemView first = (LinearItemView) grid.getChildAt(0);
		// The first cell holds Carol's group, listing creator first and then Alice.
		assertEquals(withAlice, first.getWifiGroupInfoVo().getWifiGroupId());
		assertEquals("[Carol, Alice]", names(first.getWifiGroupInfoVo().getmGroupUsers()).toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.join_group_tip_tv).getVisibility());

		// Bob leaving his own group leaves it empty, and the next search drops its cell.
		ShadowWcTransJni.peerLeavesGroup(BOB, bobs);
		waitFor(() -> groupNames(grid).size() == 3); // at the next search, 5 s later
		assertEquals("[Carol, Alice, Carol]", groupNames(grid).toString());
	}

	@Test
	public void aGroupReportedEmptyBeforeItWasShownRemovesNoOther() {
		ShadowWcTransJni.peerCreatesGroup(CAROL, ALICE);
		long gone = ShadowWcTransJni.peerCreatesGroup(BOB);
		ShadowWcTransJni.peerLeavesGroup(BOB, gone);
		final int[] reports = new int[1];
		// Counts TransferData notifications with tag 25, the search results this test waits for.
		IObserver searchResults = (tag, params) -> reports[0] += tag == 25 ? 1 : 0;
		TransferData.getInstance(app).registerObserver(searchResults);
		try {
			ConnectionActivity ca = openScreen(true);
			// After both reports the grid must still show Carol's group: the empty report must not
			// remove a cell it never showed.
			waitFor(() -> reports[0] >= 2); // the first search: Carol's group, then the empty one
			idle();
			assertEquals("[Carol]", groupNames(ca.findViewById(R.id.llayout_connection_active_wifigroup)).toString());
		} finally {
			// The observer is removed even if an assertion fails, because TransferData is kept for
			// later tests.
			TransferData.getInstance(app).removeObserver(searchResults);
		}
	}

	// ------------------------------------------------------------------------------------------
	// join a group

	@Test
	public void joinAcceptedOpensTheGroup() {
		long gid = ShadowWcTransJni.peerCreatesGroup(CAROL, ALICE);
		ConnectionActivity ca = openScreenWithGroups(1);
		tapGroup(ca, 0);
		// Once the cell is tapped, the join panel names the group's creator while the request
		// waits for an answer.
		assertEquals(app.getString(R.string.joining_group_tip, "Carol"), text(ca, R.id.join_tip_tv));

		// The creator accepts; the group screen opens for that group id and this phone becomes a
		// member.
		ShadowWcTransJni.creatorAnswersApply(true);
		idle();
		assertEquals(gid, assertGroupScreenOpened(ca));
		assertTrue(ShadowWcTransJni.members(gid).contains(ShadowWcTransJni.me().udid));
	}

	@Test
	public void joinRefusedSaysSoAndLeaves() {
		long gid = ShadowWcTransJni.peerCreatesGroup(CAROL, ALICE);
		ConnectionActivity ca = openScreenWithGroups(1);
		tapGroup(ca, 0);

		// On a refusal, the screen shows a toast naming the creator, hides the join panel, opens
		// no screen and does not add this phone.
		ShadowWcTransJni.creatorAnswersApply(false);
		idle();
		assertEquals(app.getString(R.string.refuse_apply_join, "Carol"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ca.findViewById(R.id.join_contain_layout).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(ShadowWcTransJni.members(gid).contains(ShadowWcTransJni.me().udid));
	}

	@Test
	public void cancelOrBackWhileWaitingLeaves() {
		long gid = ShadowWcTransJni.peerCreatesGroup(BOB);
		ConnectionActivity ca = openScreenWithGroups(1);
		tapGroup(ca, 0);
		// After cancel, a late acceptance from the creator must neither open the group screen nor
		// add this phone.
		ca.findViewById(R.id.cancel_join_btn).performClick();
		assertEquals(View.GONE, ca.findViewById(R.id.join_contain_layout).getVisibility());
		ShadowWcTransJni.creatorAnswersApply(true);
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		tapGroup(ca, 0);
		// Back while waiting hides the join panel just like cancel, and leaves the screen itself
		// open.
		back(ca);
		assertEquals(View.GONE, ca.findViewById(R.id.join_contain_layout).getVisibility());
		ShadowWcTransJni.creatorAnswersApply(true);
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(ShadowWcTransJni.members(gid).contains(ShadowWcTransJni.me().udid));
		assertFalse(ca.isFinishing());
	}

	// ------------------------------------------------------------------------------------------
	// replies, departures, shake

	@Test
	public void repliesToThisPhonesInvitationsAreShown() {
		// The first screen creates a group inviting everyone listed (Alice and Bob), then is
		// destroyed and removed from screens.
		ActivityController<ConnectionActivity> first = openController(true);
		first.get().findViewById(R.id.btn_conection_create).performClick();
		first.get().findViewById(R.id.invite_allselect_btn).performClick();
		first.get().findViewById(R.id.invite_btn).performClick();
		assertGroupScreenOpened(first.get());
		first.pause().stop().destroy();
		screens.remove(first);

		// Answers arrive at a fresh copy of this screen, which must still show them as toasts.
		open(new Intent(app, ConnectionActivity.class)); // the user comes back to this screen
		ShadowWcTransJni.peerAnswersInvite(ALICE, true);
		ShadowWcTransJni.peerAnswersInvite(BOB, false);
		idle();
		// showedToast looks at every toast shown, not only the latest, since two arrive in a row.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.invite_agree_join, "Alice")));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.invite_refuse_join, "Bob")));
	}

	@Test
	public void aCreatorLeavingIsShown() {
		long gid = ShadowWcTransJni.peerCreatesGroup(BOB, ALICE);
		openScreen(true);
		// An invitation to Bob's group shows a dialog. When Bob, its creator, leaves, the dialog
		// closes and a tip toast shows.
		ShadowWcTransJni.peerInvites(gid);
		idle();
		Dialog invite = ShadowDialog.getLatestDialog();
		assertTrue(invite.isShowing());

		ShadowWcTransJni.peerLeavesGroup(BOB, gid);
		idle();
		assertEquals(app.getString(R.string.invitegroup_creator_leave_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(invite.isShowing());
	}

	@Test
	public void shakeMatchesAPeerOrTimesOut() throws Exception {
		ConnectionActivity ca = openScreen(true);
		// A shake with no matching peer shows a waiting dialog. After about 3 s it closes with the
		// no_matched_friend toast.
		shake(ca);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> app.getString(R.string.no_matched_friend).equals(ShadowToast.getTextOfLatestToast())); // after 3 s
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With Bob shaking as well, the next shake opens a transfer screen with type 0 and Bob's
		// udid, and this screen finishes. Group screens use type 1 instead.
		ShadowWcTransJni.peerShakes(BOB);
		shake(ca);
		idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(FileTransferActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("transfer_extras_type", -1));
		assertEquals(BOB, next.getLongExtra("transfer_extras_id", -1));
		assertTrue(ca.isFinishing());
	}

	// ------------------------------------------------------------------------------------------

	/** Alice and Bob available, Carol in a transfer screen (status 10). */
	private static void threePeers() {
		ShadowWcTransJni.peerIn(ALICE, "Alice", 2, "Pixel");
		ShadowWcTransJni.peerIn(BOB, "Bob", 3, "Moto");
		ShadowWcTransJni.peerIn(CAROL, "Carol", 4, "Nokia");
		ShadowWcTransJni.peerStatus(CAROL, 10);
		idle();
	}

	private ConnectionActivity openScreen(boolean peersFirst) {
		return openController(peersFirst).get();
	}

	/** The main screen starts the engine; its iv_manytomany opens this screen. */
	private ActivityController<ConnectionActivity> openController(boolean peersFirst) {
		ActivityController<MicroTransmitActivity> main = Robolectric.buildActivity(MicroTransmitActivity.class).setup();
		screens.add(main);
		waitFor(() -> ShadowWcTransJni.mode() == 2);
		if (peersFirst) {
			threePeers();
		}
		main.get().findViewById(R.id.iv_manytomany).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ConnectionActivity.class.getName(), intent.getComponent().getClassName());
		// The main screen is paused and stopped, as happens when a new screen covers it.
		main.pause().stop();
		ActivityController<ConnectionActivity> screen = Robolectric.buildActivity(ConnectionActivity.class, intent).setup();
		screens.add(screen);
		return screen;
	}

	private ConnectionActivity open(Intent intent) {
		ActivityController<ConnectionActivity> screen = Robolectric.buildActivity(ConnectionActivity.class, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/**
	 * Opens the screen with peers present and waits until the given number of group cells show a
	 * group.
	 */
	private ConnectionActivity openScreenWithGroups(int groups) {
		ConnectionActivity ca = openScreen(true);
		ViewGroup grid = ca.findViewById(R.id.llayout_connection_active_wifigroup);
		waitFor(() -> groupNames(grid).size() == groups);
		return ca;
	}

	/** Taps a group cell; after the panel's animation the screen applies. */
	private static void tapGroup(ConnectionActivity ca, int index) {
		ViewGroup grid = ca.findViewById(R.id.llayout_connection_active_wifigroup);
		grid.getChildAt(index).performClick();
		assertEquals(View.VISIBLE, ca.findViewById(R.id.join_contain_layout).getVisibility());
		// Waits 600 ms so the panel's animation ends and the screen sends its request to join.
		idle(600);
	}

	/**
	 * Checks that a group transfer screen (type 1) opened and this screen is finishing, then
	 * returns the group id from the extras.
	 */
	private static long assertGroupScreenOpened(Activity ca) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(FileTransferActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("transfer_extras_type", -1));
		assertTrue(ca.isFinishing());
		return next.getLongExtra("transfer_extras_id", -1);
	}

	private static void clickRow(ConnectionActivity ca, int position) {
		ListView list = ca.findViewById(R.id.invite_person_listview);
		// Clicks a row with a fresh view from the adapter, using the position both as the position
		// and as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static List<UserInfoVo> adapterUsers(ConnectionActivity ca) {
		ListView list = ca.findViewById(R.id.invite_person_listview);
		List<UserInfoVo> users = new ArrayList<UserInfoVo>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			users.add((UserInfoVo) list.getAdapter().getItem(i));
		}
		return users;
	}

	/** The names in the invite sheet's list of online users. */
	private static List<String> online(ConnectionActivity ca) {
		return names(adapterUsers(ca));
	}

	private static List<String> names(List<UserInfoVo> users) {
		List<String> names = new ArrayList<String>();
		for (UserInfoVo user : users) {
			names.add(user.getUserName());
		}
		return names;
	}

	/** The names of the group cells that show a group, in grid order. */
	private static List<String> groupNames(ViewGroup grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			LinearItemView cell = (LinearItemView) grid.getChildAt(i);
			if (cell.getWifiGroupInfoVo() != null) {
				names.add(((TextView) cell.findViewById(R.id.wifi_group_name_tv)).getText().toString());
			}
		}
		return names;
	}

	private static PopupWindow tip(ConnectionActivity ca) {
		// Reads the screen's private tip field, which is null before the tip shows and after it is
		// closed.
		return ReflectionHelpers.getField(ca, "mShakeTipPopWindow");
	}

	private static void back(Activity a) {
		// Calls onKeyDown directly with a back key-down event; no key-up is sent.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sample clock in milliseconds, kept across shakes in a test so timestamps only go forward.
	 */
	private long sensorTime = 1000;

	/** Still samples, then one hard jolt on the accelerometer. */
	private void shake(Activity a) {
		// Sends 151 samples 10 ms apart: 150 at rest (9.8 on z only), then one of (30, −30, 40).
		// The timestamps are given in nanoseconds.
		ShadowSensorManager sensors = shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i <= 150; i++) {
			sensorTime += 10;
			float[] values = i < 150 ? new float[] { 0, 0, 9.8f } : new float[] { 30, -30, 40 };
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(values).setTimestamp(sensorTime * 1000000L).build());
		}
	}

	/** Lets the screen's own threads and timers (real time) and the main looper run. */
	private static void settle(long millis) {
		// Runs for the given wall-clock time, idling the main looper every 50 ms, and idles once
		// more at the end.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			sleep(50);
		}
		idle();
	}

	/** Runs the main looper until the condition holds; the screen's timers run in real time. */
	private static void waitFor(BooleanSupplier condition) {
		// Gives up after 10 s of real time, failing with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(50);
			idle();
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Rethrows the interrupt unchecked so that callers, lambdas among them, need no throws
			// clause.
			throw new RuntimeException(e);
		}
	}
}
