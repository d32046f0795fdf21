/*
 * Robolectric tests open the records screen, tap a row, and build FileExplorerActivity from the
 * intent that tap starts. They then page through its ViewPager to check how contacts, apps, songs,
 * videos and pictures are shown and acted on. Each test starts from RecordsFixture's reset and
 * seeded records. tapRecord must run first, because it sets the controller, activity and pager
 * fields that page, record and the assertions rely on. Private state (the explorer's record list,
 * player view, handler and static service field) is reached through ReflectionHelpers, and
 * songReady hands the player a prepared 90-second track before any seek.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.devadvance.circularseekbar.CircularSeekBar;
import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.ui.view.RecordListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static com.p2p.microtransmit.ui.activity.RecordsFixture.Contacts;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.dao;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.idle;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.lay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file explorer, opened by tapping a transfer record. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {

	/**
	 * Set by tapRecord; the last test drives it through pause, stop and destroy to check that the
	 * service is released.
	 */
	private ActivityController<FileExplorerActivity> explorerController;
	private FileExplorerActivity explorer;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		// Resetting before seeding keeps records left by an earlier test from shifting the row
		// indexes the tests tap.
		RecordsFixture.reset();
		RecordsFixture.seedRecords();
	}

	/** Opens the records, taps the row at index i (of the 20 shown) and opens what it starts. */
	private View tapRecord(int i) {
		ActivityController<TransmitRecordActivity> records = Robolectric.buildActivity(TransmitRecordActivity.class).setup();
		RecordListView list = (RecordListView) records.get().findViewById(R.id.lv_record);
		// The list position is one past the row index, so row i is position i + 1; selecting it
		// scrolls it into the laid-out children so getChildAt can reach it.
		list.setSelection(i + 1);
		lay(list);
		// getChildAt counts from the first visible position, so subtracting it turns a list
		// position into a child index, e.g. position 20 with first visible 15 is child 5.
		list.performItemClick(list.getChildAt(i + 1 - list.getFirstVisiblePosition()), i + 1, 0);
		// The records screen starts the explorer for a result, so the intent comes from the
		// for-result queue and is replayed into a fresh controller.
		Intent intent = shadowOf(records.get()).getNextStartedActivityForResult().intent;
		explorerController = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup();
		explorer = explorerController.get();
		pager = (ViewPager) explorer.findViewById(R.id.vp_explorer);
		// 600 ms of looper time lets the pager build its pages before the current one is looked
		// up.
		idle(600);
		return page(pager.getCurrentItem());
	}

	/**
	 * Jumps to the page without animation, lets the looper instantiate it, then finds it by a view
	 * id equal to its pager position.
	 */
	private View page(int index) {
		pager.setCurrentItem(index, false);
		idle(600);
		return pager.findViewById(index);
	}

	/** The player reports the song ready, 90 s long. */
	private void songReady(VideoView player) throws Exception {
		MediaPlayer prepared = new MediaPlayer();
		// Registers a 90000 ms duration with no preparation delay for the source "ninety", so
		// prepare() succeeds, and the prepared player goes straight to the VideoView's prepared
		// listener as if playback had loaded.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("ninety"), new ShadowMediaPlayer.MediaInfo(90000, 0));
		prepared.setDataSource("ninety");
		prepared.prepare();
		shadowOf(player).getOnPreparedListener().onPrepared(prepared);
	}

	private FileInfoVo record(int index) {
		// The index is a pager position, which is one less than the tapped row, as the first test
		// shows.
		return ReflectionHelpers.<List<FileInfoVo>>getField(explorer, "mExplorerList").get(index);
	}

	@Test
	public void opensAtTheTappedRecordAndShowsEachKindItsWay() {
		// row 19 is the newest record, the contact Carol29; the divider row has no page
		View contact = tapRecord(19);
		// Row 19 opens page 18 because the pager has no page for the divider row.
		assertEquals(18, pager.getCurrentItem());
		assertEquals("Carol29", ((TextView) contact.findViewById(R.id.tv_contact_name)).getText().toString());

		View app = page(17);
		assertEquals("r28.apk", record(17).getFileName());
		assertEquals(View.VISIBLE, app.findViewById(R.id.ll_app_item).getVisibility());
		// The install button starts an activity whose type is the APK MIME type and whose data
		// path is the record's file path.
		app.findViewById(R.id.btn_app_install).performClick();
		Intent install = shadowOf(explorer).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(record(17).getFilePath(), install.getData().getPath());

		assertEquals(View.VISIBLE, page(16).findViewById(R.id.lay_explorer_audio).getVisibility());
		assertEquals(View.VISIBLE, page(15).findViewById(R.id.lay_explorer_video).getVisibility());
		assertEquals(View.VISIBLE, page(14).findViewById(R.id.iv_image_item).getVisibility());
	}

	@Test
	public void aContactCallsAndImportsAndTheImportGoesBack() {
		View contact = tapRecord(19);
		// Calling starts ACTION_CALL with a tel: URI built from the contact's number.
		contact.findViewById(R.id.btn_contact_call).performClick();
		Intent call = shadowOf(explorer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:138000029", call.getDataString());

		TextView importButton = (TextView) contact.findViewById(R.id.btn_contact_import);
		importButton.performClick();
		assertEquals(Arrays.asList("138000029"), Contacts.numbers());
		assertEquals(explorer.getString(R.string.trans_operator_imported), importButton.getText().toString());
		long id = record(18).getId();
		// Importing writes status 2 to the stored record, and a second tap adds no further
		// contact.
		assertEquals(2, (int) dao().load(id).getContactImportStatus());
		importButton.performClick();
		assertEquals(1, Contacts.numbers().size());

		explorer.findViewById(R.id.iv_explorer_back).performClick();
		assertTrue(explorer.isFinishing());
		// Back finishes with result code 2 and puts the imported record's id, as a string, in the
		// list extra.
		assertEquals(2, shadowOf(explorer).getResultCode());
		assertEquals(Arrays.asList("" + id), shadowOf(explorer).getResultIntent().getStringArrayListExtra("fileExplorerFilelist"));
	}

	@Test
	public void aSongPlaysSeeksAndPauses() throws Exception {
		View song = tapRecord(17);
		assertEquals("r27.mp3", ((TextView) song.findViewById(R.id.tv_explorer_audio_name)).getText().toString());
		song.findViewById(R.id.btn_explorer_audio_play).performClick();
		VideoView player = ReflectionHelpers.getField(explorer, "mVideoView");
		// The single VideoView is moved into the tapped song's frame and given the path of the
		// record on the current page.
		assertEquals(song.findViewById(R.id.lay_explorer_aideo_frame), player.getParent());
		assertEquals(record(pager.getCurrentItem()).getFilePath(), shadowOf(player).getVideoPath());
		assertTrue(player.isPlaying());

		songReady(player);
		CircularSeekBar bar = (CircularSeekBar) song.findViewById(R.id.cs_explorer_audio_seekbar);
		// The bar keeps 90000 instead of clipping it, which requires its maximum to reach the
		// song's 90 s duration.
		bar.setProgress(90000);
		assertEquals(90000, bar.getProgress());

		bar.setProgress(45000);
		// The listener is fetched by reflection to end a drag; stopping at 45000 seeks the player
		// to 45000 ms.
		ReflectionHelpers.<CircularSeekBar.OnCircularSeekBarChangeListener>getField(bar, "mListener").onStopTrackingTouch(bar);
		assertEquals(45000, player.getCurrentPosition());

		// Tapping the album art pauses playback and brings the play button back.
		song.findViewById(R.id.iv_explorer_audio_album).performClick();
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, song.findViewById(R.id.btn_explorer_audio_play).getVisibility());
	}

	@Test
	public void aSongsProgressTicksOnlyWithItsTimerWhichStopsOnAnotherPageAndTheServiceIsLetGoOnClose() throws Exception {
		RecordsFixture.playerService();
		View song = tapRecord(17);
		song.findViewById(R.id.btn_explorer_audio_play).performClick();
		Handler handler = ReflectionHelpers.getField(explorer, "mHandler");
		// one progress update leaves nothing behind to repeat it
		handler.sendEmptyMessage(1);
		// Message 1 is the progress update; idle() lets the handler run it, and the test checks
		// that nothing is re-queued.
		idle();
		assertFalse(handler.hasMessages(1));

		songReady(ReflectionHelpers.<VideoView>getField(explorer, "mVideoView"));
		// Once the song is prepared, moving to the previous page must stop its timer: after 1.5 s
		// of real time no update is queued.
		page(pager.getCurrentItem() - 1);
		Thread.sleep(1500);
		assertFalse(handler.hasMessages(1));

		// Destroying must unbind the explorer's own service connection and clear the static
		// service field.
		explorerController.pause().stop().destroy();
		assertTrue(shadowOf(explorer.getApplication()).getUnboundServiceConnections().contains(explorer));
		assertNull(ReflectionHelpers.getStaticField(FileExplorerActivity.class, "service"));
	}
}
