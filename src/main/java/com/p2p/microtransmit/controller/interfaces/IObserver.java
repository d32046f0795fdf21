/*
 * Callback contract for observers notified with an integer message id and an untyped payload.
 */
package com.p2p.microtransmit.controller.interfaces;

public interface IObserver {
	public void update(int msgId, Object msgData);
}
