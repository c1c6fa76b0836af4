/*
 * Wraps one shared MediaPlayer and one MediaRecorder behind a lazily created singleton, so screens
 * can play asset or URL audio and record AMR voice clips. Each play method follows the same path:
 * create the player if absent, stop it if playing, reset it to idle, apply the system stream
 * volume, attach the data source, prepare synchronously and start. Any step that throws makes the
 * method return false. The player field is static, so setPlayer, getPlayer and every play call act
 * on the same object. Recording needs setFilePath before startRecording, and stopRecording after
 * it.
 */
package com.xy.aliguli.app.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.util.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * 录音和播放控制
 */
public class AudioController {
	public static AudioController instance;
	private MediaRecorder recorder = new MediaRecorder(); //录音控制对象  
	private static MediaPlayer player; //播放控制器  
	private String filePath; //音源文件地址 
	private AudioController(){
		
	}
	
	/**
	 * Synchronized so that two threads calling at the same moment cannot create two controllers.
	 */
	public static synchronized AudioController getInstance(){
		if (instance == null) {
			instance = new AudioController();
		}
		
		return instance;
	}
	
	/**
	 * 设置播放器
	 * @param  player 播放器
	 */
	public void setPlayer(MediaPlayer player) {
		AudioController.player = player;
	}
	
	/**
	 * 设置播放文件路径
	 * @param filePath 播放文件路径 
	 */
	public void setFilePath(String filePath){  
		this.filePath =  filePath;
	}
	
	/**
	 * asset播放资源
	 * @param fileDescriptor 播放资源
	 * @return true|false 是否播放成功 
	 */
	public boolean playAssetWithListener(AssetFileDescriptor fileDescriptor, final MediaPlayer.OnCompletionListener listener){  
		try{
			if(player== null){
				player = new MediaPlayer();  
			}
			if(player != null && player.isPlaying()){ 
				player.stop(); 
			} 
			
			// reset returns the player to the idle state, which setDataSource requires whether the
			// player was stopped, finished or just created.
			player.reset();
			
			final AudioManager audioManager = (AudioManager)BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);  
			final int volume = audioManager.getStreamVolume( AudioManager.STREAM_SYSTEM );  
			// 获取手机音量 

	        player.setVolume(volume, volume);
			player.setOnCompletionListener(listener);
			player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());  
			// The descriptor is closed here, before prepare, so callers hand it over and must not
			// reuse it.
			fileDescriptor.close();
			// prepare blocks the calling thread until the source is ready; any failure lands in
			// the catch below and gives false.
			player.prepare();  
			player.start();  
			System.out.println("============startPlayer");
			return true;
		}catch(Exception e){  
			e.printStackTrace();
		}  
		return false;	
	}
	
	/**
	 * asset播放资源
	 * @param fileDescriptor 播放资源
	 * @return true|false 是否播放成功 
	 */
	public boolean playAssetLooping(AssetFileDescriptor fileDescriptor, boolean looping){  
		try{
			if(player== null){
				player = new MediaPlayer();  
			}
			if(player != null && player.isPlaying()){ 
				player.stop(); 
			} 
			
			player.reset();
			
			final AudioManager audioManager = (AudioManager)BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);  
			final int volume = audioManager.getStreamVolume( AudioManager.STREAM_SYSTEM );  
			// 获取手机音量 

	        player.setVolume(volume, volume);
			// With looping true the clip repeats until stop or pause is called.
			player.setLooping(looping);
			player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());  
			fileDescriptor.close();
			player.prepare();  
			player.start();  
			System.out.println("============startPlayer");
			return true;
		}catch(Exception e){  
			e.printStackTrace();
		}  
		return false;	
	}
	
	public boolean playUrl(String url, final MediaPlayer.OnCompletionListener listener) {
		// A null or empty URL returns false before the shared player is touched, so a track
		// already playing keeps going.
		if(StringUtils.isNullOrEmpty(url)) {
			return false;
		}
		try{  
			if(player== null){
				player = new MediaPlayer();  
			}
			if(player != null && player.isPlaying()){ 
				player.stop(); 
			} 
			
			player.reset();
			
			final AudioManager audioManager = (AudioManager)BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);  
			final int volume = audioManager.getStreamVolume( AudioManager.STREAM_SYSTEM );  
			// 获取手机音量 

	        player.setVolume(volume, volume);
	        player.setOnCompletionListener(listener);
	        // For a URL source, the blocking prepare below also covers opening the remote stream.
	        player.setDataSource(url);  
			player.prepare();  
			player.start();  
			System.out.println("============startPlayer");
			return true;
		}catch(Exception e){  
			// On failure the listener is invoked as if playback had finished, so a caller waiting
			// on completion is still released.
			listener.onCompletion(player);
			e.printStackTrace();
		}  
		return false;

	}
	
	public MediaPlayer getPlayer() {
		return player;
	}

	/**
	 *  判断是否在播放
	 * @return true|false
	 */
	public boolean isPlaying() {
		if (player == null) return false;
		return player.isPlaying();
	}
	
	/**
	 * 获取播放当前的位置
	 * @return int
	 */
	public int getCurrentPosition(){
		// Returns 0 whenever the player is not actively playing, including while paused, not only
		// when no player exists.
		if(player!=null && player.isPlaying()){
			return player.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * 获取播放总时间
	 * @return
	 */
	public int getDuration() {
		if (player != null && player.isPlaying()) {
			return player.getDuration();
		}
		return 0;
	}


	   /**
	    * 暂停播放，可以继续播放
	    */
	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}
	
	/**
	 * 开始写入音频文件
	 * @throws IOException 
	 */
	public void startRecording() throws IOException {  
		
		// filePath must already be set through setFilePath and must name a file inside a
		// directory; missing directories are created, and an IOException is thrown if that fails.
		File file = new File(filePath);
		File parent = file.getParentFile();
		
	    if (!parent.exists() && !parent.mkdirs()) {
	        throw new IOException("Path to file could not be created");
	    }
		
		if (recorder == null) {
			recorder = new MediaRecorder();  
		}
		// reset puts a reused recorder, possibly stopped after an earlier clip, back into its
		// initial state so the configuration below is accepted.
		recorder.reset();
		// 设置声音来源  
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
	
		// 采用AMR_NB   
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);  
		// 音频编码器
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 设置采样频率 
		recorder.setAudioSamplingRate(8000); 
		// MediaRecorder needs the source, then the output format, then the encoder and settings,
		// then the output file, prepare and start; 8000 Hz is the AMR narrowband sampling rate.
		recorder.setOutputFile(filePath);  
		recorder.prepare();  
		recorder.start();   
		
		
	}  
	
	/**
	 * 停止录音
	 */
	public void stopRecording() {  
		// Finalizes the file but does not release the recorder, so the next startRecording can
		// reset and reuse it; MediaRecorder throws IllegalStateException if no recording was
		// started.
		recorder.stop();  
	}  


	/**
	 * start on a paused player continues from where it paused; pause only acts while playing, so
	 * pause followed by resume keeps the place.
	 */
	public void resume() {
		if (player != null) {
			player.start();
		}
		
	}

	/**
	 * A stopped player has to be reset and prepared again before it can play, which each play
	 * method does.
	 */
	public void stop() {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}
	
}
