/*
 * Holds emulated readings for three accelerometer axes, three compass axes, battery, network and
 * charger. Each reading is a LinkedList that the static block pre-fills with 256 entries: 0.0 for
 * accelerometer, 50 for battery and 40 for the rest. Every setter drops the last entry and pushes
 * the new value at the front, so each list keeps 256 entries and index 0 holds the latest value.
 * Setters and getters are synchronized on the class, so a read never sees a list between its
 * removal and insertion. The open and close methods only return true.
 */
package com.lge.sensor;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.LinkedList;

public class LimeSensorEmu {

	private static final int CAPACITY = 256;
	/**
	 * Used only as the fill counter in the static block. It is reset to 0 before each list.
	 */
	private static int index = 0;
	private static LinkedList<Double> xAccelAxisDouble = new LinkedList<Double>();
	private static LinkedList<Double> yAccelAxisDouble = new LinkedList<Double>();
	private static LinkedList<Double> zAccelAxisDouble = new LinkedList<Double>();
	
	private static LinkedList<Double> xCompassAxisDouble = new LinkedList<Double>();
	private static LinkedList<Double> yCompassAxisDouble = new LinkedList<Double>();
	private static LinkedList<Double> zCompassAxisDouble = new LinkedList<Double>();
	
	/**
	 * These arrays alias the per-axis lists rather than copying them, so a value pushed by
	 * setAccelXData is what axisAccel[0] returns.
	 */
	private static LinkedList<Double> axisAccel[] = new LinkedList[3];
	private static LinkedList<Double> axisCompass[] = new LinkedList[3];
	
	private static LinkedList<Integer> battery = new LinkedList<Integer>(); 
	private static LinkedList<Integer> network = new LinkedList<Integer>();
	private static LinkedList<Integer> charger = new LinkedList<Integer>();
	
	static {
		index = 0;
		
		// This while(true) form and the do-while loops below both add exactly CAPACITY entries,
		// because the counter is checked after each insert.
		while(true) {
			xAccelAxisDouble.offer(0.0);
			if(++index >= CAPACITY) {
				break;
			}
		}
		
		index = 0;
		do{
			yAccelAxisDouble.offer(0.0);
		} while(++index < CAPACITY);
		
		index = 0;
		do{
			zAccelAxisDouble.offer(0.0);
		} while(++index < CAPACITY);
		
		index = 0;
		do{
			battery.offer(50);
		} while(++index < CAPACITY);
		
		index = 0;
		do{
			network.offer(40);
		} while(++index < CAPACITY);
		
		index = 0;
		do{
			charger.offer(40);
		} while(++index < CAPACITY);
		
		index = 0;
		do{
			xCompassAxisDouble.offer(40.0);
		} while(++index < CAPACITY);
		
		index = 0;
		do{
			yCompassAxisDouble.offer(40.0);
		} while(++index < CAPACITY);
		
		index = 0;
		do{
			zCompassAxisDouble.offer(40.0);
		} while(++index < CAPACITY);
		
		axisAccel[0] = xAccelAxisDouble;
		axisAccel[1] = yAccelAxisDouble;
		axisAccel[2] = zAccelAxisDouble;
		
		axisCompass[0] = xCompassAxisDouble;
		axisCompass[1] = yCompassAxisDouble;
		axisCompass[2] = zCompassAxisDouble;
	}
	
	
	public static boolean openAccelConnection() {
		return true;

	}

	public static boolean openBatteryConnection() {
		return true;
	}

	public static boolean openNetworkConnection() {
		return true;
	}

	public static boolean closeAccelConnection() {
		return true;
	}

	public static boolean closeBatteryConnection() {
		return true;
	}

	public static boolean closeNetworkConnection() {
		return true;
	}

	/**
	 * axis must be 0, 1 or 2, otherwise the array access throws. Only the front entry is read:
	 * axis 1 gives the latest y value.
	 */
	public static synchronized double getAccelerometerData(int axis) {
		return axisAccel[axis].get(0);
    }
	
	/**
	 * i selects a position, with 0 the newest and 255 the oldest. The double is truncated by
	 * intValue, so 40.7 gives 40.
	 */
	public static synchronized int getCompassData(int axis, int i) {
		return axisCompass[axis].get(i).intValue();
    }

	public static void demo(int x) {
		System.out.println("Debug value: " + x);
		
	}

	/**
	 * Drop-last then push-front keeps the size fixed. For example, [a, b, ..., z] becomes [data,
	 * a, ..., y].
	 */
	public static synchronized void setAccelXData(double data) {
		xAccelAxisDouble.pollLast();
		
		xAccelAxisDouble.push(data);
	}
	
	public static synchronized void setAccelYData(double data) {
		
		yAccelAxisDouble.pollLast();
		
		yAccelAxisDouble.push(data);
		
	}

	public static synchronized void setAccelZData(double data) {
		
		zAccelAxisDouble.pollLast();
		
		zAccelAxisDouble.push(data);
		
	}
	
	public static synchronized void setCompassXData(double data) {
		
		xCompassAxisDouble.pollLast();
		
		xCompassAxisDouble.push(data);
		
	}
	
	public static synchronized void setCompassYData(double data) {
		yCompassAxisDouble.pollLast();
		
		yCompassAxisDouble.push(data);
	}
	
	public static synchronized void setCompassZData(double data) {
		zCompassAxisDouble.pollLast();
		
		zCompassAxisDouble.push(data);
	}

	public static synchronized void setChargerData(int data) {
		charger.pollLast();
		charger.push(data);
		
	}

	/**
	 * The post-increment only changes the local parameter, so the element at position i itself is
	 * returned.
	 */
	public static synchronized int getCharger(int i) {
		return charger.get(i++);
	}

	public static synchronized void setNetworkData(int data) {
		network.pollLast();
		network.push(data);
		
	}

	public static synchronized int getNetworkData() {
		return network.get(0);
	}

	public static synchronized void setBatteryData(int data) {
		battery.pollLast();
		battery.push(data);
		
	}

	public static synchronized int getBatteryData() {
		return battery.get(0);
	}
	
	/**
	 * Prints the elements space-separated on one line. The LinkedList fields qualify as
	 * AbstractList and can be passed here.
	 */
	public static void print(AbstractList<Integer> l) {
	    Iterator i = l.iterator();
	    
	    while (i.hasNext()) {
		System.out.print(" " + i.next());
	    }
	    System.out.println();
	}
}
