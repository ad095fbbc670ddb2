/*
 * Supplies the camera preview surface: a SurfaceView that registers itself for its holder's
 * callbacks and passes size changes and destruction to a PreviewListener, which LicenseSdk
 * implements to drive its CameraHandler.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

    public class PreviewView extends SurfaceView implements SurfaceHolder.Callback
    {
	public interface PreviewListener
	{
	    void onPreviewChanged(SurfaceHolder holder, int w, int h);
	    void onPreviewDestroyed();
	}
	PreviewListener listener=null;


	//===========================================================================
	public PreviewView(Activity _activity, PreviewListener listener)
	{
	    super(_activity);
	    this.listener = listener;
	    holder=getHolder();
	    holder.addCallback(this);
	    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	//===========================================================================
	@Override public void surfaceChanged(SurfaceHolder _holder, int format, int w, int h)
	{
	    // Only changes to the holder this view tracks are forwarded; after surfaceDestroyed nulls
	    // it, changes are dropped until surfaceCreated sets it again.
	    if(_holder==holder)
	    {
		listener.onPreviewChanged(holder, w, h);
	    }
	}

	//===========================================================================
	@Override public void surfaceCreated(SurfaceHolder _holder)
	{
	    holder = _holder;
	}

	//===========================================================================
	@Override public void surfaceDestroyed(SurfaceHolder _holder)
	{
	    // The listener is told before the holder is cleared, so LicenseSdk can release the camera.
	    listener.onPreviewDestroyed();
	    holder = null;
	}
	
	SurfaceHolder holder=null;  
	
    }
