/*
 * Shows each contest as a card whose width is set to the screen width, with prize, entry fee, a
 * fill bar, team counts, winner count, a confirmed-winning marker and a single or multi entry
 * flag. updateData swaps in a new list and redraws every row. For each row, setData decides
 * whether the entry-fee button is tappable and how it is styled. A tap sends the row position,
 * stored as the button's tag, to performItemClick.
 */
package com.app.ui.main.kabaddi.contests.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.app.appbase.AppBaseRecycleAdapter;
import com.app.model.ContestModel;
import com.base.BaseRecycleAdapter;
import com.breleven.R;
import com.utilities.DeviceScreenUtil;

import java.util.List;

public class ContestsChildAdapter extends AppBaseRecycleAdapter {
    private Context context;
    /**
     * Held by reference and null until updateData runs; getDataCount reports 0 while it is null,
     * so nothing binds.
     */
    List<ContestModel> list;

    public ContestsChildAdapter(Context context) {
        this.context = context;
    }

    @Override
    public BaseRecycleAdapter.BaseViewHolder getViewHolder() {
        return new ViewHolder(inflateLayout(R.layout.item_contests_child));
    }

    @Override
    public int getDataCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Stores the caller's list as is, without copying it, and redraws every row.
     */
    public void updateData(List<ContestModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the user's joined entry for a contest, or null if there is none. Here it always
     * returns null, so setData only reaches the contest-full branch unless a subclass overrides
     * this method.
     */
    public ContestModel getJoinedContestModel(ContestModel contestModel){
        return null;
    }

    private class ViewHolder extends BaseRecycleAdapter.BaseViewHolder {
        private CardView cv_card;
        private RelativeLayout ll_layout;
        private TextView tv_total_winning,tv_entry_fees,tv_left_team,tv_total_team,tv_percent,tv_c,tv_m;
        private ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            cv_card = itemView.findViewById(R.id.cv_card);
            ll_layout = itemView.findViewById(R.id.ll_layout);
            tv_total_winning = itemView.findViewById(R.id.tv_total_winning);
            tv_entry_fees = itemView.findViewById(R.id.tv_entry_fees);
            progressBar = itemView.findViewById(R.id.progressBar);
            tv_left_team = itemView.findViewById(R.id.tv_left_team);
            tv_total_team = itemView.findViewById(R.id.tv_total_team);
            tv_percent = itemView.findViewById(R.id.tv_percent);
            tv_c = itemView.findViewById(R.id.tv_c);
            tv_m= itemView.findViewById(R.id.tv_m);

            // The cast needs the card's parent in item_contests_child to be a RelativeLayout; any
            // other parent type throws ClassCastException here.
            int width = DeviceScreenUtil.getInstance().getWidth();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cv_card.getLayoutParams();
            layoutParams.width = width;
            cv_card.setLayoutParams(layoutParams);

        }
        @Override
        public void setData(int position) {
            if (list == null) {
                return;
            }
            String currency = context.getString(R.string.currency_symbol) + " ";

            ContestModel contestModel = list.get(position);

            // onClick casts this tag back to int, so it must be set on every bind before the
            // listener can fire.
            tv_entry_fees.setTag(position);

            ContestModel joinedContestModel = getJoinedContestModel(contestModel);
            // Joined single-entry contests and full contests get a flat, non-clickable button.
            // Joined multi-entry contests and open contests get an active button.
            if (joinedContestModel != null) {
                if (!joinedContestModel.isMultiJoin()) {
                    // Holders are recycled, so the listener is cleared explicitly; otherwise a row
                    // reused from an open contest would keep its click handler.
                    tv_entry_fees.setOnClickListener(null);
                    tv_entry_fees.setBackground(context.getResources().getDrawable(R.drawable.blank_bg));
                    tv_entry_fees.setTextColor(context.getResources().getColor(R.color.color_green_dark));
                } else {
                    tv_entry_fees.setOnClickListener(this);
                    tv_entry_fees.setBackground(context.getResources().getDrawable(R.drawable.button_bg));
                    tv_entry_fees.setTextColor(context.getResources().getColor(R.color.color_white));
                }
            } else {
                if (contestModel.isContestFull()) {
                    tv_entry_fees.setOnClickListener(null);
                    tv_entry_fees.setBackground(context.getResources().getDrawable(R.drawable.blank_bg));
                    tv_entry_fees.setTextColor(context.getResources().getColor(R.color.color_green_dark));
                } else {
                    tv_entry_fees.setOnClickListener(this);
                    tv_entry_fees.setBackground(context.getResources().getDrawable(R.drawable.button_bg));
                    tv_entry_fees.setTextColor(context.getResources().getColor(R.color.color_white));
                }
            }

            tv_total_winning.setText(currency + contestModel.digitToText());

            tv_entry_fees.setText("Join"+" "+currency + contestModel.get_entry_feesText());

            // Filled part equals teams already joined: maxteams 100 with 30 left gives 70 of 100.
            progressBar.setMax(contestModel.getMaxteams());
            progressBar.setProgress(contestModel.getMaxteams()-contestModel.getJoinleft());

            tv_left_team.setText(contestModel.getTeamLeft());
            tv_total_team.setText(contestModel.getTotalTeam());
            tv_percent.setText(String.valueOf(contestModel.getWinners()));

            if(contestModel.isConfirmWinning()){
                updateViewVisibitity(tv_c,View.VISIBLE);
            } else {
                updateViewVisibitity(tv_c,View.GONE);
            }

            // Shows M for a multi-entry contest and S for a single-entry contest.
            tv_m.setText(contestModel.isMultiJoin()?"M":"S");
        }

        @Override
        public void onClick(View v) {
            performItemClick((int) v.getTag(), v);
        }

    }
}
