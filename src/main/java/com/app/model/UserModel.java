package com.app.model;

import com.app.appbase.AppBaseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The logged-in user as the server sends it (login, profile, refer code) and as the app stores it.
 */
public class UserModel extends AppBaseModel {

    /** The forms of getFormattedDate, by number; dob is stored in the first. */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "dd MMM yyyy"};

    private String name, email, teamname, dob, phone, gender, city, state, address, profilepic;
    private String istnameedit, refercode, refbns, refbnsfrnd, token;

    public String getName() {
        return getValidString(name);
    }

    public String getEmail() {
        return getValidString(email);
    }

    public String getTeamname() {
        return getValidString(teamname);
    }

    public String getDob() {
        return getValidString(dob);
    }

    /** The date of birth in the given form (an index of DATE_FORMATS), or as stored if unreadable. */
    public CharSequence getFormattedDate(int format) {
        try {
            return new SimpleDateFormat(DATE_FORMATS[format], Locale.ENGLISH)
                    .format(new SimpleDateFormat(DATE_FORMATS[0], Locale.ENGLISH).parse(getDob()));
        } catch (ParseException e) {
            return getDob();
        }
    }

    public String getPhone() {
        return getValidString(phone);
    }

    public String getGender() {
        return getValidString(gender);
    }

    public String getCity() {
        return getValidString(city);
    }

    public String getState() {
        return getValidString(state);
    }

    public String getAddress() {
        return getValidString(address);
    }

    public String getProfilepic() {
        return getValidString(profilepic);
    }

    public String getIstnameedit() {
        return getValidString(istnameedit);
    }

    public void setIstnameedit(String istnameedit) {
        this.istnameedit = istnameedit;
    }

    public String getRefercode() {
        return getValidString(refercode);
    }

    public String getRefbns() {
        return getValidString(refbns);
    }

    public void setRefbns(String refbns) {
        this.refbns = refbns;
    }

    public String getRefbnsfrnd() {
        return getValidString(refbnsfrnd);
    }

    public void setRefbnsfrnd(String refbnsfrnd) {
        this.refbnsfrnd = refbnsfrnd;
    }

    /** The user's own referral bonus, e.g. "₹100". */
    public String getReferalBonusText() {
        return "\u20B9" + getRefbns();
    }

    /** The invited friend's bonus, e.g. "₹50". */
    public String getReferalBonusFriendText() {
        return "\u20B9" + getRefbnsfrnd();
    }

    public String getToken() {
        return token;
    }
}
