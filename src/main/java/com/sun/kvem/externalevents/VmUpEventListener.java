package com.sun.kvem.externalevents;

/**
 * VmUpEventListener is an interface used by SprintBridge to notify other
 * modules that the midp VM is up.
 */
public interface VmUpEventListener {

	/**
	 * A method that notifies a module that the Midp Runtime is up
	 */
	public abstract void notifyVmUpEvent();
} // end VmUpEventListener
