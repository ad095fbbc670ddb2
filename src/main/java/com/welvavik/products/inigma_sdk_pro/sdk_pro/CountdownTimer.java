/*
 * Runs one background thread that loops forever, waking each second; while a listener is set and
 * the count is positive it decrements the count and calls onTimeout when it hits zero. start arms
 * it, and clear silences it but leaves the count as it was.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

    class CountdownTimer
    {
	interface TimeoutListener
	{
	    void onTimeout();
	}
	
	volatile TimeoutListener listener=null;
	volatile int		countdown=0;
	
	//=====================================
	public CountdownTimer()
	{
	    new Thread()
	    {
		public void run()
		{
		    while(true)
		    {
			try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
			TimeoutListener current=listener;
			if(current!=null)
			{
			    if(countdown>0)
			    {
				countdown--;
				if(countdown==0)
				{
				    current.onTimeout();
				}
			    }
			}
		    }
		}		
	    }.start();
	}
	
	/**
	 * Sets the count before the listener, so the tick thread never sees the new listener paired
	 * with the old count.
	 */
	void start(int Timeout, TimeoutListener listener)
	{
	    this.countdown=Timeout;
	    this.listener=listener;
	}
	
	void clear()
	{
	    this.listener=null;
	}
    }
