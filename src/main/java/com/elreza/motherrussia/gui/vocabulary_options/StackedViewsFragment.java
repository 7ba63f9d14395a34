/*
 * Builds one StackedViews per pager position, with a fresh StackModel made from the main model's
 * pairs and test-stack flag for that position. The listener and controller given to newInstance
 * are wired into the stack's view when it is created.
 */
package com.elreza.motherrussia.gui.vocabulary_options;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elreza.motherrussia.domain.StackModel;
import com.elreza.motherrussia.domain.interfaces.IMainModel;
import com.elreza.motherrussia.domain.interfaces.IStackModel;
import com.elreza.motherrussia.domain.interfaces.IStacksController;

/**
 * Only the position survives in the arguments. The model, controller and listener live in fields
 * set by newInstance; a fragment that the fragment manager restores takes them from the pager's
 * adapter.
 */
public class StackedViewsFragment extends Fragment {

    private String TAG = "StackedViewsFragment";

    private IMainModel mainModel;
    private IStacksController stacksController;
    /**
     * Listens to collapse/uncollapse of stack.
     */
    private StackedViews.StackedViewsListener listener = null;

    private int mPosition;

    /**
     * Returns a new instance of this fragment for the given position.
     */
    public static StackedViewsFragment newInstance(StackedViews.StackedViewsListener listener, IMainModel mainModel,
                                                   IStacksController stacksController, int pos) {
        // Only the position goes into the Bundle, under "position"; the other three arguments live
        // in plain fields.
        StackedViewsFragment fragment = new StackedViewsFragment();
        fragment.setMainModel(mainModel);
        fragment.setStacksController(stacksController);
        fragment.setListener(listener);
        Bundle bdl = new Bundle();
        bdl.putInt("position", pos);
        fragment.setArguments(bdl);
        return fragment;
    }

    public void setMainModel(IMainModel mainModel) {
        this.mainModel = mainModel;
    }

    public void setListener(StackedViews.StackedViewsListener listener) {
        // A null listener is logged but still stored; StackedViews skips null listeners when
        // notifying.
        if (listener == null) {
            Log.e(TAG, "listener null");
        }
        this.listener = listener;
    }

    public StackedViewsFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the position defaults to 1.
        mPosition = getArguments() != null ? getArguments().getInt("position") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A restored fragment has null fields, so it asks the pager's adapter for the instance at
        // its position and copies that instance's fields. The casts require the container to be a
        // ViewPager whose adapter is a FragmentStatePagerAdapter.
        if (mainModel == null) {
            StackedViewsFragment fresh = (StackedViewsFragment)
                    ((FragmentStatePagerAdapter) ((ViewPager) container).getAdapter()).getItem(mPosition);
            mainModel = fresh.mainModel;
            stacksController = fresh.stacksController;
            listener = fresh.listener;
        }
        IStackModel stackModel = new StackModel(getActivity(), mainModel.getVocabularyElementPairs(mPosition),
                mainModel.isTestStack(mPosition));
        // The constructor registers the controller as a listener, and the fragment's own listener
        // is added next; the tag holds the pager position.
        StackedViews rootView = new StackedViews(getContext(), stackModel, stacksController);
        rootView.addStackedViewsListener(listener);
        rootView.setTag(mPosition);
        return rootView;
    }

    public void setStacksController(IStacksController stacksController) {
        this.stacksController = stacksController;
    }
}
