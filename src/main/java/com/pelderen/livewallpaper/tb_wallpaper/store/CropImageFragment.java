/*
 * Loads the picture named in its arguments when its view is made and shows it. The crop button
 * cuts out the largest centred part with the screen's shape, saves it as a JPEG among the cached
 * images and posts an ItemSelectedEvent carrying a new Background. The fragment then leaves the
 * back stack, whether or not anything was saved. It must be made through newInstance so that the
 * arguments loadImage reads are set.
 */
package com.pelderen.livewallpaper.tb_wallpaper.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelderen.livewallpaper.CachedImages;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a picture and, on the user's word, crops it to the screen's proportions, keeps it with the
 * cached images and hands it to the background grid as a new background that applies itself.
 */
public class CropImageFragment extends Fragment {

    protected static final String ARG_IMAGE_PATH = "imagePath";
    protected static final String ARG_IMAGE_FROM_CAMERA = "imageFromCamera";
    private static final String TAG = "CropImageFragment";

    /**
     * Decoded in onCreateView and read by cropAndApply; null when the picture could not be read.
     */
    protected Bitmap mBitmap;

    /**
     * @param imagePath a file path, or from the camera a content URI
     */
    public static CropImageFragment newInstance(String imagePath, boolean imageFromCamera) {
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_PATH, imagePath);
        args.putBoolean(ARG_IMAGE_FROM_CAMERA, imageFromCamera);
        CropImageFragment fragment = new CropImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_crop, container, false);
        mBitmap = loadImage();
        ((ImageView) rootView.findViewById(R.id.image)).setImageBitmap(mBitmap);
        rootView.findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndApply();
            }
        });
        return rootView;
    }

    protected Bitmap loadImage() {
        String path = getArguments().getString(ARG_IMAGE_PATH);
        // A file path is decoded directly; a camera photo arrives as a content URI and must be
        // opened through the content resolver.
        if (!getArguments().getBoolean(ARG_IMAGE_FROM_CAMERA)) {
            return BitmapFactory.decodeFile(path);
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(path))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Unreadable " + path, e);
            return null;
        }
    }

    /**
     * The largest centred part of a width x height picture with the screen's proportions.
     */
    static Rect cropRect(int width, int height, int screenWidth, int screenHeight) {
        // Compares the two aspect ratios by cross-multiplying in long, so large sizes cannot
        // overflow int. Example: 200x200 on a 1080x1920 screen gives 384000 > 216000, so the sides
        // are cut: w = 200*1080/1920 = 112, left = 44, and the rect runs from 44,0 to 156,200.
        if ((long) width * screenHeight > (long) height * screenWidth) {
            int w = (int) ((long) height * screenWidth / screenHeight);
            return new Rect((width - w) / 2, 0, (width - w) / 2 + w, height);
        }
        // Otherwise the picture is taller than the screen's shape, and the top and bottom are
        // trimmed equally.
        int h = (int) ((long) width * screenHeight / screenWidth);
        return new Rect(0, (height - h) / 2, width, (height - h) / 2 + h);
    }

    protected void cropAndApply() {
        if (mBitmap != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Rect r = cropRect(mBitmap.getWidth(), mBitmap.getHeight(), dm.widthPixels, dm.heightPixels);
            Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
            // The name carries the current time, so each crop gets its own file.
            File file = CachedImages.getFile("crop:" + System.currentTimeMillis());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                Background background = new Background();
                background.name = getString(R.string.gallery);
                background.url = Uri.fromFile(file).toString();
                background.preview = background.url;
                // Posted only after the JPEG was written; the url points at the saved file, not at
                // the source picture.
                EventBus.getDefault().post(new ItemSelectedEvent(background.name, background, true, CachedEvent.Group.PAGE_GALLERY));
            } catch (IOException e) {
                Log.w(TAG, "Not saved " + file, e);
            }
        }
        getFragmentManager().popBackStack();
    }
}
