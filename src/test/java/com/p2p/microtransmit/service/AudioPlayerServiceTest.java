/*
 * Checks the audio player service's notification and its focus handling through the service's AIDL
 * binder. setUp binds, gives the player two songs from RecordsFixture and starts the first. tap()
 * inflates the notification's current RemoteViews, clicks a button and hands the recorded service
 * start back to the service as a command. The player is then asked which file plays and whether it
 * is playing.
 */
package com.p2p.microtransmit.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.ui.activity.RecordsFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.p2p.microtransmit.ui.activity.RecordsFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's notification, whose buttons start the service with a command. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AudioPlayerService> service;
	/**
	 * asInterface on a local binder returns the service's own object, which is why the focus test
	 * can cast it to IAudioPlayerServiceImpl.
	 */
	private IAudioPlayerService player;

	@Before
	public void setUp() throws Exception {
		RecordsFixture.reset();
		service = RecordsFixture.playerService();
		player = IAudioPlayerService.Stub.asInterface(service.get().onBind(null));
		player.setData(new ArrayList<String>(Arrays.asList(RecordsFixture.song("one.mp3", "Song One", 180000),
				RecordsFixture.song("two.mp3", "Song Two", 120000))), 0, "from_inbox");
		player.play();
		idle();
	}

	private Notification notification() {
		// The player's notification is posted under id 666.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(666);
	}

	/** Taps a button of the notification as it is shown, and delivers what it starts to the service. */
	private void tap(int button) {
		// Inflates the notification as posted at this moment, so the buttons carry the pending
		// intents of the current song.
		View view = notification().contentView.apply(app, new FrameLayout(app));
		// Empties Robolectric's record of started services, so the next read returns only the
		// intent this click sends.
		while (shadowOf(app).getNextStartedService() != null) {
			// earlier starts
		}
		view.findViewById(button).performClick();
		Intent command = shadowOf(app).getNextStartedService();
		// Robolectric only records the start, so the intent is delivered here as a new command to
		// the same service.
		service.withIntent(command).startCommand(0, 1);
		idle();
	}

	private String playing() throws Exception {
		return new File(player.getCurrent()).getName();
	}

	@Test
	public void theNotificationShowsTheSongAndItsButtonsActOnThePlayer() throws Exception {
		assertTrue(player.isPlaying());
		View shown = notification().contentView.apply(app, new FrameLayout(app));
		assertEquals("Song One", ((TextView) shown.findViewById(R.id.tv_music_name)).getText().toString());

		// Next from the last of two songs wraps to the first, and previous from the first wraps to
		// the last.
		tap(R.id.btn_media_next);
		assertEquals("two.mp3", playing());
		tap(R.id.btn_media_next);
		assertEquals("one.mp3", playing());
		tap(R.id.btn_media_prev);
		assertEquals("two.mp3", playing());
		assertTrue(player.isPlaying());

		// While playing, the play button pauses, and the notification is then removed.
		tap(R.id.btn_media_play);
		assertFalse(player.isPlaying());
		assertNull(notification());
	}

	@Test
	public void aSongPlaysAtFullVolumeAndGoesOnWhereItStoppedWhenFocusComesBack() throws Exception {
		IAudioPlayerServiceImpl impl = (IAudioPlayerServiceImpl) player;
		// The player is read by reflection to check the volume set on it.
		MediaPlayer media = ReflectionHelpers.getField(impl, "mMediaPlayer");
		assertEquals(1f, shadowOf(media).getLeftVolume(), 0f);
		// Advances 5 seconds so that the saved position is above zero.
		idle(5000);
		// A transient loss pauses playback; the gain afterwards must resume at the same position
		// and not restart.
		impl.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(player.isPlaying());
		int stoppedAt = player.position();
		assertTrue(stoppedAt > 0);
		impl.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(player.isPlaying());
		assertEquals(stoppedAt, player.position());
	}
}
