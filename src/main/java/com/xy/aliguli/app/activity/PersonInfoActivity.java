package com.xy.aliguli.app.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.dialog.DialogUtils;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.entity.PersonInfoEntity;
import com.xy.aliguli.app.util.BitmapUtils;
import com.xy.aliguli.app.util.StoragePaths;
import com.xy.aliguli.app.util.StringUtils;
import com.xy.aliguli.app.view.RoundImageView;
import com.xy.aliguli.app.view.wheel.NumericWheelAdapter;
import com.xy.aliguli.app.view.wheel.WheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * <p>
 * The carer's own profile: nickname, sex, birthday and avatar, as OldInfoActivity does for the
 * watch wearer; the profile is kept on the server under the carer's user name.
 * </p>
 */
public class PersonInfoActivity extends BaseActivity implements Handler.Callback,
		View.OnClickListener {

	private RoundImageView headerImage;
	EditText nicknameEdit;
	TextView birthdayText;
	private RadioGroup sexGroup;
	private RelativeLayout datetimeLayout;
	WheelView yearWheel;
	WheelView monthWheel;
	WheelView dayWheel;
	int currentYear;
	int currentMonth;
	int currentDay;
	/** headerPath moves to tempPath after a crop; the upload handler renames it back. */
	String headerPath = StoragePaths.getImageDir() + File.separator + "account_header.jpg";
	private String tempPath = StoragePaths.getImageDir() + File.separator + "account_temp.jpg";
	String defaultHeaderPath = StoragePaths.getImageDir() + File.separator + "account_header.jpg";
	Handler handler;
	boolean infoChanged = false;
	private boolean avatarChanged = false;
	PersonInfoEntity userInfo;
	String username;
	/** "0" for rbtn_sex_man, "1" for the other button. */
	String sex = "0";
	final int minYear = 1935;
	private final int maxYear = 2035;

	/**
	 * The days of a month; month is 1-based.
	 */
	int daysInMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.MONTH, month - 1);
		return cal.getActualMaximum(Calendar.DATE);
	}

	private String formatDate(int year, int month, int day) {
		return String.format("%d-%02d-%02d", year, month, day);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		handler = new Handler(this);
		userInfo = app.getPersonInfo();
		username = userInfo.getUsername(this);
		initViews();
		bindListeners();
	}

	protected void initViews() {
		((TextView) findViewById(R.id.public_titlebar_title)).setText(getString(R.string.person_info_title));
		Button rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setText(getString(R.string.complete));
		headerImage = (RoundImageView) findViewById(R.id.riv_header_image);
		nicknameEdit = (EditText) findViewById(R.id.ev_nickname);
		sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
		birthdayText = (TextView) findViewById(R.id.tv_birthday_year);
		datetimeLayout = (RelativeLayout) findViewById(R.id.datetime_layout);
		yearWheel = (WheelView) findViewById(R.id.years);
		monthWheel = (WheelView) findViewById(R.id.months);
		dayWheel = (WheelView) findViewById(R.id.day);

		Calendar cal = Calendar.getInstance();
		currentYear = cal.get(Calendar.YEAR);
		currentMonth = cal.get(Calendar.MONTH);
		currentDay = cal.get(Calendar.DATE);
		nicknameEdit.setText(userInfo.getNickname());
		if (!StringUtils.isNullOrEmpty(userInfo.getSex())) {
			sex = userInfo.getSex();
			((RadioButton) sexGroup.getChildAt(Integer.parseInt(sex))).setChecked(true);
		}
		if (!StringUtils.isNullOrEmpty(userInfo.getBirthday())) {
			birthdayText.setText(userInfo.getBirthday());
			String[] bday = userInfo.getBirthday().split("-");
			cal.set(Integer.parseInt(bday[0]), Integer.parseInt(bday[1]) - 1, Integer.parseInt(bday[2]));
		}
		if (!StringUtils.isNullOrEmpty(userInfo.getHeaderUrl())) {
			ImageLoader.getInstance().displayImage(userInfo.getHeaderUrl(), headerImage);
		}
		setupWheels(cal);
	}

	private void setupWheels(Calendar cal) {
		yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
		yearWheel.setCurrentItem(cal.get(Calendar.YEAR) - minYear);
		yearWheel.setCyclic(true);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		monthWheel.setCurrentItem(cal.get(Calendar.MONTH));
		monthWheel.setCyclic(true);
		dayWheel.setAdapter(new NumericWheelAdapter(1, daysInMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1), "%02d"));
		dayWheel.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1);
		dayWheel.setCyclic(true);
		// Year and month resize the day list once a drag ends.
		yearWheel.addScrollingListener(new PersonInfoYearMonthListener(this));
		monthWheel.addScrollingListener(new PersonInfoYearMonthListener(this));
		dayWheel.addScrollingListener(new PersonInfoWheelListener(this));
	}

	protected void bindListeners() {
		headerImage.setOnClickListener(this);
		findViewById(R.id.ll_date).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
		sexGroup.setOnCheckedChangeListener(new PersonInfoSexListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.riv_header_image:
			DialogUtils.showRadioDialog(this, "",
					getResources().getStringArray(R.array.photo_menu),
					new PersonInfoAvatarSourceListener(this), true, null);
			break;
		case R.id.ll_date:
			datetimeLayout.setVisibility(datetimeLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.cancel:
			datetimeLayout.setVisibility(View.GONE);
			break;
		case R.id.confirm:
			birthdayText.setText(formatDate(minYear + yearWheel.getCurrentItem(),
					monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1));
			datetimeLayout.setVisibility(View.GONE);
			infoChanged = true;
			break;
		case R.id.public_titlebar_button_right:
			if (nicknameEdit.getText().toString().isEmpty()) {
				showToastResId(R.string.nickname_hint);
				break;
			}
			if (!nicknameEdit.getText().toString().equals(userInfo.getNickname())) {
				infoChanged = true;
			}
			if (avatarChanged) {
				showLoading(getString(R.string.uploading));
				uploadAvatar();
			} else if (infoChanged) {
				showLoading(getString(R.string.uploading));
				uploadInfo();
			} else {
				finish();
			}
			break;
		case R.id.public_titlebar_image_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void uploadAvatar() {
		try {
			RequestParams rp = new RequestParams();
			rp.put("user", username);
			rp.put("mobile", username);
			rp.put("pic", new File(headerPath));
			AsyncHttpUtil.post("https://api.app.example//user/upload.php", rp,
					new PersonInfoAvatarUploadHandler(this));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传用户信息
	 */
	void uploadInfo() {
		RequestParams rp = new RequestParams();
		rp.put("user", username);
		rp.put("mobile", username);
		rp.put("nickname", nicknameEdit.getText().toString());
		rp.put("sex", sex);
		rp.put("birthday", birthdayText.getText().toString());
		AsyncHttpUtil.post("https://api.app.example//user/setinfo.php", rp,
				new PersonInfoSaveHandler(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		if (requestCode == 9162 && resultCode == RESULT_OK) {
			startCrop(result.getData());
		} else if (requestCode == 9163 && resultCode == RESULT_OK) {
			startCrop(Uri.fromFile(new File(headerPath)));
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCropResult(resultCode, result);
		}
		super.onActivityResult(requestCode, resultCode, result);
	}

	private void startCrop(Uri source) {
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
		new Crop(source).output(destination).asSquare().start(this);
	}

	/**
	 * Shows the cropped image and keeps it as a 100x100 PNG at tempPath for the upload.
	 */
	private void handleCropResult(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			headerImage.setImageDrawable(null);
			headerImage.setImageURI(Crop.getOutput(result));
			Bitmap smallBitmap = Bitmap.createScaledBitmap(
					BitmapUtils.drawableToBitmap(headerImage.getDrawable()), 100, 100, true);
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(tempPath);
				smallBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				headerPath = tempPath;
				avatarChanged = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 100) {
			birthdayText.setText(formatDate(currentYear, currentMonth + 1, currentDay));
			infoChanged = true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			return new DatePickerDialog(this, new PersonInfoDatePickerListener(this),
					currentYear, currentMonth, currentDay);
		}
		return null;
	}
}
