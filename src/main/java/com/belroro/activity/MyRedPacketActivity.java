/*
 * Shows the signed-in user's red packets in two tabs and lets the user claim the available ones.
 * onCreate starts get_red_packet, and readJson parses its response into list, giving each packet a
 * state from its begin and end times and the ids the server reports as received. Any non-null list
 * response also triggers get_user_red_packet, which puts the balance into the title's right-hand
 * text. initdata draws state 0 packets with a claim button, and initdata2 draws the others; both
 * rebuild rootview from list. A claim goes from onClick to get_receive_red_packet, which marks the
 * packet as state 1 and redraws the first tab.
 */
package com.belroro.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.entry.RedPacket;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRedPacketActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared container for both tabs; each render method empties it and refills it from list, so
     * only one tab's rows are ever shown.
     */
    private LinearLayout rootview;
    private TextView tv_bar1;
    private TextView tv_bar2;
    private RadioGroup  radioGroup;
    private RadioButton rb1;
    private RadioButton rb2;
    /**
     * Title-bar text on the right: it shows the balance, and tapping it requests the balance
     * again.
     */
    private TextView tv_red_packet;
    /**
     * Rebuilt from scratch by readJson on every list response. get_receive_red_packet changes the
     * state of entries in place, and both render methods read it.
     */
    private ArrayList<RedPacket> list = new ArrayList<RedPacket>();
    /**
     * Filled by initdata2 with state 1 packets, then copied, saved and emptied by the next
     * initdata call.
     */
    ArrayList<RedPacket> redPackets = new ArrayList<RedPacket>();

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_red_packet);
        // The request starts before the views are looked up, but its result is delivered on the
        // main thread after onCreate returns, so rootview and tv_red_packet are set by then.
        get_red_packet();

        rootview = (LinearLayout) findViewById(R.id.ll_my_red_packet);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        tv_red_packet = (TextView) findViewById(R.id.tv_title_right);
        tv_red_packet.setOnClickListener(this);
        
        tv_bar1 = (TextView) findViewById(R.id.tv_bar1);
        tv_bar2 = (TextView) findViewById(R.id.tv_bar2);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// INVISIBLE rather than GONE keeps the hidden underline's space, so the tab layout does
		// not shift when the selection changes.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb1:
							tv_bar1.setVisibility(View.VISIBLE);
							tv_bar2.setVisibility(View.INVISIBLE);
							initdata();
							break;
						case R.id.rb2:
							tv_bar2.setVisibility(View.VISIBLE);
							tv_bar1.setVisibility(View.INVISIBLE);
							initdata2();
							break;

						default:
							break;
						}
					}
				});
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for the back icon, the balance text, and the claim buttons that
        // initdata attaches to each state 0 row.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                get_user_red_packet();
                break;
            case R.id.get_red_packet:
                // The tag was stored as an Integer by initdata, so this cast unboxes it back to
                // the packet id.
                int  red_packet_id = (int) v.getTag();
                get_receive_red_packet(red_packet_id);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the balance without a progress dialog. If the network is unavailable, or the reply
     * has a nonzero or missing error code, the text is left unchanged.
     */
    private void get_user_red_packet(){
        if (SysTool.isNetworkAvailable()) {
            new AsyncTask<Object, String, JSONObject>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected JSONObject doInBackground(Object... params) {
                    ContentValues values = new ContentValues();
                    values.put("belroro_id", UserData.getInstance().getBelroro_id());
                    return HttpRequest
                            .requestAction2("get_user_red_packet", values);
                }

                protected void onPostExecute(JSONObject result) {
                    if (result != null) {
                        String msg = null;
                        // Starts at 1, so a reply with no error field is treated as a failure and
                        // the balance is not updated.
                        int error = 1;

                        try {
                            if (!result.isNull("error")) {
                                error = result.getInt("error");
                            }
                            if (error == 0) {
                                JSONObject data = result.isNull("data") ? null
                                        : result.getJSONObject("data");
                                if (data != null) {
                                    int red_packet = data.getInt("red_packet");
                                    tv_red_packet.setText("余额:￥"+red_packet);
                                }
                            } else if (result.isNull("msg")) {
                                msg = null;
                            } else {
                                msg = result.getString("msg");
                            }
                        } catch (Exception e) {
                            msg = "网络连接失败";
                            e.printStackTrace();
                        }
                    }
                }

            }.execute();
        }


    }



    /**
     * Asks the server to claim one packet, with a progress dialog that is dismissed when any reply
     * arrives, including a null one.
     */
    private void get_receive_red_packet(final int red_packet_id){ //领取红包
        if (SysTool.isNetworkAvailable()) {
            new AsyncTask<Object, String, JSONObject>() {
                @Override
                protected void onPreExecute() {
                    showProgressDialog2("领取红包...");
                }

                @Override
                protected JSONObject doInBackground(Object... params) {

                    ContentValues values = new ContentValues();
                    values.put("belroro_id", UserData.getInstance().getBelroro_id());
                    values.put("red_packet_id", red_packet_id + "");
                    return HttpRequest
                            .requestAction2("get_receive_red_packet", values);
                }

                protected void onPostExecute(JSONObject result) {
                    dismissProgressDialog();
                    if (result != null) {
                        String msg = null;
                        int error = 0;

                        try {
                            // A missing error field counts as failure (1). A toast appears only
                            // when error ends up nonzero, so an exception thrown while error is
                            // still 0 shows no message.
                            error = result.isNull("error") ? 1 : result.getInt("error");

                            if (error == 0) {
                                // -1 marks a missing data field. In that case the list and the
                                // view stay as they were even though error is 0.
                                int  data = result.isNull("data") ? -1
                                        : result.getInt("data");
                                if(data != -1){
                                    // Only the first packet with a matching id is changed. Setting
                                    // state 1 moves it out of the state 0 tab when initdata
                                    // redraws.
                                    for (int i = 0; i<list.size(); i++){
                                        RedPacket redPacket = list.get(i);
                                        if(redPacket.getRed_packet_id() == red_packet_id){
                                            redPacket.setState(1);
                                            break;
                                        }
                                    }
                                    initdata();
                                }
                            } else if (result.isNull("msg")) {
                                msg = null;
                            } else {
                               msg = result.getString("msg");
                            }
                        } catch (Exception e) {
                            msg = "网络连接失败";
                            e.printStackTrace();
                        }
                        if(msg != null && error != 0){
                            showToast(msg);
                        }
                    }
                }

            }.execute();
        }
    }

    /**
     * Loads the full packet list and the received ids, then fills the first tab.
     */
    private void get_red_packet(){ //获取红包列表
        if (SysTool.isNetworkAvailable()) {
            new AsyncTask<Object, String, JSONObject>() {
                @Override
                protected void onPreExecute() {
                	   showProgressDialog2("正在获取红包...");
                }

                @Override
                protected JSONObject doInBackground(Object... params) {
                    ContentValues values = new ContentValues();
                    values.put("belroro_id", UserData.getInstance().getBelroro_id());
                    return HttpRequest
                            .requestAction2("get_red_packet", values);
                }

                protected void onPostExecute(JSONObject result) {
                    dismissProgressDialog();
                    if (result != null) {
                        // The balance request is chained here for any non-null reply, whatever its
                        // error code.
                        get_user_red_packet();
                        String msg = null;
                        int error = 0;

                        try {
                            error = result.isNull("error") ? 1 : result.getInt("error");
                            System.out.println("resu"+result.toString());
                            if (error == 0) {
                                JSONObject data = result.isNull("data") ? null
                                        : result.getJSONObject("data");
                                // A missing data object reaches readJson as null and throws there.
                                // The catch sets the failure message, but error is 0 on that path,
                                // so no toast is shown.
                                int count =   readJson(data);
                                // With zero packets, rootview is left untouched instead of being
                                // redrawn empty.
                                if(count > 0){
                                    initdata();
                                }
                            } else if (result.isNull("msg")) {
                                msg = null;
                            } else {
                                msg = result.getString("msg");
                            }
                        } catch (Exception e) {
                            msg = "网络连接失败";
                            e.printStackTrace();
                        }
                        if(msg != null && error != 0){
                            showToast(msg);
                        }
                    }
                }

            }.execute();
        }


    }
    
    
    /**
     * Shows state 2, 1 and 3 packets in the second tab; state 0 is left to initdata. Each call
     * appends state 1 packets to redPackets, which the next initdata saves and clears.
     */
    private void initdata2(){
        if (list.size() >= 0) {
            // Removes the other tab's rows before drawing this tab's rows.
            rootview.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                RedPacket redPacket = list.get(i);
                // Expired packets use their own row layout and show the end time with the
                // valid-until wording.
                if (redPacket.getState() == 2) {
                    View view = getLayoutInflater().inflate(R.layout.my_red_packet_item2, null);
                    TextView red_packet_size = (TextView) view.findViewById(R.id.red_packet_size);
                    red_packet_size.setText(redPacket.getRed_packet_size()+"");
                    TextView red_packet_time  = (TextView) view.findViewById(R.id.red_packet_time);
                    red_packet_time.setText(DFormat(redPacket.getEnd_time()));
                    rootview.addView(view);

                }else if(redPacket.getState() == 1){
                    redPackets.add(redPacket);
                    View view = getLayoutInflater().inflate(R.layout.my_red_packet_item1, null);
                    TextView red_packet_size = (TextView) view.findViewById(R.id.red_packet_size);
                    red_packet_size.setText(redPacket.getRed_packet_size()+"");
                    TextView red_packet_time  = (TextView) view.findViewById(R.id.red_packet_time);
                    red_packet_time.setText(DFormat(redPacket.getEnd_time()));
                    TextView get_red_packet = (TextView)view.findViewById(R.id.get_red_packet);
                    rootview.addView(view);

                }
                else if(redPacket.getState() == 3){
                    View view = getLayoutInflater().inflate(R.layout.my_red_packet_item, null);
                    TextView red_packet_size = (TextView) view.findViewById(R.id.red_packet_size);
                    red_packet_size.setText(redPacket.getRed_packet_size()+"");
                    TextView red_packet_time  = (TextView) view.findViewById(R.id.red_packet_time);
                    red_packet_time.setText(DFormat2(redPacket.getBegin_time()));
                    TextView get_red_packet = (TextView)view.findViewById(R.id.get_red_packet);
                    get_red_packet.setText("未开始");
                    rootview.addView(view);

                }
            }
        }


    }
    
    /**
     * Replaces redpacket.hh under the belroro folder with a Java serialization of the list, so
     * RedPacket must be Serializable. Any failure is dropped silently, and the stream is always
     * closed in finally.
     */
    private void saveRedPackets(ArrayList<RedPacket> list) {
        ObjectOutputStream oo = null;
        try {
            // mkdir creates only this final folder, so the external storage root must already
            // exist.
            File file1 = new File(Environment.getExternalStorageDirectory()
                    + "/belroro/");
            if (!file1.exists()) {
                file1.mkdir();
            }
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/belroro/redpacket.hh");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            oo = new ObjectOutputStream(new FileOutputStream(file));
            oo.writeObject(list);
            System.out.println("对象序列化成功！");
        } catch (Exception e) {
            // 写入失败时忽略
        } finally {
            if (oo != null) {
                try {
                    oo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Draws only claimable packets (state 0). Each button carries the packet id as its tag and
     * this activity as its listener, which starts the claim path in onClick.
     */
    @SuppressLint("ResourceAsColor")
    private void initdata(){
        if(list.size() >= 0){
            rootview.removeAllViews();
            for (int i = 0; i<list.size(); i++){
                RedPacket redPacket = list.get(i);
                if(redPacket.getState() == 0){
                    View view = getLayoutInflater().inflate(R.layout.my_red_packet_item, null);
                    TextView red_packet_size = (TextView) view.findViewById(R.id.red_packet_size);
                    red_packet_size.setText(redPacket.getRed_packet_size()+"");
                    TextView red_packet_time  = (TextView) view.findViewById(R.id.red_packet_time);
                    red_packet_time.setText(DFormat(redPacket.getEnd_time()));
                    TextView get_red_packet = (TextView)view.findViewById(R.id.get_red_packet);
                    // Tagged with the id rather than the list index, so a claim still finds its
                    // packet after readJson reorders or rebuilds list.
                    get_red_packet.setTag(redPacket.getRed_packet_id());
                    get_red_packet.setOnClickListener(this);
                    rootview.addView(view);
                }

            }
            if(redPackets.size() > 0){
                // Writes the state 1 packets initdata2 collected to external storage off the main
                // thread, from a copy, since redPackets is cleared below for the next collection.
                final ArrayList<RedPacket> received = new ArrayList<RedPacket>(redPackets);
                new Thread(){
                	 @Override
                	public void run() {
                		 saveRedPackets(received);
                	}
                }.start();
            }
            // Cleared even when empty, so initdata2 always starts from an empty collection after
            // this tab is shown.
            redPackets.clear();
        }
    }

    /**
     * t must be epoch milliseconds as a digit string. readJson appends 000 to the server's
     * seconds, so 1700000000 becomes 1700000000000. Formatting uses the device's default time
     * zone, and a non-numeric t throws NumberFormatException.
     */
    private String DFormat(String t){
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日HH时之前有效");
        long time=Long.parseLong(t);
        String timeStr=simpleDateFormat.format(new Date(time));
        return timeStr;
    }

    /**
     * Same conversion as DFormat, with a suffix meaning the packet starts after that hour.
     * initdata2 uses it for the begin time of packets that have not started.
     */
    private String DFormat2(String t){
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日HH时之后开始");
        long time=Long.parseLong(t);
        String timeStr=simpleDateFormat.format(new Date(time));
        return timeStr;
    }

    /**
     * Returns true only when the current time is strictly later than t at one-second resolution.
     * Both times are formatted as fixed-width yyyyMMddHHmmss digits, so numeric order matches time
     * order. Milliseconds are dropped, so a time within the current second counts as not yet
     * passed.
     */
    private boolean isTime(String t){
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
        String now = simpleDateFormat.format(new Date());
        long time=Long.parseLong(t);
        String ends = simpleDateFormat.format(new Date(time));
        return (Long.parseLong(now) - Long.parseLong(ends) > 0);
    }

    /**
     * Builds list and returns its size. list is cleared before any packet is parsed, so an
     * exception partway through leaves only the packets added so far.
     */
    private int readJson(JSONObject data) throws JSONException {
        // receive holds a JSON array encoded as a string. An empty string means nothing has been
        // received, and a missing key throws.
        String reString = data.getString("receive");
        JSONArray rArr = null;
        int[] idList = null;
            if(!reString.equals("")){
                rArr = new JSONArray(reString);
            }
            list.clear();
            if(rArr != null){
                idList = new int[rArr.length()];
                for (int i = 0; i<rArr.length(); i++){
                    JSONObject rr = rArr.getJSONObject(i);
                    // Both here and at the packet id below, a missing id becomes -1. A packet
                    // without an id therefore counts as received when any receive entry also lacks
                    // an id.
                    int red_packet_id = rr.isNull("red_packet_id") ? -1 : rr.getInt("red_packet_id");
                    idList[i] = red_packet_id;
                }
            }
            JSONArray rpJson = data.getJSONArray("red_packet");
            for (int i = 0; i<rpJson.length(); i++) {
                JSONObject rp = rpJson.getJSONObject(i);
                int red_packet_id = rp.isNull("red_packet_id") ? -1 : rp.getInt("red_packet_id");
                final int red_packet_size = rp.isNull("red_packet_size") ? -1 : rp.getInt("red_packet_size");
                String begin_time = rp.isNull("begin_time") ? null : rp.getString("begin_time");
                // Turns server seconds into milliseconds for isTime and the formatters. A missing
                // time becomes the string null000, which makes parseLong in isTime throw. That
                // exception passes out of readJson to the catch in get_red_packet.
                begin_time = begin_time + "000";
                String end_time = rp.isNull("end_time") ? null : rp.getString("end_time");
                end_time = end_time + "000";
                String red_packet_title = rp.isNull("red_packet_title") ? null : rp.getString("red_packet_title");
                String red_packet_desc = rp.isNull("red_packet_desc") ? null : rp.getString("red_packet_desc");
                int state;
                    // Expiry is checked first, so a received packet that has expired is given
                    // state 2, not 1. For example, a packet whose begin time has passed and whose
                    // end time has not, with its id 7 in receive, gets state 1; if its id is not
                    // in receive, it gets 0.
                    if(isTime(end_time)){
                        state = 2;
                    }else{
                        // Begin time not yet passed: state 3, the not-started state, which
                        // initdata2 draws with the start time.
                        if(!isTime(begin_time)){
                            state = 3;
                        }else {
                            state = 0;
                            if(idList != null && idList.length > 0){
                                for (int j = 0; j<idList.length; j++){
                                    if(red_packet_id == idList[j]){
                                        state = 1;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                list.add(new RedPacket(
                        red_packet_id, red_packet_size, begin_time, end_time, red_packet_title, red_packet_desc, state));
            }
        // The count includes packets in every state, so get_red_packet redraws the first tab even
        // when none of them can be claimed.
        return list.size();
    }
}
