/*
 * Lets the user pick weekdays for a repeat rule. Each day row uses DayToggleListener to toggle its
 * index, from "0" for Monday to "6" for Sunday, in tempDays and to update its checkbox. Confirm
 * copies tempDays into confirmedDays when tempDays is non-empty, and cancel just closes. Callers
 * open the dialog with setSelectedDays, which seeds both lists and the checkboxes and then shows
 * it, and read the result with getSelectedDays after it closes.
 */
package com.xy.aliguli.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.DimensionUtils;

import java.util.ArrayList;

/**
 * 选择重复频率
 */
public class RepeatDialog extends Dialog {

	private Button confirmButton, cancelButton;
	/**
	 * Kept so that RepeatConfirmListener can read the string resource and build its toast.
	 */
	Context context;
	
	private RelativeLayout mondayLayout;
	
	private RelativeLayout tuesdayLayout;
	
	private RelativeLayout wednesdayLayout;
	
	private RelativeLayout thursdayLayout;
	
	private RelativeLayout fridayLayout;
	
	private RelativeLayout saturdayLayout;
	
	private RelativeLayout sundayLayout;
	
	private CheckBox mondayCheckBox;
	
	private CheckBox tuesdayCheckBox;
	
	private CheckBox wednesdayCheckBox;
	
	private CheckBox thursdayCheckBox;
	
	private CheckBox fridayCheckBox;
	
	private CheckBox saturdayCheckBox;
	
	private CheckBox sundayCheckBox;
	
	/**
	 * Day rows in Monday-to-Sunday order; the array position is the day index.
	 */
	private RelativeLayout dayLayouts[];
	
	/**
	 * Same order as dayLayouts; DayToggleListener reaches each checkbox by index.
	 */
	CheckBox dayCheckBoxes[];
	
	/**
	 * Committed selection, changed only by setSelectedDays and by a non-empty confirm; its entries
	 * are Strings "0" to "6".
	 */
	ArrayList confirmedDays = new ArrayList();
	/**
	 * Working selection toggled by the day rows; cancelling leaves it as toggled until the next
	 * setSelectedDays resets it.
	 */
	ArrayList tempDays = new ArrayList();

	public RepeatDialog(Context context) {
		super(context, R.style.loading_dialog);

		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loadingLayout = inflater.inflate(R.layout.dialog_repeat, null);
		
		confirmButton = (Button) loadingLayout.findViewById(R.id.confirm);
		cancelButton = (Button) loadingLayout.findViewById(R.id.cancel);
		
		mondayLayout = (RelativeLayout) loadingLayout.findViewById(R.id.monday);
		tuesdayLayout = (RelativeLayout) loadingLayout.findViewById(R.id.tuesday);
		wednesdayLayout = (RelativeLayout) loadingLayout.findViewById(R.id.wednesday);
		thursdayLayout = (RelativeLayout) loadingLayout.findViewById(R.id.thursday);
		fridayLayout = (RelativeLayout) loadingLayout.findViewById(R.id.friday);
		saturdayLayout = (RelativeLayout) loadingLayout.findViewById(R.id.saturday);
		sundayLayout = (RelativeLayout) loadingLayout.findViewById(R.id.sunday);
		
		mondayCheckBox = (CheckBox) loadingLayout.findViewById(R.id.monday_cb);
		tuesdayCheckBox = (CheckBox) loadingLayout.findViewById(R.id.tuesday_cb);
		wednesdayCheckBox = (CheckBox) loadingLayout.findViewById(R.id.wednesday_cb);
		thursdayCheckBox = (CheckBox) loadingLayout.findViewById(R.id.thursday_cb);
		fridayCheckBox = (CheckBox) loadingLayout.findViewById(R.id.friday_cb);
		saturdayCheckBox = (CheckBox) loadingLayout.findViewById(R.id.saturday_cb);
		sundayCheckBox = (CheckBox) loadingLayout.findViewById(R.id.sunday_cb);
				
		dayLayouts = new RelativeLayout[]{mondayLayout, tuesdayLayout, wednesdayLayout, 
										thursdayLayout, fridayLayout, saturdayLayout, sundayLayout};
		
		dayCheckBoxes = new CheckBox[]{mondayCheckBox, tuesdayCheckBox, wednesdayCheckBox, 
				thursdayCheckBox, fridayCheckBox, saturdayCheckBox, sundayCheckBox};

		// The back key cannot close it; only the cancel and confirm buttons do.
		this.setCancelable(false);
		this.setContentView(loadingLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		Window window = this.getWindow();
		window.setBackgroundDrawableResource(R.drawable.alert_dialog_bg);
		window.setGravity(Gravity.CENTER_VERTICAL);
		// 280 dp wide and as tall as its content.
		window.setLayout(DimensionUtils.dpToPx(context, 280.0f),ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Listener i gets i as a String. For example, i = 2 gives "2", which is the Wednesday row
		// and dayCheckBoxes[2].
		for(int i=0;i<dayLayouts.length;i++){
			String value= ""+i;
			dayLayouts[i].setOnClickListener(new DayToggleListener(this, value));
		}
		
		cancelButton.setOnClickListener(new RepeatCancelListener(this));
		confirmButton.setOnClickListener(new RepeatConfirmListener(this));
	}
	
	/**
	 * Returns the list itself, not a copy, so it reflects later confirms and setSelectedDays
	 * calls.
	 */
	public ArrayList getSelectedDays(){
		return confirmedDays;
	}
	
	/** 显示时设置选中哪些天 */
	public void setSelectedDays(ArrayList days){
		// Both lists start from the given days, so cancelling leaves confirmedDays as passed in.
		// A copy is read, as days may be confirmedDays itself, which is cleared next.
		days = new ArrayList(days);
		confirmedDays.clear();
		confirmedDays.addAll(days);
		
		tempDays.clear();
		tempDays.addAll(days);
		
		// Only the given days stay checked. Each entry must be a String from "0" to "6", or the
		// cast, parseInt or array access throws.
		for(int i=0;i<dayCheckBoxes.length;i++){
			dayCheckBoxes[i].setChecked(false);
		}
		for(int i=0;i<days.size();i++){
			String day = (String) days.get(i);
			dayCheckBoxes[Integer.parseInt(day)].setChecked(true);
		}
		
		// Seeding also shows the dialog, so callers need no separate show call.
		this.show();
	}	

}
