/*
 * Lets one thread wait for another's signal: unlock() sets a flag and wakes the waiter in lock(),
 * and the flag stays set until reset() is called.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

public class Lock {
	private boolean isResponseArrived = false;
	
	
	private static final int TIMEOUT = 15000;
	
	/**
	 * Blocks until unlock() has been called or 15000 ms pass, whichever comes first.
	 */
	public synchronized void lock() throws InterruptedException {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		long remaining = TIMEOUT;
		while (!isResponseArrived && remaining > 0) {
			wait(remaining);
			// Measured from the fixed deadline, so a wakeup without unlock() does not restart the
			// full 15000 ms wait.
			remaining = deadline - System.currentTimeMillis();
		}
	}

	public void reset(){
		isResponseArrived = false;
	}
	
	public synchronized void unlock() {
		isResponseArrived = true;
		notify();
	}
}
