/*
 * Shows the fence switch and the fence range for the current device, both read from settings keys
 * prefixed with the device IMEI. It also publishes the chosen range to app.fenceRange. Changes are
 * handled by the listener classes attached in initListeners.
 */
package com.xy.aliguli.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;

/**
 * @description 电子围栏
 */
public class ElectronicFenceActivity extends BaseActivity {
	private ImageView backButton;
	
	private TextView titleText;
	private CheckBox fenceSwitch;
	RelativeLayout fenceLayout;
	TextView rangeText;

	String[] rangeItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electronic_fence);
		rangeItems = getResources()
				.getStringArray(R.array.ef_menu);

		initViews();
		initListeners();
	}

	protected void initViews() {
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.electronic_fence_title));

		backButton = (ImageView) findViewById(R.id.public_titlebar_image_left);

		rangeText = (TextView) findViewById(R.id.range);
		fenceLayout = (RelativeLayout) findViewById(R.id.rl_electronic_fence);

		fenceSwitch = (CheckBox) findViewById(R.id.ef_switch);
		// Settings keys are per device, for example the IMEI followed by "_electronic_fence". A
		// missing value means the fence is off and the range index is 0.
		boolean enabled = settings.getBoolean(
				app.getOldInfo().getImei() + "_electronic_fence", false);
		fenceSwitch.setChecked(enabled);
		// The range row is only ever made visible here; when the fence is off it keeps its layout
		// visibility.
		if (enabled)
			fenceLayout.setVisibility(View.VISIBLE);
		
		int current = settings.getIntWithDefault(
				app.getOldInfo().getImei() + "_fence_range", 0);
		// The stored index must lie within the ef_menu array, or this lookup throws.
		rangeText.setText(rangeItems[current]);
		
		// The last menu entry maps to 10 and every other index maps to index plus one. With four
		// entries, indexes 0, 1, 2 and 3 give 1, 2, 3 and 10.
		if(current==rangeItems.length-1){
			app.fenceRange=10;
		}else{
			app.fenceRange=(current+1);
		}
	}

	protected void initListeners() {
		fenceSwitch.setOnCheckedChangeListener(new FenceSwitchListener(this));
		fenceLayout.setOnClickListener(new FenceRangeClickListener(this));

		backButton.setOnClickListener(new CloseClickListener(this));
	}
}
