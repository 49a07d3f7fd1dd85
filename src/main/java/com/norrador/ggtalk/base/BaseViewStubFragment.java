/*
 * Fragment whose real layout sits in a ViewStub and is inflated only once the fragment is added
 * and visible to the user. A host layout is inflated right away. onViewCreated and each visible
 * hint then post an inflate 100 ms later. inflate checks every condition again and then calls
 * onFragmentInflated followed by onFragmentCreated, which marks the fragment as created.
 * onDestroyView clears the stub and the pending post, so a view that is gone is never filled in.
 */
package com.norrador.ggtalk.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.norrador.ggtalk.R;

public abstract class BaseViewStubFragment extends Fragment {

    private static final String TAG = BaseViewStubFragment.class.getSimpleName();
    private ViewStub mViewStub;
    private Bundle mSavedInstanceState;
    private Handler mHandler;
    private boolean created;
    private View root;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_view_stub, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.w(TAG, "onViewCreated: " + this);
        root = view;
        mSavedInstanceState = savedInstanceState;
        mViewStub = (ViewStub) view.findViewById(R.id.vs_fragment);
        if (mViewStub != null) {
            inflateFragmentLayout();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint: " + this + ", visible=" + isVisibleToUser);
        // The hint can come before any view exists; then mViewStub is null, inflate returns, and
        // onViewCreated posts again later.
        if (isVisibleToUser) {
            inflateFragmentLayout();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, and the pending post removed, so a late run cannot inflate into a
        // view that is gone.
        created = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(inflateRunnable);
        }
        mViewStub = null;
    }

    private void inflateFragmentLayout() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Earlier posts are not removed, so two runs can queue; the second finds the inflated view
        // and returns.
        mHandler.postDelayed(inflateRunnable, 100);
    }

    private Runnable inflateRunnable = new Runnable() {
        @Override
        public void run() {
            inflate();
        }
    };

    private void inflate() {
        boolean viewAlreadyInflated = false;
        if (root != null) {
            // If vs_inflated_fragment is found under root, the stub is taken as already inflated,
            // since a ViewStub can inflate only once.
            viewAlreadyInflated = root.findViewById(R.id.vs_inflated_fragment) != null;
        }
        int layoutResId = getFragmentLayoutRes();
        Log.w(TAG, "inflate: instance=" + this + ", inflate=" + (isAdded() && getUserVisibleHint() && mViewStub != null && !viewAlreadyInflated && layoutResId != 0));
        if (!isAdded() || !getUserVisibleHint() || mViewStub == null || viewAlreadyInflated || layoutResId == 0) {
            return;
        }

        mViewStub.setLayoutResource(layoutResId);
        if (mViewStub.getLayoutResource() == 0) {
            return;
        }

        View view = mViewStub.inflate();
        // Subclasses bind views first; only then does onFragmentCreated set created, so isCreated
        // is true only after binding.
        onFragmentInflated(view, mSavedInstanceState);
        onFragmentCreated(mSavedInstanceState);
    }

    @LayoutRes
    public abstract int getFragmentLayoutRes();

    public abstract void onFragmentInflated(@NonNull View view, @Nullable Bundle savedInstanceState);

    @CallSuper
    public void onFragmentCreated(@NonNull Bundle savedInstanceState) {
        created = true;
    }

    public boolean isCreated() {
        return created;
    }
}
