/*
 * Game entry activity on top of GameCenterActivity that hands its base class app-specific values
 * (download file name, exit tip, shared name, WeChat id) and passes payment results on to
 * IAPUppay. onCreate stores the instance in the static s_this and starts a background thread that
 * resolves SCREEN_SHOTS_DIR. isAppInstalled relies on s_this. notifyWhenSignup sends a signed
 * reward request over HTTP on its own thread, but only when the recommender id matches. Both
 * static helpers assume onCreate has already run.
 */
package com.uc108.mobile.ajhx;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import cn.sharesdk.ShareSDKUtils;

import com.uc108.mobile.common.CommonActivity;
import com.uc108.mobile.gamecenter.GameCenterActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.plugin.IAPUppay;

public class MainActivity extends GameCenterActivity
{
    private static final String s_saveFile = "ajhx_an.apk";
    /**
     * Stays null until the thread started in onCreate finishes createScreenShotsDir, so early
     * readers may see null.
     */
    public static String SCREEN_SHOTS_DIR;
    public static MainActivity s_this;
    private static final String s_SharedString = "anjibaohongxin";
    private static String APP_ID = "YOUR_WEIXIN_APP_ID";		//微信AppID
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // Assigned before super.onCreate so anything the base class triggers during creation can
        // already reach this instance.
        s_this = this;
        super.onCreate(savedInstanceState);
        //禁止锁屏
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        ShareSDKUtils.prepare();
        
        // Directory probing and creation touch the file system, so they run off the UI thread.
        new Thread(){
        	public void run() {
        		createScreenShotsDir();
        	}
        }.start();
        
    }
    
    static String getSreenShotsDir(){
    	return SCREEN_SHOTS_DIR;
    }
    
    /**
     * Prefers mounted external storage and otherwise uses the internal files dir, then makes a
     * per-package subfolder. For top dir /sdcard and package a.b the result is
     * /sdcard/tcy/ScreenShots/a.b/. If mkdirs fails, it falls back to the bare top dir.
     */
    private void createScreenShotsDir() {
		String strTopDir = "";
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
				strTopDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			} else {
				strTopDir = getApplication().getFilesDir().getAbsolutePath();
			}

			String strDestDir = strTopDir + "/tcy/ScreenShots/" + getPackageName() + "/";
			File dir = new File(strDestDir);
			if (dir.exists()) SCREEN_SHOTS_DIR = strDestDir;
			else {
				if (!strDestDir.endsWith(File.separator)) strDestDir = strDestDir + File.separator;
				if (dir.mkdirs()) SCREEN_SHOTS_DIR = strDestDir;
				else SCREEN_SHOTS_DIR = strTopDir;
			}
			
		} catch (Throwable t) {
			// Any failure leaves SCREEN_SHOTS_DIR at whatever top dir had been found so far.
			t.printStackTrace();
			SCREEN_SHOTS_DIR = strTopDir;
		}
	}

    public String getWeiXinAPPId()
    {
    	return APP_ID;
    }
    
    @Override
    public String getSaveFileName()
    {
    	return s_saveFile;
    }
    
    @Override
    public String getExitTip()
    {
    	return getString( R.string.exit_tip );
    }
    
	@Override
	public String getSharedName() {
		return s_SharedString;
	}
	
	/**
	 * Collects every installed package name and checks for an exact match; depends on s_this being
	 * set by onCreate.
	 */
	static boolean isAppInstalled(String packageName) {
		System.out.println("isAppInstalled++++++++++++++++++++++++++++");
		System.out.println(packageName);
		List<PackageInfo> pinfo = s_this.getPackageManager().getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		boolean bContianed = pName.contains(packageName);
		System.out.println(bContianed?"Installed":"Uninstalled");
		System.out.println("isAppInstalled------------------------------");
		return bContianed;
	}
	
	@Override
	public void notifyWhenSignup() {
		// Only signups credited to this one recommender id send the reward notification; all
		// others return without work.
		if( CommonActivity.getRecommenderID() == 109830055 ) {
			String urlString = "http://mjoy.91.com/index.php/awardaction/actionaward";
			String id = "1487";
			String app_key = "YOUR_APP_KEY";
			String imei = CommonActivity.getImei();
			String amount = "70";
			String action_id = "27";
			String award_type = "2";
			String os = "4";
			String key = "YOUR_SIGN_KEY";
			
			// The parameter values are joined in a fixed order with no separators and the sign key
			// appended. The md5 of that string is lowercased and sent as the sign parameter, so
			// changing the order would change the hash.
			String signString = id + app_key + imei + amount + action_id + award_type + os + key;
			String sign = md5(signString).toLowerCase(Locale.getDefault());
			
			StringBuilder sb = new StringBuilder(urlString);
			sb.append("?id=" + id);
			sb.append("&app_key=" + app_key);
			sb.append("&imei=" + imei);
			sb.append("&amount=" + amount);
			sb.append("&action_id=" + action_id);
			sb.append("&award_type=" + award_type);
			sb.append("&os=" + os);
			sb.append("&sign=" + sign);
			final String notifyString = sb.toString();
			
			// Android refuses network access on the UI thread, so the request runs on a new one.
			new Thread(new Runnable() {
				public void run() {
					
					HttpClient httpclient = new DefaultHttpClient();
					try {  
		                 HttpGet method = new HttpGet(notifyString);  
		                 HttpResponse response = httpclient.execute(method);  
		                 StatusLine statusLine = response.getStatusLine();  
		                 // On 200 the whole body is buffered into memory and logged under tag M.
		                 // On any other code, the body stream is closed so the connection can be
		                 // released.
		                 if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		                 	 ByteArrayOutputStream out = new ByteArrayOutputStream();  
		                     response.getEntity().writeTo(out);  
		                     out.close();  
		                     String responseString = out.toString();  
		                     if( responseString.startsWith("0|") ) {
		                    	 Log.v("M", responseString);
		                     } else {
		                    	 Log.v("M", responseString);
		                     }
		                 }  
		                 else{  
		                 	response.getEntity().getContent().close();
		                 } 
		            } catch (ClientProtocolException e) {  
		                 e.printStackTrace();  
		            } catch (IOException e) {  
		                 e.printStackTrace();  
		            }  
		            finally {
		                 // Shuts down this one-shot client whether the request succeeded or threw.
		                 httpclient.getConnectionManager().shutdown();
		            }
				}
			}).start();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    /**
	     * 支付通知，支付处理完成后，该函数会调用
	     */
	    if (null != data) {
		    int ret = 0;
		    String msg = "";
		    // 支付通知返回的结果，成功，失败，取消
			String str = data.getExtras().getString("pay_result");
			if( str.equalsIgnoreCase("success") ) {
				msg = "支付成功！";
				ret = 0; // 成功
			}
			else if ( str.equalsIgnoreCase("fail") ) {
				msg = "支付失败！";
				ret = 1; // 失败
			} else if ( str.equalsIgnoreCase("cancel") ) {
				msg = "用户取消了支付";
				ret = 2; // 取消
			}
			IAPUppay.payResult(ret, msg);
	    }
	}
}
