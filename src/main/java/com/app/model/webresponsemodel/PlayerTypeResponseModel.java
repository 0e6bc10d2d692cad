package com.app.model.webresponsemodel;

/**
 * The team rules of a match: team size, most players from one team, credit limit.
 */
public class PlayerTypeResponseModel extends AppBaseResponseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int tmsize, mxfromteam;
        private float credits;

        public int getTmsize() {
            return tmsize;
        }

        public int getMxfromteam() {
            return mxfromteam;
        }

        public float getCredits() {
            return credits;
        }
    }
}
