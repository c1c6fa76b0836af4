/*
 * Binds voice chat messages to rows, incoming ones (comeFlag not 0) on the left layout and
 * outgoing ones on the right. Each getView inflates a row, shows the time only on the first row or
 * after a gap over five minutes, sizes the bubble by the message's time length and names incoming
 * senders from the application's member map. While playState is 1, each bind steps the sound icon
 * one frame and schedules a VoiceAnimationTask 300 ms on, whose notifyDataSetChanged binds the row
 * again. Bubble taps, and status taps on outgoing rows, go to the listener from setClickListener.
 */
package com.xy.aliguli.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.entity.SetAdminEntity;
import com.xy.aliguli.app.util.DimensionUtils;
import com.xy.aliguli.app.util.StringUtils;
import com.xy.aliguli.app.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;

/**
 * 描    述：聊天信息适配器
 */
public class ChatMessageAdapter extends BaseAdapter
{
    /**
     * The message last clicked for playing; getView stops the redraw timer when it is bound not
     * playing.
     */
    private MessageEntity currentMessage = null;
    /**
     * Held by reference; getCount, getItem and getView read it at call time, and getView also
     * reads the previous entry to decide the time label.
     */
    private LinkedList messages;
    private LayoutInflater inflater;
    /**
     * Overwritten at the start of every getView; it only carries the row currently being bound.
     */
    private ChatViewHolder holder;
    /**
     * The application's groupMembers itself, keyed by user id with SetAdminEntity values.
     */
    private HashMap userMap;
    private Context context;
    /**
     * Shared by all rows: created by a playing row, cancelled and dropped by the current message's
     * row once it is not playing.
     */
    private Timer voiceTimer;
    /**
     * The playing row's last frame tag; each bind inflates a new row, so the frame is carried here.
     */
    private Object voiceFrame;
    /**
     * Package-visible so MessageItemClickListener and MessageStatusClickListener read it when
     * tapped; while it is null, taps do nothing.
     */
    OnMessageClickListener clickListener;
    
    public MessageEntity getCurrentMessage()
    {
        return currentMessage;
    }
    
    public void setClickListener(OnMessageClickListener listener)
    {
        this.clickListener = listener;
    }
    
    /**
     * getView compares this by reference with each bound entity, so it must be the same object
     * held in the list, not an equal copy.
     */
    public void setCurrentMessage(MessageEntity message)
    {
        this.currentMessage = message;
    }
    
    public ChatMessageAdapter(LinkedList msgList, Context c)
    {
        messages = msgList;
        context = c;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userMap = ((BaseApplication)context.getApplicationContext()).groupMembers;
    }
    
    @Override
    public int getCount()
    {
        return (messages != null) ? messages.size() : 0;
    }
    
    @Override
    public Object getItem(int position)
    {
        return (messages != null) ? messages.get(position) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when messages are inserted or removed.
        return position;
    }
    
    /**
     * Any exception thrown while binding is printed and the row is returned as far as it got; if
     * the failure comes before the inflate, the convertView passed in is returned unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        boolean comeMsg = false;
        try
        {
            MessageEntity entity = (MessageEntity)messages.get(position);
            // A comeFlag of 0 marks an outgoing message; any other value marks it incoming.
            comeMsg = (entity.getComeFlag() == 0) ? false : true;
            // The passed convertView is replaced, not reused, so a row's layout always matches its
            // direction even when a recycled view came from the other side.
            holder = new ChatViewHolder();
            if (comeMsg)
            {
                convertView = inflater.inflate(R.layout.chat_item_left, null);
            }
            else
            {
                convertView = inflater.inflate(R.layout.chat_item_right, null);
            }
            holder.headImage = (RoundImageView)convertView.findViewById(R.id.riv_head_image);
            holder.timeText = (TextView)convertView.findViewById(R.id.tv_datetime);
            holder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.rl_chat_content_layout);
            holder.descText = (TextView)convertView.findViewById(R.id.tv_desc);
            holder.soundIcon = (ImageView)convertView.findViewById(R.id.chating_item_sound_icon);
            holder.statusIcon = (ImageView)convertView.findViewById(R.id.status);
            holder.nameText = (TextView)convertView.findViewById(R.id.name);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // For a message carrying today's date, only hours and minutes are shown: the part
            // after the space, '14:05:33', is cut at its last colon to '14:05'; other messages
            // show the full stored string.
            if (entity.getMsgTime().contains(sdf.format(new Date())))
            {
                holder.timeText.setText(entity.getMsgTime().split(" ")[1].substring(0,
                        entity.getMsgTime().split(" ")[1].lastIndexOf(":")));
            }
            else
            {
                holder.timeText.setText(entity.getMsgTime());
            }
            // The first row always shows its time; later rows show it only when more than 300000
            // ms passed since the previous message, so 14:00:00 then 14:05:01 gives 301000 ms and
            // shows it, while exactly five minutes or a negative gap hides it.
            if (position == 0)
            {
                holder.timeText.setVisibility(View.VISIBLE);
            }
            else
            {
                try
                {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = formatter.parse(((MessageEntity)messages.get(position - 1)).getMsgTime());
                    long startTime = date.getTime();
                    
                    Date nowDate = formatter.parse(entity.getMsgTime());
                    long endTime = nowDate.getTime();
                    long time = endTime - startTime;
                    
                    if (time > 5 * 60 * 1000)
                    {
                        holder.timeText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.timeText.setVisibility(View.GONE);
                    }
                }
                catch (Exception e)
                {
                    // When either time fails to parse as yyyy-MM-dd HH:mm:ss, the label is shown
                    // rather than hidden.
                    holder.timeText.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
            // The length is printed with two apostrophes after it, so 7 reads as 7''.
            holder.descText.setText(entity.getTimeLength() + "''");
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // The bubble width is the message's share of 20 units of 60% of the screen width: on a
            // 1080 px screen, 648 scaled by 10/20 gives 324.
            double totalWidth = width * 0.6;
            int currentWidth = (int)(entity.getTimeLength() / 20.0 * totalWidth);
            // That value is passed through dpToPx and then clamped between dpToPx(70) and
            // dpToPx(200), so very short and very long messages get fixed widths.
            currentWidth = DimensionUtils.dpToPx(context, currentWidth);
            if (currentWidth > DimensionUtils.dpToPx(context, 200.0F))
            {
                currentWidth = DimensionUtils.dpToPx(context, 200.0F);
            }
            else if (currentWidth < DimensionUtils.dpToPx(context, 70.0F))
            {
                currentWidth = DimensionUtils.dpToPx(context, 70.0F);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(currentWidth,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Incoming bubbles get a dpToPx(5) left margin; outgoing ones get the same margin on
            // the right plus right alignment; both are centred vertically.
            if (comeMsg)
            {
                lp.setMargins(DimensionUtils.dpToPx(context, 5.0F), 0, 0, 0);
            }
            else
            {
                lp.setMargins(0, 0, DimensionUtils.dpToPx(context, 5.0F), 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.contentLayout.setLayoutParams(lp);
            if (comeMsg)
            {
                holder.soundIcon.setImageResource(R.drawable.im_sound_play_in);
                // The status icon shows for incoming messages in state 3 and outgoing ones in
                // state 5; only the outgoing icon reports taps.
                if (entity.getMsgState() == 3)
                {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.statusIcon.setVisibility(View.GONE);
                }
                holder.statusIcon.setOnClickListener(null);
            }
            else
            {
                holder.soundIcon.setImageResource(R.drawable.im_sound_play_out);
                if (entity.getMsgState() == 5)
                {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.statusIcon.setVisibility(View.GONE);
                }
                // A status tap reaches the same onMessageClick callback as a bubble tap, with this
                // row's message.
                holder.statusIcon.setOnClickListener(new MessageStatusClickListener(this, entity));
            }
            try
            {
                // playState 1 animates the icon: the frame lives in its tag, carried from bind to
                // bind in voiceFrame, and each bind steps it, f1 to f2 to f3, anything else back
                // to f1.
                if (entity.getPlayState() == 1)
                {
                    if (voiceFrame != null)
                    {
                        // The saved frame replaces whatever tag the new row was inflated with, so
                        // the cycle continues across rebinds instead of restarting at f1.
                        holder.soundIcon.setTag(voiceFrame);
                    }
                    if (comeMsg)
                    {
                        if ((!StringUtils.isNullOrEmpty(holder.soundIcon.getTag().toString()))
                                && holder.soundIcon.getTag().toString().equals("chat_voice_getting_f2"))
                        {
                            holder.soundIcon.setImageResource(R.drawable.chat_voice_getting_f3);
                            holder.soundIcon.setTag("chat_voice_getting_f3");
                        }
                        else if ((!StringUtils.isNullOrEmpty(holder.soundIcon.getTag().toString()))
                                && holder.soundIcon.getTag().toString().equals("chat_voice_getting_f1"))
                        {
                            holder.soundIcon.setImageResource(R.drawable.chat_voice_getting_f2);
                            holder.soundIcon.setTag("chat_voice_getting_f2");
                        }
                        else
                        {
                            holder.soundIcon.setImageResource(R.drawable.chat_voice_getting_f1);
                            holder.soundIcon.setTag("chat_voice_getting_f1");
                        }
                    }
                    else
                    {
                        if ((!StringUtils.isNullOrEmpty(holder.soundIcon.getTag().toString()))
                                && holder.soundIcon.getTag().toString().equals("chatto_voice_playing_f2"))
                        {
                            holder.soundIcon.setImageResource(R.drawable.chatto_voice_playing_f3);
                            holder.soundIcon.setTag("chatto_voice_playing_f3");
                        }
                        else if ((!StringUtils.isNullOrEmpty(holder.soundIcon.getTag().toString()))
                                && holder.soundIcon.getTag().toString().equals("chatto_voice_playing_f1"))
                        {
                            holder.soundIcon.setImageResource(R.drawable.chatto_voice_playing_f2);
                            holder.soundIcon.setTag("chatto_voice_playing_f2");
                        }
                        else
                        {
                            holder.soundIcon.setImageResource(R.drawable.chatto_voice_playing_f1);
                            holder.soundIcon.setTag("chatto_voice_playing_f1");
                        }
                    }
                    voiceFrame = holder.soundIcon.getTag();
                    // Each bind of a playing row queues one task on the shared timer, so several
                    // playing rows on screen queue several redraws per cycle.
                    if (voiceTimer == null)
                    {
                        voiceTimer = new Timer();
                    }
                    voiceTimer.schedule(new VoiceAnimationTask(this), 300);
                }
                else
                {
                    // Only the current message's row stops the redraws. A cancelled Timer cannot
                    // schedule again, so it is dropped; queued redraws are lost too.
                    if ((voiceTimer != null) && (entity == currentMessage))
                    {
                        voiceTimer.cancel();
                        voiceTimer = null;
                    }
                    // The incoming status icon is set again with the same state-3 rule; the idle
                    // sound icon goes on the background, while the image set earlier stays.
                    if (comeMsg)
                    {
                        if (entity.getMsgState() == 3)
                        {
                            holder.statusIcon.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            holder.statusIcon.setVisibility(View.GONE);
                        }
                        holder.soundIcon.setBackgroundResource(R.drawable.chat_voice_getting_normal);
                    }
                    else
                    {
                        holder.soundIcon.setBackgroundResource(R.drawable.chatto_voice_playing_normal);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The bubble listener carries this row's message, so a tap reports it directly without
            // a position lookup.
            holder.contentLayout.setOnClickListener(new MessageItemClickListener(this, entity));
            if (comeMsg)
            {
                // An incoming sender found in the member map is named, in order, by the old-info
                // nickname when the sender id equals its imei, else by the member's name, else by
                // its username; the avatar comes from the member's image URL.
                if (userMap.get(entity.getUserId()) != null)
                {
                    OldInfoEntity oldInfo = BaseApplication.getInstance()
                                                           .getOldInfo();
                    if ((oldInfo != null) && (entity.getUserId()
                                                    .equals(oldInfo.getImei())))
                    {
                        holder.nameText.setText(oldInfo.getNickname(oldInfo.getImei()));
                    }
                    else
                    {
                        if (StringUtils.isNullOrEmpty(((SetAdminEntity)userMap.get(entity.getUserId())).getName()))
                        {
                            holder.nameText.setText(((SetAdminEntity)userMap.get(entity.getUserId())).getUsername());
                        }
                        else
                        {
                            holder.nameText.setText(((SetAdminEntity)userMap.get(entity.getUserId())).getName());
                        }
                    }
                    ImageLoader.getInstance().displayImage(((SetAdminEntity)userMap.get(entity.getUserId())).getIamgeUrl(), holder.headImage);
                }
                else
                {
                    // A sender missing from the map shows its raw user id, and the image loader is
                    // given null, so no avatar URL is loaded for it.
                    holder.nameText.setText(entity.getUserId());
                    ImageLoader.getInstance().displayImage(null, holder.headImage);
                }
            }
            else
            {
                // Outgoing rows show the nickname from the application's person info; their avatar
                // is left as inflated.
                holder.nameText.setText(BaseApplication.getInstance()
                                                       .getPersonInfo()
                                                       .getNickname());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return convertView;
    }
}
