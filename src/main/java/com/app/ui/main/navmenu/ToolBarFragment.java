/*
 * Shows the tool bar layout and wires only its edit-profile icon. A tap is passed on only when the
 * host activity implements ToolbarFragmentInterFace and is dropped otherwise, so the fragment
 * never needs a reference to a particular screen.
 */
package com.app.ui.main.navmenu;

import android.view.View;

import com.app.appbase.AppBaseFragment;
import com.breleven.R;

/**
 * The screen's tool bar: taps on its items go to the hosting activity's onToolbarItemClick.
 */
public class ToolBarFragment extends AppBaseFragment {

    public interface ToolbarFragmentInterFace {
        void onToolbarItemClick(View itemView);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_toolbar;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        getView().findViewById(R.id.iv_edit_profile).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (getActivity() instanceof ToolbarFragmentInterFace) {
            ((ToolbarFragmentInterFace) getActivity()).onToolbarItemClick(view);
        }
    }
}
