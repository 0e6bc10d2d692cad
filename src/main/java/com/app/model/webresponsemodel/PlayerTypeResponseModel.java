package com.app.model.webresponsemodel;

import com.app.model.PlayerTypeModel;

import java.util.List;

/**
 * The team rules of a match: team size, most players from one team, credit limit and the player
 * types.
 */
public class PlayerTypeResponseModel extends AppBaseResponseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int tmsize, mxfromteam;
        private float credits;
        private List<PlayerTypeModel> types;

        public int getTmsize() {
            return tmsize;
        }

        public int getMxfromteam() {
            return mxfromteam;
        }

        public float getCredits() {
            return credits;
        }

        public List<PlayerTypeModel> getTypes() {
            return types;
        }
    }
}
