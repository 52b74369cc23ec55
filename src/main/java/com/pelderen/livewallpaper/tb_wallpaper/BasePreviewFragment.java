package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The live preview above the pages, with a next button that runs the action the current page set.
 */
public class BasePreviewFragment extends Fragment {

    protected NavigablePageFragment.Action mNextAction;
    protected View mNextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_preview, container, false);
        mNextButton = rootView.findViewById(R.id.next_btn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNextAction != null) {
                    mNextAction.execute();
                }
            }
        });
        setNextAction(mNextAction);
        return rootView;
    }

    public void setNextAction(NavigablePageFragment.Action action) {
        mNextAction = action;
        if (mNextButton != null) {
            mNextButton.setVisibility(action != null ? View.VISIBLE : View.GONE);
        }
    }
}
