/*
 * Checks the inbox screen against a known set of records: each test starts from a reset store
 * holding six received files of four kinds, three received contacts, one sent file and one failed
 * receive, then opens InboxActivity and waits until its lists are filled. The tests move the
 * ViewPager to a page, lay out that page's list so its rows exist, and act on rows by tapping,
 * long pressing or using the footer menu. Results are read three ways: the screen's private lists
 * and views by reflection, the intents and dialogs it starts, and the rows left in the store.
 */
package com.p2p.microtransmit.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.utils.PictureBrowers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.p2p.microtransmit.ui.activity.RecordsFixture.Contacts;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.contact;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.dao;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.idle;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.lay;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.names;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.row;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inbox (tab 2 of TransmitFileActivity). Robolectric's TabHost does not start tab activities, so
 * the screen is opened on its own, as the tab would open it (no extras).
 */
@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {

	private InboxActivity screen;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		RecordsFixture.reset();
		// Each row gets a time one second later than the one before, starting 100 s in the past,
		// so rows inserted later count as newer; p2.jpg follows p1.jpg and so sorts first.
		long t = System.currentTimeMillis() - 100000;
		for (String name : new String[] { "p1.jpg", "p2.jpg", "v1.mp4", "a1.mp3", "a2.mp3", "app1.apk" }) {
			// Kind codes follow the file endings: 1 picture, 2 video, 3 audio, 4 app; contacts are
			// kind 5, as the query in the contact test shows. The third argument 2 is the
			// TRANSMIT_TYPE that later queries treat as received.
			int type = name.endsWith(".jpg") ? 1 : name.endsWith(".mp4") ? 2 : name.endsWith(".mp3") ? 3 : 4;
			dao().insert(row(name, type, 2, t += 1000));
		}
		for (int i = 0; i < 3; i++) {
			// The numbers come out as 138000000, 138000001 and 138000002; Carol2 is inserted last,
			// so she is newest and is row 0 on the contacts page.
			dao().insert(contact("Carol" + i, "13800000" + i, t += 1000));
		}
		// neither a sent file nor a failed receive belongs in the inbox
		dao().insert(row("sent.jpg", 1, 1, t += 1000));
		// A received row whose transmit status is 1 must stay out of every list, as must the sent
		// row above; neither is counted in the totals checked later.
		FileInfoVo failed = row("failed.jpg", 1, 2, t += 1000);
		failed.setFileTransmitStatus(1);
		dao().insert(failed);

		// Built with no intent extras, as the tab host would build it.
		screen = Robolectric.buildActivity(InboxActivity.class).setup().get();
		pager = (ViewPager) screen.findViewById(R.id.my_view_page);
		// The lists are still empty when setup returns, so the test polls until the all-files list
		// holds data.
		waitFor(() -> !list("showingAllHistoryData").isEmpty());
	}

	/**
	 * Reads a private list field by name; the cast to the element type is unchecked.
	 */
	private List<FileInfoVo> list(String field) {
		return ReflectionHelpers.getField(screen, field);
	}

	/** The list or grid of a page, shown and laid out. */
	private AbsListView page(int index, String field) {
		pager.setCurrentItem(index);
		idle();
		// The view is fetched after the page change and idle, and laid out, because getChildAt
		// returns nothing for a view that has never been measured.
		AbsListView list = ReflectionHelpers.getField(screen, field);
		lay(list);
		return list;
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsReceivedFilesByKindNewestFirst() {
		assertEquals(0, pager.getCurrentItem());
		assertEquals(Arrays.asList("p2.jpg", "p1.jpg"), names(list("showingPictureHistoryData")));
		assertEquals(Arrays.asList("v1.mp4"), names(list("showingVideoHistoryData")));
		assertEquals(Arrays.asList("a2.mp3", "a1.mp3"), names(list("showingAudioHistoryData")));
		assertEquals(Arrays.asList("app1.apk"), names(list("showingAppHistoryData")));
		// Only the three rows of kind 5 count; the import bar's text is formatted with that same
		// count.
		assertEquals(3, list("showingContactHistoryData").size());
		assertEquals(String.format(screen.getString(R.string.contact_one_key_import_string_receive), 3),
				((TextView) ReflectionHelpers.getField(screen, "oneKeyImportTv")).getText().toString());
	}

	@Test
	public void tappingPlaysOpensOrInstallsAndMarksRead() {
		AbsListView pictures = page(0, "mPictureMultiListView");
		// Position 1 of the picture grid is p1.jpg, the older picture; tapping it shows the
		// picture browser dialog, which is dismissed before the next page is used.
		pictures.performItemClick(pictures.getChildAt(1), 1, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PictureBrowers);
		ShadowDialog.getLatestDialog().dismiss();

		AbsListView audio = page(2, "mAudioListView");
		audio.performItemClick(audio.getChildAt(1), 1, 0);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
		// The playlist is the whole audio page in its shown order, and the start index is the
		// tapped row: position 1 is a1.mp3, whose read status then becomes 2.
		assertEquals(Arrays.asList(list("showingAudioHistoryData").get(0).getFilePath(), list("showingAudioHistoryData").get(1).getFilePath()),
				play.getStringArrayListExtra("extrax_path_list"));
		assertEquals(1, play.getIntExtra("extrax_cur_index", -1));
		assertEquals("from_inbox", play.getStringExtra("playlistFrom"));
		assertEquals(2, (int) dao().queryRaw("WHERE FILE_NAME = ?", "a1.mp3").get(0).getReadStatus());

		AbsListView video = page(1, "mVideoListView");
		video.performItemClick(video.getChildAt(0), 0, 0);
		Intent watch = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals(0, watch.getIntExtra("extra_play_index", -1));

		AbsListView apps = page(3, "mAppListView");
		// The unread marker shows before the tap; after it the list must be laid out again so the
		// row is rebound and the marker reads as hidden.
		assertEquals(View.VISIBLE, apps.getChildAt(0).findViewById(R.id.inbox_isread_icon).getVisibility());
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		lay(apps);
		assertEquals(View.INVISIBLE, apps.getChildAt(0).findViewById(R.id.inbox_isread_icon).getVisibility());
		assertEquals(2, (int) dao().queryRaw("WHERE FILE_NAME = ?", "app1.apk").get(0).getReadStatus());
	}

	@Test
	public void aContactImportsAloneAndTheRestAtOnce() throws Exception {
		AbsListView contacts = page(4, "contactsListView");
		View bar = ReflectionHelpers.getField(screen, "onekeyimportlayout");
		TextView importOne = (TextView) contacts.getChildAt(0).findViewById(R.id.trans_item_operator);
		assertEquals(screen.getString(R.string.trans_operator_import), importOne.getText().toString());
		// Importing row 0 adds only Carol2's number, and the bar's count falls from 3 to 2.
		importOne.performClick();
		idle();
		assertEquals(Arrays.asList("138000002"), Contacts.numbers());
		assertEquals(String.format(screen.getString(R.string.contact_one_key_import_string_receive), 2),
				((TextView) ReflectionHelpers.getField(screen, "oneKeyImportTv")).getText().toString());

		// The one-key import takes the two contacts still waiting; the bar hides once none remain
		// and all three rows end with import status 2.
		screen.findViewById(R.id.one_key_import_btn).performClick();
		waitFor(() -> bar.getVisibility() == View.GONE);
		assertEquals(View.GONE, bar.getVisibility());
		// Numbers appear in the order imported: the single import first, then the rest newest
		// first.
		assertEquals(Arrays.asList("138000002", "138000001", "138000000"), Contacts.numbers());
		assertEquals(3, dao().queryRaw("WHERE FILE_TYPE = 5 AND CONTACT_IMPORT_STATUS = 2").size());
		lay(contacts);
		assertEquals(screen.getString(R.string.trans_operator_imported),
				((TextView) contacts.getChildAt(2).findViewById(R.id.trans_item_operator)).getText().toString());
	}

	@Test
	public void aContactWithQuotesInItsNameImportsWithTheRest() throws Exception {
		// The row is added after setUp, so a fresh screen is built to load it, and the test waits
		// for four contacts.
		dao().insert(contact("Li \"Boss\" Wei", "139000000", System.currentTimeMillis()));
		screen = Robolectric.buildActivity(InboxActivity.class).setup().get();
		pager = (ViewPager) screen.findViewById(R.id.my_view_page);
		waitFor(() -> list("showingContactHistoryData").size() == 4);
		page(4, "contactsListView");
		screen.findViewById(R.id.one_key_import_btn).performClick();
		View bar = ReflectionHelpers.getField(screen, "onekeyimportlayout");
		waitFor(() -> bar.getVisibility() == View.GONE);
		assertTrue(Contacts.numbers().contains("139000000"));
		// The contact row is found by its number inside FILE_NAME, so the fixture's contact name
		// must contain the number.
		assertEquals(2, (int) dao().queryRaw("WHERE FILE_NAME LIKE ?", "%139000000%").get(0).getContactImportStatus());
	}

	/** Long press, select all on the page shown, delete. */
	private void selectAllAndDelete(AbsListView list, boolean withFiles) {
		// The listener is called directly with row 0, which enters select mode; 600 ms of idle
		// lets the footer menu come up.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		idle(600);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.inbox_footer_menu).getVisibility());
		screen.findViewById(R.id.tv_inbox_select_all_layout).performClick();
		idle();
		// After select all, the label switches to the deselect text.
		assertEquals(screen.getString(R.string.all_receiver_noselected), text(R.id.tv_inbox_select_all));
		screen.findViewById(R.id.tv_inbox_delete_layout).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.dialog_delete_cb)).setChecked(withFiles);
		// The negative button is the one that carries out the delete in this dialog.
		dialog.findViewById(R.id.negativeButton).performClick();
	}

	@Test
	public void selectAllActsOnThePageShownAndDeleteRemovesRowsAndFilesWhenAsked() throws Exception {
		// The path is read before the delete, which empties the list it comes from.
		File picture = new File(list("showingPictureHistoryData").get(0).getFilePath());
		selectAllAndDelete(page(0, "mPictureMultiListView"), false);
		waitFor(() -> dao().queryRaw("WHERE FILE_TYPE = 1 AND TRANSMIT_TYPE = 2 AND FILE_TRANSMIT_STATUS != 1").isEmpty());
		assertTrue(list("showingPictureHistoryData").isEmpty());
		// Eleven rows were stored; dropping the two pictures leaves 9 in the store and 7 in the
		// all list, which excludes the sent and the failed row.
		assertEquals(7, list("showingAllHistoryData").size());
		assertEquals(9, dao().count());
		// Deleted without files, so the picture stays on disk.
		assertTrue(picture.exists());

		File song = new File(list("showingAudioHistoryData").get(0).getFilePath());
		selectAllAndDelete(page(2, "mAudioListView"), true);
		// Two songs go, taking the store from 9 rows to 7, and their files are removed as asked.
		waitFor(() -> dao().count() == 7);
		assertFalse(song.exists());
		// The video page is untouched, which shows select all acted only on the page shown.
		assertEquals(Arrays.asList("v1.mp4"), names(list("showingVideoHistoryData")));
		assertEquals(7, dao().count());
	}

	@Test
	public void thePlayersListButtonShowsTheAudioPageWithTheSongPlaying() {
		// the player's list button opens the tabs so (the inbox tab is already open)
		Intent tabs = new Intent(RuntimeEnvironment.getApplication(), TransmitFileActivity.class);
		// The extra makes the tab host open on tab2; the screen from setUp stands in for the
		// activity of that tab.
		tabs.putExtra("musicPlayList", "musicPlayList");
		TransmitFileActivity host = Robolectric.buildActivity(TransmitFileActivity.class, tabs).setup().get();
		assertEquals("tab2", host.getTabHost().getCurrentTabTag());
		// and the player's service tells which song of the list plays
		Intent playing = new Intent("select_musictab_action");
		// Index 1 of the audio list is a1.mp3, so the inbox should switch to page 2 and mark that
		// row alone as playing.
		playing.putExtra("currentPlayIndex", 1);
		RuntimeEnvironment.getApplication().sendBroadcast(playing);
		idle();

		assertEquals(2, pager.getCurrentItem());
		AbsListView audio = (AbsListView) ReflectionHelpers.getField(screen, "mAudioListView");
		lay(audio);
		// The operator view stays hidden on row 0 and shows on row 1, the row the broadcast named.
		assertEquals(View.GONE, audio.getChildAt(0).findViewById(R.id.trans_item_operator).getVisibility());
		assertEquals(View.VISIBLE, audio.getChildAt(1).findViewById(R.id.trans_item_operator).getVisibility());
	}
}
