package com.p2p.microtransmit.animationlib.nineoldlib.animation;

public class FloatEvaluator implements TypeEvaluator<Number> {

	/**
	 * This function returns the result of linearly interpolating the start and end values, with <code>fraction</code>
	 * representing the proportion between the start and end values. The calculation is a simple parametric
	 * calculation: <code>result = x0 + t * (x1 - x0)</code>, where <code>x0</code> is <code>startValue</code>,
	 * <code>x1</code> is <code>endValue</code>, and <code>t</code> is <code>fraction</code>.
	 * 
	 * @param fraction
	 *            The fraction from the starting to the ending values
	 * @param startValue
	 *            The start value.
	 * @param endValue
	 *            The end value.
	 * @return A linear interpolation between the start and end values, given the <code>fraction</code> parameter.
	 */
	public Float evaluate(float fraction, Number startValue, Number endValue) {
		// Example: fraction 0.25, start 10, end 30 gives 10 + 0.25 * 20 = 15. The fraction is not
		// clamped, so values outside 0..1 go past the ends.
		float startFloat = startValue.floatValue();
		float resultFloat = startFloat + fraction * (endValue.floatValue() - startFloat);
		return Float.valueOf(resultFloat);
	}
}
