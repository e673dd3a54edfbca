/* Stand-in for the cocos2d-x UPPay billing plug-in: it only logs the payment result it is handed. */
package org.cocos2dx.plugin;

import android.util.Log;

public class IAPUppay
{
    public static void payResult(int ret, String msg)
    {
        Log.i("IAPUppay", ret + " " + msg);
    }
}
