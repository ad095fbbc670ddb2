package com.ibm.de.ish.photo.gui.core.fragments.submission;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.fragments.submission.views.BitmapPagerFragmentViews;
import com.ibm.de.ish.photo.gui.core.utils.UiUtils;

public class PhotoFragment extends Fragment {

    private ViewGroup rootView;
    private Activity activity;
    private byte[] imageBytes;
    
    private BitmapPagerFragmentViews views;

    public PhotoFragment() {
    }

    public PhotoFragment(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    private void initViews() {
        views = new BitmapPagerFragmentViews(activity, rootView);
        views.initItems();
    }


    private void loadImage(byte[] imageBytes) {
        if(imageBytes != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            options.inSampleSize = calculateInSampleSize(options, UiUtils.getInstance().getScreenWidth(activity), UiUtils.getInstance().getScreenHeight(activity));
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            if(bitmap != null) {
                views.getImage().setImageBitmap(bitmap);
            }
        }
    }

    // Always downsamples by at least 2, doubling while both halves still exceed the requested size
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private void release() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(activity != null && isAdded()) {
            loadImage(imageBytes);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(AppResources.LayoutIds.photo_fragment, container, false);

        initViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        release();
    }
}
