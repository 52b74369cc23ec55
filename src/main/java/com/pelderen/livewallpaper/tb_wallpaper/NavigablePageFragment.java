/*
 * Gives each page a next button that runs whatever Action is stored when it is clicked, so
 * setNextAction can change it without rewiring the listener. getPagerParent expects the page to
 * sit inside a BasePagerFragment.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;

/**
 * A page of the pager. Its next button runs the page's next action, if it has one.
 */
public abstract class NavigablePageFragment extends Fragment {

    public interface Action {
        void execute();
    }

    protected Action mNextAction;

    /**
     * Wires the page's buttons. No page layout has a previous button yet, so hasPrevious only
     * says whether the page has a page before it.
     */
    protected void initViews(View view, boolean hasPrevious, boolean hasNext) {
        View next = view.findViewById(R.id.next_btn);
        if (next != null) {
            // When hasNext is false the button is gone, so the listener that is still set cannot
            // fire.
            next.setVisibility(hasNext ? View.VISIBLE : View.GONE);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNextAction != null) {
                        mNextAction.execute();
                    }
                }
            });
        }
    }

    public void setNextAction(Action action) {
        mNextAction = action;
    }

    public BasePagerFragment getPagerParent() {
        // A page hosted anywhere else makes this cast throw ClassCastException, and a page with no
        // parent fragment gets null.
        return (BasePagerFragment) getParentFragment();
    }
}
