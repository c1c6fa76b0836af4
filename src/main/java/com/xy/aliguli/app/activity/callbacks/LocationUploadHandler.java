/*
 * Handles the response to the location upload posted by LocationStateReceiver, and reaches the
 * fragment through that receiver.
 */
package com.xy.aliguli.app.activity.callbacks;


import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;

class LocationUploadHandler extends AsyncHttpResponseHandler
{
    final LocationStateReceiver receiver;

    LocationUploadHandler(LocationStateReceiver locationstatereceiver) {
    super();
    receiver = locationstatereceiver;
    }

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The flag is set on any success, before the body is checked, which stops further uploads.
        // A failure leaves it false, so the next location broadcast posts again.
        receiver.fragment.app.locationUploaded=true;
		System.out.println("onSuccess---->"+statusCode);
		if(responseBody!=null)
		{
			String resultJson=new String(responseBody);
			
			System.out.println("onSuccess---->"+resultJson);
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		System.out.println("onFailure---->"+statusCode);
		if(responseBody!=null)
		{
			System.out.println("onFailure---->"+new String(responseBody));
		}
	}
}
