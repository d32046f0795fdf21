/*
 * Computes a value of type T between start and end.
 */
package com.p2p.microtransmit.animationlib.nineoldlib.animation;

public interface TypeEvaluator<T> {
	public T evaluate(float fraction, T startValue, T endValue);
}
