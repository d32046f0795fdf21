/*
 * Checks the audio player screen started with the inbox's extras: a list of song paths, the tapped
 * index and the list's source. setUp creates the player service from RecordsFixture, and the tests
 * query it through its binder while they tap the screen's buttons. idle() runs what the screen and
 * the service posted. The tests cover the screen going away and coming back, the end of a song,
 * and the music entry on the main screen while a song plays.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.devadvance.circularseekbar.CircularSeekBar;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.service.AudioPlayerService;
import com.p2p.microtransmit.service.IAudioPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.p2p.microtransmit.ui.activity.RecordsFixture.idle;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The audio player, opened from the inbox's audio page with its list and the tapped song. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

	private ServiceController<AudioPlayerService> service;
	private IAudioPlayerService player;
	private ActivityController<AudioPlayerActivity> screen;
	/**
	 * Paths made by RecordsFixture.song, in playing order: one, two, three.
	 */
	private final ArrayList<String> songs = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		RecordsFixture.reset();
		songs.add(song("one.mp3", "Song One", 180000));
		songs.add(song("two.mp3", "Song Two", 120000));
		songs.add(song("three.mp3", "Song Three", 150000));
		service = RecordsFixture.playerService();
		player = IAudioPlayerService.Stub.asInterface(service.get().onBind(null));
	}

	/** What the inbox starts when song index is tapped on its audio page. */
	private AudioPlayerActivity open(int index) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class);
		// These three extras are what the inbox puts in its intent; the keys must match what the
		// activity reads.
		intent.putStringArrayListExtra("extrax_path_list", songs);
		intent.putExtra("extrax_cur_index", index);
		intent.putExtra("playlistFrom", "from_inbox");
		screen = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
		idle();
		return screen.get();
	}

	private String playing() throws Exception {
		return new File(player.getCurrent()).getName();
	}

	private String title() {
		return ((TextView) screen.get().findViewById(R.id.tv_audio_player_title)).getText().toString();
	}

	private void tap(int id) {
		screen.get().findViewById(id).performClick();
		idle();
	}

	@Test
	public void playsTheListFromTheTappedSongWithPauseNextPreviousAndSeek() throws Exception {
		// Index 2 starts the third song, "three.mp3".
		AudioPlayerActivity activity = open(2);
		assertEquals("three.mp3", playing());
		assertTrue(player.isPlaying());
		assertEquals("Song Three", title());
		// The name line puts "Bob-" before the song's title.
		assertEquals("Bob-Song Three", ((TextView) activity.findViewById(R.id.tv_audio_player_name)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_audio_player_list).getVisibility());

		// The play button toggles, so two taps pause the song and then play it again.
		tap(R.id.btn_media_play);
		assertFalse(player.isPlaying());
		tap(R.id.btn_media_play);
		assertTrue(player.isPlaying());

		// Next from the last song wraps to the first; previous from the first wraps to the last,
		// and another previous steps back to two.
		tap(R.id.btn_media_next);
		assertEquals("one.mp3", playing());
		assertEquals("Song One", title());
		tap(R.id.btn_media_prev);
		assertEquals("three.mp3", playing());
		tap(R.id.btn_media_prev);
		assertEquals("two.mp3", playing());

		CircularSeekBar bar = (CircularSeekBar) activity.findViewById(R.id.cs_audio_play_seekbar);
		// Setting the progress alone does not seek; the stop-tracking callback a finished drag
		// would send does, so it is fetched by reflection and called.
		bar.setProgress(60000);
		ReflectionHelpers.<CircularSeekBar.OnCircularSeekBarChangeListener>getField(bar, "mListener").onStopTrackingTouch(bar);
		idle();
		// The seek lands at 60000 ms exactly, and playback goes on.
		assertEquals(60000, player.position());
		assertTrue(player.isPlaying());
	}

	@Test
	public void playingGoesOnWhileAwayAndTheMainScreenShowsTheMusicEntry() throws Exception {
		ActivityController<MicroTransmitActivity> main = Robolectric.buildActivity(MicroTransmitActivity.class).setup();
		idle();
		// With nothing playing, the main screen hides its music entry.
		assertEquals(View.GONE, main.get().findViewById(R.id.iv_music).getVisibility());
		main.pause().stop();

		open(0);
		// Stopping the player screen must not stop the song.
		screen.pause().stop();
		idle();
		assertTrue(player.isPlaying());

		// On resume, the main screen sees the song playing and shows the entry; a tap opens the
		// player screen.
		main.restart().resume();
		View music = main.get().findViewById(R.id.iv_music);
		assertEquals(View.VISIBLE, music.getVisibility());
		music.performClick();
		assertEquals(AudioPlayerActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void comingBackToThePlayerKeepsTheSongAndItsEndMovesOnByOne() throws Exception {
		open(0);
		tap(R.id.btn_media_next);
		assertEquals("two.mp3", playing());
		screen.pause().stop();
		idle();
		// Coming back must keep "two.mp3" and its title, not restart from the intent's index 0.
		screen.restart().resume();
		idle();
		assertEquals("two.mp3", playing());
		assertEquals("Song Two", title());

		MediaPlayer media = ReflectionHelpers.getField(service.get().onBind(null), "mMediaPlayer");
		// Simulates the end of the song; the service then moves to the next one, from two to
		// three.
		shadowOf(media).invokeCompletionListener();
		idle();
		assertEquals("three.mp3", playing());
	}

	@Test
	public void theListButtonOpensTheInboxTabsAtTheMusicPage() {
		AudioPlayerActivity activity = open(0);
		activity.findViewById(R.id.iv_audio_player_list).performClick();
		Intent tabs = shadowOf(activity).getNextStartedActivity();
		assertEquals(TransmitFileActivity.class.getName(), tabs.getComponent().getClassName());
		// The extra "musicPlayList" holds the string "musicPlayList", which picks the music page
		// among the tabs.
		assertEquals(Arrays.asList("musicPlayList"), Arrays.asList(tabs.getStringExtra("musicPlayList")));
	}
}
