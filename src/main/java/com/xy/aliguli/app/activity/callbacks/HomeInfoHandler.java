/*
 * Processes the home info response for the selected device. On status 0 it applies the "info"
 * position data, derives a battery level and raises a low-battery notification at most once per
 * day per IMEI. It signals the fragment's handler with messages 101 and 103, checks the "update"
 * object against the installed version name, and finally applies account info. Message 102 is sent
 * only when "info" is absent, after positionInfo and address are reset. Parse failures and HTTP
 * failures both end in onFailure, which only hides progress and logs.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

class HomeInfoHandler extends AsyncHttpResponseHandler {
    final HomeFragment fragment;

    HomeInfoHandler(HomeFragment homefragment) {
    super();
    fragment = homefragment;
    }

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		System.out.println("onSuccess---->"+statusCode);
		if(responseBody!=null)
		{
			String resultJson=new String(responseBody);
			
			System.out.println("onSuccess---->"+resultJson);
			
			JSONObject jo;
			try
			{
				jo=JSON.parseObject(resultJson);
			}
			catch(JSONException e)
			{
				// not JSON (a gateway's error page): as a failed request
				onFailure(statusCode, headers, null, e);
				return;
			}
		
			// A null object or any status other than 0 skips everything below, including the
			// update check and applyAccountInfo.
			if(jo!=null && jo.containsKey("status") && jo.getIntValue("status")==0)
			{
			    if(jo.containsKey("info"))
			    {
			    	// "info" is read as text and parsed twice: once for position data and once for
			    	// the "kwh" battery field.
			    	fragment.applyPositionInfo(JSON.parseObject(jo.getString("info")));
			    	fragment.batteryLevel=JSON.parseObject(jo.getString("info")).getString("kwh");
				    if(StringUtils.isNullOrEmpty(fragment.batteryLevel))
				    {
				    	fragment.batteryLevel="0%";
				    }
				    
				    int power=0;
	    			try
	    			{
	    				// For example, "42%" becomes 42. Text that is not a number once "%" is
	    				// removed throws, which leaves power at 0, and 0 counts as low.
	    				power=Integer.parseInt(fragment.batteryLevel.replace("%", ""));
	    			}
	    			catch(Exception e)
	    			{
	    				
	    			}
				    
				    if(power<=25)
				    {
				    	String ts=fragment.settings.getString(fragment.app.getOldInfo().getImei()+"_battery");
				    	// The stored value is the date of the last notification. The notification
				    	// fires when nothing is stored or when that date differs from today's, so
				    	// a stored date from yesterday allows one more today.
				    	if(StringUtils.isNullOrEmpty(ts) || !(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).equals(ts))
				    	{
				    	    fragment.app.showNotification(fragment.getActivity(), fragment.getActivity().getClass(),fragment.getText(R.string.battery_low_notification_title).toString(), fragment.getText(R.string.battery_low_notification_title).toString(), fragment.getText(R.string.battery_low_notification).toString(), fragment.soundOn);
				    	    fragment.settings.putString(fragment.app.getOldInfo().getImei()+"_battery",new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				    	}
				    }
				    
				    HomeFragment.handler.sendEmptyMessage(101);
			    }
			    else
			    {
			    	// Without "info" the level is fixed at "0%", so power is 0 and the check below
			    	// always passes; only the daily date guard limits the notification.
			    	fragment.batteryLevel="0%";
			    	
			    	int power=0;
	    			try
	    			{
	    				power=Integer.parseInt(fragment.batteryLevel.replace("%", ""));
	    			}
	    			catch(Exception e)
	    			{
	    				
	    			}
				    
				    if(power<=25)
				    {
				    	String ts=fragment.settings.getString(fragment.app.getOldInfo().getImei()+"_battery");
				    	if(StringUtils.isNullOrEmpty(ts) || !(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).equals(ts))
				    	{
				    		fragment.app.showNotification(fragment.getActivity(), fragment.getActivity().getClass(),fragment.getText(R.string.battery_low_notification_title).toString(), fragment.getText(R.string.battery_low_notification_title).toString(), fragment.getText(R.string.battery_low_notification).toString(), fragment.soundOn);
				    	    fragment.settings.putString(fragment.app.getOldInfo().getImei()+"_battery",new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				    	}
				    }
			    	
			    	fragment.positionInfo = null;
				    fragment.address = fragment.getString(R.string.no_address);
				    
				    HomeFragment.handler.sendEmptyMessage(101);
			    	HomeFragment.handler.sendEmptyMessage(102);
			    }
			    
			    // The installed versionName is compared by plain string inequality, so any
			    // different version counts. Focus 0 only broadcasts the new-version action. Other
			    // values store download_url in apkUrl and open a confirm dialog with the fragment
			    // as its listener.
			    if(jo.containsKey("update") && !jo.getString("update").equals(""))
			    {
			    	PackageManager pm=fragment.getActivity().getPackageManager();		
			    	try
			    	{
			    		PackageInfo pi = pm.getPackageInfo(fragment.getActivity().getPackageName(), 0);
						String localVersion=pi.versionName;
						
				    	JSONObject uJson=jo.getJSONObject("update");
						if(!uJson.getString("version").equals(localVersion))
						{
							if(uJson.getIntValue("focus")==0)
							{
								Intent intent=new Intent();
								intent.setAction("com.aliguli.ACTION_NEW_VERSION");
								fragment.getActivity().sendBroadcast(intent);
							}
							else
							{
							    fragment.apkUrl=uJson.getString("download_url");
							
							    fragment.setButtonTexts(R.string.app_update_yes, -1);
							    fragment.showConfirmDialog(fragment.getString(R.string.app_update_content)+uJson.getString("version"), "", R.drawable.alert_new_version, fragment);
							}
						}
					} catch (Exception e) {
						// Errors from the package lookup or the update fields are only printed, so
						// message 103 and applyAccountInfo still follow.
						e.printStackTrace();
					}
			    }
			    
			    HomeFragment.handler.sendEmptyMessage(103);

				fragment.applyAccountInfo(jo);
			}
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
	    fragment.hideProgress();
		System.out.println("onFailure---->"+statusCode);
		if(responseBody!=null)
		{
			System.out.println("onFailure---->"+new String(responseBody));
		}
	}
}
