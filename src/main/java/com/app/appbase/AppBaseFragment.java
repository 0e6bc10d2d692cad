package com.app.appbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the app's fragments: inflates the subclass's layout and calls initializeComponent() once
 * the view exists; is the click listener of its views; onPageSelected() is called by a pager host
 * when the fragment's page is shown.
 */
public abstract class AppBaseFragment extends Fragment implements View.OnClickListener {

    public abstract int getLayoutResourceId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeComponent();
    }

    public void initializeComponent() {
    }

    public void onPageSelected() {
    }

    @Override
    public void onClick(View view) {
    }

    public void updateViewVisibitity(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) view.setVisibility(visibility);
    }

    public boolean isValidString(String data) {
        return data != null && !data.trim().isEmpty();
    }

    public void showErrorMsg(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public RecyclerView.LayoutManager getFullHeightLinearLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
}
