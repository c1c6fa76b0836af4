/*
 * Receives broadcasts for the fragment along two paths. A location-update action posts the user's
 * province and city while app.locationUploaded is false; LocationUploadHandler sets that flag on
 * success. Any other action reads a "message" extra and handles "getstate" device-status text and
 * "callbk" call replies. Every exception is printed and swallowed.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.loopj.android.http.RequestParams;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.adapter.DeviceListAdapter;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.util.StringUtils;

class LocationStateReceiver extends BroadcastReceiver {
    final HomeFragment fragment;

    LocationStateReceiver(HomeFragment homefragment) {
    super();
    fragment = homefragment;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
		if(intent.getAction().equals("com.aliguli.ACTION_LOCATION_UPDATE"))
		{
			if(!fragment.app.locationUploaded)
			{
			    // Without a person record or a location, nothing is sent and the flag stays false,
			    // so a later broadcast tries again.
			    if(null!=fragment.app.getPersonInfo() && null!=fragment.app.getPersonInfo().getBdLocation())
			    {
			    	BDLocation loc=fragment.app.getPersonInfo().getBdLocation();
			    	
		    		RequestParams params = new RequestParams();
					params.put("user", fragment.username);
					params.put("province", loc.getProvince());
					params.put("city", loc.getCity());
			    	AsyncHttpUtil.post("http://api.tracker.example/user/upload_ios.php", params, new LocationUploadHandler(this));
			    }
			}
		}
		else
		{
		    String msg=intent.getExtras().getString("message");

		    if(StringUtils.isNullOrEmpty(msg))
		    {
		    	
		    }
		    else
		    {
		    	if(msg.startsWith("getstate"))
		    	{
		    		// For example, "getstate$a$u1$k=123$k=1" splits into five fields. Field 2 must
		    		// equal the user name, the text after "=" in field 3 is the IMEI, and "1"
		    		// after "=" in field 4 means online. Fewer fields throw and reach the outer
		    		// catch.
		    		String[] msgArr=msg.split("\\$");
		            if(msgArr[2].equals(fragment.username) && msgArr[3].split("=")[1].equals(fragment.oldInfo.getImei()))
		            {
		            	if(msgArr[4].split("=")[1].equals("1"))
		            	{
		            		//online
		            		fragment.online=true;
		            	}
		            	else
		            	{
		            		fragment.online=false;
		            	}
		                
		                HomeFragment.handler.sendEmptyMessage(103);
		            }
		            
		            // Every listed device with a matching IMEI gets its online flag. A new adapter
		            // is then set on the grid to redraw it, even when no IMEI matched.
		            if(msgArr[2].equals(fragment.username))
		            {
		            	for(int i=0;i<fragment.oldInfoList.size();i++)
		            	{
		            		OldInfoEntity itemOldInfo=fragment.oldInfoList.get(i);
		            		if(msgArr[3].split("=")[1].equals(itemOldInfo.getImei()))
				            {
				            	if(msgArr[4].split("=")[1].equals("1"))
				            	{
				            		//online
				            		itemOldInfo.setOnline(true);
				            	}
				            	else
				            	{
				            		itemOldInfo.setOnline(false);
				            	}
				            }
		            	}
		            	
		            	fragment.deviceAdapter=new DeviceListAdapter(fragment.oldInfoList,fragment.getActivity(), fragment.deviceGrid, fragment.app.getMessageDao());
		        		fragment.deviceGrid.setAdapter(fragment.deviceAdapter);
		            }
		    	}
		    	
		    	if(msg.startsWith("callbk"))
		    	{
		    		if(msg.contains("ACK=302"))//失败
		    		{
		    			// Only the ACK=302 reply hides progress; the other branch leaves it
		    			// showing.
		    			fragment.hideProgress();
		    			fragment.showMessageRes(R.string.call_offline);
		    		}
		    		else
		    		{
		    			fragment.showMessageRes(R.string.call_online);
		    		}
		    	}
		    }
		}
		}
		catch(Exception ex)
        {
        	ex.printStackTrace();
        }
	}
}
