/*
 * Checks what the media and app loader sends to a Handler for each kind of load: camera pictures,
 * album pictures, songs, videos and installed apps. Each test fills PhoneProvider's library with
 * files on disk and rows, starts one load, and then collects the messages. A load reports each
 * item as a message whose obj is a FileInfoVo, and it ends with one message that has no obj. Every
 * message of a load carries the same what code, from 1000 for camera pictures up to 1004 for apps.
 */
package com.p2p.microtransmit.dao;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.settings.KeyConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The loaders read the phone's media library and apps: which rows make an item, and each load's end. */
@RunWith(RobolectricTestRunner.class)
public class AsyncDataLoaderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();
	private final String ext = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Filled on the main looper by the handler below and read by items(), so a test clears it
	 * before starting its second load.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because the looper recycles a Message after handleMessage returns,
			// which would clear its what and obj.
			Message copy = new Message();
			copy.copyFrom(msg);
			messages.add(copy);
		}
	};
	private AsyncDataLoader loader;

	@Before
	public void setUp() {
		// Clears the loader singleton so that getInstance below builds a new one for this test's
		// application and freshly installed provider.
		ReflectionHelpers.setStaticField(AsyncDataLoader.class, "mInstance", null);
		// Must come before getInstance, so the loader's queries reach this test's empty tables.
		PhoneProvider.install();
		loader = AsyncDataLoader.getInstance(app);
	}

	/** The items of the load, once its closing message (no item) has come. */
	private List<FileInfoVo> items(int what) throws Exception {
		// Polls at most 500 times at 10 ms, about 5 seconds, and stops at the first closing
		// message (obj null). Each round runs what the loader's thread has posted to the main
		// looper so far.
		for (int i = 0; i < 500 && (messages.isEmpty() || messages.get(messages.size() - 1).obj != null); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If time runs out with no messages at all, get(-1) throws before this assertion can
		// report.
		assertNull("the load ends with an empty message", messages.get(messages.size() - 1).obj);
		List<FileInfoVo> items = new ArrayList<FileInfoVo>();
		for (Message msg : messages) {
			assertEquals(what, msg.what);
			if (msg.obj != null) {
				items.add((FileInfoVo) msg.obj);
			}
		}
		return items;
	}

	@Test
	public void cameraPicturesAndAlbumPicturesSplitTheLibraryAndOnlyExistingFilesCount() throws Exception {
		// The images table has no _size column, so the sizes passed here exist only as the files'
		// lengths. The empty file (0 bytes) and the deleted one are expected in neither load.
		PhoneProvider.addImage(cr, KeyConstants.CAMERA_PATH + "/IMG_1.jpg", "Camera", 1700000000L, 1000);
		PhoneProvider.addImage(cr, ext + "/Pictures/Screenshots/shot1.png", "Screenshots", 1700000300L, 4000);
		PhoneProvider.addImage(cr, ext + "/Download/empty.png", "Download", 1700000400L, 0);
		PhoneProvider.addImage(cr, ext + "/Download/gone.png", "Download", 1700000500L, 10);
		new File(ext + "/Download/gone.png").delete();
		File thumb = new File(ext + "/thumbs/1.jpg");
		PhoneProvider.writeFile(thumb.getPath(), 100, 1);
		ContentValues thumbRow = new ContentValues();
		thumbRow.put(MediaStore.Images.Thumbnails.DATA, thumb.getPath());
		// Image id 1 is the _id of the first row inserted into the fresh images table, which is
		// IMG_1.
		thumbRow.put(MediaStore.Images.Thumbnails.IMAGE_ID, 1);
		cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbRow);

		// true loads only pictures under the camera folder, reported with what 1000.
		loader.loadPictures(handler, true);
		List<FileInfoVo> camera = items(1000);
		assertEquals(1, camera.size());
		assertEquals("IMG_1", camera.get(0).getFileName());
		assertEquals(1, camera.get(0).getFileType());
		// The 1000 can only come from the file on disk, because the row stores no size.
		assertEquals(1000L, (long) camera.get(0).getFileSize());
		assertEquals(thumb.getPath(), camera.get(0).getThumbpath());
		assertEquals("Camera", camera.get(0).getParentName());

		messages.clear();
		// false loads the pictures outside the camera folder, with what 1001. Of the three
		// Download and Screenshots rows, only Screenshots has a file that is present and not
		// empty.
		loader.loadPictures(handler, false);
		List<FileInfoVo> albums = items(1001);
		assertEquals(1, albums.size());
		assertEquals("Screenshots", albums.get(0).getParentName());
	}

	@Test
	public void songsOfAtMostOneKilobyteAndMissingVideosAreLeftOut() throws Exception {
		PhoneProvider.addAudio(cr, ext + "/Music/song.mp3", 5000);
		// Exactly 1024 bytes is left out, so a song needs more than one kilobyte to be listed.
		PhoneProvider.addAudio(cr, ext + "/Music/ring.ogg", 1024);
		PhoneProvider.addVideo(cr, ext + "/Movies/clip.mp4", 3000);
		// Its row stays in the library after the file is deleted, so the loader has to check the
		// disk to drop it.
		PhoneProvider.addVideo(cr, ext + "/Movies/gone.mp4", 3000);
		new File(ext + "/Movies/gone.mp4").delete();

		loader.loadAudios(handler);
		List<FileInfoVo> songs = items(1002);
		assertEquals(1, songs.size());
		// A song keeps its suffix in its name, unlike a picture, whose name comes from its title.
		assertEquals("song.mp3", songs.get(0).getFileName());
		assertEquals(3, songs.get(0).getFileType());

		messages.clear();
		loader.loadVideos(handler);
		List<FileInfoVo> videos = items(1003);
		assertEquals(1, videos.size());
		assertEquals(ext + "/Movies/clip.mp4", videos.get(0).getFilePath());
		assertEquals(3000L, (long) videos.get(0).getFileSize());
		assertEquals(2, videos.get(0).getFileType());
	}

	@Test
	public void installedAppsButNotSystemAppsAreListedWithTheirPackageSize() throws Exception {
		PhoneProvider.installApp(app, "com.example.notes", "Notes", ext + "/apps/notes.apk", 20000, false);
		PhoneProvider.installApp(app, "com.example.settings", "Settings", ext + "/apps/settings.apk", 30000, true);

		loader.loadApps(handler);
		FileInfoVo notes = null;
		// Other packages, such as this app itself, can be listed too, so Notes is searched for
		// rather than taken by index.
		for (FileInfoVo app : items(1004)) {
			assertEquals(false, "Settings".equals(app.getFileName()));
			if ("Notes".equals(app.getFileName())) {
				notes = app;
			}
		}
		assertNotNull(notes);
		// The size is the length of the apk at sourceDir, 20000 bytes as written by installApp.
		assertEquals(20000L, (long) notes.getFileSize());
		assertEquals(ext + "/apps/notes.apk", notes.getFilePath());
		assertEquals(4, notes.getFileType());
		assertNotNull(notes.getAppIcon());
	}
}
