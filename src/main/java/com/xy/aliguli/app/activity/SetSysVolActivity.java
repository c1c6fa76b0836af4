/*
 * Lets the user choose a device volume from 0 to 7 and sends it as a set-system request for the
 * account's linked device. Tapping the volume label opens a list dialog whose listeners are built
 * with this activity. submit sends the label's current text, starts a one-second timer and marks
 * the request pending. Replies arrive through a broadcast receiver registered in onCreate, and
 * handleMessage turns message code 100 into a failure toast.
 */
package com.xy.aliguli.app.activity;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.net.ProtocolMessageBuilder;

import java.util.Timer;
import java.util.TimerTask;

public class SetSysVolActivity extends BaseActivity implements Handler.Callback,
        View.OnClickListener {

    private TextView titleView;
    TextView volumeView;
    private Button rightButton;
    AlertDialog volumeDialog;

    int elapsed = 0;
    boolean pending = false;
    Timer timer;
    private TimerTask timerTask;
    private SetSysVolReceiver replyReceiver;
    Handler handler;

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.public_titlebar_title);
        titleView.setText(getString(R.string.set_old_vol_title));

        rightButton = (Button) findViewById(R.id.public_titlebar_button_right);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.send));
        volumeView = (TextView) findViewById(R.id.vol);
        // Starts at 7, the highest choice, until the user picks another value.
        volumeView.setText("7");
    }

    protected void bindListeners() {
        volumeView.setOnClickListener(this);
    }

    public void submit() {

        showLoading(getText(R.string.setting).toString());

        startTimer();
        String phoneNumber = app.getPersonInfo().getUsername(this);
        String sn = app.getOldInfo().getImei();
        // The label's text is sent as the volume, so whatever the dialog last wrote into it is
        // what goes out.
        String value = volumeView.getText().toString();

        ProtocolMessageBuilder builder = new ProtocolMessageBuilder();
        String seq = builder.currentTimestamp();
        ImServiceCommands.sendRequest(SetSysVolActivity.this,
                builder.buildSetSysMessage(seq, phoneNumber, sn, value, null));
        pending = true;

    }

    protected void startTimer() {

        elapsed = 0;
        // 初始化计时器
        timer = new Timer();
        // 初始化任务task
        timerTask = new SetSysVolTimeoutTask(this);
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

    public void showVolumeDialog() {
        // The list position of each item equals the volume it shows, 0 to 7.
        final String[] items = {
                "0", "1", "2", "3", "4", "5", "6", "7"
        };
        volumeDialog = new AlertDialog.Builder(this).setTitle(getText(R.string.vol))
                .setItems(items, new SetSysVolSelectListener(this))
                .setNegativeButton(getText(R.string.cancel), new SetSysVolDismissClick(this))
                .show();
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
            case R.id.vol:
                showVolumeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_old_vol);

        // Views must be found before bindListeners attaches the click handler.
        initViews();
        bindListeners();

        replyReceiver = new SetSysVolReceiver(this);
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
