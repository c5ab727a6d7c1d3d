package com.sun.kvem.externalevents;

import javax.swing.SpinnerNumberModel;

/**
 * Spinner model that takes long bounds and step, so the value, the bounds and the step are all
 * held as Long objects.
 */
public class SpinnerLongNumberModel extends SpinnerNumberModel {
	private Number value;

	private Number stepSize;

	private Comparable minimum;

	private Comparable maximum;

	/**
	 * Constructs and initializes this model to represent a long value,
	 * constrained by the specified <code>minimum</code>,
	 * <code>maximum</code> values, and the <code>stepSize</code> between
	 * elements of the sequence.
	 * 
	 * @param value
	 *            the current value of the model
	 * @param minimum
	 *            the first number in the sequence
	 * @param maximum
	 *            the last number in the sequence
	 * @param stepSize
	 *            the difference between elements of the sequence
	 * @throws IllegalArgumentException
	 *             if <code>(minimum <= maximum) == false</code>, or if
	 *             <code>value</code> is not between <code>minimum</code>
	 *             and <code>maximum</code>.
	 * @see #setMinimum
	 * @see #setMaximum
	 * @see #setStepSize
	 * @see #setValue
	 */
	public SpinnerLongNumberModel(long value, long minimum, long maximum,
			long stepSize) {
		// Boxing everything as Long means the value, the bounds and the step share one Number
		// type, and the model's value stays a Long.
		super(new Long(value), new Long(minimum), new Long(maximum),
				new Long(stepSize));
	}
}
