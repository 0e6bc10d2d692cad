/*
 * Lists TeamModel rows from item_choose_team and lets the user pick at most one team. The pick is
 * held as the team id string in selectedTeam. setSelectedTeam toggles it and redraws every row,
 * and setData reads it to check and activate the matching row. The preview and edit areas pass
 * clicks to performItemClick along with the row position, which they keep in their view tags.
 */
package com.app.ui.main.cricket.myteam.chooseTeam.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.appbase.AppBaseActivity;
import com.app.appbase.AppBaseRecycleAdapter;
import com.app.model.TeamModel;
import com.breleven.R;

import java.util.List;

public class ChooseTeamAdapter extends AppBaseRecycleAdapter {
    private Context context;
    private List<TeamModel> list;
    /**
     * Id of the selected team as a string, or null when none is chosen; rows compare against
     * String.valueOf(getId()).
     */
    private String selectedTeam;


    public ChooseTeamAdapter(Context cx, List<TeamModel> list) {
        this.context = cx;
        this.list = list;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return new ViewHolder(inflateLayout(R.layout.item_choose_team));
    }

    @Override
    public int getDataCount() {
        return list == null ? 0 : list.size();
    }


    public String getSelectedTeam() {
        return selectedTeam;
    }

    public void setSelectedTeam(int position) {
        // For example, with "7" selected, tapping team 7 again clears the selection to null, while
        // tapping team 9 replaces it with "9".
        String selected = String.valueOf(list.get(position).getId());
        if (selectedTeam != null && selectedTeam.equals(selected)) {
            selectedTeam = null;
        } else {
            selectedTeam = selected;
        }
        // A full refresh is needed so the row that was checked before is redrawn unchecked.
        notifyDataSetChanged();
    }

    /**
     * Returns false here, so the joined branch in setData runs only if a subclass overrides this.
     */
    public boolean isTeamAlreadyJoined(String id) {
        return false;
    }

    private class ViewHolder extends BaseViewHolder {
        private LinearLayout ll_layout;
        private CheckBox cb_team_name;
        private TextView tv_all_ready_added, tv_captain, tv_vice_captain;
        private LinearLayout ll_preview, ll_edit;
        private ImageView iv_captaim, iv_v_captaim;
        ProgressBar pb_vc_image;
        ProgressBar pb_c_image;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_layout = itemView.findViewById(R.id.ll_layout);
            cb_team_name = itemView.findViewById(R.id.cb_team_name);
            tv_all_ready_added = itemView.findViewById(R.id.tv_all_ready_added);
            tv_captain = itemView.findViewById(R.id.tv_captain);
            tv_vice_captain = itemView.findViewById(R.id.tv_vice_captain);
            ll_preview = itemView.findViewById(R.id.ll_preview);
            ll_edit = itemView.findViewById(R.id.ll_edit);
            iv_captaim = itemView.findViewById(R.id.iv_captaim);
            iv_v_captaim = itemView.findViewById(R.id.iv_v_captaim);
            pb_vc_image = itemView.findViewById(R.id.pb_vc_image);
            pb_c_image = itemView.findViewById(R.id.pb_c_image);
            // The checkbox cannot toggle itself on tap; its checked state is set only in setData
            // from selectedTeam.
            cb_team_name.setClickable(false);
        }

        @Override
        public void setData(int position) {
            if (list == null)
                return;

            // Tags hold the adapter position so onClick can recover it; ll_layout gets a tag but
            // no listener in this class.
            ll_layout.setTag(position);
            ll_preview.setTag(position);
            ll_preview.setOnClickListener(this);
            ll_edit.setTag(position);
            ll_edit.setOnClickListener(this);

            TeamModel data = list.get(position);

            cb_team_name.setText(data.getTeamname());
            tv_captain.setText(data.getCap());
            tv_vice_captain.setText(data.getVcap());
            // getCap_img must not be null. With an empty URL, the progress bar is hidden and
            // no_image is shown directly, so no load is attempted.
            if (!data.getCap_img().isEmpty()) {
                ((AppBaseActivity) getContext()).loadImage(getContext(), iv_captaim
                        , pb_c_image, data.getCap_img(),
                        R.drawable.no_image, 100);
            } else {
                updateViewVisibitity(pb_c_image, View.GONE);
                iv_captaim.setImageDrawable(getContext().getResources().getDrawable(R.drawable.no_image));
            }
            if (!data.getVcap_img().isEmpty()) {
                ((AppBaseActivity) getContext()).loadImage(getContext(), iv_v_captaim
                        , pb_vc_image, data.getVcap_img(),
                        R.drawable.no_image, 100);
            } else {
                updateViewVisibitity(pb_vc_image, View.GONE);
                iv_v_captaim.setImageDrawable(getContext().getResources().getDrawable(R.drawable.no_image));
            }
            // Joined teams are dimmed to half opacity, show the already-added label and appear
            // checked whatever selectedTeam holds.
            if (isTeamAlreadyJoined(String.valueOf(data.getId()))) {
                ll_layout.setAlpha(0.5f);
                updateViewVisibitity(tv_all_ready_added, View.VISIBLE);
                ll_layout.setActivated(true);
                cb_team_name.setChecked(true);
            } else {
                ll_layout.setAlpha(1f);
                updateViewVisibitity(tv_all_ready_added, View.GONE);
                // Each branch sets both the activated and checked state, so a row that is bound
                // again never keeps its earlier state.
                if (selectedTeam == null) {
                    ll_layout.setActivated(false);
                    cb_team_name.setChecked(false);
                } else if (String.valueOf(data.getId()).equals(selectedTeam)) {
                    ll_layout.setActivated(true);
                    cb_team_name.setChecked(true);
                } else {
                    ll_layout.setActivated(false);
                    cb_team_name.setChecked(false);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // The tag is cast to Integer; only ll_preview and ll_edit register this listener, and
            // both get a position tag in setData.
            performItemClick((Integer) view.getTag(), view);
        }
    }
}
