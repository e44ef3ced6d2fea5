// Stand-in for shizhefei's LazyFragment: builds its view (onCreateViewLazy) only once the page is first shown.
package com.shizhefei.fragment;

import android.os.Bundle;
import android.widget.FrameLayout;

public class LazyFragment extends BaseFragment {
    private boolean isInit;
    private Bundle savedState;
    private FrameLayout layout;

    @Override
    protected final void onCreateView(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        layout = new FrameLayout(inflater.getContext());
        super.setContentView(layout);
        if (getUserVisibleHint()) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isInit && layout != null) {
            isInit = true;
            onCreateViewLazy(savedState);
            if (isResumed()) {
                onResumeLazy();
            }
        }
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(int layoutResID) {
        layout.removeAllViews();
        inflater.inflate(layoutResID, layout, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            onResumeLazy();
        }
    }

    protected void onResumeLazy() {
    }

    /**
     * No onDestroyViewLazy or onPauseLazy hook is called in this stub, unlike the library's
     * LazyFragment, which calls them once the lazy view exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInit = false;
        layout = null;
    }
}
