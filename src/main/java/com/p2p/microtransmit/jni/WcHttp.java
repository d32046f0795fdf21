package com.p2p.microtransmit.jni;

/**
 * http文件服务的本地接口
 * 调用 j_http_init，j_http_set_path，j_http_start 后服务可用，
 * 调用 j_http_stop 后服务停止。
 */
public class WcHttp {

	/**
	 * 初始化http服务端
	 */
	public native static int j_http_init();

	/**
	 * 设置http服务端参数
	 * @param path 文件目录
	 * @param length 目录的字节数
	 */
	public native static int j_http_set_path(byte[] path, int length);

	/**
	 * 开启http服务端服务
	 */
	public native static int j_http_start();

	/**
	 * 关闭http服务端服务
	 */
	public native static int j_http_stop();
}
