/*
 * Fetches a URL's body on a worker thread while a second thread waits 60 seconds, and reports
 * through ResultListener whichever finishes first: the body as bytes, or null on a null URL,
 * failure or timeout. Each thread's id is stored in a shared field. Each thread clears the other's
 * id and delivers only if its own id is still stored, so the slower one stays silent. reset, which
 * deliver also calls, clears both ids so that late threads of an earlier fetch deliver nothing.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LicenseDownloader
{
    /**
     * Ids of the current attempt's threads; Java thread ids are positive, so 0 means no thread of
     * that kind may deliver.
     */
    Thread fetchThread   = null;
    long   fetchThreadId = 0;
    Thread timeoutThread   = null;
    long   timeoutThreadId = 0;

    ResultListener listener=null;
    
    //=============================================================================
    public LicenseDownloader(ResultListener listener)
    {
	this.listener = listener;
    }

    //=============================================================================
    public void reset()
    {
	fetchThreadId = 0;
	fetchThread = null;
	timeoutThreadId = 0;
	timeoutThread = null;
    }

    //=============================================================================
    public void fetch(final String url)
    {
	// Clearing first means threads left from a previous fetch on this object fail their id checks.
	reset();
	if(url==null)
	{
	    // A null URL is reported at once on the caller's thread, with no threads started.
	    deliver(null);
	    return;
	}
	try
	{
	    fetchThread = new Thread()
	    {
		@Override
		public void run()
		{
		    String response = null;
		    try
		    {
			// make HttpRequest
			response = httpGet(url);
		    }
		    catch (Throwable t)
		    {
		    }
		    // Clears the timer's id before delivering, so when the timer wakes its check fails and
		    // it reports nothing.
		    timeoutThreadId  = 0;
		    timeoutThread    = null;
		    // If the timer or reset already cleared this id, the fetched response is dropped.
		    if(fetchThreadId==Thread.currentThread().getId())
		    {
			deliver(response);
		    }
		}
	    };
	    // The id is stored before start so the thread finds it set when it reaches its check.
	    fetchThreadId = fetchThread.getId();
	    fetchThread.start();

	    timeoutThread = new Thread()
	    {
		@Override
		public void run()
		{
		    // gives up on the request after 60 seconds
		    try { Thread.sleep(60000); } catch (InterruptedException e) {e.printStackTrace(); }
		    // Mirror of the fetch thread: cancels any later fetch delivery, then reports null only
		    // if not itself cancelled.
		    fetchThreadId = 0;
		    fetchThread   = null;
		    if(timeoutThreadId==Thread.currentThread().getId())
		    {
			deliver(null);
		    }
		}
	    };
	    timeoutThreadId = timeoutThread.getId();
	    timeoutThread.start();
	}
	catch (Throwable t)
	{
	    // Failing to create or start a thread is reported as null.
	    deliver(null);
	}
    }

    //=============================================================================
    String httpGet(String url)
    {
	// Stays null on any exception; the throwable is only printed, so callers see null for every
	// failure.
	String sResult = null;
	try
	{
	    HttpClient      client = new DefaultHttpClient(); // Http client
	    StringBuffer    sb = new StringBuffer();    // string buffer to hold stream
	    int             nLen;                       // number of bytes read

	    // execute get method and get response
	    HttpGet httpget = new HttpGet(url);
	    HttpResponse httpresponse = client.execute(httpget);

	    // get input stream
	    InputStream inputstream = httpresponse.getEntity().getContent();

	    // check content-length count.
	    int nContentLength = (int)httpresponse.getEntity().getContentLength();
	    if ( nContentLength < 0) 
	    {
		// invalid content length
	    }
	    // Read response into sb StringBuffer
	    int nBuffLen = 256;
	    byte[] cBuff = new byte[nBuffLen];
	    // Reads in 256-byte chunks, decoding each chunk on its own with the platform default
	    // charset.
	    while (-1 != (nLen = inputstream.read(cBuff)))
		sb.append(new String(cBuff, 0, nLen));

	    // Close inputstream
	    inputstream.close();

	    // Convert to String to return
	    sResult = sb.toString();
	}
	catch (Throwable t)
	{
	    System.out.println(t);
	}
	return sResult;
    }

    //=============================================================================
    void deliver(String args)
    {
	// Holds the SDK's shared lock so the listener runs with the same exclusion as LicenseSdk's
	// methods; reset first makes the other thread of this fetch silent.
	synchronized (LicenseSdk.lock)
	{
	    reset();
	    byte[] result = null;
	    if(args!=null)
	    {
		result = args.getBytes();
	    }
	    listener.onResult(result);
	}
    }
    
    //===========================================================================
    public interface ResultListener
    {
	public void onResult(byte[] result);
    }
    

    
}
