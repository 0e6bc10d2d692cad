/*
 * Shows the contests a user has joined for one match, reusing the contest card layout but also
 * binding a title strip, a share icon and a cancelled label. The list and match are fixed at
 * construction, and there is no update method. setData rebinds every view per row and stores the
 * position in the tags of the entry-fee button and the share icon. onClick passes that position
 * and the tapped view to performItemClick, so the caller can tell a share tap from an entry tap.
 */
package com.app.ui.main.cricket.joinedContests.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.app.appbase.AppBaseRecycleAdapter;
import com.app.model.ContestModel;
import com.app.model.MatchModel;
import com.app.ui.MyApplication;
import com.base.BaseRecycleAdapter;
import com.breleven.R;

import java.util.List;

public class JoinedContestsAdapter extends AppBaseRecycleAdapter {
    private Context                   context;
    private List<ContestModel> list;
    /**
     * Used only to decide the share icon's visibility; when it is null the icon is shown.
     */
    private MatchModel matchModel;
    public JoinedContestsAdapter(Context context, List<ContestModel> list, MatchModel matchModel) {
        this.context = context;
        this.list    = list;
        this.matchModel = matchModel;
    }

    @Override
    public BaseRecycleAdapter.BaseViewHolder getViewHolder() {
        return new ViewHolder(inflateLayout(R.layout.item_contests_child));
    }

    @Override
    public int getDataCount() {
        return list == null ? 0 : list.size();
    }

    private class ViewHolder extends BaseRecycleAdapter.BaseViewHolder {
        private LinearLayout ll_layout_private_contest;
        private ImageView iv_share;
        private TextView tv_title;
        private CardView cv_card;
        private RelativeLayout ll_layout;
        private TextView tv_canceled;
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

            ll_layout_private_contest = itemView.findViewById(R.id.ll_layout_private_contest);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_share = itemView.findViewById(R.id.iv_share);
            cv_card = itemView.findViewById(R.id.cv_card);
            ll_layout = itemView.findViewById(R.id.ll_layout);
            tv_canceled = itemView.findViewById(R.id.tv_canceled);
            tv_total_winning = itemView.findViewById(R.id.tv_total_winning);
            tv_entry_fees = itemView.findViewById(R.id.tv_entry_fees);
            progressBar = itemView.findViewById(R.id.progressBar);
            tv_left_team = itemView.findViewById(R.id.tv_left_team);
            tv_total_team = itemView.findViewById(R.id.tv_total_team);
            tv_percent = itemView.findViewById(R.id.tv_percent);
            tv_c = itemView.findViewById(R.id.tv_c);
            tv_m = itemView.findViewById(R.id.tv_m);
        }

        @Override
        public void setData(int position) {
            if(list == null)
                return;
            // No space is appended here; each text adds its own, and the fee text has no Join
            // prefix.
            String currency = context.getString(R.string.currency_symbol);
            ContestModel contest = list.get(position);
            tv_entry_fees.setTag(position);
            // Both clickable views carry the row position, since either one may be the v handed to
            // onClick.
            iv_share.setTag(position);
            tv_total_winning.setText(currency + " " + contest.digitToText());
            tv_entry_fees.setText(currency + " " + contest.get_entry_feesText());

            progressBar.setMax(contest.getMaxteams());
            // The bar counts joined teams: with 50 max teams and 10 left, progress is 40 of 50.
            progressBar.setProgress(contest.getMaxteams() - contest.getJoinleft());
            tv_left_team.setText(contest.getTeamLeft());
            tv_total_team.setText(contest.getTotalTeam());
            tv_percent.setText(String.valueOf(contest.getWinners()));

            // A non-empty title shows the strip. The share icon gets a listener only for a private
            // contest that still has spots left; otherwise its listener is cleared and it is
            // hidden.
            if (isValidString(contest.getTitle())) {
                updateViewVisibitity(ll_layout_private_contest, View.VISIBLE);
                tv_title.setText(contest.getTitle());
                if (contest.isPrivateContest() && contest.getJoinleft() > 0) {
                    tv_title.setText(contest.getTitle());
                    iv_share.setOnClickListener(this);
                    // With no match model the icon shows. With a match that is not a fixture it
                    // becomes INVISIBLE, which keeps its space so the title does not shift.
                    if(matchModel != null && !matchModel.isFixtureMatch()){
                        updateViewVisibitity(iv_share, View.INVISIBLE);
                    }else{
                        updateViewVisibitity(iv_share, View.VISIBLE);
                    }
                } else {
                    iv_share.setOnClickListener(null);
                    updateViewVisibitity(iv_share, View.INVISIBLE);
                }
            } else {
                updateViewVisibitity(ll_layout_private_contest, View.GONE);
            }

            // Single-entry contests never offer another entry. Multi-entry contests offer one only
            // while the app-wide selected match, not the matchModel field, is a fixture. Listener,
            // background and colour are set together in every branch, so recycled rows keep no
            // stale styling.
            if (!contest.isMultiJoin()){
                tv_m.setText("S");
                tv_entry_fees.setOnClickListener(null);
                tv_entry_fees.setBackground(context.getResources().getDrawable(R.drawable.blank_bg));
                tv_entry_fees.setTextColor(context.getResources().getColor(R.color.color_green_dark));
            }else {

                if(MyApplication.getInstance().getSelectedMatch().isFixtureMatch()){
                    tv_entry_fees.setOnClickListener(this);
                    tv_entry_fees.setBackground(context.getResources().getDrawable(R.drawable.button_bg));
                    tv_entry_fees.setTextColor(context.getResources().getColor(R.color.color_white));
                }
                else{
                    tv_entry_fees.setOnClickListener(null);
                    tv_entry_fees.setBackground(context.getResources().getDrawable(R.drawable.blank_bg));
                    tv_entry_fees.setTextColor(context.getResources().getColor(R.color.color_green_dark));
                }
                tv_m.setText("M");
            }

            if (contest.isConfirmWinning()){
                updateViewVisibitity(tv_c,View.VISIBLE);
            }else {
                updateViewVisibitity(tv_c,View.GONE);
            }

            // The cancelled label uses GONE, so it takes no space when the contest is not
            // cancelled.
            if (contest.isCancel()){
                updateViewVisibitity(tv_canceled,View.VISIBLE);
            }else {
                updateViewVisibitity(tv_canceled,View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // v is tv_entry_fees or iv_share, the only views this holder registers on, so the int
            // cast reads the position set in setData.
            performItemClick((int)v.getTag(), v);
        }
    }
}
