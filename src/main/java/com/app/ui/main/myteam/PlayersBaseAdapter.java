package com.app.ui.main.myteam;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Filterable;
import android.widget.TextView;

import com.app.appbase.AppBaseRecycleAdapter;
import com.app.model.PlayerModel;
import com.breleven.R;

import java.util.List;

/**
 * The players of one type in a create-team tab, shared by the three sports: name, team, points and
 * credit; a picked player is highlighted and one that the tab's rules (the is... hooks) would
 * refuse is dimmed. A tap on the row or on its picture goes to the RecyclerView's ItemClickSupport.
 */
public abstract class PlayersBaseAdapter extends AppBaseRecycleAdapter implements Filterable {
    private final List<PlayerModel> list;

    public PlayersBaseAdapter(Context context, List<PlayerModel> list) {
        this.list = list;
    }

    public abstract boolean isMaxPlayerSelected();

    public abstract boolean isMaxFrom1Team(String teamname);

    public abstract boolean isMaxPlayerType();

    public abstract boolean isMinPlayerFailed();

    public abstract boolean isCreditExceed(float credit);

    /** The player's team as HTML. */
    public abstract String getPlayerTypeName(PlayerModel data);

    public PlayerModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return new ViewHolder(inflateLayout(R.layout.item_player));
    }

    @Override
    public int getDataCount() {
        return list == null ? 0 : list.size();
    }

    private class ViewHolder extends BaseViewHolder {
        private TextView tv_player_name, tv_team_name, tv_points, tv_credit;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_player_name = itemView.findViewById(R.id.tv_player_name);
            tv_team_name = itemView.findViewById(R.id.tv_team_name);
            tv_points = itemView.findViewById(R.id.tv_points);
            tv_credit = itemView.findViewById(R.id.tv_credit);
            itemView.findViewById(R.id.rl_player_image).setOnClickListener(this);
        }

        @Override
        public void setData(int position) {
            PlayerModel data = list.get(position);
            tv_player_name.setText(data.getPname());
            tv_team_name.setText(Html.fromHtml(getPlayerTypeName(data)));
            tv_points.setText(String.valueOf(data.getPts()));
            tv_credit.setText(String.valueOf(data.getCredit()));
            itemView.setBackgroundColor(getContext().getResources().getColor(data.isSelected() ? R.color.color_item_bg2 : R.color.color_white));
            boolean refused = !data.isSelected() && (isMaxPlayerSelected() || isMaxFrom1Team(data.getTeamname())
                    || isMaxPlayerType() || isMinPlayerFailed() || isCreditExceed(data.getCredit()));
            itemView.setAlpha(refused ? 0.5f : 1f);
        }

        @Override
        public void onClick(View view) {
            performItemClick(getAdapterPosition(), view);
        }
    }
}
