/*
 * Plays audio files from a list of path strings through one MediaPlayer and reports each track
 * change, play or pause status, progress and completion to registered RemoteCallBack objects.
 * setData must run before play(), prev() or next(), because they index into the stored list.
 * play() prepares the track synchronously; onPrepared then requests audio focus, posts or updates
 * notification 666, starts playback, registers a receiver for the becoming-noisy broadcast and
 * starts a 500 ms progress loop on a Handler. stop() undoes these steps and stops the owning
 * service. Most public methods are synchronized on this object.
 */
package com.p2p.microtransmit.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.model.MediaInfoVo;
import com.p2p.microtransmit.ui.activity.AudioPlayerActivity;
import com.p2p.microtransmit.utils.ThumbnailUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself as the player's error, prepared and completion listener and as the audio-focus
 * listener, so every player event and focus change comes back into this object.
 */
public class IAudioPlayerServiceImpl extends IAudioPlayerService.Stub
        implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    private static final String TAG = "IAudioPlayerServiceImpl";

    /**
     * Registered in onPrepared and unregistered in stop(), which catches IllegalArgumentException
     * in case it was never registered.
     */
    private final NoisyAudioReceiver mNoisyAudioReceiver;

    private final IntentFilter AUDIO_BECOMING_NOISY_INTENT_FILTER = new IntentFilter(
            AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /**
     * Held weakly; stop() checks get() for null before stopping the service.
     */
    private final WeakReference<AudioPlayerService> mAudioPlayerService;
    /**
     * Copy-on-write, so callbacks can be added or removed from binder threads while a notify loop
     * is iterating, without ConcurrentModificationException.
     */
    private final List<RemoteCallBack> mCallBacks;
    private final AudioManager mAudioManager;
    /**
     * Null means stopped: isStopped, duration, position and seek all depend on it. It is created
     * lazily in play() and released and nulled in stop().
     */
    private MediaPlayer mMediaPlayer;
    private final NotificationManager mNotificationManager;
    private final Context mContext;
    private final List<String> mPlayList;
    /**
     * Not range-checked by setData; prev() and next() wrap it around the list size.
     */
    private int mPlayIndex;
    /**
     * Compared with "from_inbox" in play() and getPlayIndex(); it stays empty until setData is
     * called.
     */
    private String playListFrom = "";
    /**
     * Built on the first successful onPrepared and reused afterwards; until then
     * refreshNoticecationView does nothing.
     */
    private Notification mNotification = null;
    /**
     * The no-argument constructor binds it to the looper of the thread that creates this object,
     * so the progress runnable runs on that thread.
     */
    private final Handler mHandler = new Handler();

    public IAudioPlayerServiceImpl(AudioPlayerService audioPlayerService) {
        // The application context is used for system services, receiver registration and
        // broadcasts, while the service itself is only reached through the weak reference.
        mContext = audioPlayerService.getApplicationContext();
        mAudioPlayerService = new WeakReference<AudioPlayerService>(
                audioPlayerService);
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        mNoisyAudioReceiver = new NoisyAudioReceiver();
        mCallBacks = new CopyOnWriteArrayList<RemoteCallBack>();
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mPlayList = new ArrayList<String>();
    }

    @Override
    public void registerCallback(RemoteCallBack callBack)
            throws RemoteException {
        // Null callbacks are dropped, so the notify loops never need a null check.
        if (callBack != null) {
            mCallBacks.add(callBack);
        }
    }

    @Override
    public void unregisterCallback(RemoteCallBack callBack)
            throws RemoteException {
        // Matches by equals; a callback that was never registered leaves the list unchanged.
        if (mCallBacks.contains(callBack)) {
            mCallBacks.remove(callBack);
        }
    }

    @Override
    public synchronized void play() {
        // One player is reused across tracks; reset() below returns it to the idle state so a new
        // source can be set even while a track is playing.
        if (mMediaPlayer == null) {
            Log.d(TAG, "Initializing playback");
            mMediaPlayer = new MediaPlayer();
            Log.d(TAG, "Waiting for prepare to finish");
        }
        try {
            mMediaPlayer.reset();// 状态更改为初始化状态
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 多媒体流的方式播放音乐
            mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
            // An out-of-range mPlayIndex throws IndexOutOfBoundsException, which none of the catch
            // blocks below handles, so it reaches the caller.
            mMediaPlayer.setDataSource(mPlayList.get(mPlayIndex));
            // Callbacks hear of the new track before prepare(), so they are told even if preparing
            // fails. A RemoteException from one callback is logged and the rest still run.
            for (RemoteCallBack callback : mCallBacks) {
                try {
                    callback.onDataSourceChange(mPlayList.get(mPlayIndex),
                            mPlayIndex);
                } catch (RemoteException e4) {
                    e4.printStackTrace();
                }
            }
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnPreparedListener(this);

            // Blocks the calling thread until the source is ready, or throws an IOException that
            // is caught below; this method never calls start() itself.
            mMediaPlayer.prepare();
            mMediaPlayer.setVolume(1.0f, 1.0f);

            // Only lists set with the "from_inbox" tag send this broadcast, which carries the new
            // index as the extra currentPlayIndex.
            if (playListFrom.equals("from_inbox")) {
                // 发送广播通知音乐标签页当前播放位置
                Intent in = new Intent();
                in.setAction("select_musictab_action");
                in.putExtra("currentPlayIndex", mPlayIndex);
                mContext.sendBroadcast(in);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }

    }

    @Override
    public synchronized void pause() {
        // Only acts while audio is actually playing; status 1 means paused, both for the
        // notification button and for callbacks.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            refreshNoticecationView(1);
            // The try wraps the whole loop, so a RemoteException from one callback ends it and
            // later callbacks miss this change.
            try {
                for (RemoteCallBack callBack : mCallBacks) {
                    callBack.onPlayStatusChange(1);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Runs on every call, whether or not anything was paused, and removes notification 666
        // even after refreshNoticecationView(1) has re-posted it.
        mNotificationManager.cancel(666);
    }

    @Override
    public synchronized void setData(List<String> list, int index, String from)
            throws RemoteException {
        // The entries are copied into this object's own list, so later changes to the caller's
        // list do not affect playback; the index is taken as given.
        mPlayList.clear();
        mPlayList.addAll(list);
        mPlayIndex = index;
        playListFrom = from;

    }

    @Override
    public synchronized void resume() throws RemoteException {
        // Starts only an existing, non-playing player, but the notification and callbacks get
        // status 0 in every case, even with no player.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();

        }
        refreshNoticecationView(0);
        try {
            for (RemoteCallBack callBack : mCallBacks) {

                callBack.onPlayStatusChange(0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void prev() throws RemoteException {
        // Wraps backwards: with five tracks, index 0 becomes 4. With an empty list the index
        // becomes -1 and play() then throws.
        if (mPlayIndex == 0) {
            mPlayIndex = mPlayList.size() - 1;
        } else {
            mPlayIndex--;
        }
        play();
    }

    @Override
    public synchronized void next() throws RemoteException {
        // Wraps forwards: with five tracks, index 4 becomes 0. With an empty list the test
        // compares 0 with -1, so the index becomes 1 and play() throws.
        if (mPlayIndex == mPlayList.size() - 1) {
            mPlayIndex = 0;
        } else {
            mPlayIndex++;
        }
        play();
    }

    @Override
    public synchronized void stop() {
        // Teardown order: stop, release and null the player, abandon focus, unregister the
        // receiver, clear the handler, then leave the foreground and stop the service.
        if (mMediaPlayer == null) {
            Log.d(TAG, "No media player. Nothing to release");
        } else {
            if (mMediaPlayer.isPlaying()) {
                Log.d(TAG, "Stopping playback.");
                mMediaPlayer.stop();
            }
            Log.d(TAG, "Releasing audio player.");
            mMediaPlayer.release();
            mMediaPlayer = null;

            Log.d(TAG, "Abandoning audio focus.");
            mAudioManager.abandonAudioFocus(this);

            Log.d(TAG, "Unregistering noisy audio receiver.");
            try {
                mContext.unregisterReceiver(mNoisyAudioReceiver);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Noisy audio receiver was not registered.");
            }
            // Removes the self-reposting progress runnable; without this it would keep reporting
            // duration 0 and position 0 to callbacks after the player is gone.
            mHandler.removeCallbacksAndMessages(null);

            Log.d(TAG, "Stopping service.");
            if (mAudioPlayerService.get() != null) {
                mAudioPlayerService.get().stopForeground(true);
                mAudioPlayerService.get().stopSelf();
            }
        }
    }



    @Override
    public synchronized int duration() {
        // Milliseconds from the player, or 0 when there is no player.
        return isStopped() ?
                0 : mMediaPlayer.getDuration();
    }

    @Override
    public synchronized int position() {
        return isStopped() ? 0 : mMediaPlayer.getCurrentPosition();
    }

    @Override
    public synchronized int seek(int whereto) {
        int pos = 0;
        if (!isStopped()) {
            // The returned value is the position read right after asking for the seek, or 0 when
            // there is no player.
            mMediaPlayer.seekTo(whereto);
            pos = mMediaPlayer.getCurrentPosition();
        }
        return pos;
    }

    @Override
    public synchronized boolean isPlaying() {
        // False when there is no player, so it is safe to call after stop().
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public synchronized boolean isStopped() {
        return mMediaPlayer == null;
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        // Focus is requested for every prepared track; if it is refused, stop() tears everything
        // down, including the service.
        int audioFocusResult = mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Title, artist and a 48 by 48 album bitmap for the current path fill the notification
            // views below.
            MediaInfoVo item = ThumbnailUtil.getAudioInfoByPath(mContext, mPlayList.get(mPlayIndex), 48, 48);
            // The first time builds the full layout with three buttons and a tap intent; later
            // tracks only update the text, the album image and the play button icon.
            if (mNotification == null) {
                mNotification = new Notification(
                        R.drawable.ic_status_music_play,
                        mContext.getString(R.string.media_palying),
                        System.currentTimeMillis());
                mNotification.flags = Notification.FLAG_ONGOING_EVENT;
                RemoteViews contentView = new RemoteViews(
                        mContext.getPackageName(),
                        R.layout.notification_music);
                contentView.setTextViewText(R.id.tv_music_name, item.getTitle());
                contentView.setTextViewText(R.id.tv_artist_name, item.getArtist());
                contentView.setImageViewBitmap(R.id.iv_album_image,
                        item.getAlbum());

                // Request codes 0, 1 and 2 keep the three service PendingIntents distinct; intents
                // that differ only in extras would otherwise match, and FLAG_UPDATE_CURRENT would
                // overwrite one command with another.
                Intent playIntent = new Intent(mContext,
                        AudioPlayerService.class);
                playIntent.putExtra(AudioPlayerService.KEY_CMD, AudioPlayerService.CMD_PLAY);
                Intent prevIntent = new Intent(mContext,
                        AudioPlayerService.class);
                prevIntent.putExtra(AudioPlayerService.KEY_CMD, AudioPlayerService.CMD_PREV);
                Intent nextIntent = new Intent(mContext,
                        AudioPlayerService.class);
                nextIntent.putExtra(AudioPlayerService.KEY_CMD, AudioPlayerService.CMD_NEXT);
                contentView.setOnClickPendingIntent(
                        R.id.btn_media_play,
                        PendingIntent.getService(mContext, 0, playIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT));
                contentView.setOnClickPendingIntent(
                        R.id.btn_media_prev,
                        PendingIntent.getService(mContext, 1, prevIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT));
                contentView.setOnClickPendingIntent(
                        R.id.btn_media_next,
                        PendingIntent.getService(mContext, 2, nextIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT));

                mNotification.contentView = contentView;

                Intent notificationIntent = new Intent(mContext,
                        AudioPlayerActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(
                        mContext, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mNotification.contentIntent = contentIntent;
            } else {
                mNotification.contentView.setTextViewText(R.id.tv_music_name,
                        item.getTitle());
                mNotification.contentView.setTextViewText(R.id.tv_artist_name,
                        item.getArtist());
                mNotification.contentView.setImageViewBitmap(
                        R.id.iv_album_image,
                        item.getAlbum());
                mNotification.contentView.setImageViewResource(
                        R.id.btn_media_play,
                        R.drawable.media_pause_selector);
            }

            // Id 666 is shared with pause() and refreshNoticecationView, so all of them update or
            // cancel this same notification.
            mNotificationManager.notify(666,
                    mNotification);
            Log.d(TAG, "Starting playback");
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.start();

            Log.d(TAG, "Registering for noisy audio events");
            mContext.registerReceiver(mNoisyAudioReceiver,
                    AUDIO_BECOMING_NOISY_INTENT_FILTER);
            // Report playback progress to callbacks every 500 ms
            mHandler.removeCallbacksAndMessages(null);
            // The runnable reposts itself every 500 ms until stop() clears the handler; the
            // removal just above keeps one loop running per track.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (RemoteCallBack callback : mCallBacks) {
                        try {
                            callback.onProgressChange(duration(),
                                    position());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    }
                    mHandler.postDelayed(this, 500);

                }
            });
        } else {
            Log.w(TAG, "Failed to get audio focus");
            stop();
        }

    }

    /**
     * operate 0 shows the pause icon for the playing state and 1 shows the play icon for the
     * paused state; any other value only re-posts the notification unchanged.
     */
    private void refreshNoticecationView(int operate) {
        if (mNotification != null) {
            RemoteViews contentView = mNotification.contentView;
            if (operate == 0) {
                contentView
                        .setImageViewResource(
                                R.id.btn_media_play,
                                R.drawable.media_pause_selector);

            } else if (operate == 1) {
                contentView.setImageViewResource(R.id.btn_media_play,
                        R.drawable.media_play_selector);
            }
            if (mNotificationManager != null) {
                mNotificationManager.notify(666,
                        mNotification);

            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "Completed playback");
        // Only reports completion; the index is not advanced here, so moving to another track is
        // left to callbacks calling next() or play().
        for (RemoteCallBack callback : mCallBacks) {
            try {
                callback.onMusicCompletion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, String.format("Music player encountered an error: " +
                "what=%d, extra=%d", what, extra));
        Toast.makeText(mContext, R.string.file_error, Toast.LENGTH_SHORT)
                .show();
        stop();
        return true;
    }

    @Override
    public synchronized void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "Re/gained focus.");
                // Restores full volume after ducking and continues a track paused by a transient
                // loss from where it stopped.
                if (mMediaPlayer != null) {
                    mMediaPlayer.setVolume(1.0f, 1.0f);
                    try {
                        resume();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // A permanent loss stops everything including the service, a transient loss pauses,
            // and a duckable loss drops the volume to 0.1, which the GAIN case later restores to
            // 1.0.
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(TAG, "Lost focus for an unbounded amount of time.");
                stop();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(TAG, "Lost focus for a short time.");
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(TAG, "Lost focus for a short time. Can duck. Lowering volume");

                if (mMediaPlayer != null) {
                    mMediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
            default:
                Log.w(TAG, "Unexpected onAudioFocusChange(" + focusChange + ")");
        }
    }

    @Override
    public String getCurrent() throws RemoteException {
        // Returns null once the index is past the end of the list, for example after setData with
        // an empty list; a negative index still throws.
        if (mPlayList != null && mPlayIndex <= mPlayList.size() - 1)
            return mPlayList.get(mPlayIndex);
        else
            return null;
    }

    @Override
    public int getPlayIndex() throws RemoteException {
        // Reports -1 unless the list was tagged "from_inbox" and audio is currently playing.
        return playListFrom.equals("from_inbox") && isPlaying() ? mPlayIndex
                : -1;
    }

    /**
     * Pauses on the becoming-noisy broadcast, which the system sends when audio output is about to
     * switch to the speaker, for example when headphones are unplugged.
     */
    private class NoisyAudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent
                    .getAction())) {
                Log.d(TAG, "Audio becoming noisy. Pausing.");
                pause();
            }
        }
    }

}
