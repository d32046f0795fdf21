/*
 * Checks the about screen's version check against a local MakerServer and the update download that
 * follows. The check fetches app_version.txt in the background and shows "V" plus the offered
 * version. A newer version shows a tip and, after the dialog, starts DownloadService with the apk
 * name. The service reports progress in notification 0, and once done it removes the notification
 * and opens the installer for the saved file. The other tests cover an equal version, no network
 * and a missing version file.
 */
package com.p2p.microtransmit.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.service.DownloadService;
import com.p2p.microtransmit.stubs.MakerServer;
import com.p2p.microtransmit.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen's version check and the update download (service/DownloadService). */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	private Context app;
	private File folder;

	@Before
	public void setUp() throws Exception {
		// Drops the preferences helper's singleton, so that a value saved in an earlier test does
		// not carry over.
		ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "instance", null);
		app = RuntimeEnvironment.getApplication();
		folder = Files.createTempDirectory("maker").toFile();
		// Each test serves its own empty temporary folder, so a test that writes no version file
		// gets a failed check.
		MakerServer.start(folder);
	}

	@After
	public void tearDown() {
		MakerServer.stop();
	}

	private void offer(String version) throws Exception {
		// offer("1.1") writes "version=1.1" and "name=mt.apk" as two lines.
		Files.write(new File(folder, "app_version.txt").toPath(), ("version=" + version + "\nname=mt.apk\n").getBytes());
	}

	/** Runs the main looper until the version label is set by the check in the background. */
	private static void awaitCheck(Activity about, String label) throws Exception {
		TextView version = about.findViewById(R.id.version_number_new);
		// Polls up to 100 times at 50 ms, running the main looper so that the background check can
		// post its label.
		for (int i = 0; i < 100 && !label.equals(version.getText().toString()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(label, version.getText().toString());
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		offer("1.1");
		byte[] apk = new byte[5000];
		// A nonzero last byte lets the byte comparison at the end tell a complete copy from a file
		// cut short or filled with zeros.
		apk[4999] = 7;
		Files.write(new File(folder, "mt.apk").toPath(), apk);
		String saved = Environment.getExternalStorageDirectory().getPath() + "/weichuan/update/mt.apk";
		PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Both signatures are "0102", so the downloaded apk matches the app and may be offered for
		// install.
		own.signatures = new Signature[] {new Signature("0102")};
		PackageInfo archive = new PackageInfo();
		archive.signatures = new Signature[] {new Signature("0102")};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(saved, archive);

		Activity settings = Robolectric.buildActivity(BaseSettingsActivity.class).setup().get();
		settings.findViewById(R.id.lay_base_settings_about).performClick();
		// The about screen is opened with the exact intent the settings row started.
		Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		awaitCheck(about, "V1.1");
		assertEquals(View.VISIBLE, about.findViewById(R.id.version_tips_new).getVisibility());

		about.findViewById(R.id.version_update).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.about_has_new_version), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.negativeButton).performClick(); // "update"
		// The intent is only recorded, so the service is built from it by hand below.
		Intent start = shadowOf(about).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		assertEquals("mt.apk", start.getStringExtra("download_file_name"));

		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the whole apk is on disk, but without running the main looper, so the
		// progress notification still holds an early step.
		for (int i = 0; i < 100 && new File(saved).length() < apk.length; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle(); // the first progress step
		// The download's notification has id 0; its RemoteViews are inflated to read the bar and
		// the labels.
		View progress = shadowOf(notifications).getNotification(0).contentView.apply(app, null);
		int percent = ((ProgressBar) progress.findViewById(R.id.progress)).getProgress();
		assertTrue(percent > 0 && percent < 100);
		// The percent label is the bar's value followed by "%".
		assertEquals(percent + "%", ((TextView) progress.findViewById(R.id.tv_percent)).getText().toString());
		assertEquals("mt.apk", ((TextView) progress.findViewById(R.id.tv_name)).getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the last one, at 100 %
		assertArrayEquals(apk, Files.readAllBytes(new File(saved).toPath()));
		// The progress notification is gone once the download ends.
		assertEquals(0, shadowOf(notifications).size());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + saved, install.getData().toString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void anEqualVersionIsTheLatest() throws Exception {
		offer("1.0.0"); // the app is 1.0
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// "1.0.0" counts as equal to the app's 1.0, so the tip stays hidden and tapping only shows
		// a toast, with no dialog.
		awaitCheck(about, "V1.0.0");
		assertEquals(View.GONE, about.findViewById(R.id.version_tips_new).getVisibility());
		about.findViewById(R.id.version_update).performClick();
		assertEquals(app.getString(R.string.about_laster_version), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void withNothingFetchedAndNoNetworkItSaysSo() {
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// No version has been fetched yet, so tapping at this point reports the network message.
		about.findViewById(R.id.version_update).performClick();
		assertEquals(app.getString(R.string.about_check_update_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedCheckClaimsNoVersion() throws Exception {
		// the server has no update file
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.version_update).performClick();
		// The check is started by the tap and fails in the background; this waits up to 5 seconds
		// for its toast.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(app.getString(R.string.about_check_update_network), ShadowToast.getTextOfLatestToast());
		// After a failed check the version label stays empty.
		assertEquals("", ((TextView) about.findViewById(R.id.version_number_new)).getText().toString());
	}
}
