/*
 * Keeps a static reference to the most recently created instance so static helpers can read
 * manifest meta-data and the telephony service without being handed a Context. onCreate must have
 * run before getRecommenderID or getImei is called. md5 needs no activity and hex-encodes an MD5
 * digest.
 */
package com.uc108.mobile.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;

public class CommonActivity extends Activity
{
    /**
     * Null until the first onCreate, so calling either static helper earlier throws
     * NullPointerException.
     */
    private static Activity s_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        s_activity = this;
    }

    public static int getRecommenderID()
    {
        try {
            // If the RECOMMENDER_ID key is absent, Bundle.getInt returns 0, which is the same
            // value the not-found branch returns.
            return s_activity.getPackageManager().getApplicationInfo(s_activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("RECOMMENDER_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getImei()
    {
        return ((TelephonyManager) s_activity.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
    }

    public static String md5(String s)
    {
        try {
            // Signum 1 makes the digest read as a positive number, and %032x pads with leading
            // zeros, so a digest starting with byte 0x0f still yields all 32 hex characters.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
