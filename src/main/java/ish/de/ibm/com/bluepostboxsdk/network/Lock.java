package ish.de.ibm.com.bluepostboxsdk.network;

public class Lock {
	private boolean isResponseArrived = false;
	
	
	private static final int TIMEOUT = 15000;
	
	/**
	 * Blocks until unlock() calls notify() or 15000 ms pass, whichever comes first.
	 */
	public synchronized void lock() throws InterruptedException {
		wait(TIMEOUT);
	}

	public void reset(){
		isResponseArrived = false;
	}
	
	public synchronized void unlock() {
		isResponseArrived = true;
		notify();
	}
}
