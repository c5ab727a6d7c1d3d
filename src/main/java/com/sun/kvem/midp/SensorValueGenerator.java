/*
 * Feeds random values to the emulated sensors on a background thread: doubles for accelerometer
 * and compass, or choices from fixed integer lists for battery, network and charger.
 * runDirectFillData picks the variant, which looks up the matching LimeSensorEmu setters by name
 * and starts a thread only when the passed flag is true. The thread calls each setter once per
 * period for the given number of iterations, reports progress to the Parsed object, then resets
 * its slider and buttons. stopAll clears the shared flag so a running loop exits at its next
 * check.
 */
package com.sun.kvem.midp;

import com.lge.sensor.LimeSensorEmu;

import java.lang.reflect.Method;
import java.util.Random;

public class SensorValueGenerator {

	// private Objects
	private volatile boolean flag;
	/**
	 * The finished worker passes this as the stop-button state; stopAll sets it, and each run
	 * forces it true when it ends.
	 */
	private boolean enableStart;
	private long currentTime = System.currentTimeMillis();
	private Random rnd = new Random();

	public void runDirectFillData(final Parsed obj, final boolean flag,
			final int workTime, final int iteration, final int type) {
		// 10 = accel, 14 = compass
		if (type == Parsed.ACCEL || type == Parsed.COMPASS) {
			// genarate the double data
			runDoubleFillData(obj, flag, workTime, iteration, type);
		} else {
			// genarate the integer data
			runIntegerFillData(obj, flag, workTime, iteration, type);
		}

	}

	private void runDoubleFillData(final Parsed obj, final boolean flag,
			final int workTime, final int iteration, final int type) {
		this.flag = flag;

		final String[] mtdName = getMethodsNames(type);
		final Method[] method = new Method[mtdName.length];
		try {
			// Each setter takes one double; a name that is not found is only logged.
			for (int i = 0; i < mtdName.length; i++) {
				method[i] = LimeSensorEmu.class.getMethod(mtdName[i],
						new Class[] { double.class });
			}
		} catch (NoSuchMethodException nsme) {
			System.out.println("runPermanentFillData:exception");
			System.err.println(nsme.getMessage());
		}
		Runnable runnable = new Runnable() {

			// Values span -19.6 to 19.6: Math.random() times 39.2, minus 19.6, so 0.25 gives -9.8.
			double from = -19.6;
			double before = 19.6;
			double decrement = 19.6;
			Double num;

			public void run() {
				int times = iteration;

				try {
					// while running, update once every 1000 / workTime ms
					while ((SensorValueGenerator.this.flag) && (times > 0)) {
						// The period is 1000 / workTime ms with integer division: workTime 4 gives
						// 250 ms, and above 1000 it is 0, so every pass updates; workTime must be
						// nonzero.
						if (System.currentTimeMillis() - currentTime >= 1000 / workTime) {
							currentTime = System.currentTimeMillis();
							times--;
							for (int i = 0; i < method.length; i++) {
								// get the random value
								num = new Double((Math.random()
										* (Math.abs(before) + Math.abs(from)) - decrement));
								// The setters are static, so invoke ignores the target argument.
								method[i].invoke(LimeSensorEmu.class,
										new Object[] { num.doubleValue() });
							}
							// Progress is the share of iterations done: with iteration 10 and
							// times 7 left, 100 - 70 = 30 percent.
							obj.updateSlider(100.0F - (float) times
									/ (float) iteration * 100.0F);
						}
					}
					// Whether the loop ends by count or through stopAll, the slider returns to 0
					// and only stop may be enabled, following enableStart.
					if (obj != null) {
						obj.updateButtons(enableStart, false, false);
						obj.updateSlider(0.0F);
					}
					enableStart = true;
					SensorValueGenerator.this.flag = false;
				} catch (Exception ex) {
					System.out.print("Exception! : ");
					System.err.println(ex.getMessage());
				}
			}

		};
		if (SensorValueGenerator.this.flag) {
			new Thread(runnable).start();
		}

	}

	private void runIntegerFillData(final Parsed obj, final boolean flag,
			final int workTime, final int iteration, final int type) {
		this.flag = flag;

		final String[] mtdName = getMethodsNames(type);
		final Method[] method = new Method[mtdName.length];
		try {
			for (int i = 0; i < mtdName.length; i++) {
				method[i] = LimeSensorEmu.class.getMethod(mtdName[i],
						new Class[] { int.class });
			}
		} catch (NoSuchMethodException nsme) {
			System.out.println("runPermanentFillData:exception");
			System.err.println(nsme.getMessage());
		}
		Runnable runnable = new Runnable() {
			Integer num;

			public void run() {
				int times = iteration;
				int index = 0;
				int[] components = null;
				// possible values, picked by random index
				int[] percent = { 0, 25, 50, 75, 100 };
				int[] position = { 0, 20, 40, 60, 80, 100 };

				// index is the number of choices and bounds nextInt: battery picks from five
				// percentages, network and charger from six positions, so nextInt(5) returning 2
				// sets battery to 50.
				switch (type) {
				case Parsed.BATTERY:
					index = 5;
					components = percent;
					break;
				case Parsed.NETWORK:
					index = 6;
					components = position;
					break;
				case Parsed.CHARGER:
					index = 6;
					components = position;
					break;
				}

				try {
					// while running, update once every 1000 / workTime ms
					while ((SensorValueGenerator.this.flag) && (times > 0)) {
						if (System.currentTimeMillis() - currentTime >= 1000 / workTime) {
							currentTime = System.currentTimeMillis();
							// one iteration done
							times--;
							for (int i = 0; i < method.length; i++) {
								// get the random value from 0~index-1
								num = new Integer(rnd.nextInt(index));
								method[i].invoke(LimeSensorEmu.class,
										new Object[] { new Integer(
												components[num.intValue()]) });
							}
							obj.updateSlider(100.0F - (float) times
									/ (float) iteration * 100.0F);
						}
					}
					if (obj != null) {
						System.out.println("SensorFiller:enableStart="
								+ enableStart);
						obj.updateButtons(enableStart, false, false);
						obj.updateSlider(0.0F);
					}
					enableStart = true;
					SensorValueGenerator.this.flag = false;
				} catch (Exception ex) {
					System.out.println("Exception!!!11");
					System.err.println(ex.getMessage());
				}
			}

		};
		if (SensorValueGenerator.this.flag) {
			new Thread(runnable).start();
		}

	}

	/**
	 * Maps a sensor type to its setter names, in X, Y, Z order for the three-axis types; any other
	 * type yields null.
	 */
	private String[] getMethodsNames(int t) {
		String[] methodName = null;

		switch (t) {
		case Parsed.BATTERY:
			methodName = new String[] { "setBatteryData" };
			break;
		case Parsed.NETWORK:
			methodName = new String[] { "setNetworkData" };
			break;
		case Parsed.CHARGER:
			methodName = new String[] { "setChargerData" };
			break;
		case Parsed.ACCEL:
			methodName = new String[] { "setAccelXData", "setAccelYData",
					"setAccelZData" };
			break;
		case Parsed.COMPASS:
			methodName = new String[] { "setCompassXData", "setCompassYData",
					"setCompassZData" };
			break;
		}

		return methodName;
	}

	/**
	 * After the flag clears, the worker passes enableStart to updateButtons as the stop-button
	 * state.
	 */
	public void stopAll(boolean enableStart) {
		this.enableStart = enableStart;
		this.flag = false;
	}

}
