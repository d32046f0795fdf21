/*
 * Checks that the update download drops an apk whose signature differs from the app's own.
 * MakerServer serves a temporary folder with the file, and the service saves it under
 * <storage>/weichuan/update. The test then runs the main looper, which lets the service compare
 * the two signatures. No install screen may start.
 */
package com.p2p.microtransmit.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.p2p.microtransmit.stubs.MakerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The update download: an apk signed by someone else is not offered for install. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	@After
	public void tearDown() {
		MakerServer.stop();
	}

	@Test
	public void anApkWithAnotherSignatureIsDeleted() throws Exception {
		File folder = Files.createTempDirectory("maker").toFile();
		// 3000 zero bytes; the content plays no part here, only the length that marks the end of
		// the download.
		Files.write(new File(folder, "other.apk").toPath(), new byte[3000]);
		MakerServer.start(folder);
		Context app = RuntimeEnvironment.getApplication();
		File saved = new File(Environment.getExternalStorageDirectory().getPath() + "/weichuan/update/other.apk");
		// The app is signed "0102" and the archive is said to be signed "0304", so the two
		// signatures do not match.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("0102")};
		PackageInfo archive = new PackageInfo();
		archive.signatures = new Signature[] {new Signature("0304")};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(saved.getPath(), archive);

		Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)
				.putExtra("download_file_name", "other.apk")).create().startCommand(0, 1);
		// The download runs off the main thread; this polls up to 100 times at 50 ms until all
		// 3000 bytes are on disk.
		for (int i = 0; i < 100 && saved.length() < 3000; i++) {
			Thread.sleep(50);
		}
		assertEquals(3000, saved.length()); // downloaded into <storage>/weichuan/update/, made as needed
		// The short sleep and the 2-second idle let the service's work after the download reach
		// the main looper and run.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(saved.exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
