package com.p2p.microtransmit.service;

import com.p2p.microtransmit.service.RemoteCallBack;

interface IAudioPlayerService {
	void registerCallback(RemoteCallBack cb);
	void unregisterCallback(RemoteCallBack cb);
	void play();
	void pause();
	void setData(in List<String> list, int index, String from);
	void resume();
	void prev();
	void next();
	void stop();
	int duration();
	int position();
	int seek(int whereto);
	boolean isPlaying();
	boolean isStopped();
	String getCurrent();
	int getPlayIndex();
}
