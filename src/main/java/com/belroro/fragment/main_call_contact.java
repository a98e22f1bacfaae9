/*
 * Shows the contact list held by the ContactUtil singleton in a ListView, with a search box that
 * filters it and a letter index bar that jumps to a letter's rows. ContactUtil hands new lists to
 * onDataChangeListener, which forwards them as ADAPTER_NOTIFY messages to a Handler built in
 * onActivityCreated, so the adapter and views change on that handler's thread. Each edit of the
 * search box runs searchText, which posts a pass to the list view that matches every contact
 * against three patterns, sorts the hits with FilterCompare and gives them to the adapter.
 * isResume and haveNew record whether an update arrived while the fragment was not resumed.
 */
package com.belroro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.adapter.ContactAdapter;
import com.belroro.data.ContactData;
import com.belroro.utils.ContactUtil;
import com.belroro.utils.SysTool;
import com.belroro.widget.AlphaView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class main_call_contact extends Fragment implements ContactUtil.OnDataChangeListener{
    private static final String THIS_FILE = "ContactActivity";
    /**
     * Message codes for mHandler: MSG_GONELETTER hides the letter popup and the progress bar, and
     * ADAPTER_NOTIFY applies a new contact list.
     */
    private static final int MSG_GONELETTER = 0;
    private static final int ADAPTER_NOTIFY = 1;

    /**
     * The full, unfiltered list. onCreate and ADAPTER_NOTIFY replace it, every search pass scans
     * it, and an empty query puts it back in the adapter.
     */
    protected List<ContactData> contactList = new ArrayList<>();
    private View rootView;
    private ListView fragment_main_call_contact_listview;
    private EditText fragment_main_call_contact_search;
    private TextView fragment_main_call_cantact_dialog;
    private ProgressBar fragment_main_call_cantact_progressbar;
    private AlphaView fragment_main_call_cantact_alphaView;
    private ContactAdapter contactAdapter;
    /**
     * One list reused by every search pass. Each pass clears it before refilling it, so the
     * adapter keeps showing this same list object after a search.
     */
    private List<ContactData> filterList;
    private Handler mHandler;
    private boolean isResume = true;
    /**
     * Set when ADAPTER_NOTIFY runs while isResume is false. onActivityCreated then notifies the
     * adapter again and clears the flag.
     */
    private boolean haveNew = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from the singleton's current list, so the first display does not wait for a
        // callback.
        contactList = ContactUtil.getInstance().getList();
        contactAdapter = new ContactAdapter(getActivity());
        filterList = new ArrayList<>();
        ContactUtil.getInstance().isLoadUI = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and kept in rootView, so the listeners below are attached
        // only once even when onCreateView runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_call_contact, container, false);
            fragment_main_call_contact_listview = (ListView) rootView.findViewById(R.id.fragment_main_call_contact_listview);
            fragment_main_call_cantact_progressbar = (ProgressBar) rootView.findViewById(R.id.fragment_main_call_cantact_progressbar);
            fragment_main_call_cantact_alphaView = (AlphaView) rootView.findViewById(R.id.fragment_main_call_cantact_alphaView);
            fragment_main_call_cantact_dialog = (TextView) rootView.findViewById(R.id.fragment_main_call_cantact_dialog);
            fragment_main_call_contact_search = (EditText) rootView.findViewById(R.id.fragment_main_call_contact_search);
            fragment_main_call_contact_listview.setOnTouchListener(onTouchLis);
            fragment_main_call_contact_search.addTextChangedListener(searchWacher);
            fragment_main_call_cantact_alphaView.setOnRulerChangedListener(rulerLis);
        }

        // A kept view can still be attached to the container from an earlier creation. Detaching
        // it lets the caller add it again, since adding a view that already has a parent throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    View.OnTouchListener onTouchLis = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the list is touched, the keypad is hidden and the search box loses focus.
            // Returning false still lets the list scroll and receive clicks.
            if (v.getId() == R.id.fragment_main_call_contact_listview) {
                SysTool.hidekeypad(v);
                fragment_main_call_contact_search.clearFocus();
            } else if (v.getId() == R.id.fragment_main_call_contact_search) {
                fragment_main_call_contact_search.clearFocus();
                SysTool.showkeypad(v);
            } else {
                // Touches on any other view are consumed.
                return true;
            }

            return false;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isResume = true;
        // The index bar is hidden and search disabled when there are no contacts yet.
        // ADAPTER_NOTIFY shows the bar and re-enables search once data arrives.
        fragment_main_call_cantact_alphaView.setVisibility(contactList.size() == 0 ? View.GONE : View.VISIBLE);
        fragment_main_call_contact_search.setEnabled(contactList.size() > 0);
        fragment_main_call_contact_listview.setAdapter(contactAdapter);
        // Refreshes the list when an update arrived while the fragment was not resumed.
        if(haveNew){
            contactAdapter.notifyDataSetChanged();
            haveNew = false;
        }
        // A Handler made with no Looper is bound to the thread running onActivityCreated, the main
        // thread. Updates that ContactUtil delivers from any thread therefore reach the views on
        // the UI thread.
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case MSG_GONELETTER:
                        fragment_main_call_cantact_dialog.setVisibility(View.GONE);
                        fragment_main_call_cantact_progressbar.setVisibility(View.GONE);
                        break;

                    case ADAPTER_NOTIFY:
                        // A message with no list, sent when the callback got null, keeps the
                        // current data but still refreshes the views below.
                        if (msg.obj != null) {
                            contactList = (List) msg.obj;
                            contactAdapter.onDataChanged(contactList);
                        }
                        if (isResume) {
                            haveNew = false;
                        }else {
                            haveNew = true;
                        }
                        contactAdapter.notifyDataSetChanged();
                        fragment_main_call_cantact_alphaView.setVisibility(contactList.size() == 0 ? View.GONE : View.VISIBLE);
                        fragment_main_call_contact_search.setEnabled(contactList.size() > 0);
                        // The progress bar is hidden once the first update has been applied.
                        fragment_main_call_cantact_progressbar.setVisibility(View.GONE);
                        break;
                }
            }
        };
        // The listener is registered only after mHandler is assigned, because onDataChangeListener
        // sends to mHandler and would fail on a null handler.
        ContactUtil.getInstance().setOnDataChangeListener(this);
    }

    private TextWatcher searchWacher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit starts a new filter pass over the whole list.
            searchText(s.toString());
        }
    };

    AlphaView.OnRulerChangedListener rulerLis = new AlphaView.OnRulerChangedListener() {

        @Override
        public void onTextChanged(char text) {

            if (contactAdapter != null) {
                // Turns the touched letter into a String key; for example, 'B' becomes "B".
                String key = text + "";
                // getAlphaIndexed returns -10 when no row starts with this letter, and the list
                // then stays where it is.
                int position = contactAdapter.getAlphaIndexed(key);
                if (position != -10) {
                    fragment_main_call_contact_listview.setSelection(position);
                    fragment_main_call_cantact_dialog.setText(key);
                    fragment_main_call_cantact_dialog.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void onSearchPressed() {

        }

        @Override
        public void onActionChanged(boolean isActionUp) {
            // When called with false, the popup letter and the progress bar are hidden one second
            // later.
            if (!isActionUp) {
                mHandler.sendEmptyMessageDelayed(MSG_GONELETTER, 1000);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    public void onPause() {
        isResume = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        isResume = false;
        super.onStop();
    }

    /**
     * An empty query restores the full list and clears the adapter's search text. Any other query
     * is escaped and filtered on the list view's thread.
     */
    private void searchText(String query) {
        if (TextUtils.isEmpty(query)) {
            contactAdapter.setSearchText("");
            contactAdapter.onDataChanged(contactList);
            contactAdapter.notifyDataSetChanged();
        } else {
            // Escapes +, * and ?, so that a typed number such as +86 becomes \+86 and the plus
            // sign is matched literally. All other characters keep their regex meaning.
            final String text = query.replace("+", "\\+").replace("*", "\\*").replace("?", "\\?");
            try {
                // post runs the pass on a later turn of the UI loop. Passes from fast typing run
                // in the order they were posted, and each one starts by clearing filterList.
                fragment_main_call_contact_listview.post(new Runnable() {
                    @Override
                    public void run() {
                        filterList.clear();
                        Pattern pn;
                        Pattern p;
                        Pattern ps;
                        try {
                            // pn is the text as typed, p is the upper-cased text, and ps is p
                            // anchored at the start; for example, "zh" gives "zh", "ZH" and "^ZH".
                            // matchContact decides how each one is used.
                            pn = Pattern.compile(text);
                            String regex = text.toUpperCase();
                            p = Pattern.compile(regex);
                            ps = Pattern.compile("^" + regex);
                        } catch (PatternSyntaxException e) {
                            // input that is not a valid pattern, e.g. an unclosed bracket
                            return;
                        }
                        // Scans contactList rather than the previous hits, so deleting characters
                        // widens the result again.
                        for (int i = 0, size = contactList.size(); i < size; i++) {
                            ContactData cd = contactList.get(i);
                            if (cd.matchContact(pn, p, ps)) {
                                filterList.add(cd);
                            }
                        }
                        try {
                            if (filterList.size() > 0) {
                                // Makes Collections.sort use the legacy merge sort, which does not
                                // throw when a comparator breaks its contract. FilterCompare's two
                                // cases (with and without a name match) are not transitive together.
                                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                                Collections.sort(filterList, new FilterCompare());
                            }
                        } catch (Exception e1) {
                        }

                        // The adapter receives the escaped text, not the raw query.
                        contactAdapter.setSearchText(text);
                        contactAdapter.onDataChanged(filterList);
                        contactAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataChangeListener(List<ContactData> data) {
        // Updates that arrive while paused or stopped are applied too, and the handler marks them
        // haveNew.
        if (data == null) {
            // null data sends ADAPTER_NOTIFY with no list attached, which only refreshes the
            // views.
            mHandler.sendEmptyMessage(ADAPTER_NOTIFY);
        } else {
            // Message.obtain reuses a pooled message and carries the list in obj to the handler.
            Message msg = Message.obtain(mHandler, ADAPTER_NOTIFY, data);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Puts hits whose match starts earlier first. Only the sign of the result is used, so the
     * values 2, 1, -1 and -2 each act as plain greater-than or less-than.
     */
    class FilterCompare implements Comparator<ContactData> {
        public int compare(ContactData lhs, ContactData rhs) {
            int index = 0;
            try {
                // When neither contact has a name match, both are ordered by their pinyin match.
                // If either one also lacks a pinyin match, the pair counts as equal.
                if (TextUtils.isEmpty(lhs.matchName) && TextUtils.isEmpty(rhs.matchName)) {
                    if (!TextUtils.isEmpty(lhs.matchPY) && !TextUtils.isEmpty(rhs.matchPY)) {
                        // The position of the match's first letter in the pinyin; for example,
                        // pinyin "zhangsan" with matchPY "s" gives 5, which sorts after a match at
                        // 0.
                        Integer a = lhs.pinyin.indexOf(lhs.matchPY.charAt(0));
                        Integer b = rhs.pinyin.indexOf(rhs.matchPY.charAt(0));
                        if (a > b)
                            index = 1;
                        else if (a == b) index = 0;
                        else index = -2;
                    }
                } else {
                    // A side without a name match counts as position 0.
                    Integer a = TextUtils.isEmpty(lhs.matchName) ? 0 : lhs.getName().indexOf(lhs.matchName.charAt(0));
                    Integer b = TextUtils.isEmpty(rhs.matchName) ? 0 : rhs.getName().indexOf(rhs.matchName.charAt(0));
                    // For example, with name matches "L" in "ZhangLi" (5) and "Li" in "LiMing"
                    // (0), a is 5 and b is 0, so the result is 2 and LiMing comes first.
                    if (a > b)
                        index = 2;
                    else if (a == b) index = 0;
                    else index = -1;
                }
            } catch (Exception e) {
                // Any exception here leaves index at 0, so the pair is treated as equal.
                e.printStackTrace();
            }

            return index;

        }
    }


}
