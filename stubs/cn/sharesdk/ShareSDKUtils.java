/* Stand-in for the ShareSDK plug-in, which no registry serves: it only logs that it was prepared. */
package cn.sharesdk;

import android.util.Log;

public class ShareSDKUtils
{
    public static void prepare()
    {
        Log.i("ShareSDKUtils", "prepared");
    }
}
