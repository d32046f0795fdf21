/*
 * Tests VersionUtils: needsUpdate sets the installed versionName, writes app_version.txt into the
 * folder MakerServer serves, and asks whether the offered version is newer.
 */
package com.p2p.microtransmit.utils;

import android.content.Context;

import com.p2p.microtransmit.stubs.MakerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check compares the update file's version with the installed one part by part. */
@RunWith(RobolectricTestRunner.class)
public class VersionUtilsTest {

	@After
	public void tearDown() {
		MakerServer.stop();
	}

	private static boolean needsUpdate(File folder, String installed, String offered) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Sets the installed version through the package manager shadow, so VersionUtils reads it
		// as the app's own version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = installed;
		Files.write(new File(folder, "app_version.txt").toPath(), ("version=" + offered + "\nname=mt.apk\n").getBytes());
		VersionUtils versions = new VersionUtils(app);
		assertTrue(versions.initRemoteVersionInfo());
		return versions.isNeedUpdate();
	}

	@Test
	public void versionsAreComparedPartByPart() throws Exception {
		File folder = Files.createTempDirectory("maker").toFile();
		MakerServer.start(folder);
		// Parts are compared in order. 1.0.1 against 1.1 differs at the second part (0 < 1), 1.9.9
		// against 2.0 at the first, and 0.9.9 is older than 1.0, so no update is needed.
		assertTrue(needsUpdate(folder, "1.0.1", "1.1"));
		assertTrue(needsUpdate(folder, "1.9.9", "2.0"));
		assertFalse(needsUpdate(folder, "1.0", "0.9.9"));
	}
}
