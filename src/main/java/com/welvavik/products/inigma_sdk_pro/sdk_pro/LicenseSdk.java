/*
 * Runs a barcode scan session. The constructor loads a stored license into the engine. start
 * checks state, permissions and license status, may request a new license through
 * LicenseDownloader, and then begins an engine session, builds a FrameLayout holding a
 * PreviewView, creates a CameraHandler, shows the preview on the UI thread and arms the shared
 * CountdownTimer. Camera state 4 drives decodeFrame, and engine results either end the session and
 * report the symbol or ask the camera for another frame. notifyError always calls stop and reports
 * the code on a new thread. Shared state is guarded by the static lock, which
 * LicenseDownloader.deliver also takes.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvavik.products.inigma_sdk_pro.sdk_pro.engine.CEngine;

public class LicenseSdk implements CameraHandler.CameraListener, LicenseDownloader.ResultListener, CEngine.ResultListener, PreviewView.PreviewListener, CountdownTimer.TimeoutListener
{
    //===========================================================
    public LicenseSdk(Activity activity, SdkListener listener)
    {
	// The stored license is handed to the engine right away, so getLicenseStatus reflects it
	// before the first start.
	this.activity = activity;
	this.listener = listener;
	engine = new CEngine(activity, this);
	byte[] license = loadLicense();
	engine.setLicense(license);
    }

    //===========================================================
    // Returns layout that will host the preview - null on failure
    public ViewGroup start(Rect rect, int flags, int flashMode, int seconds)
    {
	ViewGroup	layout = null;
	synchronized (lock)
	{
	    try
	    {
		// notifyError calls stop, so rejecting a second start with -6 also ends the running
		// session and any pending request.
		if(started || requesting)
		{
		    notifyError(-6);
		}
		else if(!hasPermissions())
		{
		    notifyError(-4);
		}
		else switch(engine.getLicenseStatus())
		{
		// Status 0 asks for a license, reports -3 and returns null without starting a session.
		case 0:
		    acquireLicense();
		    notifyError(-3);
		    return layout;
		// Status 1 falls through: it asks for a license and still starts, like 2 and every other
		// value.
		case 1:
		    acquireLicense();
		case 2:
		default:
		    startEngine(rect, flags, flashMode, seconds);
		    layout = container;
		    break;	// go on
		}
	    }
	    catch(Throwable t)
	    {
		// A throwable from startEngine leaves layout null, so the caller gets null alongside -5.
		notifyError(-5);
	    }
	    return layout;
	}	
    }


    //===========================================================================
    boolean hasPermissions()
    {
	// Both INTERNET and CAMERA must be granted; either missing gives -4 in start.
	boolean has_internet= activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET)==PackageManager.PERMISSION_GRANTED;
	boolean has_camera  = activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED;
	return has_internet&&has_camera;
    }

    //===========================================================================
    public void stop()
    {
	try
	{
	    // Order matters: started is cleared first so a pending onTimeout stays silent, and the
	    // downloader is reset so its threads cannot deliver. hidePreview only posts work to the UI
	    // thread, so the camera stops later. Any throwable is swallowed.
	    synchronized (lock)
	    {
		started = false;
		timer.clear();
		hidePreview();
		if(downloader!=null)
		{
		    downloader.reset();
		    downloader = null;
		}
		engine.stopSession();
		requesting = false;
	    }
	}
	catch (Throwable e){}
	System.gc();
    }

    //===========================================================
    public void acquireLicense()
    {
	synchronized (lock)
	{
	    Logger.log("Acquiring License...");
	    // The engine's license request string is used directly as the download URL.
	    requestLicense(engine.getLicenseRequest());
	}
    }

    //===========================================================================
    public boolean isEngineReady()
    {
	synchronized (lock)
	{
	    return engine.getLicenseStatus()==2;
	}
    }

    //===========================================================
    public boolean isStarted()
    {
	synchronized (lock)
	{
	    return started;
	}
    }

    //===========================================================
    public void requestLicense(String url)
    {
	// The requesting flag keeps one download in flight; onResult or stop clears it. It is not
	// locked here itself; acquireLicense calls it while holding the lock.
	if(!requesting)
	{
	    downloader = new LicenseDownloader(this);
	    requesting = true;
	    downloader.fetch(url);
	}
    }

    //===========================================================
    public interface SdkListener
    {
	public void onSymbolDecoded(int symbology, int result, byte[] content);
	public void onError(int error);
    }
    
    /**
     * Static, so every instance and LicenseDownloader.deliver share one monitor; Java monitors are
     * reentrant, so deliver's callback can lock it again.
     */
    public static Object lock=new Object();
    /**
     * A single static timer thread serves all instances; each start replaces its listener and
     * count.
     */
    static CountdownTimer timer = new CountdownTimer();
    final String licenseFileName = "licensekey.dat";

    /**
     * Replaced by the seconds argument when a session starts.
     */
    int	      timeoutSeconds = 45;

    LicenseDownloader downloader = null;
    boolean	requesting       = false;
    CEngine	engine       = null;
    boolean	started      = false;

    Activity	activity     = null;
    private SdkListener	listener     = null;
    
    FrameLayout container    = null;
    CameraHandler camera	 = null;
    PreviewView   preview	 = null;

    //===========================================================================
    @Override public boolean isReady()
    {
	// The camera is ready only once the preview exists and is shown on screen.
	return preview!=null&&preview.isShown();
    }

    //===========================================================================
    @Override public void setActive(boolean bActive)
    {
	if(preview!=null)
	    preview.setVisibility(bActive?View.VISIBLE:View.GONE);
    }

    /**
     * View and camera calls are posted to the UI thread. The flash mode is set before startCamera,
     * and nothing happens if createPreview has not run.
     */
    void startPreview(final int flash_mode)
    {
	Runnable r = new Runnable()
	{
	    public void run()
	    {
		try
		{
		    if(preview==null)
			return;
		    preview.setVisibility(View.VISIBLE);
		    if(camera!=null)
		    {
			camera.setFlashMode(flash_mode);
			Logger.log("StartPreview.run");
			camera.startCamera();
		    }
		}
		catch(Throwable t)
		{

		}
	    }
	};
	activity.runOnUiThread(r);	
    }
    
    /**
     * Stops the camera before hiding the surface; the null checks cover stop being called before
     * any preview exists.
     */
    void hidePreview()
    {
	Runnable r = new Runnable()
	{
	    public void run()
	    {
		try
		{
		    if(camera!=null)
			camera.stopCamera();
		    if(preview!=null)
			preview.setVisibility(View.GONE);
		}
		catch(Throwable t)
		{

		}
	    }
	};
	activity.runOnUiThread(r);
    }

    //===========================================================================
    @Override public void onPreviewChanged(android.view.SurfaceHolder holder, int w, int h)
    {
	// Forwards the surface size so the camera can match its preview to it.
	if(camera!=null)
	    camera.surfaceChanged(holder, w, h);
    }

    //===========================================================================
    @Override public void onPreviewDestroyed()
    {
	if(camera!=null)
	    camera.release();
    }

    //==================================================================
    @Override public void onTimeout()
    {
	// Reports -2 only while a session is running; after stop the count may still reach zero, but
	// nothing is reported.
	synchronized (lock)
	{
	    if(started)
		notifyError(-2);
	    // timeout
	}
    }


    //===========================================================================
    @Override public void onResult(byte[] lic)
    {
	// Runs on a downloader thread that already holds the lock. A result arriving after stop is
	// ignored because requesting is false. A rejected license gives -3 and an accepted one is
	// saved and gives 0; both are reported only when no session is running.
	Logger.log("HttpResults");
	try
	{
	    synchronized (lock)
	    {
		if(requesting)
		{
		    if(downloader!=null)
		    {
			downloader.reset();
			downloader = null;
		    }
		    requesting = false;
		    if(!engine.setLicense(lic) )
		    {
			if(!started)
			    notifyError(-3);
		    }
		    else
		    {
			saveLicense(lic);
			if(!started)
			    notifyError(0);
		    }
		}
	    }
	}
	catch(Throwable t)
	{
	    // isStarted takes the lock again, so the check happens outside the failed block.
	    if(!isStarted())
		notifyError(-5);
	}
    }
    
    //============================================================================
    @Override public void notifyState(int state)
    {
	Logger.log("OnCameraEvent "+state);
	// States 2 and 3 both report -1, state 4 decodes the latest frame, and any other state is
	// ignored.
	switch(state)
	{
	case 2:
	    notifyError(-1);
	    break;
	case 3:
	    notifyError(-1);
	    break;
	case 4:
	    decodeFrame();
	    break;
	}
    }
    
    //============================================================================
    @Override public void onResult(final int symbolology, final int result, final byte[] content)
    {
	// if symbol was properly decoded
	if(symbolology!=0 && content!=null)
	{
	    // A result counts as decoded only if the symbology is nonzero and content is present; stop
	    // runs first so the session ends before the application hears of it.
	    stop();
	    new Thread()
	    {
		@Override public void run()
		{
		    try
		    {
			// pass result to application, mapping the engine's symbology to the SDK's
			int symb=0;
			// Engine codes 1 to 5 are permuted, for example engine 3 becomes SDK 1 and engine 1
			// becomes 4. Codes 6 to 11 pass through unchanged, and anything else becomes 0.
			switch(symbolology)
			{
			case 1:
			    symb=4;
			    break;
			case 2:
			    symb=5;
			    break;
			case 3:
			    symb=1;
			    break;
			case 4:
			    symb=2;
			    break;
			case 5:
			    symb=3;
			    break;
			case 6:
			    symb=6;
			    break;
			case 7:
			    symb=7;
			    break;
			case 8:
			    symb=8;
			    break;
			case 9:
			    symb=9;
			    break;
			case 10:
			    symb=10;
			    break;
			case 11:
			    symb=11;
			    break;
			}
			// Result codes 1 and 2 pass through; every other value becomes 0.
			int res = 0;
			switch (result)
			{
			case 1:
			    res = 1;
			    break;
			case 2:
			    res = 2;
			    break;
			}

			// Called on a fresh thread, which doesn't hold the lock.
			listener.onSymbolDecoded(symb, res, content);
		    }
		    catch (Throwable e)
		    {
		    }
		}
	    }.start();
	}
	else
	{
	    // Nothing decoded, so another preview frame is requested, which keeps the scan loop going.
	    if(camera!=null)
		camera.requestPreviewFrame();
	}
    }

    //===========================================================================
    @Override public void setFocusArea(final Rect rect)
    {
	// Positions the preview at the given rect on the UI thread; this is the camera listener's hook
	// for the focus area.
	Runnable r = new Runnable()
	{
	    public void run()
	    {
		try
		{
		    if(preview!=null)
		    {
			Logger.log("preview.layout rect="+rect.toString());
			preview.layout(
				rect.left, 
				rect.top, 
				rect.right, 
				rect.bottom );
		    }
		}
		catch(Throwable t)
		{

		}
	    }
	};
	activity.runOnUiThread(r);
    }

    //===========================================================================
    void createPreview(Rect rect)
    {
	// create the layout that hosts the preview
	container=new FrameLayout(activity);

	// create the preview
	preview =new PreviewView(activity, this);
	
	container.addView(preview);
	Logger.log("layout.addView done");


	camera = new CameraHandler(activity, this);
	Logger.log("CCamera created");
	// set the preview rect
	camera.setFocusArea(rect);
	Logger.log("m_pCamera.SetPreviewRect done");
    }

    //===========================================================================
    void startEngine(Rect rect, int flags, int flash_mode, int seconds)
    {
	Logger.log("SDK.Start"); 
	// map the SDK's symbology flags to the engine's
	int flgs=0;
	if((flags & 0x1)!=0)
	    flgs|=0x4;
	if((flags & 0x2)!=0)
	    flgs|=0x8;
	if((flags & 0x4)!=0)
	    flgs|=0x10;
	if((flags & 0x8)!=0)
	    flgs|=0x1;
	if((flags & 0x10)!=0)
	    flgs|=0x2;
	if((flags & 0x20)!=0)
	    flgs|=0x20;
	if((flags & 0x40)!=0)
	    flgs|=0x40;
	if((flags & 0x80)!=0)
	    flgs|=0x80;
	if((flags & 0x100)!=0)
	    flgs|=0x100;
	if((flags & 0x200)!=0)
	    flgs|=0x200;
	if((flags & 0x400)!=0)
	    flgs|=0x400;
	if((flags & 0x1000)!=0)
	    flgs|=0x8000;
	boolean bOk = engine.beginSession(flgs);
	Logger.log("Engine Started");
	// If the engine refuses the session, no preview or timer is created and -3 is reported.
	if(!bOk)
	{
	    notifyError(-3);
	}
	else
	{
	    // started is set last. The timer's onTimeout needs the lock, which start holds, so it
	    // cannot see a half-built session.
	    timeoutSeconds=seconds;
	    createPreview(rect);
	    startPreview(flash_mode);
	    timer.start(timeoutSeconds, this);
	    started=true;
	}
    }


    //===========================================================================
    void saveLicense(byte[] lic)
    {
	FileStore.saveFile(activity, licenseFileName, lic); 
    }

    //===========================================================
    byte[] loadLicense()
    {
	return FileStore.loadFile(activity, licenseFileName);
    }

    //===========================================================================
    void decodeFrame()
    {
	// Uses the camera's most recent frame and its preview size. Decoded results return later
	// through the engine's onResult; a refusal here stops the camera and reports -5.
	synchronized (lock)
	{
	    if(camera!=null && engine!=null)
	    {
		byte []pui=camera.getLastFrame();
		int  szx=camera.getPreviewWidth();
		int  szy=camera.getPreviewHeight();
		Logger.log("m_pEngine.DecodeSymbol...");
		if(!engine.decodeFrame(pui, szx, szy))
		{
		    if(camera!=null)
			camera.stopCamera();
		    notifyError(-5);
		}
		Logger.log("after m_pEngine.DecodeSymbol  size="+szx+"x"+szy);
	    }
	}
    }
    
    //===========================================================================
    void notifyError(final int error)
    {
	// stop always runs first, so every reported error, code 0 included, also ends the session and
	// any pending download.
	stop();
	new Thread()
	{
	    @Override public void run()
	    {
	        try
                {
	            listener.onError(error);
                }
		catch(Throwable t)
		{
		    
		}
	    }
	}.start();
    }
}
