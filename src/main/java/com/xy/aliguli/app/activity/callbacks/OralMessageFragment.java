/*
 * Voice message screen for a group: it shows stored messages in a pull-to-refresh list, records a
 * clip while the record button is held, uploads it, and plays received ones. The small listener
 * classes in this package each hold the fragment and work on its package-private fields.
 * RecordTouchListener starts and stops recording, RecordTimerTask and RecordTimeoutHandler run the
 * once-a-second clock, and MessageClickListener handles playback. The broadcast receiver is
 * registered in onCreate and the proximity sensor in onResume, and each is undone in onDestroy and
 * onPause. initData uses the views found by initViews, so it must run after it.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.TransferAdminActivity;
import com.xy.aliguli.app.adapter.ChatMessageAdapter;
import com.xy.aliguli.app.db.MessageDao;
import com.xy.aliguli.app.db.OldInfoDao;
import com.xy.aliguli.app.dialog.DialogUtils;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.download.DownloadTask;
import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.entity.SetAdminEntity;
import com.xy.aliguli.app.media.AudioController;
import com.xy.aliguli.app.net.ProtocolMessageBuilder;
import com.xy.aliguli.app.util.StoragePaths;
import com.xy.aliguli.app.util.StringUtils;
import com.xy.aliguli.app.view.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * @ClassName: OralMessageFragment
 * @Description: 语音留言
 *
 */
public class OralMessageFragment extends BaseFragment implements SensorEventListener, View.OnClickListener {
	//顶部消息
	TextView tipView;
	/**
	 * Touch target for hold-to-record; RecordTimeoutHandler un-presses it when the time limit is
	 * reached.
	 */
	RelativeLayout soundDownLayout;
	private Button leftButton;

	/**
	 * 顶部标题
	 */
	private TextView titleView;
	private ImageView rightButton;
	private TextView countView;
	private RelativeLayout topMenu;
	private Button recordButton;

	//录音布局以及时间和动画
	ImageView recordingAnim;
	TextView recordingTime;
	private  AnimationDrawable recordingAnimation;
	private LinearLayout recordLayout;
	private LinearLayout groupLayout;
	private LinearLayout cleanLayout;

	//消息列表
	PullToRefreshListView refreshList;
	ListView listView;

	private ChatMessageReceiver receiver;

	private OldInfoDao oldInfoDao;

	MessageDao messageStore;
	//消息数据
	LinkedList<MessageEntity> messages;

	ChatMessageAdapter adapter;

	// 录音
	AudioController recorder;

	String userId;

	private String audioFilePath;

	/**
	 * Set by RecordTimeoutHandler when the 20 s limit ends a recording and cleared by the next
	 * ACTION_UP, so that release does not stop the recording a second time.
	 */
	boolean recordTimedOut = false;
	
	/**
	 * True from onActivityCreated until onDestroyView.
	 */
	boolean viewCreated = false;
	/**
	 * Created in startRecordingTimer and dropped in stopRecordingTimer, because a cancelled
	 * java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer = null;
	
	/**
	 * Start of the current recording; the tick handler ignores ticks while it is 0, and both
	 * stopRecording and the handler measure elapsed time from it.
	 */
	long recordStartTime = 0; //单位毫秒
	int pageSize = 10;
	/**
	 * Reset to 1 in onCreateView and raised by PageLoadListener on each pull.
	 */
	int pageIndex = 1; 
	
	ArrayList<String> pendingItems = new ArrayList<String>();
	int pendingCount = 0;
	
	/**
	 * Touch coordinates written by RecordTouchListener; only the Y pair decides whether a release
	 * cancels the recording.
	 */
	float moveX;
	float moveY;
	float downX;
	float downY;
    /**
     * Admin of the current old info, read in onCreate; it stays empty when there is none.
     */
    private String adminName="";
	public OralMessageFragment() {
		
	}

	private AudioManager audioManager; 
	private SensorManager sensorManager = null; 
    private Sensor proximitySensor = null;
    /** One lock for the fragment: only the lock that disabled the keyguard can enable it again. */
    private KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * Besides inflating the layout and resetting paging, this refills the shared group member map
	 * when it is empty, using the JSON cached in settings under userId + "_group_info". A cache
	 * that fails to parse is printed and ignored, leaving the map empty.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_oral_message, null);
		userId = app.getPersonInfo().getUsername(getActivity());
		pageIndex = 1;
        if(app.groupMembers==null||app.groupMembers.size()<=0){
            String groupInfo = settings.getStringWithDefault(
                    userId + "_" + "group_info", "");
            if (!StringUtils.isNullOrEmpty(groupInfo)) {
                try {
                    JSONObject obj = JSON.parseObject(groupInfo);
                    if (obj.containsKey("list"))
                        cacheGroupMembers(obj.getJSONArray("list"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        System.out.println("Fragment---------->onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		tipView= (TextView)findView(R.id.tv_contant);
		leftButton = (Button) findView(R.id.public_titlebar_button_left);
		leftButton.setVisibility(View.GONE);
		titleView = (TextView) findView(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.oral_message_title));
		rightButton=(ImageView)findView(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		topMenu=(RelativeLayout)findView(R.id.top_menu);
		groupLayout=(LinearLayout)findView(R.id.group);
		cleanLayout=(LinearLayout)findView(R.id.clean);
		soundDownLayout = (RelativeLayout)findView(R.id.btn_sound_down);
		recordLayout=(LinearLayout)findView(R.id.ll_record_layout);
		recordingAnim = (ImageView)findView(R.id.iv_recording_anim);
		recordingTime = (TextView)findView(R.id.tv_recording_time);
		refreshList = (PullToRefreshListView)findView(R.id.plv_datalist);
		recordButton=(Button)findView(R.id.recording_btn);
        countView=(TextView)findView(R.id.count);
        // The count shown is one less than the member map size, e.g. 4 cached members show as （3）.
        if(app.groupMembers.size()>0){
            int count=app.groupMembers.size()-1;
            countView.setText("（"+count+"）");
            countView.setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected void initData() {
		topMenu.setOnClickListener(this);
		groupLayout.setOnClickListener(this);
		cleanLayout.setOnClickListener(this);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// The pull-to-refresh widget wraps a plain ListView; every list setting and the adapter go
		// on that inner view.
		listView = refreshList.getRefreshableView();
		listView.setDivider(null);
		listView.setDrawingCacheEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(0);
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		refreshList.setOnRefreshListener(new PageLoadListener(this));
		refreshList.setOnLastItemVisibleListener(new LastItemVisibleListener(this));
		soundDownLayout.setOnTouchListener(new RecordTouchListener(this));
		// The adapter is built on this list; the fragment later adds to it or clears it and calls
		// notifyDataSetChanged itself.
		messages = new LinkedList<MessageEntity>();
		adapter = new ChatMessageAdapter(messages, getActivity());
		adapter.setClickListener(new MessageClickListener(this));
		listView.setAdapter(adapter);

	}
	/**
	 * Last message tapped for playback, set by MessageClickListener; onPause resets its play
	 * state.
	 */
	MessageEntity playingMessage;
	
	@Override
	public void onDestroyView() {
		System.out.println("Fragment---------->onDestroyView");
		viewCreated = false;
		// Stops any clip still playing before the view is torn down.
		if (recorder != null) {
			recorder.stop();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		System.out.println("Fragment---------->onDestroyOptionsMenu");
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	/**
	 * Switches audio between normal and in-communication mode as the proximity sensor reports the
	 * phone far from or near something, and re-enables or disables the keyguard to match. A
	 * reading at or above the sensor's maximum range counts as far: with a maximum of 5.0, a
	 * reading of 5.0 restores MODE_NORMAL, while 0.0 selects MODE_IN_COMMUNICATION.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.values == null || event.values.length <= 0) return;
		
		if(event.sensor.getType() == Sensor.TYPE_PROXIMITY){
			System.out.println("proximity:"+event.values[0]);
			
			KeyguardManager km = (KeyguardManager)getActivity().getSystemService(Context.KEYGUARD_SERVICE);
			if (keyguardLock == null) {
				keyguardLock = km.newKeyguardLock("oral");
			}
			KeyguardManager.KeyguardLock kl = keyguardLock;
			android.os.PowerManager pm = (android.os.PowerManager) getActivity().getSystemService(getActivity().POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "oral");
			// Not reference counted, so the single release below frees it however many times it
			// was acquired.
			wl.setReferenceCounted(false);
			
			if(proximitySensor !=null){
				audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE); 
			}
			if (event.values[0] >= proximitySensor.getMaximumRange()) {
				wl.acquire();
				if(audioManager != null){
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
				kl.reenableKeyguard();
				wl.release();
			} else {
				System.out.println("event.values[0]:else");
				if(audioManager != null){
					try {
						// If setting MODE_IN_COMMUNICATION throws, MODE_IN_CALL is tried instead.
						audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					} catch (Exception e) {
						audioManager.setMode(AudioManager.MODE_IN_CALL);
					}
				}
				kl.disableKeyguard();                
			
			}
		}
	}

	/**
	 * Receives the 1001 ticks that RecordTimerTask posts from the Timer thread, so the view
	 * updates run on this handler's thread rather than the timer's.
	 */
	Handler uiHandler = new RecordTimeoutHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("OralMessageFragment---------->onCreate");
		
		// The DAOs come from the application object. The receiver built here listens for received,
		// failed and reply broadcasts and is unregistered in onDestroy.
		messageStore = app.getMessageDao();
		oldInfoDao = app.getOldInfoDao();
		
		receiver = new ChatMessageReceiver(this);
		if(app.getOldInfo()!=null){
			adminName = app.getOldInfo().getAdmin();
		}
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.aliguli.im.MESSAGE_RECEIVED");
		filter.addAction("com.aliguli.im.SENT_FAILED");
		filter.addAction("com.aliguli.im.REPLY_RECEIVED");
		// A failed sensor lookup is only printed, leaving the sensor fields null; onResume and
		// onPause check them before use.
		try {
			sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		} catch (Exception e) {
			e.printStackTrace();
		}
        getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("Fragment---------->onStart");
	}

	@Override
	public void onDestroy() {
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
		super.onDestroy();
		System.out.println("Fragment---------->onDestroy");
	}
	@Override
	public void onResume() {
		// Reloads the old info from the IMEI saved under userId + "_oldinfo_imei" when none is
		// held; the notification clearing below runs whether or not that lookup happened.
		if (app.getOldInfo() == null)
			app.setOldInfo(app.getOldInfoDao().findByImei(settings.getString(userId + "_" + "oldinfo_imei")));
			if (messageStore != null && app.getOldInfo() !=null && !StringUtils.isNullOrEmpty(app.getOldInfo().getImei()))
				messageStore.clearNotifications(
					app.getOldInfo().getImei(), userId);
		// The proximity listener registered here is removed again in onPause.
		if(sensorManager!=null){
			if(audioManager==null){
				audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE); 
			}
			if(proximitySensor!=null)
				sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		super.onResume();
		System.out.println("Fragment---------->onResume");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("Fragment---------->onActivityCreated");
		viewCreated = true;
		// Loads only when nothing is listed yet, so returning to an already filled list does not
		// load again.
		if (messages == null || messages.size() == 0)
			loadMessages();
	}
	public void onStop() {
		super.onStop();
		System.out.println("Fragment---------->onStop");
	}

	@Override
	public void onPause() {
		// Playback is stopped and its row reset whenever the fragment leaves the foreground.
		if(playingMessage!=null){
			playingMessage.setPlayState(0);//停止播放语音消息
			if(adapter!=null)
				adapter.notifyDataSetChanged();
		}
		if(recorder!=null)
			recorder.stop();
		if(sensorManager!=null&&proximitySensor!=null)
			sensorManager.unregisterListener(this, proximitySensor);
		super.onPause();
		System.out.println("Fragment---------->onPause");
	}

    /**
     * Caches the group members by username.
     * @param member
     */
    private void cacheGroupMembers(JSONArray member){


        // The map is emptied first and refilled keyed by username; a duplicate username keeps the
        // last entry, and the image URL is read from the "headimag" key.
        app.groupMembers.clear();
        for(int i=0; i<member.size(); i++){

            JSONObject obj = member.getJSONObject(i);
            SetAdminEntity admin = new SetAdminEntity();
            admin.setUsername(obj.getString("username"));
            admin.setName(obj.getString("name"));
            admin.setIamgeUrl(obj.getString("headimag"));
            app.groupMembers.put(obj.getString("username"), admin);
        }

    }

	/**
	 * 获取消息
	 */
	final void loadMessages(){
		
	    // The current date and time become the list's last-updated label.
	    String  label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	    refreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		LoadMessagesTask loadTask = new LoadMessagesTask(this);

        // Each call runs the load task on a new cached thread pool.
        loadTask.executeOnExecutor(Executors.newCachedThreadPool(), "");
        addTask(loadTask);
	}
	/**
	 * 发送语音消息
	 * @param msgItem
	 * @param filePath
	 */
    void uploadVoiceMessage(final MessageEntity msgItem, String filePath) {

        //发送消息

        final String url = "http://api.voiceboard.example//media/upload.php";
        System.out.println("filePath="+filePath);
        try {
            // Multipart request with the audio file as its attachment. If the file is missing,
            // RequestParams.put throws FileNotFoundException, which is only printed, so nothing is
            // sent and the message keeps its saved state.
            RequestParams params = new RequestParams();
            params.put("username", userId);
            params.put("mediatype", "audio");
            params.put("format", "json");
            params.put("attachment", new File(filePath));

            // The upload result is handled by SendMessageResponseHandler, which receives the
            // message entity.
            AsyncHttpUtil.post(url, params,new SendMessageResponseHandler(this, msgItem));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	
	 /*
     * 长按开始录音

     */
    final void startRecording() {
        // The animation and the timer start before the recorder. The clip goes to a new random
        // .amr file in the media directory, whose path stopRecording later uploads.
        this.recordingAnim.setVisibility(View.VISIBLE);
        try {
            setRecordingAnimating(true);
            startRecordingTimer();

            audioFilePath = StoragePaths.getMediaDir() + File.separator
                    + UUID.randomUUID().toString() + ".amr";
            if (recorder == null) {
                recorder = AudioController.getInstance();
            }
			recorder.setFilePath(audioFilePath);
			recorder.startRecording();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The AnimationDrawable is taken from the image's background on first use and kept, so that
     * background must be an AnimationDrawable.
     */
    void setRecordingAnimating(boolean start){
        if(this.recordingAnimation == null)
            this.recordingAnimation = (AnimationDrawable) recordingAnim.getBackground();
        if(start)
            this.recordingAnimation.start();
        else
            this.recordingAnimation.stop();
    }
    /*
     * 松开结束录音
     */
    final void stopRecording() {
        try {
            if(recorder != null) recorder.stopRecording();

            setRecordingAnimating(false);
            stopRecordingTimer();
            // Whole seconds decide: 900 ms gives 0 and only shows the too-short message, while
            // 2500 ms saves and uploads a 2 s message.
            long duration = System.currentTimeMillis() - recordStartTime;
            if (duration / 1000 < 1) {
                showMessage(getString(R.string.oral_message_under_time));
            } else {
                MessageEntity msg = createVoiceMessage(duration / 1000, audioFilePath);
                uploadVoiceMessage(msg,audioFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tip and animation are hidden even when stopping threw.
        this.tipView.setVisibility(View.GONE);
        this.recordingAnim.setVisibility(View.GONE);
    }

    private void startRecordingTimer() {
        this.recordStartTime = System.currentTimeMillis();
        if (this.timer == null)
            this.timer = new Timer();
        // The first tick comes at once, then one every 1000 ms, each posting to uiHandler through
        // RecordTimerTask.
        timer.scheduleAtFixedRate(new RecordTimerTask(this), 0, 1000);
    }
    final void stopRecordingTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

    }
    /**
     * Formats whole seconds as mm:ss, e.g. 75 gives 01:15.
     */
    String formatDuration(long seconds) {
        long minute = seconds / 60;
        long second = seconds % 60;
        long hour = minute >= 60 ? minute / 60 : 0;
        minute -= hour * 60;
        return String.format("%1$02d:%2$02d", minute, second);
    }

    /**
     * save voice message
     * @param timelength
     * @param path
     * @return
     */
    private MessageEntity createVoiceMessage(final long timelength, final String path) {
        final MessageEntity msg = new MessageEntity();
        String groupId = "";
        if (this.app.getOldInfo()!=null) {
            groupId = this.app.getOldInfo().getImei();
        }
        // The message id is a timestamp string from ProtocolMessageBuilder. It is also parsed as
        // milliseconds for the display time, with the current time used if it is not a number.
        String chaId= new ProtocolMessageBuilder().currentTimestamp();
        msg.setMsgId(chaId);
        msg.setUserId(this.userId);
        msg.setGroupId(groupId);
        msg.setTimeLength(timelength);
        msg.setMsgType("audio");
        msg.setLocalFilepath(path);
        msg.setDownloadUrl("");
        // comeFlag 0 is the outgoing side, which MessageClickListener offers to resend when its
        // state is 5.
        msg.setComeFlag(0);
        msg.setCreateTime(System.currentTimeMillis());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try
        {
            date = new Date(Long.parseLong(chaId));
        }
        catch (Exception e)
        {
            date = new Date();
        }
        msg.setMsgTime(sdf.format(date));
        // The new row is appended, the list scrolls to it, and it is saved before stopRecording
        // uploads it.
        messages.add(msg);
        this.adapter.notifyDataSetChanged();
        listView.setSelection(messages.size()-1);
        messageStore.saveMessage(msg);

        return msg;
    }

    /**
     * 加载网络语音消息信息
     * @param msgItem
     */
    void downloadVoiceMessage(MessageEntity msgItem){
        // A fresh random path is set on the message before the download starts and saved through
        // updateMessageState, so the stored entry points at the new file.
        String  path = StoragePaths.getMediaDir()+File.separator+
                UUID.randomUUID().toString()+".amr";
        // The download URL gets "&format=json" appended as it stands.
        String url = msgItem.getDownloadUrl()+ "&format=json";
        DownloadTask downloadTask = new DownloadTask(url, new TransferProgressListener(this));
        msgItem.setLocalFilepath(path);

        downloadTask.setSavePath(path);

        downloadTask.start();
        messageStore.updateMessageState(msgItem);
    }
    @Override
    public void onClick(View v) {
        // The right title button toggles the top menu, and tapping the menu hides it. Group opens
        // TransferAdminActivity with member set to true, and clean asks for confirmation through
        // ClearHistoryCallback.
        switch(v.getId()){
            case R.id.public_titlebar_button_right:
                if(topMenu.getVisibility()==View.VISIBLE){
                    topMenu.setVisibility(View.GONE);
                }else{
                    topMenu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.top_menu:
                topMenu.setVisibility(View.GONE);
                break;
            case R.id.group:
                startActivity(new Intent(getActivity(),
                        TransferAdminActivity.class).putExtra("member",true));
                break;
            case R.id.clean:
                DialogUtils.showRadioDialog(
                        getActivity(),
                        getString(R.string.alert_if_clear),
                        getResources()
                                .getStringArray(
                                        R.array.yes_o_no_menu),
                        new ClearHistoryCallback(this),false,
                        null);
                break;
            // Confirm deletes every stored message for the current old info's IMEI and empties the
            // list; without old info the dialog is only hidden.
            case R.id.confirm:
                hideConfirmDialog();
                if(app.getOldInfo()!=null){
                    messageStore.deleteByGroup(app.getOldInfo().getImei());
                    messages.clear();
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

}
