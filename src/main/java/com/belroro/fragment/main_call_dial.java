/*
 * Shows recent calls from the CallLogUtil singleton in a ListView. The data is a map from a string
 * key to CallData plus a list of phone strings, and both are handed to the adapter together.
 * Updates reach onDataChangeListener, are packed into message 1 for mHandler, and are then applied
 * to the adapter inside runOnUiThread. Touching the list hides the dialpad and dismisses the popup
 * of Main_Call. isResume and haveNew work as in the contact fragment.
 */
package com.belroro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belroro.R;
import com.belroro.adapter.CallLogAdapter;
import com.belroro.data.CallData;
import com.belroro.utils.CallLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class main_call_dial extends Fragment implements  CallLogUtil.OnDataChangeListener{
    public static main_call_dial instance;
    private View rootView;
    private ListView fragment_main_call_dial_list;
    private CallLogAdapter mcallAdapter;
    /**
     * map and phones are always replaced together from one message, so the adapter receives a
     * matching pair.
     */
    private HashMap<String, CallData> map = new HashMap<>();
    private List<String> phones = new ArrayList<>();
    private Handler mHandler;

    private boolean isResume = true;
    private boolean haveNew = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from the singleton's current data so the list can fill before any callback.
        map = CallLogUtil.getInstance().getCallData();
        phones = CallLogUtil.getInstance().getPhones();
        mcallAdapter = new CallLogAdapter(getActivity());
        CallLogUtil.getInstance().isLoadUI = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the view once and reuses it, detaching it from a previous parent before
        // returning it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_call_dial, container, false);
            fragment_main_call_dial_list = (ListView) rootView.findViewById(R.id.fragment_main_call_dial_list);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isResume = true;
        fragment_main_call_dial_list.setAdapter(mcallAdapter);
        // Reads Main_Call's static dialpad and popdial directly, so both must be set before the
        // list is first touched. Returning false lets the list still scroll.
        fragment_main_call_dial_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Main_Call.dialpad.setVisibility(View.GONE);
                Main_Call.popdial.dismiss();
                return false;
            }
        });
        // Refreshes the list when an update arrived while the fragment was not resumed.
        if (haveNew) {
            mcallAdapter.notifyDataSetChanged();
            haveNew = false;
        }

        // Bound to the looper of the thread running onActivityCreated, so messages from
        // CallLogUtil are handled in order on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // Messages that arrive while the fragment is paused or stopped are applied too;
                // the Runnable marks them haveNew.
                switch (msg.what) {
                    case 1:
                        // After the fragment is detached, getActivity() returns null, so the
                        // message is dropped and haveNew is left unchanged.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (msg.obj != null) {
                                            // Unpacks the array built in onDataChangeListener:
                                            // index 0 holds the map and index 1 holds the phone
                                            // list.
                                            Object[] obj = (Object[]) msg.obj;
                                            map = (HashMap<String, CallData>) obj[0];
                                            phones = (List<String>) obj[1];
                                            mcallAdapter.onDataChanged(map, phones);
                                        }
                                        if (isResume == true) {
                                            haveNew = false;
                                        } else {
                                            haveNew = true;
                                        }
                                        mcallAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        break;
                }
            }
        };

        // Registered after mHandler is assigned, because onDataChangeListener sends to it.
        CallLogUtil.getInstance().setOnDataChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    public void onStop() {
        isResume = false;
        super.onStop();
    }

    @Override
    public void onPause() {
        isResume = false;
        super.onPause();
    }

    @Override
    public void onDataChangeListener(HashMap<String, CallData> map, List<String> phones) {
        // Changes that arrive while the fragment is not resumed are applied too, so the list
        // matches the call log when it is shown again.
        if (map == null) {
            // A null map sends message 1 with no data, which only refreshes the adapter.
            mHandler.sendEmptyMessage(1);
        } else {
            // Packs both values into one array so they travel in a single message.
            Object[] obj = new Object[]{map, phones};
            Message msg = Message.obtain(mHandler, 1, obj);
            mHandler.sendMessage(msg);
        }
    }
}
