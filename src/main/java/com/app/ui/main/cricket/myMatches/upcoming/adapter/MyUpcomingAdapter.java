/*
 * Binds a list of MatchModel objects to rows built from the item_fixtures layout. Each row shows
 * the two team logos and names, the match name, a capitalised match type, the series name when one
 * exists, and a remaining-time text with its colour. The base adapter gets new rows from
 * getViewHolder and the row count from getDataCount. ViewHolder.setData then fills a row from the
 * list entry at its position.
 */
package com.app.ui.main.cricket.myMatches.upcoming.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.appbase.AppBaseActivity;
import com.app.appbase.AppBaseRecycleAdapter;
import com.app.model.MatchModel;
import com.app.ui.MyApplication;
import com.breleven.R;

import java.util.List;

public class MyUpcomingAdapter extends AppBaseRecycleAdapter {
    /**
     * Stored as given, so outside changes to this list show up on the next bind; may be null.
     */
    private List<MatchModel> list;

    public MyUpcomingAdapter(List<MatchModel> list) {
        this.list = list;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return new ViewHolder(inflateLayout(R.layout.item_fixtures));
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty, so no rows are requested and setData is never reached for
        // it.
        return list == null ? 0 : list.size();
    }


    /**
     * Neither a null list nor an out-of-range position is guarded here, so callers must pass a
     * position below getDataCount.
     */
    public MatchModel getItem(int position) {
        return list.get(position);
    }

    /**
     * Looks up every child view once at construction, so setData only assigns values.
     */
    private class ViewHolder extends BaseViewHolder {
        private ImageView iv_image_first;
        private ProgressBar pb_image_first;
        private TextView tv_team_one;
        private ImageView iv_image_second;
        private ProgressBar pb_image_second;
        private TextView tv_team_two;
        private TextView tv_match_name;
        private TextView tv_match_type;
        private TextView tv_match_start_time;
        private TextView tv_series_name;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_image_first = itemView.findViewById(R.id.iv_image_first);
            pb_image_first = itemView.findViewById(R.id.pb_image_first);
            tv_team_one = itemView.findViewById(R.id.tv_team_one);
            iv_image_second = itemView.findViewById(R.id.iv_image_second);
            pb_image_second = itemView.findViewById(R.id.pb_image_second);
            tv_team_two = itemView.findViewById(R.id.tv_team_two);
            tv_match_name = itemView.findViewById(R.id.tv_match_name);
            tv_match_type = itemView.findViewById(R.id.tv_match_type);
            tv_match_start_time = itemView.findViewById(R.id.tv_match_start_time);
            tv_series_name = itemView.findViewById(R.id.tv_series_name);
        }

        @Override
        public void setData(int position) {
            // An early return leaves the row showing whatever it was last bound to.
            if (list == null)
                return;

            MatchModel matchModel = list.get(position);

            if (matchModel == null)
                return;

            // getSeriesname must not return null; an empty name sets the label to GONE so it takes
            // no space.
            if (!matchModel.getSeriesname().isEmpty()){
                updateViewVisibitity(tv_series_name,View.VISIBLE);
                tv_series_name.setText(matchModel.getSeriesname());
            }else {
                updateViewVisibitity(tv_series_name,View.GONE);
            }

            ((AppBaseActivity) getContext()).loadImage(getContext(), iv_image_first, pb_image_first, matchModel.getTeam1logo(), R.drawable.dummy_logo);
            ((AppBaseActivity) getContext()).loadImage(getContext(), iv_image_second, pb_image_second, matchModel.getTeam2logo(), R.drawable.dummy_logo);
            tv_match_name.setText(matchModel.getMatchname());
            tv_team_one.setText(matchModel.getTeam1());
            tv_team_two.setText(matchModel.getTeam2());
            tv_match_type.setText(matchModel.capitalize(matchModel.getMtype()));
            // The countdown is measured against the server date held by MyApplication, not the
            // device clock.
            tv_match_start_time.setText(matchModel.getRemainTimeText(MyApplication.getInstance().getServerdate()));
            // getTimerColor yields a colour resource id, which is resolved through the context's
            // resources.
            tv_match_start_time.setTextColor(getContext().getResources().getColor(matchModel.getTimerColor()) );
        }
    }
}
