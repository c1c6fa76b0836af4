/*
 * Lets the user pick a date and time on five wheels and sends it as a set-system-time request for
 * the account's linked device. initViews seeds the wheels and the label from the current clock.
 * The confirm button turns the wheel positions into a two-part string through formatDateTime,
 * keeping the compact part in dateString for submit and showing the readable part. submit shows a
 * loading state, starts a one-second timer and sends the request. The reply receiver and the timer
 * task are built with this activity, and handleMessage turns message code 100 into a failure
 * toast.
 */
package com.xy.aliguli.app.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.net.ProtocolMessageBuilder;
import com.xy.aliguli.app.view.wheel.NumericWheelAdapter;
import com.xy.aliguli.app.view.wheel.WheelView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SetSysDatetimeActivity extends BaseActivity implements Handler.Callback,
        View.OnClickListener {

    private TextView titleView;
    private Button rightButton;
    private Button cancelButton;
    private Button confirmButton;
    TextView dateTimeView;
    WheelView yearWheel;
    WheelView monthWheel;
    WheelView dayWheel;
    WheelView hourWheel;
    WheelView minuteWheel;
    private RelativeLayout pickerLayout;

    Timer timer;
    private TimerTask timerTask;
    int elapsed = 0;
    boolean pending = false;
    private SetSysDatetimeReceiver replyReceiver;

    /**
     * Lower bound of the year wheel: wheel index i stands for year minYear + i, so index 89 is
     * 2024.
     */
    final int minYear = 1935;
    private final int maxYear = 2035;
    /**
     * Compact "yyyyMMdd-HHmm00" form of the chosen time, set by initViews and on confirm, and sent
     * by submit.
     */
    String dateString = "";
    Handler handler;

    /**
     * Month is 1-based here and converted to Calendar's 0-based field; for example year 2024 and
     * month 2 give 29.
     */
    final int getDaysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // Pinning the day to 1 keeps a current day such as the 31st from rolling a short month
        // over into the next one.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, month - 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // Returns "yyyyMMdd-HHmm00,yyyy-MM-dd HH:mm"
    final String formatDateTime(String year, String month, String day, String hour, String minute) {
        String dateStr = "";
        if (month.length() <= 1) {
            month = "0" + month;
        }
        if (day.length() <= 1) {
            day = "0" + day;
        }
        if (hour.length() <= 1) {
            hour = "0" + hour;
        }
        if (minute.length() <= 1) {
            minute = "0" + minute;
        }
        dateStr = year + month + day + "-" + hour + minute + "00," + year + "-" + month + "-" + day
                + " " + hour + ":" + minute;
        return dateStr;
    }

    /**
     * 初始化滚轮并设置相关属性
     */
    public void initWheels(Calendar cal) {
        // Calendar.MONTH is 0-based, so it can be used directly as the month wheel index.
        int curYear = cal.get(Calendar.YEAR);
        int curMonth = cal.get(Calendar.MONTH);
        int curDay = cal.get(Calendar.DATE);

        int curHour = cal.get(Calendar.HOUR_OF_DAY);
        int curMinute = cal.get(Calendar.MINUTE);

        // 初始化年数值
        yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
        // A year outside minYear..maxYear would give an index outside the adapter's range.
        yearWheel.setCurrentItem(curYear - minYear);
        yearWheel.setCyclic(true);

        // 初始化月数值
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        monthWheel.setCurrentItem(curMonth);
        monthWheel.setCyclic(true);

        // The day range is built from the selected year and month.
        int days = getDaysInMonth(yearWheel.getCurrentItem() + minYear,
                monthWheel.getCurrentItem() + 1);
        dayWheel.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
        // Day wheel index is day minus one, because the adapter starts at 1.
        dayWheel.setCurrentItem(curDay - 1);
        dayWheel.setCyclic(true);

        // 初始化时间数值
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hourWheel.setCurrentItem(curHour);
        hourWheel.setCyclic(true);

        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        minuteWheel.setCurrentItem(curMinute);
        minuteWheel.setCyclic(true);

        // The year and month wheels share one listener and the day, hour and minute wheels share
        // another, both built with this activity.
        DatetimeWheelScrollListener dateAdapterWheelChangedListener = new DatetimeWheelScrollListener(
                this);
        DatetimeWheelNoopListener dateWheelNoOpChangedListener = new DatetimeWheelNoopListener(
                this);

        yearWheel.addScrollingListener(dateAdapterWheelChangedListener);
        monthWheel.addScrollingListener(dateAdapterWheelChangedListener);

        dayWheel.addScrollingListener(dateWheelNoOpChangedListener);
        hourWheel.addScrollingListener(dateWheelNoOpChangedListener);
        minuteWheel.addScrollingListener(dateWheelNoOpChangedListener);
    }

    protected void initViews() {

        cancelButton = ((Button) findViewById(R.id.cancel));
        confirmButton = ((Button) findViewById(R.id.confirm));
        pickerLayout = ((RelativeLayout) findViewById(R.id.datetime_layout));

        titleView = (TextView) findViewById(R.id.public_titlebar_title);
        titleView.setText(getString(R.string.set_old_date_title));

        rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.send));

        dateTimeView = (TextView) findViewById(R.id.datetime);
        minuteWheel = ((WheelView) findViewById(R.id.minute));
        hourWheel = ((WheelView) findViewById(R.id.hour));
        yearWheel = ((WheelView) findViewById(R.id.years));
        monthWheel = ((WheelView) findViewById(R.id.months));
        dayWheel = ((WheelView) findViewById(R.id.day));

        // The same Calendar is passed to initWheels and used for the label, so the wheels and the
        // shown text start at the same moment.
        Calendar cal = Calendar.getInstance();
        int curYear = cal.get(Calendar.YEAR);
        int curMonth = cal.get(Calendar.MONTH);
        int curDay = cal.get(Calendar.DAY_OF_MONTH);
        int curHour = cal.get(Calendar.HOUR_OF_DAY);
        int curMinute = cal.get(Calendar.MINUTE);

        initWheels(cal);

        // Month is shifted to 1-based here because formatDateTime expects calendar-style months.
        String dateTimeStr = formatDateTime("" + curYear, "" + (curMonth + 1), curDay + "", curHour
                + "", curMinute + "");
        String[] dateArrays = dateTimeStr.split(",");
        dateString = dateArrays[0];
        dateTimeView.setText(dateArrays[1]);
    }

    protected void bindListeners() {
        dateTimeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void submit() {
        showLoading(getText(R.string.setting).toString());

        startTimer();
        // The request carries the account's username and the device IMEI alongside the compact
        // date string.
        String phoneNumber = app.getPersonInfo().getUsername(this);
        String sn = app.getOldInfo().getImei();

        ProtocolMessageBuilder builder = new ProtocolMessageBuilder();
        String seq = builder.currentTimestamp();
        ImServiceCommands.sendRequest(SetSysDatetimeActivity.this,
                builder.buildSetSysMessage(seq, phoneNumber, sn, null, dateString));
        pending = true;
    }

    protected void startTimer() {
        // Resets the counter so each submission starts its own count.
        elapsed = 0;
        timer = new Timer();
        timerTask = new SetSysDatetimeTimeoutTask(this);
        // Runs the task straight away and then once every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Code 100 hides the loading state and shows a failure toast; all other codes are ignored.
        switch (msg.what) {
            case 100:
                dismissLoading();
                showToastResId(R.string.set_failure);
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_titlebar_image_left:
                finish();
                break;
            case R.id.public_titlebar_button_right:
                submit();
                break;
            case R.id.datetime:
                // 对时间点击事件进行处理
                if (pickerLayout.getVisibility() == View.VISIBLE) {
                    pickerLayout.setVisibility(View.GONE);
                } else {
                    pickerLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.confirm:
                // 对确认点击进行处理
                String years = yearWheel.getCurrentItem() + minYear + "";
                String month = monthWheel.getCurrentItem() + 1 + "";
                String day = dayWheel.getCurrentItem() + 1 + "";
                String hour = hourWheel.getCurrentItem() + 0 + "";
                String minute = minuteWheel.getCurrentItem() + 0 + "";
                String[] dateArrays = formatDateTime(years, month, day, hour, minute).split(",");
                dateString = dateArrays[0];
                dateTimeView.setText(dateArrays[1]);
                pickerLayout.setVisibility(View.GONE);
                break;
            case R.id.cancel:
                // 对取消点击进行处理
                pickerLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_old_datetime);

        // Views must be found before bindListeners attaches click handlers to them.
        initViews();
        bindListeners();

        replyReceiver = new SetSysDatetimeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.aliguli.im.REPLY_RECEIVED");
        // Listens for every "com.aliguli.im.REPLY_RECEIVED" broadcast while the activity exists;
        // onDestroy undoes this.
        registerReceiver(replyReceiver, filter);

        this.handler = new Handler(this);
    }

    @Override
    protected void onDestroy() {
        if (replyReceiver != null) {
            unregisterReceiver(replyReceiver);
        }
        super.onDestroy();
    }
}
