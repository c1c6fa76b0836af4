/*
 * A short toast centred vertically, whose view is inflated from the alert_toast layout;
 * showMessage writes the text into that layout's text view and then shows the toast.
 */
package com.xy.aliguli.app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.aliguli.app.R;

public class CustomToast extends Toast {
	
	private TextView messageView;
	public CustomToast(Context context) {
		super(context);
        LayoutInflater inflate =
            (LayoutInflater)context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.alert_toast,null);
        messageView = (TextView)v.findViewById(R.id.tv_contant);
        // Offsets of 0 keep it at the exact vertical centre.
        this.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        this.setDuration(Toast.LENGTH_SHORT);
        this.setView(v);
	}
	public void showMessage(String message){
		messageView.setText(message);
		this.show();
	}
}
