/*
 * Handles the profile response. It hides progress, parses the body and passes the whole object to
 * applyUserInfo only when status is 0. A missing body shows load_failure, and so does every
 * onFailure call, including the one made when the body is not JSON.
 */
package com.xy.aliguli.app.activity.callbacks;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;

import org.apache.http.Header;

class ProfileInfoHandler extends AsyncHttpResponseHandler {
    final HomeFragment fragment;

    ProfileInfoHandler(HomeFragment homefragment) {
    super();
    fragment = homefragment;
    }

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {		
		fragment.hideProgress();
		if(responseBody!=null)
		{
			String resultJson=new String(responseBody);
			
			System.out.println("onSuccess-------->resultJson="+resultJson);
				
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
			
			// A parsed reply with another status, or with no status, is dropped silently and no
			// message is shown.
			if(jo!=null && jo.containsKey("status") && jo.getIntValue("status")==0)
			{
				fragment.applyUserInfo(jo);
			}
		}
		else
		{
			fragment.showMessage(fragment.getString(R.string.load_failure));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		fragment.hideProgress();
		if(responseBody!=null)
		{
			String responseString=new String(responseBody);
			System.out.println("onFailure-------->responseString="+responseString+",statusCode="+statusCode);
		}
		
		fragment.showMessage(fragment.getString(R.string.load_failure));
	}
}
