/*
 * Tests the transfer-records screen against a real record table and a simulated transfer engine.
 * Each test starts from RecordsFixture.reset, fills the table through dao() or DBService, and
 * opens the screen with open(). It then checks both the laid-out list children and the activity's
 * mRecordFileInfoVos list, which it reads by reflection. longPress must come before confirmDelete,
 * because the footer that holds the delete action appears only after a long press. seedRecords
 * adds 33 rows: the first pulling test counts 36 with three more added, and the delete test counts
 * 32 after removing one.
 */
package com.p2p.microtransmit.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.dao.database.DBService;
import com.p2p.microtransmit.shadows.ShadowWcTransJni;
import com.p2p.microtransmit.shadows.ShadowWcTransJni.Item;
import com.p2p.microtransmit.ui.view.RecordListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.p2p.microtransmit.ui.activity.RecordsFixture.dao;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.idle;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.lay;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.names;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.pullDown;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Transfer records (tab 1 of TransmitFileActivity). Robolectric's TabHost does not start tab
 * activities, so the screen is opened on its own, as the tab would open it (no extras).
 */
@RunWith(RobolectricTestRunner.class)
public class TransmitRecordActivityTest {

	private TransmitRecordActivity screen;
	private RecordListView list;

	@Before
	public void setUp() {
		RecordsFixture.reset();
	}

	private void open() {
		screen = Robolectric.buildActivity(TransmitRecordActivity.class).setup().get();
		list = (RecordListView) screen.findViewById(R.id.lv_record);
		idle();
	}

	private List<FileInfoVo> rows() {
		// This list is not limited to the rows laid out on screen, so it shows everything the
		// screen has loaded.
		return ReflectionHelpers.getField(screen, "mRecordFileInfoVos");
	}

	/**
	 * A set makes the comparison ignore order, and pairing it with a size check also shows that no
	 * row appears twice.
	 */
	private static Set<Long> ids(List<FileInfoVo> rows) {
		Set<Long> ids = new HashSet<Long>();
		for (FileInfoVo vo : rows) {
			ids.add(vo.getId());
		}
		return ids;
	}

	/** The user's long press on the row at index i of the records. */
	private void longPress(int i) {
		// Record index i sits at list position i + 1. Scrolling there first makes the row's view
		// exist before it is pressed.
		list.setSelection(i + 1);
		lay(list);
		// getChildAt counts only laid-out children, so the child index is the position minus the
		// first visible position. For example, record 19 is at position 20, and with position 5
		// first visible it is child 15.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i + 1 - list.getFirstVisiblePosition()), i + 1, 0);
		idle(600);
	}

	private void confirmDelete(boolean withFiles) {
		screen.findViewById(R.id.tv_inbox_delete_layout).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.dialog_delete_cb)).setChecked(withFiles);
		// In these dialogs negativeButton is the confirming action, and the checkbox decides
		// whether files are deleted too.
		dialog.findViewById(R.id.negativeButton).performClick();
	}

	@Test
	public void theMainScreensHistoryEntryOpensTheTabsAtTheRecords() {
		MicroTransmitActivity main = Robolectric.buildActivity(MicroTransmitActivity.class).setup().get();
		main.findViewById(R.id.iv_history).performClick();
		Intent history = shadowOf(main).getNextStartedActivity();
		assertEquals(TransmitFileActivity.class.getName(), history.getComponent().getClassName());
		TransmitFileActivity tabs = Robolectric.buildActivity(TransmitFileActivity.class, history).setup().get();
		assertEquals("tab1", tabs.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.location_layout).getVisibility());
	}

	@Test
	public void showsNewestTwentyLastAndPullingLoadsEveryOlderRowOnce() throws Exception {
		RecordsFixture.seedRecords();
		long now = System.currentTimeMillis();
		// The divider is 20 s old and recent.jpg is 10 s old, so together with new.jpg they are
		// the three newest rows.
		dao().insert(RecordsFixture.divider(now - 20000));
		dao().insert(row("recent.jpg", 1, 2, now - 10000));
		// one more arrives before the screen opens, saved the way TransferData saves it
		DBService.getInstance(RuntimeEnvironment.getApplication()).saveFile(row("new.jpg", 1, 2, 0), false);
		open();

		// Only the newest twenty rows load at first, oldest of them first, so the three added rows
		// fill indices 17 to 19.
		assertEquals(20, rows().size());
		assertEquals(Arrays.asList("|", "recent.jpg", "new.jpg"), names(rows()).subList(17, 20));

		pullDown(list);
		List<FileInfoVo> all = dao().loadAll();
		assertEquals(36, all.size());
		// Equal id sets plus a size of 36 show that each stored row appears exactly once after the
		// pull, with the seeded divider first.
		assertEquals(ids(all), ids(rows()));
		assertEquals(36, rows().size());
		assertEquals(Arrays.asList("|", "r0.jpg", "r1.mp4"), names(rows()).subList(0, 3));
	}

	@Test
	public void aReceiveUnderWayShowsItsRisingProgress() throws Exception {
		TransferData.getInstance(RuntimeEnvironment.getApplication()).transStartService();
		open();
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1)); // a frame does not move the clock on to the next step
		// The file is 4 × 64 KiB, so the row should step through 25%, 50% and 75% before showing
		// the success text.
		ShadowWcTransJni.peerSend(77, 0, Item.file("song.mp3", new byte[4 * 64 * 1024], 3));
		// Keeps the order values were first seen and drops repeats, so a value read on several
		// polls counts once.
		Set<String> shown = new LinkedHashSet<String>();
		idle();
		for (int i = 0; i < 6; i++, idle(10)) {
			shown.add(progressText());
		}
		assertEquals(Arrays.asList("25%", "50%", "75%", screen.getString(R.string.recv_success)), new ArrayList<String>(shown));
		assertEquals("song.mp3", dao().queryRaw("WHERE ITEM_TYPE = 2").get(0).getFileName());
	}

	@Test
	public void stoppingTheEngineDuringAReceiveMarksItFailed() throws Exception {
		TransferData data = TransferData.getInstance(RuntimeEnvironment.getApplication());
		data.transStartService();
		open();
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
		ShadowWcTransJni.peerSend(77, 0, Item.file("song.mp3", new byte[4 * 64 * 1024], 3));
		idle();
		assertEquals("25%", progressText());
		data.transStopService();
		// Gives the stop 100 ms to reach the row, which should then show the failure text instead
		// of a percentage.
		idle(100);
		assertEquals(screen.getString(R.string.recv_fail), progressText());
	}

	private String progressText() {
		lay(list);
		// The first record is child 1 of the list, one past the leading child.
		return ((TextView) list.getChildAt(1).findViewById(R.id.tv_progress)).getText().toString();
	}

	@Test
	public void aSentSongShowsItsNameOnceAndASentAppGetsItsSuffix() throws Exception {
		long now = System.currentTimeMillis();
		dao().insert(RecordsFixture.divider(now - 3000));
		dao().insert(row("evening-walk.mp3", 3, 1, now - 2000));
		FileInfoVo notes = row("notes.apk", 4, 1, now - 1000);
		// The app row is stored as "Notes", and the screen must add ".apk". The song's name
		// already ends in ".mp3" and must not get a second suffix.
		notes.setFileName("Notes");
		dao().insert(notes);
		open();
		lay(list);
		assertEquals("evening-walk.mp3", ((TextView) list.getChildAt(2).findViewById(R.id.tv_file_name)).getText().toString());
		assertEquals("Notes.apk", ((TextView) list.getChildAt(3).findViewById(R.id.tv_file_name)).getText().toString());
	}

	@Test
	public void selectAllAndDeleteWithFilesRemovesEveryRowAndTheReceivedFiles() throws Exception {
		FileInfoVo sent = row("sent.jpg", 1, 1, System.currentTimeMillis() - 2000);
		FileInfoVo received = row("got.mp3", 3, 2, System.currentTimeMillis() - 1000);
		dao().insert(RecordsFixture.divider(System.currentTimeMillis() - 3000));
		dao().insert(sent);
		dao().insert(received);
		open();

		// Record 1 is sent.jpg, since the divider is record 0.
		longPress(1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.record_footer_menu).getVisibility());
		screen.findViewById(R.id.tv_inbox_select_all_layout).performClick();
		idle();
		assertEquals(screen.getString(R.string.all_receiver_noselected),
				((TextView) screen.findViewById(R.id.tv_inbox_select_all)).getText().toString());
		confirmDelete(true);
		// Deletion finishes after the click returns, so the test polls until the table is empty
		// and the received file is gone.
		RecordsFixture.waitFor(() -> dao().count() == 0 && !new File(received.getFilePath()).exists());

		assertTrue(rows().isEmpty());
		assertEquals(0, dao().count());
		assertFalse(new File(received.getFilePath()).exists());
		// the sender's own original stays
		assertTrue(new File(sent.getFilePath()).exists());
	}

	@Test
	public void afterDeletingARowPullingStillLoadsEveryOlderRowOnce() throws Exception {
		RecordsFixture.seedRecords();
		open();
		longPress(19);
		confirmDelete(false);
		// 33 seeded rows minus the one deleted leave 32.
		RecordsFixture.waitFor(() -> dao().count() == 32);

		pullDown(list);
		// The pull after a delete must still bring in every remaining row once, so the id sets
		// match and the size is 32.
		List<FileInfoVo> all = dao().loadAll();
		assertEquals(32, all.size());
		assertEquals(ids(all), ids(rows()));
		assertEquals(32, rows().size());
	}
}
