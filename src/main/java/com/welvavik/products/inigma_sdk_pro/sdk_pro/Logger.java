/*
 * Writes an info log line tagged TimedLog with epoch milliseconds, ignoring any failure.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import android.util.Log;

public class Logger
{
    //=============================================================================
    static public void log(String msg)
    {
	try{Log.i("TimedLog", System.currentTimeMillis()+" "+msg);}
	catch(Throwable t){}
    }
}
