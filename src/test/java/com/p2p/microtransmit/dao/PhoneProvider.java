/*
 * An in-memory ContentProvider that stands in for the MediaStore and contacts providers in
 * Robolectric tests. install registers one instance per authority. Each instance creates every
 * table in TABLES in its own SQLite database, and query, insert, update and delete map a URI path
 * straight onto a table name. The static helpers write real files where needed and insert the
 * matching rows through a ContentResolver, or register a package with the shadow PackageManager.
 * Tests must call install before adding rows or building the code under test.
 */
package com.p2p.microtransmit.dao;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The phone's media library and contacts for tests: the MediaStore and ContactsContract tables
 * the app reads, in SQLite, behind the "media" and "com.android.contacts" authorities. Rows go in
 * through the ContentResolver (insert) and come out through it with the app's own selections.
 */
public class PhoneProvider extends ContentProvider {

	/**
	 * Each entry is a URI path and a column list. The path becomes the table name by turning '/'
	 * into '_', so "external/images/media" becomes external_images_media. Columns without a type
	 * take any value, and in_visible_group defaults to 1 so contacts are visible unless updated.
	 */
	private static final String[][] TABLES = {
			{ "external/images/media", "_id INTEGER PRIMARY KEY, title, _data, bucket_display_name, date_added INTEGER" },
			{ "external/images/thumbnails", "_id INTEGER PRIMARY KEY, _data, image_id INTEGER" },
			{ "external/video/media", "_id INTEGER PRIMARY KEY, _display_name, _data, mime_type, _size INTEGER" },
			{ "external/video/thumbnails", "_id INTEGER PRIMARY KEY, _data, video_id INTEGER" },
			{ "external/audio/media", "_id INTEGER PRIMARY KEY, title, _data, album_id INTEGER, _size INTEGER, _display_name" },
			{ "external/audio/albums", "_id INTEGER PRIMARY KEY, album_art" },
			{ "contacts", "_id INTEGER PRIMARY KEY, display_name, has_phone_number INTEGER, sort_key, in_visible_group INTEGER DEFAULT 1" },
			{ "data", "_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype, data1, data2, data3, data4, data5, data6" } };

	/**
	 * Built in onCreate and private to one instance, so the two authorities do not share rows.
	 */
	private SQLiteDatabase db;

	/** Registers a fresh, empty media library and contacts list. */
	public static void install() {
		// Each call builds and registers a new instance, which replaces the previous test's
		// instance and gives empty tables.
		Robolectric.setupContentProvider(PhoneProvider.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		// A null path makes SQLite keep the database in memory only.
		db = SQLiteDatabase.create(null);
		for (String[] table : TABLES) {
			db.execSQL("CREATE TABLE " + name(table[0]) + " (" + table[1] + ")");
		}
		return true;
	}

	private static String name(String path) {
		return path.replace('/', '_');
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// the contacts provider's own collation
		String order = sortOrder == null ? null : sortOrder.replace(" COLLATE LOCALIZED", "");
		// The path without its leading slash is the table name. For example
		// "/external/images/media" becomes external_images_media, and the contacts URI "/contacts"
		// becomes the contacts table. A URI with an id appended names no table.
		return db.query(name(uri.getPath().substring(1)), projection, selection, selectionArgs, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns the new row id, and that id is appended to the URI. The
		// first image therefore comes back as .../images/media/1, which is what addContact's
		// ContentUris.parseId relies on.
		return ContentUris.withAppendedId(uri, db.insert(name(uri.getPath().substring(1)), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(name(uri.getPath().substring(1)), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(name(uri.getPath().substring(1)), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** A contact with a name and phone numbers (Phone.TYPE_MOBILE), as the contacts provider keeps it. */
	public static long addContact(ContentResolver cr, String name, String sortKey, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
		contact.put(ContactsContract.Contacts.SORT_KEY_PRIMARY, sortKey);
		long id = ContentUris.parseId(cr.insert(ContactsContract.Contacts.CONTENT_URI, contact));
		ContentValues structuredName = new ContentValues();
		structuredName.put(ContactsContract.Data.CONTACT_ID, id);
		structuredName.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		structuredName.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
		structuredName.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
		cr.insert(ContactsContract.Data.CONTENT_URI, structuredName);
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(ContactsContract.Data.CONTACT_ID, id);
			phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
			phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			cr.insert(ContactsContract.Data.CONTENT_URI, phone);
		}
		return id;
	}

	/** Writes size bytes (a pattern picked by seed) to path, making its folders; returns them. */
	public static byte[] writeFile(String path, int size, int seed) throws IOException {
		// Byte i is i*seed+seed cut to 8 bits. For example, seed 3 gives 3, 6, 9 and so on,
		// wrapping past 255.
		byte[] content = new byte[size];
		for (int i = 0; i < size; i++) {
			content[i] = (byte) (i * seed + seed);
		}
		// Creates the missing parent folders, such as <storage>/Download, before writing.
		new File(path).getParentFile().mkdirs();
		Files.write(Paths.get(path), content);
		return content;
	}

	/** A picture file of size bytes and its MediaStore row (title = file name without suffix). */
	public static void addImage(ContentResolver cr, String path, String bucket, long dateAddedSeconds, int size) throws IOException {
		// The file is written first, so a size of 0 leaves an empty file next to the row.
		writeFile(path, size, 3);
		ContentValues row = new ContentValues();
		// Strips the last dot and what follows it, so "IMG_1.jpg" becomes "IMG_1" and "a.tar.gz"
		// becomes "a.tar".
		row.put(MediaStore.Images.ImageColumns.TITLE, new File(path).getName().replaceAll("\\.[^.]*$", ""));
		row.put(MediaStore.Images.ImageColumns.DATA, path);
		row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, bucket);
		row.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateAddedSeconds);
		cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
	}

	/** A video file of size bytes and its MediaStore row. */
	public static void addVideo(ContentResolver cr, String path, int size) throws IOException {
		writeFile(path, size, 5);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, new File(path).getName());
		row.put(MediaStore.Video.VideoColumns.DATA, path);
		row.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
		row.put(MediaStore.Video.VideoColumns.SIZE, size);
		cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
	}

	/** A song file of size bytes and its MediaStore row. */
	public static void addAudio(ContentResolver cr, String path, int size) throws IOException {
		writeFile(path, size, 7);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Audio.AudioColumns.TITLE, new File(path).getName());
		row.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, new File(path).getName());
		row.put(MediaStore.Audio.AudioColumns.DATA, path);
		// Every song points to album 1, whatever that album row holds.
		row.put(MediaStore.Audio.AudioColumns.ALBUM_ID, 1);
		row.put(MediaStore.Audio.AudioColumns.SIZE, size);
		cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
	}

	/** An installed app whose package file (apk) has size bytes. */
	public static void installApp(Context context, String packageName, String label, String apk, int size, boolean system) throws IOException {
		// The apk is written so that its length on disk matches size.
		writeFile(apk, size, 11);
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk;
		// The label is set as nonLocalizedLabel, which is what loading the app's label returns
		// without a resource.
		info.applicationInfo.nonLocalizedLabel = label;
		// FLAG_SYSTEM marks a system app; 0 leaves it a user-installed app.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		Shadows.shadowOf(context.getPackageManager()).installPackage(info);
	}
}
