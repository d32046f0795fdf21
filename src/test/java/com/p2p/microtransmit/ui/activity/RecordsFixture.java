package com.p2p.microtransmit.ui.activity;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.p2p.microtransmit.DaoSession;
import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.FileInfoVoDao;
import com.p2p.microtransmit.application.MTApplication;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.dao.AsyncDataLoader;
import com.p2p.microtransmit.dao.database.DBService;
import com.p2p.microtransmit.model.contact.ContactVo;
import com.p2p.microtransmit.model.contact.Phone;
import com.p2p.microtransmit.model.contact.StructuredName;
import com.p2p.microtransmit.service.AudioPlayerService;
import com.p2p.microtransmit.settings.KeyConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the transfer records, inbox and player tests start from: the app's singletons cleared, and
 * the input a user would have (received and sent files with their database rows, songs the media
 * player can play, a contacts store).
 */
public class RecordsFixture {

	/** Clears what earlier tests left in the app's singletons and in the stand-ins. */
	public static void reset() {
		DaoSession earlier = ReflectionHelpers.getStaticField(MTApplication.class, "daoSession");
		if (earlier != null) {
			earlier.getDatabase().close();
		}
		ReflectionHelpers.setStaticField(MTApplication.class, "daoSession", null);
		ReflectionHelpers.setStaticField(DBService.class, "instance", null);
		ReflectionHelpers.setStaticField(DBService.class, "appContext", null);
		ReflectionHelpers.setStaticField(AsyncDataLoader.class, "mInstance", null);
		ReflectionHelpers.setStaticField(FileExplorerActivity.class, "service", null);
		ReflectionHelpers.setStaticField(TransmitFileActivity.class, "service", null);
		ReflectionHelpers.setStaticField(AudioPlayerActivity.class, "mPlayListFrom", "");
		TransmitFileActivity.currentPlayAudioIndex = -1;
		MicroTransmitActivityTest.resetApp();
		Contacts.rows.clear();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	public static FileInfoVoDao dao() {
		return MTApplication.getDaoSession(RuntimeEnvironment.getApplication()).getFileInfoVoDao();
	}

	/** A file of size bytes in the app's receive folder. */
	public static File file(String name, int size) throws Exception {
		File dir = new File(KeyConstants.STORAGE_LOCATION_SDCARD);
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	/** A finished transfer from or to Bob, as TransferData records it: itemType 1 sent, 2 received. */
	public static FileInfoVo row(String name, int fileType, int itemType, long time) throws Exception {
		FileInfoVo vo = new FileInfoVo();
		vo.setFilePath(file(name, 1000).getPath());
		vo.setFileName(name);
		vo.setFileSize(1000L);
		vo.setFilepos(1000L);
		vo.setUsernames("Bob");
		vo.setUserIds("77");
		vo.setAvatarId(3);
		vo.setTransmitType(itemType == 1 ? 1 : 2);
		vo.setFileType(fileType);
		vo.setItemType(itemType);
		vo.setReadStatus(1);
		vo.setFileIndex("9999");
		vo.setInsertTime(new Date(time));
		return vo;
	}

	/** A received contact: its JSON is the file name, as the sender's ContactVo.toJsonString gives it. */
	public static FileInfoVo contact(String name, String number, long time) throws Exception {
		ContactVo c = new ContactVo();
		c.setDisplayName(name);
		c.setPhoneNumber(number);
		StructuredName structuredName = new StructuredName();
		structuredName.setDisplayName(name);
		structuredName.setGivenName(name);
		c.setStructuredNameVo(structuredName);
		Phone phone = new Phone();
		phone.setNumber(number);
		phone.setType(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		List<Phone> phones = new ArrayList<Phone>();
		phones.add(phone);
		c.setPhoneList(phones);
		FileInfoVo vo = row(name, 5, 2, time);
		vo.setFileName(c.toJsonString());
		return vo;
	}

	/** The time divider DBService puts before a row saved a minute or more after the last one. */
	public static FileInfoVo divider(long time) {
		FileInfoVo t = new FileInfoVo();
		t.setItemType(0);
		t.setInsertTime(new Date(time));
		t.setFilePath("0");
		t.setFileName("0");
		t.setFileType(-111);
		t.setFileIndex("9999");
		return t;
	}

	/**
	 * 30 records saved over the last hour in three sittings ten minutes apart, each after its
	 * divider: sent (odd) and received (even) pictures, videos, songs, apps and contacts, in turn.
	 */
	public static void seedRecords() throws Exception {
		long t0 = System.currentTimeMillis() - 3600000;
		int n = 0;
		for (int g = 0; g < 3; g++) {
			long base = t0 + g * 600000;
			dao().insert(divider(base));
			for (int i = 0; i < 10; i++, n++) {
				int type = 1 + n % 5;
				long time = base + 1000 * (i + 1);
				FileInfoVo vo = type == 5 ? contact("Carol" + n, "1380000" + n, time)
						: row("r" + n + new String[] { "", ".jpg", ".mp4", ".mp3", ".apk" }[type], type, n % 2 == 0 ? 2 : 1, time);
				vo.setItemType(n % 2 == 0 ? 2 : 1);
				vo.setTransmitType(n % 2 == 0 ? 2 : 1);
				dao().insert(vo);
			}
		}
	}

	/** The names the rows show, oldest first; "|" for a time divider and the JSON name for a contact. */
	public static List<String> names(List<FileInfoVo> rows) {
		List<String> names = new ArrayList<String>();
		for (FileInfoVo vo : rows) {
			names.add(vo.getItemType() == 0 ? "|" : vo.getFileName());
		}
		return names;
	}

	/** A song the media player can play, with its title and artist tags. */
	public static String song(String name, String title, int durationMs) throws Exception {
		String path = file(name, 5000).getPath();
		DataSource ds = DataSource.toDataSource(path);
		ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Bob");
		return path;
	}

	/** The player service, created; binding to it from any screen gives its binder. */
	public static ServiceController<AudioPlayerService> playerService() {
		ServiceController<AudioPlayerService> sc = Robolectric.buildService(AudioPlayerService.class).create();
		IBinder binder = sc.get().onBind(new Intent(RuntimeEnvironment.getApplication(), AudioPlayerService.class));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class), binder);
		return sc;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until done (work on the app's pool threads takes real time). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	/** Lays the view out on a 720 x 1280 screen, so a list shows its rows. */
	public static void lay(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 1280);
	}

	/** The list is scrolled to its top, a finger pulls it down and lets go; the screen's 1 s wait passes. */
	public static void pullDown(ListView list) {
		list.setSelection(0);
		lay(list);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
		idle(1500);
	}

	/** The phone's contacts: keeps every row the app inserts (raw contact, name, phone). */
	public static class Contacts extends ContentProvider {
		public static final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			values.put("table", uri.getLastPathSegment());
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/** The phone numbers stored. */
		public static List<String> numbers() {
			List<String> numbers = new ArrayList<String>();
			for (ContentValues v : rows) {
				if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE))) {
					numbers.add(v.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
			}
			return numbers;
		}
	}
}
