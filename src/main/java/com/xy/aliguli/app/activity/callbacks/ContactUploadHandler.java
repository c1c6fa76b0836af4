/*
 * Handles the contacts upload response. Only a success with a body stores lastContactId in the
 * fragment's settings under the user name plus "_contact", so the stored value changes only after
 * the server answered. Failures just log the status and body.
 */
package com.xy.aliguli.app.activity.callbacks;


import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;

class ContactUploadHandler extends AsyncHttpResponseHandler {
    final HomeFragment fragment;
    /**
     * The id is given at construction and is written only by onSuccess.
     */
    private final int lastContactId;

    ContactUploadHandler(HomeFragment homefragment, int lastContactId) {
    super();
    fragment = homefragment;
	this.lastContactId = lastContactId;
    }

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        System.out.println("API_CONTACTS onSuccess---->"+statusCode);
		if(responseBody!=null)
		{
			String resultJson=new String(responseBody);
			
			System.out.println("API_CONTACTS onSuccess---->"+resultJson);
    		fragment.settings.putInt(fragment.username+"_contact", lastContactId);
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{
		System.out.println("API_CONTACTS onFailure---->"+statusCode);

		if(responseBody!=null)
		{
			System.out.println("API_CONTACTS onFailure---->"+new String(responseBody));
		}
	}
}
