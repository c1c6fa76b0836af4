/*
 * Edits an elder's profile (nickname, sex, birthday and avatar) held in the app's OldInfoEntity,
 * and posts changes to the server. onCreate reads the profile and the remark and no_back extras.
 * initViews then fills the fields and builds the year, month and day wheels, and bindListeners
 * wires the controls. The title bar's right button checks the nickname and birthday, then uploads
 * the avatar if one was cropped and otherwise the info form; the infoChanged and avatarChanged
 * flags decide whether anything is sent. A picked image returns through onActivityResult to the
 * crop screen, and then handleCropResult saves a 100x100 PNG and points headerPath at it.
 */
package com.xy.aliguli.app.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.util.BitmapUtils;
import com.xy.aliguli.app.util.StoragePaths;
import com.xy.aliguli.app.util.StringUtils;
import com.xy.aliguli.app.view.RoundImageView;
import com.xy.aliguli.app.view.wheel.NumericWheelAdapter;
import com.xy.aliguli.app.view.wheel.OnWheelChangedListener;
import com.xy.aliguli.app.view.wheel.OnWheelScrollListener;
import com.xy.aliguli.app.view.wheel.WheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * <p>
 * 老人信息设置界面
 * </p>
 */
public class OldInfoActivity extends BaseActivity implements Handler.Callback,
		View.OnClickListener {

	private ImageView titleLeftImage;
	private TextView titleText;
	private Button rightButton;
	private RoundImageView headerImage;
	private Button confirmButton;
	private Button cancelButton;
	EditText nicknameEdit;
	private EditText phoneEdit;
	TextView birthdayText;
	private RadioGroup sexGroup;
	private RadioButton maleButton, femaleButton;
	WheelView yearWheel;
	WheelView monthWheel;
	WheelView dayWheel;
	int currentYear;
	int currentMonth;
	int currentDay;
	private LinearLayout dateLayout;
	/**
	 * Starts as the default header file. After a successful crop it switches to tempPath. It is
	 * the file uploadAvatar sends and the source that request code 9163 crops.
	 */
	String headerPath=StoragePaths.getImageDir()+File.separator+"old_header.jpg";
	private String tempPath=StoragePaths.getImageDir()+File.separator+"old_temp.jpg";
	String defaultHeaderPath = StoragePaths.getImageDir() +File.separator+ "old_header.jpg";
	private RelativeLayout datetimeLayout;
	Handler handler;
	/**
	 * Set by the birthday confirm, by the date dialog message and by sex changes; together with
	 * avatarChanged it gates whether the complete button uploads anything.
	 */
	boolean infoChanged=false;
	private boolean avatarChanged=false;
	/** 是不是不需要返回的 */
	private boolean noBack=false;
	/**
	 * Shared profile from the application object. When it is null, initViews skips filling the
	 * form and never looks up the wheels, and both upload methods send nothing.
	 */
	OldInfoEntity userInfo;
	/** 是否备注编辑模式 */
	boolean remarkMode=false;
	private TextView tipText;
	/**
	 * Year wheel index 0 is minYear, so the year equals minYear plus the index; for example 2024
	 * is index 89.
	 */
	private final int minYear=1935;
	private final int maxYear=2035;
	String username;
	 /**
	  * "0" for male, "1" for female, matching the radio group child index that initViews checks
	  * from the stored value.
	  */
	 String sex="0";

	/**
	 * 根据 年，月 获取对应的天数
	 */
	int daysInMonth(int year, int month) {
		// month is 1-based. Setting the day to 1 keeps today's day of month from spilling into the
		// next month, so daysInMonth(2024, 2) gives 29.
		Calendar mycal = Calendar.getInstance();
		mycal.set(Calendar.YEAR, year);
		mycal.set(Calendar.DATE, 1);
		mycal.set(Calendar.MONTH, month - 1);
		return mycal.getActualMaximum(Calendar.DATE);

	}

	private String formatDate(String year, String month, String day) {
		// Pads a single-digit month or day, so ("2024", "3", "7") becomes "2024-03-07".
		if (month.length() <= 1) {
			month = "0" + month;
		}
		if (day.length() <= 1) {
			day = "0" + day;
		}
		return year + "-" + month + "-" + day;
	}

	/**
	 * 处理剪裁后的照片
	 */
	private void handleCropResult(int resultCode, Intent result) {
		FileOutputStream stream=null;
		// headerPath switches to the temp file and avatarChanged is set only after the PNG write
		// succeeds, so a failed write keeps the previous avatar path.
		if (resultCode == RESULT_OK) {
			// The crop output always has the same URI, and clearing the drawable first makes
			// setImageURI reload it rather than skip an unchanged URI.
			headerImage.setImageDrawable(null);
			headerImage.setImageURI(Crop.getOutput(result));
			try {
				
				headerImage.setDrawingCacheEnabled(true);
				// The displayed drawable is scaled to 100x100 before saving, so the uploaded file
				// is small whatever size the crop produced.
				Bitmap smallBitmap = Bitmap.createScaledBitmap(
						BitmapUtils.drawableToBitmap(headerImage
								.getDrawable()), 100, 100, true);
				headerImage.setDrawingCacheEnabled(false);
				File tempFile = new File(tempPath);
				if (tempFile.exists()) {
					tempFile.delete();
				}
				stream = new FileOutputStream(tempPath);
				smallBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				headerPath = tempPath;
				avatarChanged = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// The stream is flushed and closed even when scaling or compressing throws.
				try {
					if (stream != null) {
						stream.flush();
						stream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 开始剪裁照片
	 */
	private void startCrop(Uri source) {
		// Every crop writes to the same "cropped" file in the cache directory, overwriting the
		// last one; asSquare fixes a 1:1 aspect.
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
		new Crop(source).output(destination).asSquare().start(this);

	}

	/**
	 * Posts the image file at the given path as a multipart field, with the user name and the
	 * profile's imei as "mobile". If the file cannot be opened, the exception is logged and no
	 * request is made.
	 */
	private void uploadAvatar(String headerPath) {
		try {

			if (userInfo != null) {
				RequestParams rp = new RequestParams();
				String mobile = userInfo.getImei();

				rp.put("user", username);
				rp.put("mobile", mobile);
				rp.put("action", "cdma");
				rp.put("pic", new File(headerPath));
				AsyncHttpUtil.post(
						"https://api.app.example//user/upload.php", rp,
						new AvatarUploadHandler(this, mobile));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 上传用户信息
	 */
	final void uploadInfo() {
		// Sends the nickname, the sex code and the birthday exactly as birthdayText shows it;
		// AsyncHttpUtil posts asynchronously and OldInfoSaveHandler receives the result.
		try {

			if (userInfo != null) {
				RequestParams rp = new RequestParams();
				String mobile = userInfo.getImei();

				rp.put("user", username);
				rp.put("mobile", mobile);
				rp.put("nickname",nicknameEdit.getText().toString());
				rp.put("sex", sex);
				rp.put("birthday", birthdayText.getText().toString());

				rp.put("action", "cdma");
				AsyncHttpUtil.post(
						"https://api.app.example//user/setinfo.php", rp,
						new OldInfoSaveHandler(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 加载头像 */
	private void loadHeader() {
		// dismissLoading runs even when there is no profile, so a loading dialog opened earlier is
		// closed in both cases.
		if (userInfo != null) {
			ImageLoader.getInstance().displayImage(userInfo.getHeaderUrl(), headerImage);
		}
		dismissLoading();
	}

	/**
	 * 设置时间滚轮
	 */
	public void setupWheels(Calendar now) {

		int year_num = now.get(Calendar.YEAR);
		// Calendar months are zero-based, so month_num is already the month wheel index; the day
		// index is day minus one.
		int month_num = now.get(Calendar.MONTH); // 月从0开始计算
		int day_num = now.get(Calendar.DAY_OF_MONTH);
		
		int hour_num=now.get(Calendar.HOUR_OF_DAY);
		int min_num=now.get(Calendar.MINUTE); 

		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(minYear, maxYear);
		yearWheel.setAdapter(yearAdapter);
		yearWheel.setCurrentItem(year_num - minYear);// 初始化时显示的数据
		yearWheel.setCyclic(true);// 可循环滚动

		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12, "%02d");
		monthWheel.setAdapter(monthAdapter);
		monthWheel.setCurrentItem(month_num);
		monthWheel.setCyclic(true);

		// The day range comes from the wheels' current year and month; for example year index 89
		// (2024) and month index 1 give days 1 to 29.
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(1, daysInMonth(yearWheel.getCurrentItem() + minYear, monthWheel.getCurrentItem() + 1), "%02d");

		dayWheel.setAdapter(dayAdapter);
		dayWheel.setCurrentItem(day_num - 1);
		dayWheel.setCyclic(true);

		// 年、月共用同一个监听器
		OnWheelChangedListener wheelListener_date = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, final int oldValue, final int newValue) {
				// 判断大小月及是否闰年,用来确定"日"的数据
				NumericWheelAdapter dayAdapter = new NumericWheelAdapter(1, daysInMonth(yearWheel.getCurrentItem() + minYear, monthWheel.getCurrentItem() + 1),
						"%02d");
				// Only the adapter is replaced; setAdapter keeps the day wheel's current item within
				// the new days, so the 31st becomes the month's last day.
				dayWheel.setAdapter(dayAdapter);
			}

		};

		// No-op scroll listener on the day wheel.
		OnWheelScrollListener wheelListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

			}
		};

		yearWheel.addChangingListener(wheelListener_date);
		monthWheel.addChangingListener(wheelListener_date);
		dayWheel.addScrollingListener(wheelListener);
	}
	protected void initViews() {
		cancelButton = (Button) findViewById(R.id.cancel);
		confirmButton = (Button) findViewById(R.id.confirm);
		tipText=(TextView) findViewById(R.id.textView1);
		datetimeLayout = (RelativeLayout) findViewById(R.id.datetime_layout);
		titleLeftImage = (ImageView) findViewById(R.id.public_titlebar_image_left);
		// With noBack the back arrow stays in the layout but is hidden.
		if (noBack) {
			titleLeftImage.setVisibility(View.INVISIBLE);
		}
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.old_info_title));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.complete));
		headerImage = (RoundImageView) findViewById(R.id.riv_header_image);
		nicknameEdit = (EditText) findViewById(R.id.ev_nickname);
		phoneEdit = (EditText) findViewById(R.id.ev_phonenumber);
		sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
		maleButton = (RadioButton) findViewById(R.id.radioButton1);
		femaleButton = (RadioButton) findViewById(R.id.radioButton2);
		birthdayText = (TextView) findViewById(R.id.tv_birthday_year);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		// These seed the DatePickerDialog built in onCreateDialog; currentMonth is zero-based.
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DATE);
		if (userInfo != null) {
			nicknameEdit.setText(userInfo.getNickname(userInfo.getImei()));
			try {
				// Puts the cursor after the nickname; any failure is ignored.
				nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
			} catch (Exception e) {
			}
			phoneEdit.setText(userInfo.getImei());
			loadHeader();
			
			if (!StringUtils.isNullOrEmpty(userInfo.getSex())) {
				// The stored sex string is parsed as a child index of sexGroup, so "1" checks the
				// second radio button.
				RadioButton button = (RadioButton) sexGroup
						.getChildAt(Integer
								.parseInt(userInfo.getSex()));
				button.setChecked(true);
				sex = userInfo.getSex();
			}
			// cal defaults to today. A stored "yyyy-MM-dd" birthday overrides it, except one
			// starting with "0000", which counts as unset. For example, "1950-06-15" sets month
			// index 5.
			Calendar cal=Calendar.getInstance();
			if (!StringUtils.isNullOrEmpty(userInfo
					.getBirthday())&&!userInfo
					.getBirthday().startsWith("0000")) {
				birthdayText.setText(userInfo.getBirthday());
				String[] bday=userInfo.getBirthday().split("-");
				cal.set(Integer.parseInt(bday[0]),Integer.parseInt(bday[1])-1,Integer.parseInt(bday[2]));
			}
			/** 备注模式特殊处理 */
			if (remarkMode) {
				tipText.setVisibility(View.GONE);
				phoneEdit.setTextColor(Color.parseColor("#aaaaaa"));
				birthdayText.setTextColor(Color.parseColor("#aaaaaa"));
				maleButton.setTextColor(Color.parseColor("#aaaaaa"));
				femaleButton.setTextColor(Color.parseColor("#aaaaaa"));
			}
			// The wheels are looked up only when a profile exists; the confirm case in onClick
			// checks yearWheel for null because of this.
			yearWheel = (WheelView) findViewById(R.id.years);
			monthWheel = (WheelView) findViewById(R.id.months);
			dayWheel = (WheelView) findViewById(R.id.day);
			setupWheels(cal);
		}
	}
	protected void bindListeners() {
		// In remark mode the avatar, date row and panel buttons get no click listener, and the
		// phone and sex controls are disabled; only the nickname watcher is added.
		if (!remarkMode) {
			cancelButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);
			headerImage.setOnClickListener(this);
			dateLayout.setOnClickListener(this);
		}

		nicknameEdit.addTextChangedListener(new RemarkTextWatcher(this));
		if (!remarkMode) {
			phoneEdit.addTextChangedListener(new PhoneWatcher(this));
			sexGroup.setOnCheckedChangeListener(new SexCheckListener(this));
		} else {
			phoneEdit.setEnabled(false);
			sexGroup.setEnabled(false);
			maleButton.setEnabled(false);
			femaleButton.setEnabled(false);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 100 comes from dateSetListener. It writes an unpadded date, for example
		// 2024-3-7, to the text and to the profile. Returning false lets the Handler's own
		// handleMessage run as well.
		switch (msg.what) {
		case 100:
			birthdayText.setText(new StringBuilder().append(currentYear)
					.append("-").append(currentMonth + 1).append("-")
					.append(currentDay));
			if (userInfo != null) {
				userInfo.setBirthday(new StringBuilder()
						.append(currentYear).append("-").append(currentMonth + 1)
						.append("-").append(currentDay).toString());
			}
			infoChanged=true;
			break;
		default:
			break;
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// Request code 9162 crops the URI returned in the result intent, and 9163 crops the file
		// at headerPath. Crop results go to handleCropResult, and super is called for every code.
		if (requestCode == 9162&&resultCode==RESULT_OK) {
			startCrop(result.getData());
		}else if (requestCode==9163&&resultCode==RESULT_OK) {
			startCrop(Uri.fromFile(new File(headerPath)));
		}
		else if (requestCode == Crop.REQUEST_CROP) {
			handleCropResult(resultCode, result);
		}
		super.onActivityResult(requestCode, resultCode, result);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.riv_header_image:
			// 选择图片
			if (!remarkMode) {
				DialogUtils.showRadioDialog(this, "",
						getResources().getStringArray(R.array.photo_menu),
						new AvatarSourceListener(OldInfoActivity.this), true,
						null);
			}
			break;
		case R.id.ll_date:
			// The date row toggles the wheel panel. When the birthday is empty, opening the panel
			// first fills in today's padded date, so the completion check then sees a birthday.
			if (datetimeLayout.getVisibility() == View.VISIBLE) {
				datetimeLayout.setVisibility(View.GONE);
			} else {
				if (StringUtils
						.isNullOrEmpty(birthdayText.getText().toString())) {
					Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DAY_OF_MONTH);
					String formatStr = formatDate(year + "", (month + 1) + "",
							day + "");
					birthdayText.setText(formatStr);

				}
				datetimeLayout.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.cancel:
			datetimeLayout.setVisibility(View.GONE);
			break;
		case R.id.confirm:
			// Without a profile the wheels were never looked up, so the panel only closes.
			if (yearWheel == null) {
				datetimeLayout.setVisibility(View.GONE);
				break;
			}
			// Builds the date from the wheel indices; for example year 89, month 1 and day 28 give
			// "2024-02-29".
			String formatStr = formatDate(""+(minYear+yearWheel.getCurrentItem()),
					"" + (monthWheel.getCurrentItem() + 1), ""
							+ (dayWheel.getCurrentItem() + 1));
			birthdayText.setText(formatStr);
			datetimeLayout.setVisibility(View.GONE);
			infoChanged=true;
			break;
		case R.id.public_titlebar_button_right:
			// Requires a non-empty nickname and a birthday that does not start with "0000". The
			// loading dialog appears only if something changed and a profile exists. When
			// avatarChanged is set, this click calls only uploadAvatar; when nothing changed, no
			// request is made.
			if (!remarkMode) {
				if (nicknameEdit != null
						&& !this.nicknameEdit.getText().toString().isEmpty()) {
					
					if (birthdayText != null
							&& !StringUtils.isNullOrEmpty(birthdayText.getText().toString())&&!birthdayText.getText().toString().startsWith("0000")) {
						if (avatarChanged||infoChanged) {
							if(userInfo != null){
							showLoading(getString(R.string.uploading));}
						}
						if (avatarChanged) {
							uploadAvatar(headerPath);
						}else if (infoChanged) {
							uploadInfo();
						}
					} else {
						showToastResId(R.string.birthday_hint);
					}

				} else {
					showToastResId(R.string.nickname_hint);
				}
			} else {// 备注模式
				// Remark mode stores the nickname on the profile without any upload, then closes.
				if (userInfo != null) {
					userInfo.setNickname(nicknameEdit.getText().toString());
				}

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
	/**
	 * 性别选择检测
	 */
	class SexCheckListener implements RadioGroup.OnCheckedChangeListener {
		OldInfoActivity baseActivity;
		/**
		 * 性别 男0 女 1
		 */
		
		public SexCheckListener(OldInfoActivity baseActivity) {
			super();
			this.baseActivity = baseActivity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any checked change marks the info as changed, including an id outside both cases,
			// which leaves sex as it was.
			infoChanged = true;
			switch (checkedId) {
			case R.id.radioButton1:
				sex = "0";
				break;
			case R.id.radioButton2:
				sex = "1";
				break;
			default:
				break;
			}
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before initViews and bindListeners because both read noBack and
		// remarkMode.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_info);
		handler = new Handler(this);
		userInfo = app.getOldInfo();
		username = app.getPersonInfo().getUsername(this);
		noBack = getIntent().getBooleanExtra("no_back", false);
		remarkMode = getIntent().getBooleanExtra("remark", false);
		initViews();
		bindListeners();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 builds a DatePickerDialog seeded with the current fields; any other id returns
		// null.
		switch (id) {
		case 1:
			return new DatePickerDialog(this, dateSetListener, currentYear,
					currentMonth, currentDay);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picked values are stored and message 100 is posted, so handleMessage updates the
			// text. Without a handler nothing is stored.
			if (handler != null) {
				currentYear = year;
				currentMonth = monthOfYear;
				currentDay = dayOfMonth;
				handler.sendEmptyMessage(100);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		 // With noBack the Back key is consumed and a toast is shown; other keys, and Back
		 // otherwise, go to the default handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK){
			 // 禁用返回
			 if (noBack) {
				showToastResId(R.string.set_old_message);
				return true;
			 }
		 }
		return super.onKeyDown(keyCode, event);
		
	}
}
