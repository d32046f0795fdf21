/*
 * Robolectric tests for the feedback screen. A local MakerServer stub is started on a new
 * temporary directory before each test and stopped after it. submit types the text and taps
 * submit_idea. awaitAnswer idles the main looper until the dialog shown while sending is replaced,
 * then returns the new dialog's message. The tests cover a text that is received and decoded, an
 * empty text, no network, a stopped server, and a proxy that takes the request but never answers.
 */
package com.p2p.microtransmit.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.p2p.microtransmit.R;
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

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, reached from the about screen, sent to the feedback server. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		// Drops the cached SharedPreferencesUtil so it binds to this test's application.
		ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "instance", null);
		app = RuntimeEnvironment.getApplication();
		// Each test's server gets its own empty directory, so no earlier feedback is counted.
		MakerServer.start(Files.createTempDirectory("maker").toFile());
	}

	@After
	public void tearDown() {
		MakerServer.stop();
	}

	private static Activity submit(Activity feedback, String text) {
		((EditText) feedback.findViewById(R.id.edt_feedback)).setText(text);
		feedback.findViewById(R.id.submit_idea).performClick();
		return feedback;
	}

	/** Runs the main looper until the dialog after the sending one shows, then gives its message. */
	private static String awaitAnswer(long ms) throws Exception {
		Dialog sending = ShadowDialog.getLatestDialog();
		for (long waited = 0; waited < ms && ShadowDialog.getLatestDialog() == sending; waited += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void theTextIsPostedAndTheSuccessDialogFollows() throws Exception {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Tapping micro_custom_back on the about screen is what starts the feedback screen here.
		about.findViewById(R.id.micro_custom_back).performClick();
		Activity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();

		// Text mixing Chinese and ASCII, so the check covers how the comment is encoded and
		// decoded on its way to the server.
		submit(feedback, "很好用, thanks");
		assertEquals(app.getString(R.string.feedback_send_success), awaitAnswer(2000));
		assertEquals(1, MakerServer.getFeedbacks().size());
		assertEquals("很好用, thanks", MakerServer.decodeComment(MakerServer.getFeedbacks().get(0)));
		// After a success, the input box is emptied.
		assertEquals("", ((EditText) feedback.findViewById(R.id.edt_feedback)).getText().toString());
	}

	@Test
	public void anEmptyTextIsNotSent() {
		submit(Robolectric.buildActivity(FeedBackActivity.class).setup().get(), "");
		assertEquals(app.getString(R.string.feedback_content_isempty), ShadowToast.getTextOfLatestToast());
		// Nothing is sent and no sending dialog is ever shown.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(MakerServer.getFeedbacks().isEmpty());
	}

	@Test
	public void withoutNetworkNothingIsSent() {
		// With no active network, the screen shows the available_network toast and does not try to
		// send.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		submit(Robolectric.buildActivity(FeedBackActivity.class).setup().get(), "hello");
		assertEquals(app.getString(R.string.available_network), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void anUnreachableServerGivesTheFailureDialog() throws Exception {
		// With the server stopped, the connection fails and the failure dialog must appear within
		// 2.5 s.
		MakerServer.stop();
		submit(Robolectric.buildActivity(FeedBackActivity.class).setup().get(), "hello");
		assertEquals(app.getString(R.string.feedback_send_fail), awaitAnswer(2500));
	}

	@Test
	public void noAnswerWithin3SecondsGivesTheFailureDialog() throws Exception {
		MakerServer.stop();
		// Port 0 picks a free local port. The proxy properties send the screen's HTTP request to
		// that socket, which never answers.
		try (ServerSocket silent = new ServerSocket(0)) { // takes the request and never answers
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			Activity feedback = submit(Robolectric.buildActivity(FeedBackActivity.class).setup().get(), "hello");
			// Blocks until the request reaches the socket, so the timing starts after the request
			// has left.
			Socket request = silent.accept();
			long start = System.currentTimeMillis();
			assertEquals(app.getString(R.string.feedback_send_fail), awaitAnswer(4000));
			// The failure must take more than 2.5 s to come, which fits the 3 s limit in the
			// test's name.
			assertTrue(System.currentTimeMillis() - start > 2500);
			request.close();
		} finally {
			// The proxy properties are global to the JVM, so they are cleared even when an
			// assertion fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
