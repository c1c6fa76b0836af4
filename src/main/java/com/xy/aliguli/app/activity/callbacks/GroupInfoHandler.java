/*
 * Handles the group info response. It hides progress, parses the body as JSON and shows the
 * server's "content" text when status is missing or non-zero. Any "list" array goes to loadAdmins,
 * and the raw JSON is cached under the user name plus "_group_info". A body that fails to parse is
 * sent to onFailure, which shows the add_failure message.
 */
package com.xy.aliguli.app.activity.callbacks;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;

import org.apache.http.Header;

class GroupInfoHandler extends AsyncHttpResponseHandler {
    final HomeFragment fragment;

    GroupInfoHandler(HomeFragment homefragment) {
    super();
    fragment = homefragment;
    }

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		fragment.hideProgress();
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
		
			if(jo!=null)
			{
				if(jo.containsKey("status") && jo.getIntValue("status")==0)
				{
				}
				else
				{
					if(jo.containsKey("content"))
					{
						fragment.showMessage(jo.getString("content"));
					}
				}
				
				// The list is handled whatever the status, so an error reply that still carries a
				// list updates both the admins and the cache.
				if(jo.containsKey("list"))
				{
				    fragment.loadAdmins(jo.getJSONArray("list"));
				    fragment.settings.putString(fragment.username+"_group_info", resultJson);
				}
			}
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		fragment.hideProgress();
		fragment.showMessage(fragment.getString(R.string.add_failure));
		System.out.println("onFailure---->"+statusCode);
		if(responseBody!=null)
		{
			System.out.println("onFailure---->"+new String(responseBody));
		}
	}
}
