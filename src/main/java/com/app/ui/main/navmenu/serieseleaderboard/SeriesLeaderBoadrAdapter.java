/*
 * Adapts a list of series leaderboard entries into rows, one per entry, each showing a running
 * number, the user name, the series name and the points. setList replaces the whole list and
 * redraws every row. A null list yields zero rows.
 */
package com.app.ui.main.navmenu.serieseleaderboard;

import android.view.View;
import android.widget.TextView;

import com.app.appbase.AppBaseRecycleAdapter;
import com.app.model.SeriesLeaderboardDetailModel;
import com.base.BaseRecycleAdapter;
import com.breleven.R;

import java.util.List;

public class SeriesLeaderBoadrAdapter extends AppBaseRecycleAdapter {

    private List<SeriesLeaderboardDetailModel> list;

    public void setList(List<SeriesLeaderboardDetailModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public BaseRecycleAdapter.BaseViewHolder getViewHolder() {
        return new SeriesLeaderBoadrAdapter.ViewHolder(inflateLayout(R.layout.item_series_leaderboard));
    }

    @Override
    public int getDataCount() {
        System.out.println();
        return list == null ? 0 : list.size();
    }

    private class ViewHolder extends BaseRecycleAdapter.BaseViewHolder {

        TextView tv_sno,tv_user_name,tv_series_name,tv_point,tv_rank;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_sno = itemView.findViewById(R.id.tv_sno);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            tv_series_name = itemView.findViewById(R.id.tv_series_name);
            tv_point = itemView.findViewById(R.id.tv_point);
            tv_rank = itemView.findViewById(R.id.tv_rank);
        }

        @Override
        public void setData(int position) {
            // Marking the holder non-recyclable keeps a bound row from being reused for other
            // positions.
            setIsRecyclable(false);

            // Rows bound while no list is set keep their layout text.
            if (list == null) {
                return;
            }

            SeriesLeaderboardDetailModel item = list.get(position);
            if (item == null) {
                return;
            }

            // Serial number and rank both come from the zero-based position plus one, so position
            // 0 shows 1. The list order therefore decides the rank shown.
            tv_sno.setText(position+1 +"");
            tv_rank.setText(position+1 +"");

            tv_user_name.setText(item.getUsername());
            tv_series_name.setText(item.getSeriesname());
            tv_point.setText(item.getPoints());
        }
    }
}
