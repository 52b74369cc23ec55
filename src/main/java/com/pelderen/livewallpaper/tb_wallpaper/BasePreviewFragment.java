/*
 * Inflates the preview layout and passes the fragment's resume and pause on to the GL preview. It
 * keeps the next button visible only while a next action is set. An action can be set before the
 * view exists, and onCreateView then applies the stored one.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The live preview above the pages. Its next button runs the action the current page set, and
 * shows only while there is one.
 */
public class BasePreviewFragment extends NavigablePageFragment {

    protected GLSurfaceView mPreview;
    protected View mNextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_preview, container, false);
        // Passing hasNext as true shows the button, but setNextAction below hides it again while
        // no action is set.
        initViews(rootView, false, true);
        mPreview = rootView.findViewById(R.id.preview);
        mNextButton = rootView.findViewById(R.id.next_btn);
        setNextAction(mNextAction);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPreview.onResume();
    }

    @Override
    public void onPause() {
        mPreview.onPause();
        super.onPause();
    }

    @Override
    public void setNextAction(Action action) {
        super.setNextAction(action);
        if (mNextButton != null) {
            mNextButton.setVisibility(action != null ? View.VISIBLE : View.GONE);
        }
    }
}
