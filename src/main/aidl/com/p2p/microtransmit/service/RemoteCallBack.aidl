package com.p2p.microtransmit.service;

interface RemoteCallBack {
	void onDataSourceChange(String path, int index);
	void onProgressChange(int max, int progress);
	void onMusicCompletion();
	void onPlayStatusChange(int type);
}
