/*
 * Shows a list of contests as cards, one per row, with prize, entry fee, fill progress and badges.
 * The list arrives through updateData, and getDataCount reports zero until then. Each ViewHolder
 * widens its card to the screen width once, and setData rebinds every view for the row's position.
 * Taps on the entry-fee button reach performItemClick with the row position read back from the
 * view's tag.
 */
package com.app.ui.main.cricket.contests.adapter;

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
     * Package-visible and replaced wholesale by updateData; null means no rows, and both
     * getDataCount and setData check for it.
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
     * Keeps the given reference rather than a copy, and notifyDataSetChanged rebinds all rows
     * because no per-item difference is computed.
     */
    public void updateData(List<ContestModel> list) {
        this.list = list;
        notifyDataSetChanged();

    }


    public ContestModel getJoinedContestModel(ContestModel contest) {
        return null;
    }


    private class ViewHolder extends BaseRecycleAdapter.BaseViewHolder {
        private CardView cv_card;
        private RelativeLayout ll_layout;
        private TextView tv_total_winning;
        private TextView tv_entry_fees;
        private ProgressBar progressBar;
        private TextView tv_left_team;
        private TextView tv_total_team;
        private TextView tv_percent;
        private TextView tv_c;
        private TextView tv_m;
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
            tv_m = itemView.findViewById(R.id.tv_m);
            // card spans the full screen width
            int width = DeviceScreenUtil.getInstance().getWidth();
            // The cast requires the card's parent in item_contests_child to be a RelativeLayout;
            // the params are changed and then set back so the new width takes effect.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cv_card.getLayoutParams();
            layoutParams.width = width;
            cv_card.setLayoutParams(layoutParams);
        }

        @Override
        public void setData(int position) {
            if(list == null)
                return;
            String currency = context.getString(R.string.currency_symbol) + " ";
            ContestModel contest = list.get(position);
            // Storing the row position in the tag lets onClick map the tapped button back to its
            // item, even after the holder is recycled for another row.
            tv_entry_fees.setTag(position);

            // When a joined version of this contest exists, the button stays tappable only if it
            // allows multiple entries; otherwise the contest's fullness decides. Each branch sets
            // listener, background and text colour together, so a recycled row never keeps the
            // previous row's state.
            ContestModel joinedContest = getJoinedContestModel(contest);
            if(joinedContest != null){

                if (joinedContest.isMultiJoin()){
                    tv_entry_fees.setOnClickListener(this);
                    tv_entry_fees.setBackground(context.getResources().getDrawable(R.drawable.button_bg));
                    tv_entry_fees.setTextColor(context.getResources().getColor(R.color.color_white));
                }
                else{
                    tv_entry_fees.setOnClickListener(null);
                    tv_entry_fees.setBackground(context.getResources().getDrawable(R.drawable.blank_bg));
                    tv_entry_fees.setTextColor(context.getResources().getColor(R.color.color_green_dark));
                }
            }else {
                if (contest.isContestFull()){
                    tv_entry_fees.setOnClickListener(null);
                    tv_entry_fees.setBackground(context.getResources().getDrawable(R.drawable.blank_bg));
                    tv_entry_fees.setTextColor(context.getResources().getColor(R.color.color_green_dark));
                }else {
                    tv_entry_fees.setOnClickListener(this);
                    tv_entry_fees.setBackground(context.getResources().getDrawable(R.drawable.button_bg));
                    tv_entry_fees.setTextColor(context.getResources().getColor(R.color.color_white));
                }

            }

            tv_total_winning.setText(currency + contest.digitToText());
            // Gives text such as "Join  " followed by the currency symbol, a space and the fee
            // text, because currency already ends with a space.
            tv_entry_fees.setText("Join  " + currency + contest.get_entry_feesText());

            // The bar counts joined teams: with 100 max teams and 30 left, progress is 70 of 100.
            progressBar.setMax(contest.getMaxteams());
            progressBar.setProgress(contest.getMaxteams() - contest.getJoinleft());
            tv_left_team.setText(contest.getTeamLeft());
            tv_total_team.setText(contest.getTotalTeam());
            tv_percent.setText(String.valueOf(contest.getWinners()));

            if (contest.isConfirmWinning()){
                updateViewVisibitity(tv_c,View.VISIBLE);
            }else {
                updateViewVisibitity(tv_c,View.GONE);
            }

            tv_m.setText(contest.isMultiJoin()? "M" : "S");
        }

        @Override
        public void onClick(View v) {
            // The int cast relies on the tag set in setData, which tv_entry_fees always has
            // because it is the only view this holder registers itself on.
            performItemClick((int)v.getTag(), v);
        }
    }
}
