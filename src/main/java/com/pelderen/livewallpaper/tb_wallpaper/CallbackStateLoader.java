/*
 * Receives Picasso's load callbacks, keeps the loaded bitmap and reports each change to one
 * listener as an old and a new state. The state starts READY, becomes LOADING in onPrepareLoad,
 * then SUCCESS or FAILED. cancel turns only a LOADING state into CANCELLED.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso target that tells its listener each state it passes through.
 */
public class CallbackStateLoader implements Target {

    public enum LoaderState {
        READY,
        LOADING,
        SUCCESS,
        FAILED,
        CANCELLED
    }

    public interface OnStateChangeListener {
        void onLoaderStateChanged(LoaderState oldState, LoaderState newState);
    }

    private final OnStateChangeListener mListener;
    private LoaderState mState = LoaderState.READY;
    /**
     * Stays set after a later failure or cancel; only a new success replaces it.
     */
    private Bitmap mBitmap;

    public CallbackStateLoader(OnStateChangeListener listener) {
        mListener = listener;
    }

    public LoaderState getState() {
        return mState;
    }

    public BitmapDrawable getDrawable(Context context) {
        return mBitmap == null ? null : new BitmapDrawable(context.getResources(), mBitmap);
    }

    public void cancel(Context context) {
        Picasso.with(context).cancelRequest(this);
        // A READY, SUCCESS or FAILED state is left as it is, so the listener hears nothing in
        // those cases.
        if (mState == LoaderState.LOADING) {
            setState(LoaderState.CANCELLED);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mBitmap = bitmap;
        setState(LoaderState.SUCCESS);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        setState(LoaderState.FAILED);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        setState(LoaderState.LOADING);
    }

    private void setState(LoaderState state) {
        LoaderState old = mState;
        mState = state;
        // Called even when the state does not change; two onPrepareLoad calls report LOADING to
        // LOADING.
        mListener.onLoaderStateChanged(old, state);
    }
}
