/*
 * Robolectric tests run FileTransferActivity end to end. PhoneProvider fills the content resolver
 * and package manager with pictures, videos, songs, apps and contacts, and ShadowWcTransJni plays
 * the peers Bob, Carol and Dave, recording what each receives and sending their events back. setUp
 * clears the app's singletons by reflection, registers an accelerometer, names the local user,
 * starts the transfer service and brings the peers in. open then builds the screen for one peer
 * (type 0) or a group (type 1) and waits on the AsyncDataLoader pool before any view is read.
 * Helpers read the shown tab's list, visible texts, grid cells, the send button, the progress
 * width, the success-sound count and the stored records by direction, and tearDown destroys any
 * screen left open.
 */
package com.p2p.microtransmit.ui.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.application.MTApplication;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.dao.AsyncDataLoader;
import com.p2p.microtransmit.dao.PhoneProvider;
import com.p2p.microtransmit.dao.database.DBService;
import com.p2p.microtransmit.model.UserInfoVo;
import com.p2p.microtransmit.model.contact.ContactVo;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.shadows.ShadowWcTransJni;
import com.p2p.microtransmit.shadows.ShadowWcTransJni.Item;
import com.p2p.microtransmit.utils.DataTimeUtil;
import com.p2p.microtransmit.utils.RingVibrateUtil;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static com.p2p.microtransmit.ui.activity.RecordsFixture.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file screen: the tabs filled from the phone, selecting, sending, previews, groups, exit and receiving. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferActivityTest {

	/**
	 * Peer uids; the same values key ShadowWcTransJni's received items and appear in the stored
	 * records' user ids.
	 */
	private static final long BOB = 0x0a000005L;
	private static final long CAROL = 0x0a000007L;
	private static final long DAVE = 0x0a000009L;
	/**
	 * Tab positions in the screen's pager, in the order of shownList's id table and of the tab
	 * strip's children.
	 */
	private static final int PHOTOS = 0, ALBUMS = 1, VIDEOS = 2, AUDIO = 3, APPS = 4, CONTACTS = 5;

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();
	private final TransferData transferData = TransferData.getInstance(app);
	/**
	 * Root of external storage; every file outside the camera folder is placed under it.
	 */
	private final String ext = Environment.getExternalStorageDirectory().getPath();
	private ActivityController<FileTransferActivity> controller;

	/** The app's singletons that keep a context, a database or a loader, and the stand-ins, start afresh. */
	public static void resetTransferScreen() {
		// Each static is cleared so that the next getInstance call builds it afresh with this
		// test's application and database.
		MicroTransmitActivityTest.resetApp();
		ReflectionHelpers.setStaticField(AsyncDataLoader.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DBService.class, "instance", null);
		ReflectionHelpers.setStaticField(DBService.class, "appContext", null);
		ReflectionHelpers.setStaticField(MTApplication.class, "daoSession", null);
		ReflectionHelpers.setStaticField(RingVibrateUtil.class, "instance", null);
		PhoneProvider.install();
	}

	@Before
	public void setUp() {
		resetTransferScreen();
		// Shake-to-send needs an accelerometer to exist before the activity registers its
		// listener.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		long[] me = new long[2];
		// The uid for this address is written into me[0] and used to name the local user. The
		// service starts before the peers come in, and idling the main looper delivers their
		// arrival before a test opens the screen.
		transferData.transGetUid("10.0.0.2".getBytes(), me);
		transferData.transSetName(me[0], "Alice".getBytes(), 5, "Nexus".getBytes(), "".getBytes(), "10.0.0.2".getBytes());
		transferData.transStartService();
		ShadowWcTransJni.peerIn(BOB, "Bob", 3, "Pixel");
		ShadowWcTransJni.peerIn(CAROL, "Carol", 4, "Moto");
		ShadowWcTransJni.peerIn(DAVE, "Dave", 6, "Nokia");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// Some tests have already closed the screen, so it is destroyed only if still alive.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** Pictures from the camera on two days and in two other folders, a video, two songs, two apps, two contacts. */
	private void fillPhone() throws Exception {
		// Timestamps are in seconds: IMG_2 and IMG_3 fall about 200000 s (over two days) after
		// IMG_1, so the camera tab shows two day groups, and the later one holds two pictures.
		PhoneProvider.addImage(cr, KeyConstants.CAMERA_PATH + "/IMG_1.jpg", "Camera", 1700000000L, 1000);
		PhoneProvider.addImage(cr, KeyConstants.CAMERA_PATH + "/IMG_2.jpg", "Camera", 1700200000L, 2000);
		PhoneProvider.addImage(cr, KeyConstants.CAMERA_PATH + "/IMG_3.jpg", "Camera", 1700200100L, 3000);
		// Pictures outside the camera path appear only in the albums tab: Screenshots with two,
		// Download with one.
		PhoneProvider.addImage(cr, ext + "/Pictures/Screenshots/shot1.png", "Screenshots", 1700000300L, 4000);
		PhoneProvider.addImage(cr, ext + "/Pictures/Screenshots/shot2.png", "Screenshots", 1700000400L, 5000);
		PhoneProvider.addImage(cr, ext + "/Download/map.png", "Download", 1700000500L, 6000);
		// The video's 150000 is its size in bytes, as the send test reads back 150000 bytes.
		PhoneProvider.addVideo(cr, ext + "/Movies/clip.mp4", 150000);
		PhoneProvider.addAudio(cr, ext + "/Music/song1.mp3", 5000);
		PhoneProvider.addAudio(cr, ext + "/Music/song2.mp3", 10000);
		PhoneProvider.installApp(app, "com.example.notes", "Notes", ext + "/apps/notes.apk", 20000, false);
		PhoneProvider.installApp(app, "com.example.maps", "Maps", ext + "/apps/maps.apk", 40000, false);
		// Zoe has two numbers; her row shows the first, and a sent contact carries both.
		PhoneProvider.addContact(cr, "Zoe", "Zoe", "555-0101", "555-0102");
		PhoneProvider.addContact(cr, "Adam", "Adam", "555-0200");
	}

	private FileTransferActivity open(int type, long id) throws Exception {
		Intent intent = new Intent(app, FileTransferActivity.class);
		intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_TYPE, type);
		intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_ID, id);
		// setup() runs create through resume, and the tabs are then filled on the loader pool, so
		// the wait must follow.
		controller = Robolectric.buildActivity(FileTransferActivity.class, intent).setup();
		waitForLoaders();
		return controller.get();
	}

	/** Lets the loaders' threads finish, then the main looper deliver and lay out what they sent. */
	private void waitForLoaders() throws Exception {
		// Polls the loader pool every 10 ms for at most 500 rounds (5 s) until completed tasks
		// catch up with submitted ones, then goes on even if they have not.
		ThreadPoolExecutor pool = ReflectionHelpers.getField(AsyncDataLoader.getInstance(app), "mPool");
		for (int i = 0; i < 500 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
			Thread.sleep(10);
		}
		// 100 ms of main-looper time then delivers the loaded data and lays out the lists.
		idle(100);
	}

	/** Taps the tab as a user would. */
	private void showTab(FileTransferActivity activity, int tab) throws Exception {
		// The tab strip's first child holds one clickable view per tab, in the order of the tab
		// constants.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.vp_tab_transfer)).getChildAt(0);
		tabs.getChildAt(tab).performClick();
		// 1000 ms lets the page switch settle before the new tab's loaders are awaited.
		idle(1000);
		waitForLoaders();
	}

	/** The list of the tab shown. */
	private static AbsListView shownList(FileTransferActivity activity) {
		ViewPager pager = activity.findViewById(R.id.vp_transfer);
		// One list id per tab position; videos and audio share an id, which is why the search runs
		// inside the current page rather than the whole activity.
		int[] ids = { R.id.phl_transfer_picture, R.id.elv_transfer_picture_list, R.id.dlv_transfer_common, R.id.dlv_transfer_common,
				R.id.dgv_transfer_app, R.id.dlv_contact_list };
		// The page comes from the activity's private mViews, indexed by the pager's current
		// position.
		View page = ((List<View>) ReflectionHelpers.getField(activity, "mViews")).get(pager.getCurrentItem());
		return page.findViewById(ids[pager.getCurrentItem()]);
	}

	/** The texts a user sees in the view, in order. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Hidden views and their children are skipped, and empty texts are left out. The walk is
		// depth-first, so texts come in layout order.
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return texts;
	}

	/** Cell of a photo or album grid row: the list's child row, then the cell in it. */
	private static View cell(AbsListView list, int row, int cell) {
		// Photo and album grids are lists of row groups. In the photos tab, row 1 holds the newest
		// day's select-all at cell 0 and its pictures from cell 1 onward (IMG_3, then IMG_2).
		return ((ViewGroup) list.getChildAt(row)).getChildAt(cell);
	}

	private static void tapTag(View item) {
		item.findViewById(R.id.iv_item_select_tag).performClick();
	}

	private static String sendText(FileTransferActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_transfer_btn_send)).getText().toString();
	}

	private static int progressWidth(FileTransferActivity activity) {
		// The screen shows progress by setting the layout-param width, so that width is read
		// rather than a measured one.
		return activity.findViewById(R.id.tv_transfer_send_progress).getLayoutParams().width;
	}

	/** How often the "transmit success" sound played: the screen plays it when a send's progress is complete. */
	private int completedSends() {
		// Counts playbacks of the transmit-success sound on the RingVibrateUtil singleton's
		// private SoundPool.
		SoundPool sounds = ReflectionHelpers.getField(RingVibrateUtil.getInstance(app), "sp");
		return shadowOf(sounds).getResourcePlaybacks(R.raw.transmitsuccess).size();
	}

	/** The phone's sound system has loaded the screen's sounds, so they play. */
	private void soundsLoaded() {
		SoundPool sounds = ReflectionHelpers.getField(RingVibrateUtil.getInstance(app), "sp");
		// Tests that count completed sends mark this sound as loaded before sending.
		shadowOf(sounds).notifyResourceLoaded(R.raw.transmitsuccess, true);
	}

	/** Lets the send's flight (1 s) end and the stand-in's events arrive. */
	private static void send(FileTransferActivity activity) {
		activity.findViewById(R.id.tv_transfer_btn_send).performClick();
		// 1500 ms covers the 1 s flight plus the time for the peer's progress events to come back.
		idle(1500);
	}

	private static List<FileInfoVo> records(int transmitType) {
		List<FileInfoVo> records = new ArrayList<FileInfoVo>();
		// Reads every stored record and keeps one direction: the tests use 1 for sent and 2 for
		// received.
		for (FileInfoVo record : DBService.getInstance(RuntimeEnvironment.getApplication()).loadAllFile()) {
			if (record.getTransmitType() == transmitType) {
				records.add(record);
			}
		}
		return records;
	}

	private static View avatarOf(FileTransferActivity activity, String name) {
		ViewGroup avatars = activity.findViewById(R.id.lay_mulit_avatars);
		for (int i = 0; i < avatars.getChildCount(); i++) {
			// Each avatar carries its UserInfoVo as its tag; the method returns null when no
			// avatar has that name.
			if (((UserInfoVo) avatars.getChildAt(i).getTag()).getUserName().equals(name)) {
				return avatars.getChildAt(i);
			}
		}
		return null;
	}

	private static int avatarCount(FileTransferActivity activity) {
		return ((ViewGroup) activity.findViewById(R.id.lay_mulit_avatars)).getChildCount();
	}

	@Test
	public void theSixTabsShowThePhonesPicturesVideosSongsAppsAndContacts() throws Exception {
		fillPhone();
		FileTransferActivity activity = open(0, BOB);
		// A single-peer screen shows the peer's name and device.
		assertEquals(Arrays.asList("Bob", "Pixel"), texts(activity.findViewById(R.id.lay_transfer_single)));

		// camera pictures by day, newest first; a header counts the day's pictures
		assertEquals(Arrays.asList(DataTimeUtil.parseSecondsToDate(1700200000L), "(2)", DataTimeUtil.parseSecondsToDate(1700000000L), "(1)"),
				texts(shownList(activity)));
		showTab(activity, ALBUMS);
		// Albums show only the two folders outside the camera path, each with its picture count.
		assertEquals(Arrays.asList("Download", "1张", "Screenshots", "2张"), texts(shownList(activity)));
		showTab(activity, VIDEOS);
		assertEquals(Arrays.asList("clip.mp4", Formatter.formatFileSize(app, 150000)), texts(shownList(activity)));
		showTab(activity, AUDIO);
		assertEquals(Arrays.asList("song1.mp3", Formatter.formatFileSize(app, 5000), "song2.mp3", Formatter.formatFileSize(app, 10000)),
				texts(shownList(activity)));
		showTab(activity, APPS);
		List<String> apps = texts(shownList(activity));
		// Other installed packages may also be listed, so the test checks only that both apps and
		// their sizes are present.
		assertTrue(apps.toString(), apps.containsAll(Arrays.asList("Notes", Formatter.formatFileSize(app, 20000), "Maps", Formatter.formatFileSize(app, 40000))));
		showTab(activity, CONTACTS);
		AbsListView contacts = shownList(activity);
		// Each contact row shows its letter, the name and the first number, Adam before Zoe. The
		// pinned title shows the letter of the top row.
		assertEquals(Arrays.asList("A", "Adam", "555-0200", "Z", "Zoe", "555-0101"), texts(contacts));
		assertEquals(Arrays.asList("A"), texts(activity.findViewById(R.id.lay_contact_title)));
	}

	@Test
	public void theSideBarJumpsToALetterAndTheTitleFollows() throws Exception {
		// Adam, Anna and Bella come before Chris, so jumping to C puts Chris at list position 3;
		// each number is 555-0 followed by the name's length.
		for (String name : new String[] { "Adam", "Anna", "Bella", "Chris", "Dan", "Zoe" }) {
			PhoneProvider.addContact(cr, name, name, "555-0" + name.length());
		}
		FileTransferActivity activity = open(0, BOB);
		showTab(activity, CONTACTS);
		AbsListView contacts = shownList(activity);
		assertEquals(Arrays.asList("A"), texts(activity.findViewById(R.id.lay_contact_title)));

		View sideBar = activity.findViewById(R.id.sb_contact_sidebar);
		// A touch at 3.5/27 of the height lands in the middle of the fourth of 27 equal slots, the
		// slot for C.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 3.5f / 27, 0)); // "C"
		idle(100);
		assertEquals(3, contacts.getFirstVisiblePosition());
		// The first visible child is Chris's row; its second text is the name because the first is
		// the row's letter.
		assertEquals("Chris", texts(contacts.getChildAt(0)).get(1));
		assertEquals(Arrays.asList("C"), texts(activity.findViewById(R.id.lay_contact_title)));
		// The jump also shows the letter in the scroll tip.
		assertEquals("C", ((TextView) activity.findViewById(R.id.tv_contact_scroll_tips)).getText().toString());
	}

	@Test
	public void anEmptyTabShowsItsEmptyView() throws Exception {
		FileTransferActivity activity = open(0, BOB);
		// With no pictures the list is gone and its parent shows only the empty message.
		assertEquals(View.GONE, shownList(activity).getVisibility());
		assertEquals(Arrays.asList(app.getString(R.string.transfer_no_photo)), texts((View) shownList(activity).getParent()));
		showTab(activity, VIDEOS);
		assertEquals(Arrays.asList(app.getString(R.string.transfer_no_vedio)), texts((View) shownList(activity).getParent()));
	}

	@Test
	public void selectingAndUnselectingItemsCountsThemOnTheSendButton() throws Exception {
		fillPhone();
		FileTransferActivity activity = open(0, BOB);
		View buttons = activity.findViewById(R.id.lay_transfer_btns);
		// The buttons stay hidden until something is selected, and the inbox hides while they are
		// shown.
		assertEquals(View.GONE, buttons.getVisibility());

		AbsListView photos = shownList(activity);
		tapTag(cell(photos, 1, 1));
		assertEquals(View.VISIBLE, buttons.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.lay_transfer_inbox).getVisibility());
		assertEquals("发送(1)", sendText(activity));
		// Select-all adds only IMG_2, because IMG_3 is already selected, so the count goes from 1
		// to 2.
		cell(photos, 1, 0).performClick(); // "select all" of the newest day
		assertEquals("发送(2)", sendText(activity));
		showTab(activity, APPS);
		AbsListView apps = shownList(activity);
		// One app makes three; the contact at position 0 (Adam) makes four, and tapping him again
		// removes him.
		apps.performItemClick(apps.getChildAt(1), 1, 1);
		showTab(activity, CONTACTS);
		AbsListView contacts = shownList(activity);
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		assertEquals("发送(4)", sendText(activity));
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		assertEquals("发送(3)", sendText(activity));

		// Cancel clears every selection and hides the buttons, while the photo tags stay
		// selectable, so the next tap counts from 1.
		activity.findViewById(R.id.tv_transfer_btn_cancel).performClick();
		assertEquals(View.GONE, buttons.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_transfer_inbox).getVisibility());
		showTab(activity, PHOTOS);
		assertEquals(View.VISIBLE, cell(shownList(activity), 1, 1).findViewById(R.id.iv_item_select_tag).getVisibility());
		tapTag(cell(shownList(activity), 1, 1));
		assertEquals("发送(1)", sendText(activity));
	}

	@Test
	public void sendingGivesEachItemToThePeerWithFullProgressAndRecordsIt() throws Exception {
		fillPhone();
		FileTransferActivity activity = open(0, BOB);
		soundsLoaded();
		tapTag(cell(shownList(activity), 1, 1)); // IMG_3, the newest
		showTab(activity, VIDEOS);
		tapTag(shownList(activity).getChildAt(0));
		showTab(activity, AUDIO);
		tapTag(shownList(activity).getChildAt(1));
		showTab(activity, APPS);
		AbsListView apps = shownList(activity);
		// Each app cell contributes a name and a size, so half the name's text index is its cell
		// index, e.g. texts [Maps, size, Notes, size] put Notes in cell 1.
		int notes = texts(apps).indexOf("Notes") / 2;
		apps.performItemClick(apps.getChildAt(notes), notes, notes);
		showTab(activity, CONTACTS);
		AbsListView contacts = shownList(activity);
		contacts.performItemClick(contacts.getChildAt(1), 1, 1); // Zoe
		showTab(activity, PHOTOS);
		send(activity);

		// The peer receives the items in selection order across the tabs: picture, video, song,
		// app, contact.
		List<Item> got = ShadowWcTransJni.receivedBy(BOB);
		assertEquals(5, got.size());
		assertEquals("IMG_3.jpg", got.get(0).name);
		assertArrayEquals(Files.readAllBytes(new File(KeyConstants.CAMERA_PATH + "/IMG_3.jpg").toPath()), got.get(0).data);
		assertEquals("clip.mp4", got.get(1).name);
		assertEquals(150000, got.get(1).data.length);
		assertEquals("song2.mp3", got.get(2).name);
		// An app goes out named after its label plus .apk and carries the installed package file's
		// bytes.
		assertEquals("Notes.apk", got.get(3).name);
		assertArrayEquals(Files.readAllBytes(new File(ext + "/apps/notes.apk").toPath()), got.get(3).data);
		// A contact goes out as a ContactVo in JSON, with all its numbers.
		ContactVo zoe = new Gson().fromJson(new String(got.get(4).data), ContactVo.class);
		assertEquals("Zoe", zoe.getDisplayName());
		assertEquals("555-0102", zoe.getPhoneList().get(1).getNumber());

		// One batch plays the success sound once, and the bar is back at 0 afterwards.
		assertEquals(1, completedSends());
		assertEquals(0, progressWidth(activity)); // reset by the send's end
		List<FileInfoVo> sent = records(1);
		assertEquals(5, sent.size());
		// Each file type from 1 to 5 zeroes its own slot, so an array of zeros shows that every
		// kind was sent and recorded.
		int[] kinds = { 1, 2, 3, 4, 5 };
		for (FileInfoVo record : sent) {
			assertEquals("Bob", record.getUsernames());
			assertEquals(BOB + "", record.getUserIds());
			kinds[record.getFileType() - 1] = 0;
			// Contacts (type 5) have no file position to compare; for every other kind, the
			// position must equal the size.
			if (record.getFileType() != 5) {
				assertEquals(record.getFileSize(), record.getFilepos());
			}
		}
		assertArrayEquals(new int[5], kinds);
		// sent items are dimmed and cannot be selected again
		assertEquals(View.GONE, cell(shownList(activity), 1, 1).findViewById(R.id.iv_item_select_tag).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.lay_transfer_btns).getVisibility());
	}

	@Test
	public void theSendProgressBarGrowsWhileAFileGoesAndEmptiesAtItsEnd() throws Exception {
		fillPhone();
		FileTransferActivity activity = open(0, BOB);
		showTab(activity, VIDEOS);
		tapTag(shownList(activity).getChildAt(0)); // clip.mp4, 150000 bytes: three steps
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1)); // a frame does not move the clock on to the next step
		activity.findViewById(R.id.tv_transfer_btn_send).performClick();
		// The 1 s flight passes before any progress arrives.
		idle(1000); // the send's flight
		List<Integer> widths = new ArrayList<Integer>();
		// Six 10 ms steps, recording a width only when it changes, so the list holds the distinct
		// stages in order.
		for (int i = 0; i < 6; i++) {
			idle(10);
			if (widths.isEmpty() || widths.get(widths.size() - 1) != progressWidth(activity)) {
				widths.add(progressWidth(activity));
			}
		}
		int screen = ReflectionHelpers.getField(activity, "mScreenWidth");
		// The bar grows through two partial widths to the full screen width, then drops to 0 when
		// the file is done.
		assertEquals(Arrays.asList(0, screen * 43 / 100, screen * 87 / 100, screen, 0), widths);
	}

	@Test
	public void shakingThePhoneSendsTheSelection() throws Exception {
		fillPhone();
		FileTransferActivity activity = open(0, BOB);
		soundsLoaded();
		showTab(activity, AUDIO);
		tapTag(shownList(activity).getChildAt(0));
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A still reading (x 1, y 2, z 9.8) sends nothing; the second reading, with x at 18,
		// counts as a shake and sends the selected song.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 1f, 2f, 9.8f }).build());
		idle(1500);
		assertTrue(ShadowWcTransJni.receivedBy(BOB).isEmpty());

		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 18f, 2f, 9.8f }).build());
		idle(1500);
		assertEquals("song1.mp3", ShadowWcTransJni.receivedBy(BOB).get(0).name);
		assertEquals(1, completedSends());
	}

	@Test
	public void picturesVideosAndSongsOpenInTheirViewers() throws Exception {
		fillPhone();
		FileTransferActivity activity = open(0, BOB);
		// The browser pages through three pictures and opens on page 1 for IMG_2, its first page
		// being a PhotoView.
		cell(shownList(activity), 1, 2).performClick(); // IMG_2
		idle(500);
		View browser = activity.findViewById(R.id.lay_picture_browse);
		assertEquals(View.VISIBLE, browser.getVisibility());
		ViewPager pages = activity.findViewById(R.id.vp_picture_browse);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		assertTrue(pages.getChildAt(0) instanceof PhotoView);
		// Selecting in the browser updates the browser's own send button, and sending from there
		// closes the browser.
		activity.findViewById(R.id.iv_picture_brower_select).performClick();
		assertEquals("发送(1)", ((TextView) activity.findViewById(R.id.tv_picture_brower_send)).getText().toString());
		activity.findViewById(R.id.tv_picture_brower_send).performClick();
		idle(1500);
		assertEquals(View.GONE, browser.getVisibility());
		assertEquals("IMG_2.jpg", ShadowWcTransJni.receivedBy(BOB).get(0).name);

		showTab(activity, VIDEOS);
		AbsListView videos = shownList(activity);
		// Tapping a video starts VideoPlayerActivity with a one-item play list; the player is
		// built from that intent to check that it shows the file name.
		videos.performItemClick(videos.getChildAt(0), 0, 0);
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(Arrays.asList(ext + "/Movies/clip.mp4"), video.getStringArrayListExtra("extra_play_list"));
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
		assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.tv_video_player_name)).getText().toString());

		showTab(activity, AUDIO);
		AbsListView songs = shownList(activity);
		// Tapping the second song passes the whole song list, index 1 and the file-transmit source
		// tag.
		songs.performItemClick(songs.getChildAt(1), 1, 1);
		Intent audio = shadowOf(app).getNextStartedActivity();
		assertEquals(AudioPlayerActivity.class.getName(), audio.getComponent().getClassName());
		assertEquals(Arrays.asList(ext + "/Music/song1.mp3", ext + "/Music/song2.mp3"), audio.getStringArrayListExtra("extrax_path_list"));
		assertEquals(1, audio.getIntExtra("extrax_cur_index", -1));
		assertEquals("from_file_transmit", audio.getStringExtra("playlistFrom"));
	}

	@Test
	public void inAGroupAMemberCanBeShieldedAndMembersLeave() throws Exception {
		fillPhone();
		// Bob creates a group with Carol; the local side answers the invite with op 1 before
		// opening the group screen, which then lists both members.
		long gid = ShadowWcTransJni.peerCreatesGroup(BOB, CAROL);
		transferData.transGroupInviteOp(gid, 1, new int[1]);
		FileTransferActivity activity = open(1, gid);
		soundsLoaded();
		assertEquals(2, avatarCount(activity));

		View carol = avatarOf(activity, "Carol");
		// Tapping an avatar shields that member: a disabled mark and 0.6 alpha appear, and sends
		// skip them until a second tap restores them.
		carol.findViewById(R.id.iv_list_item_avatar_v).performClick();
		assertEquals(View.VISIBLE, carol.findViewById(R.id.iv_list_item_disable_v).getVisibility());
		assertEquals(0.6f, carol.getAlpha(), 0.01f);
		tapTag(cell(shownList(activity), 1, 1));
		send(activity);
		assertEquals("IMG_3.jpg", ShadowWcTransJni.receivedBy(BOB).get(0).name);
		assertTrue(ShadowWcTransJni.receivedBy(CAROL).isEmpty());
		assertEquals(1, completedSends());
		carol.findViewById(R.id.iv_list_item_avatar_v).performClick();
		assertEquals(View.GONE, carol.findViewById(R.id.iv_list_item_disable_v).getVisibility());
		tapTag(cell(shownList(activity), 1, 2));
		send(activity);
		assertEquals("IMG_2.jpg", ShadowWcTransJni.receivedBy(BOB).get(1).name);
		assertEquals("IMG_2.jpg", ShadowWcTransJni.receivedBy(CAROL).get(0).name);
		assertEquals(2, completedSends()); // both receivers' progress reached the total

		// A member who leaves loses their avatar and a toast names them, but the screen stays
		// open; the creator leaving closes it.
		ShadowWcTransJni.peerLeavesGroup(CAROL, gid);
		idle(100);
		assertEquals(1, avatarCount(activity));
		assertEquals("Carol 已断开连接", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		ShadowWcTransJni.peerLeavesGroup(BOB, gid); // the creator
		idle(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theCreatorSeesMembersJoinAndAnswersApplications() throws Exception {
		long[] gid = new long[2];
		// The local user creates the group and invites Bob, so the screen opens on its
		// waiting-for-connection layout.
		transferData.transGroupCreate(gid, new int[1]);
		transferData.transGroupInvite(gid[0], BOB, new int[1]);
		FileTransferActivity activity = open(1, gid[0]);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_transfer_create_conn).getVisibility());

		// Bob's acceptance shows a toast and adds his avatar, which reveals the avatar strip.
		ShadowWcTransJni.peerAnswersInvite(BOB, true);
		idle(100);
		assertEquals("Bob 同意加入群组", ShadowToast.getTextOfLatestToast());
		assertEquals(1, avatarCount(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hsv_mulit_avatars).getVisibility());

		ShadowWcTransJni.peerApplies(CAROL, gid[0]);
		idle(100);
		Dialog apply = ShadowDialog.getLatestDialog();
		assertEquals("Carol 申请加入群组", ((TextView) apply.findViewById(R.id.message)).getText().toString());
		// In these dialogs the negative button agrees and the positive one refuses. Agreeing adds
		// Carol both to the group and to the strip.
		apply.findViewById(R.id.negativeButton).performClick(); // agree
		idle(100);
		assertTrue(ShadowWcTransJni.members(gid[0]).contains(CAROL));
		assertEquals(2, avatarCount(activity));

		ShadowWcTransJni.peerApplies(DAVE, gid[0]);
		idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // refuse
		idle(100);
		assertFalse(ShadowWcTransJni.members(gid[0]).contains(DAVE));
		assertEquals(2, avatarCount(activity));
	}

	@Test
	public void exitAsksFirstThenTellsTheSinglePeerAndReturnsToTheMainScreen() throws Exception {
		FileTransferActivity activity = open(0, BOB);
		// Exit asks first; the positive button cancels, and nothing reaches Bob.
		activity.findViewById(R.id.iv_transfer_exit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.transfer_dialog_confirm_disconnect), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick(); // cancel
		assertFalse(activity.isFinishing());
		assertTrue(ShadowWcTransJni.receivedBy(BOB).isEmpty());

		activity.findViewById(R.id.iv_transfer_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // confirm
		// Confirming sends Bob an operation item named 3 of type 4, then returns to
		// MicroTransmitActivity. The next test shows the same operation from Bob closing the
		// screen.
		assertEquals("3", ShadowWcTransJni.receivedBy(BOB).get(0).name);
		assertEquals(4, ShadowWcTransJni.receivedBy(BOB).get(0).type);
		assertEquals(MicroTransmitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onlyThePeersOwnDepartureOrExitClosesTheSingleScreen() throws Exception {
		FileTransferActivity activity = open(0, BOB);
		// Another peer leaving leaves the single screen open, and ShadowWcTransJni's mode still
		// reads 2.
		ShadowWcTransJni.peerLeave(CAROL);
		idle(100);
		assertFalse(activity.isFinishing());
		assertEquals(2, ShadowWcTransJni.mode());

		ShadowWcTransJni.peerSend(BOB, 0, Item.operation("3"));
		idle(100);
		assertEquals("Bob 已断开连接", ShadowToast.getTextOfLatestToast());
		assertEquals(MicroTransmitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void itemsAPeerSendsAreWrittenRecordedCountedAndShownOnTheInbox() throws Exception {
		FileTransferActivity activity = open(0, BOB);
		// writeFile returns the bytes it wrote, for comparison with what the screen saves.
		byte[] picture = PhoneProvider.writeFile(ext + "/bob/beach.jpg", 100000, 13);
		byte[] video = PhoneProvider.writeFile(ext + "/bob/dive.mp4", 70000, 17);
		String contact = "{\"displayName\":\"Eve\",\"phoneNumber\":\"555-0900\",\"phoneList\":[{\"type\":2,\"number\":\"555-0900\"}]}";
		// The third argument of Item.file is the file type; the contact goes as its JSON text.
		ShadowWcTransJni.peerSend(BOB, 0, Item.file("beach.jpg", picture, 1), Item.file("dive.mp4", video, 2), Item.contact(contact));
		idle(100);

		assertArrayEquals(picture, Files.readAllBytes(new File(KeyConstants.STORAGE_LOCATION_SDCARD, "beach.jpg").toPath()));
		assertArrayEquals(video, Files.readAllBytes(new File(KeyConstants.STORAGE_LOCATION_SDCARD, "dive.mp4").toPath()));
		List<FileInfoVo> received = records(2);
		assertEquals(3, received.size());
		int[] kinds = new int[6];
		for (FileInfoVo record : received) {
			// Counts records per file type: one picture (1), one video (2) and one contact (5).
			kinds[record.getFileType()]++;
			assertEquals("Bob", record.getUsernames());
		}
		assertArrayEquals(new int[] { 0, 1, 1, 0, 0, 1 }, kinds);
		// The received total adds both file sizes and the contact text's length: 100000 + 70000 +
		// its length.
		assertEquals(100000L + 70000L + contact.length(), SharedPreferencesUtil.getInstance(app).getValue("key_trans_file_total_size", 0L));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_tansfer_inbox_count).getVisibility());
		assertEquals("3", ((TextView) activity.findViewById(R.id.tv_transfer_inbox_count)).getText().toString());

		// Opening the inbox starts TransmitFileActivity and hides the unread count.
		activity.findViewById(R.id.iv_transfer_inbox).performClick();
		assertEquals(TransmitFileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, activity.findViewById(R.id.lay_tansfer_inbox_count).getVisibility());
	}

	@Test
	public void aReceiveThatFailsIsMarkedFailedWhenThePeerGoes() throws Exception {
		FileTransferActivity activity = open(0, BOB);
		// A directory at the target path makes the write fail, so no record is stored until Bob
		// leaves. The screen then closes and stores the record with transmit status 1.
		new File(KeyConstants.STORAGE_LOCATION_SDCARD, "in-the-way.jpg").mkdirs(); // the file cannot be written
		ShadowWcTransJni.peerSend(BOB, 0, Item.file("in-the-way.jpg", new byte[5000], 1));
		idle(100);
		assertTrue(records(2).isEmpty());

		ShadowWcTransJni.peerLeave(BOB);
		idle(100);
		assertTrue(activity.isFinishing());
		List<FileInfoVo> received = records(2);
		assertEquals(1, received.size());
		assertEquals(1, received.get(0).getFileTransmitStatus());
	}

	@Test
	public void cancelledItemsDoNotCountInTheNextSendsProgress() throws Exception {
		fillPhone();
		FileTransferActivity activity = open(0, BOB);
		soundsLoaded();
		// The cancelled picture is dropped from the totals, so the one that is sent completes the
		// progress and the sound plays once.
		tapTag(cell(shownList(activity), 1, 1));
		activity.findViewById(R.id.tv_transfer_btn_cancel).performClick();
		tapTag(cell(shownList(activity), 1, 2));
		send(activity);
		assertEquals(1, ShadowWcTransJni.receivedBy(BOB).size());
		assertEquals(1, completedSends());
	}

	@Test
	public void twoSendsWithinTheFlightBothCountInTheProgress() throws Exception {
		fillPhone();
		FileTransferActivity activity = open(0, BOB);
		soundsLoaded();
		tapTag(cell(shownList(activity), 1, 1));
		// The first batch is still in flight when the second send is made; both items arrive and
		// the progress completes once for the pair.
		activity.findViewById(R.id.tv_transfer_btn_send).performClick();
		// the second send comes before the first batch is handed over (on a phone it flies for 1 s first)
		tapTag(cell(shownList(activity), 1, 2));
		send(activity);
		assertEquals(2, ShadowWcTransJni.receivedBy(BOB).size());
		assertEquals(1, completedSends());
	}
}
