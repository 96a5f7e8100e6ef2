/*
 * Persists login session, member profile and address fields in one private preferences file, with
 * a setter and getter pair for each key. Every setter writes through the one shared editor and
 * commits at once, so the value is on disk before the call returns. Getters read the stored value
 * or fall back to a fixed default when the key is absent. Callers reach it through getInstance so
 * that all screens share the same preferences handle.
 */
package com.briroza.linjiang.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class LJSP {
    /**
     * Cached instance; once it is set, later getInstance calls return it and ignore their context
     * argument.
     */
    private static LJSP ljsp;
    private SharedPreferences mSp;
    private SharedPreferences.Editor mEditor;

    /**
     * Opens the preferences file named "linjiang" in private mode and creates a single editor that
     * every setter reuses.
     */
    public LJSP(Context context) {
        mSp = context.getSharedPreferences("linjiang", Context.MODE_PRIVATE);
        mEditor = mSp.edit();
    }

    /**
     * Creates the instance only when none is cached yet; otherwise the context passed in is not
     * used.
     */
    public static LJSP getInstance(Context mContext) {
        if (ljsp == null) {
            synchronized (LJSP.class) {
                ljsp = new LJSP(mContext);
            }
        }
        return ljsp;
    }

    /**
     * * 清除所有保存的数据
     */
    public void setApplicationDefault() {
        // Removes every key, after which each getter returns its default; for example,
        // getFirstLogin gives true again.
        mEditor.clear();
        // commit writes synchronously; its boolean result is not checked here or in any setter.
        mEditor.commit();
    }

    public void setToken(String token) {
        mEditor.putString("token", token);
        mEditor.commit();
    }

    public String getToken() {
        // A missing token yields an empty string, which callers cannot tell apart from a token
        // stored as empty.
        return mSp.getString("token", "");
    }

    public void setLoginStatus(boolean l) {
        mEditor.putBoolean("login", l);
        mEditor.commit();
    }

    public boolean getLoginStatus() {
        return mSp.getBoolean("login", false);
    }

    public void setRemPwdStatus(boolean l) {
        mEditor.putBoolean("RemPwd", l);
        mEditor.commit();
    }

    public boolean getRemPwdStatus() {
        return mSp.getBoolean("RemPwd", false);
    }


    public void setMobilePhone(String t) {
        mEditor.putString("tel", t);
        mEditor.commit();
    }

    public String getMobilePhone() {
        return mSp.getString("tel", "");
    }


    public void setMemberId(String memberId) {
        mEditor.putString("MemberId", memberId);
        mEditor.commit();
    }

    public String getMemberId() {
        return mSp.getString("MemberId", "");
    }

    public void setPassword(String password) {
        mEditor.putString("password", password);
        mEditor.commit();
    }

    public String getPassword() {
        return mSp.getString("password", "");
    }

    public void setCountry(String Country) {
        mEditor.putString("Country", Country);
        mEditor.commit();
    }

    public String getCountry() {
        return mSp.getString("Country", "");
    }

    public void setProvince(String province) {
        mEditor.putString("Province", province);
        mEditor.commit();
    }

    public String getProvince() {
        return mSp.getString("Province", "");
    }

    public void setCity(String city) {
        mEditor.putString("City", city);
        mEditor.commit();
    }

    public String getCity() {
        return mSp.getString("City", "");
    }

    public void setDistrict(String District) {
        mEditor.putString("District", District);
        mEditor.commit();
    }

    public String getDistrict() {
        return mSp.getString("District", "");
    }

    public void setStreet(String Street) {
        mEditor.putString("Street", Street);
        mEditor.commit();
    }

    public String getStreet() {
        return mSp.getString("Street", "");
    }

    public void setStreetNum(String StreetNum) {
        mEditor.putString("StreetNum", StreetNum);
        mEditor.commit();
    }

    public String getStreetNum() {
        return mSp.getString("StreetNum", "");
    }

    public void setCanInviteStatus(boolean invite) {
        mEditor.putBoolean("invite", invite);
        mEditor.commit();
    }

    public boolean getCanInviteStatus() {
        return mSp.getBoolean("invite", false);
    }

    public void setFirstLogin(boolean fl) {
        mEditor.putBoolean("fl", fl);
        mEditor.commit();
    }

    public boolean getFirstLogin() {
        // Defaults to true, unlike the other boolean flags, so an install that never called
        // setFirstLogin counts as a first login.
        return mSp.getBoolean("fl", true);
    }

    public void setMemberAuditStatus(String memberAuditStatus) {
        mEditor.putString("memberAuditStatus", memberAuditStatus);
        mEditor.commit();
    }

    public String getMemberAuditStatus() {
        return mSp.getString("memberAuditStatus", "");
    }


    public void setMemberMobile(String memberMobile) {
        mEditor.putString("memberMobile", memberMobile);
        mEditor.commit();
    }

    public String getMemberMobile() {
        return mSp.getString("memberMobile", "");
    }


}
