/*
 * Loads a native library when the class is first used and wraps its calls in Java methods that
 * catch every Throwable and fall back to false, 0 or null. The constructor runs the native Init,
 * setLicense passes license data in, and beginSession and stopSession start and stop a session
 * with a symbol type mask. Each decodeFrame call checks the frame size, clears the last result
 * fields and runs the native Decode. It then copies the result bytes and the symbol details into
 * the instance and hands them to the listener. The result fields are the shared state, overwritten
 * by every frame that passes the size check.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro.engine;

import android.app.Activity;
import android.os.Build;

public class CEngine {
	/**
	 * Called from notifyListener after every frame that passes the size check, including frames
	 * with no result; then results is null or unfilled and both ints are 0.
	 */
	public interface ResultListener {
		public void onResult(int symbolType, int symbolMode, byte[] results);		
	}
		
	static {
		// Because this runs in the static initializer, a library that fails to load makes the
		// class itself fail to initialize, so no instance can be created.
		System.loadLibrary("i_nigma_sdk_pro");
		initFlag = 0;
	}
	static int initFlag;
	
	/**
	 * Bytes from the last decodeFrame; null when decoding gave a negative length or threw.
	 */
	byte[] results = null;
	int sessionFlag = 0;
	
	/**
	 * These three are reset to 0 on each frame and only set when GetResults reports success.
	 */
	int symbolType = 0; 
	int symbolMode = 0;
	int symbolVersion = 0;
	
	ResultListener listener = null;

	//-------------------------------------------------------------------------------------------------------------
	public CEngine(Activity activity, ResultListener callback)
	//-------------------------------------------------------------------------------------------------------------
	{
		this.listener = callback;
		try 
		{ 
		  // Native init failures are swallowed, so the constructor always returns, and later calls
		  // then fail silently into their defaults.
		  this.Init(activity);
		}
		catch (Throwable t) {} 	
	}	
	//-------------------------------------------------------------------------------------------------------------
	public void stopSession()
	//-------------------------------------------------------------------------------------------------------------
	{
	  try 
      { 
		this.StopSession();
      }
      catch (Throwable t) {} 
	}	
	//-------------------------------------------------------------------------------------------------------------
	public boolean beginSession(int symbolTypeMask)
	//-------------------------------------------------------------------------------------------------------------
	{
	  boolean res = false;	  
	  
	  try 
      { 
		// Stays false if the native call throws.
		res = this.StartSession(symbolTypeMask);
      }
      catch (Throwable t) {} 
      
      return res;
	}
	//-------------------------------------------------------------------------------------------------------------
	public boolean setLicense(byte[] data)
	//-------------------------------------------------------------------------------------------------------------
	{
	  boolean res = false;	
	  
	  try
	  {
	  // A null license is replaced by an empty array, so the native side never gets null.
	  this.SetLicenseData(data == null ? new byte[0] : data);
	  
	  // Only a status of exactly 2 gives true; any other status or an exception gives false.
	  if (GetLicenseStatus() == 2)
		  res = true;
	  }
	  catch (Throwable t) {}
	  
	  return res;
	}
	//-------------------------------------------------------------------------------------------------------------
	public boolean decodeFrame(byte[] data, int width, int height)
	//-------------------------------------------------------------------------------------------------------------
	{
	  boolean res = true;
	  
	  // A frame needs at least width*height bytes, for example 307200 for 640x480; a short frame
	  // returns false without touching the state or calling the listener.
	  if (data == null || data.length < width * height)
		  return false;
	  
	  // Cleared first so a result from an earlier frame can never be reported for this one.
	  this.results = null;
	  this.symbolType = 0; 
	  this.symbolMode = 0;
	  this.symbolVersion = 0;
	  
	  // Galaxy Tab GT-P1000 up to SDK 8 is decoded with width and height swapped
	  boolean isGalaxyTab = false;
	  try
	  {
		// If reading the Build fields throws, isGalaxyTab stays false and the frame is decoded
		// with its normal dimensions.
		if (android.os.Build.VERSION.SDK_INT <= 8 && 
		   (android.os.Build.MANUFACTURER.trim().toUpperCase().startsWith("SAMSUNG") && android.os.Build.MODEL.trim().toUpperCase().startsWith("GT-P1000")))
		{
		   isGalaxyTab = true;
		}
	  }
	  catch (Throwable t) {}
	  
	  try
	  {
	    // A negative length means nothing was decoded, so results stays null.
	    int len = isGalaxyTab ? this.Decode(data, height, width) : this.Decode(data, width, height);
	    if (len >= 0)
	    {
	      this.results = new byte[len];
	      // If GetResults returns false, results is still an allocated array of len bytes, while
	      // the symbol fields stay 0.
	      if (GetResults(this.results))
	      {
	        this.symbolVersion = this.GetSymbolVersion();
	        this.symbolType = this.GetSymbolType();
	        this.symbolMode = this.GetSymbolMode();
	      }
	    }
	  }
	  catch (Throwable t) 
	  {
		  // Any exception from the native calls drops a partly filled buffer.
		  try
		  {
			  this.results = null;
		  }
		  catch(Throwable t1) {} 
	  }
	  
	  // Runs whether or not decoding found anything.
	  this.notifyListener();
	  // res is never changed from true, so the return value only says whether the frame passed the
	  // size check.
	  return res;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	native void Init(Activity activity);
	native void StopSession();	
	native boolean StartSession(int symbolTypeMask);
	native void SetLicenseData(byte[] data);
	native int GetLicenseStatus();
	native String GetLicenseRequest();
	native int Decode(byte[] data, int width, int height);
	native boolean GetResults(byte[] results);
	native int GetSymbolVersion();
	native int GetSymbolType();
	native int GetSymbolMode();
	///////////////////////////////////////////////////////////////////////////////////////////////
	//-------------------------------------------------------------------------------------------------------------
	void notifyListener()
	//-------------------------------------------------------------------------------------------------------------	
	{
	   // Listener exceptions are swallowed so they never reach the caller of decodeFrame.
	   try
	   {
		 if (this.listener != null)
		   this.listener.onResult(this.symbolType, this.symbolMode, this.results);
	   }
	   catch (Throwable t) {}
	}
	//-------------------------------------------------------------------------------------------------------------
	public int getLicenseStatus()
	//-------------------------------------------------------------------------------------------------------------
	{
		// Stays 0 if the native call throws.
		int status = 0;
		try
		{
		  status = this.GetLicenseStatus();
		}
		catch(Throwable t) {}
		
		return status;
	}
	//-------------------------------------------------------------------------------------------------------------
	public String getLicenseRequest()
	//-------------------------------------------------------------------------------------------------------------
	{
		// Stays null if the native call throws.
		String requestData = null;

		try
		{
			requestData = this.GetLicenseRequest();
		}
		catch(Throwable t) {}
		
		return requestData;
	}
}
