/*
 * Runs a two-page call screen: a dial page and a contacts page in a NoScrollViewPager, plus a
 * shared dial pad, a number display and a popup holding call and hide buttons. Digit taps append
 * to the display. A TextWatcher strips spaces and calls filterContact, which turns the typed
 * characters into a key-letter regex, matches each contact's name, PY, pinyin and phones, sorts
 * hits with MarchComparator and hands them to FilterAdapter. The isShowPad flag is shared by the
 * touch listeners, the hide button, selected and ShowPad, so pad and popup return only while it is
 * true. The static fields hold the latest instance's views, so static callers need onCreateView to
 * have run.
 */
package com.belroro.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.activity.BackCallActivity;
import com.belroro.adapter.FilterAdapter;
import com.belroro.data.ContactData;
import com.belroro.data.PhoneData;
import com.belroro.data.UserData;
import com.belroro.listener.Main_Call_Listener;
import com.belroro.utils.ContactUtil;
import com.belroro.utils.Tools;
import com.belroro.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * --- 通話Fragment
 */
@SuppressLint("NewApi")
public class Main_Call extends Fragment implements OnPageChangeListener, OnClickListener, Main_Call_Listener {

    /** --- ダイヤルパッド表示TextView */
    private TextView fragment_main_call_dial_numtext;

    /** --- ダイヤル */
    public static RadioButton mDial;

    /** --- アドレス */
    public static RadioButton mContact;
    /**
     * Static so setmDialOnChecked can switch pages without an instance; it is reassigned by each
     * onCreateView that inflates a new root.
     */
    private static NoScrollViewPager mContainer;
    /**
     * Slot 0 is the dial tab and slot 1 the contacts tab, the same order as mFragments and the
     * pager positions that selected compares against.
     */
    private static RadioButton[] mButtons = new RadioButton[2];

    /** --- ダイヤルパッド */
    public static View dialpad;

    /**
     * --- ダイヤルパッド・数
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "*", "#"};
    /**
     * A typed character's position here is the shared index into KEY_PAD_NUMBER when filtering;
     * KEYS and TONES use the same order, indexed by the digit button tags.
     */
    public static final String KEY = "1234567890*#";
    /**
     * Index 9 ("[0+]") also matches '+'. A typed '+' becomes a literal '+' instead.
     */
    private static final String[] KEY_PAD_NUMBER = {"[1]", "[2ABCabc]", "[3DEFdef]", "[4GHIghi]", "[5JKLjkl]",
            "[6MNOmno]", "[7PQRSpqrs]", "[8TUVtuv]", "[9WXYZwxyz]", "[0+]", "\\*", "#"};
    /**
     * Created lazily on the first key tone and then reused for every later tone.
     */
    private ToneGenerator tonePlayer;
    /**
     * Same order as KEYS, so a button tag such as 10 ("*") plays TONE_DTMF_S.
     */
    private static final int[] TONES = {ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
            ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
            ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_S,
            ToneGenerator.TONE_DTMF_P};

    /**
     * Kept across view recreation so the inflated hierarchy and its listeners are built only once
     * per fragment instance.
     */
    private View rootView;
    private Fragment[] mFragments = new Fragment[2];
    private main_call_dial mDialFragment;
    private main_call_contact mContactFragment;
    public static Main_Call instance;
    /**
     * --- filter 通信先
     */
    private LinearLayout fragment_main_call_dial_filter_view;

    private ListView fragment_main_call_dial_filter_listView;
    /**
     * Created in onCreate and attached to the list in onActivityCreated; filterContact replaces
     * its data on each non-empty query that has contacts to match.
     */
    private FilterAdapter filterAdapter;

    // --- ダイヤルパッドを表示するか
    private boolean isShowPad = true;

    /**
     * --- 発信ボタンのポップアップ
     */
    public static PopupWindow popdial;
    private LinearLayout ll_dial_input;
    private RelativeLayout rl_fragment_main_call;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static handle to the latest created instance.
        instance = this;
        filterAdapter = new FilterAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflation and listener wiring happen only the first time; later calls reuse the same
        // rootView.
        if (rootView == null) {

            // --- インフレータ
            rootView = inflater.inflate(R.layout.fragment_main_call, container, false);

            // --- ダイヤルクリックリスナ
            mDial = (RadioButton) rootView.findViewById(R.id.main_call_bt_dial);
            mDial.setOnClickListener(this);


            // --- アドレス帳クリックリスナ
            mContact = (RadioButton) rootView.findViewById(R.id.main_call_bt_contact);
            mContact.setOnClickListener(this);

            // --- ページコンテナ
            mContainer = (NoScrollViewPager) rootView.findViewById(R.id.main_call_container);

            rl_fragment_main_call = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_main_call);

            // Must run after mDial, mContact and mContainer are found, because initFragment copies
            // the buttons into mButtons and sets the pager adapter.
            initFragment();

            // --- フィルタ結果ビュー
            fragment_main_call_dial_filter_view = (LinearLayout) rootView
                    .findViewById(R.id.fragment_main_call_dial_filter_view);

            // --- ダイヤルパッド表示TextView
            fragment_main_call_dial_numtext = (TextView) rootView.findViewById(R.id.fragment_main_call_dial_numtext);
            fragment_main_call_dial_numtext.setOnClickListener(this);

            ll_dial_input = (LinearLayout) rootView.findViewById(R.id.ll_dial_input);
            ll_dial_input.setOnClickListener(this);

            fragment_main_call_dial_filter_listView = (ListView) rootView
                    .findViewById(R.id.fragment_main_call_dial_filter_listView);
            // --- ダイヤルパッド
            dialpad = rootView.findViewById(R.id.dialpad);

            // --- クリックリスナダイヤルパッド・数
            int[] idsDigit = {R.id.iv_dial_1, R.id.iv_dial_2, R.id.iv_dial_3, R.id.iv_dial_4, R.id.iv_dial_5,
                    R.id.iv_dial_6, R.id.iv_dial_7, R.id.iv_dial_8, R.id.iv_dial_9, R.id.iv_dial_0, R.id.iv_dial_star,
                    R.id.iv_dial_well};
            int size = idsDigit.length;
            // The tag is the array index, which clickLisForDigit reads back to pick the character
            // from KEYS and the tone from TONES.
            for (int i = 0; i < size; i++) {
                rootView.findViewById(idsDigit[i]).setOnClickListener(clickLisForDigit);
                rootView.findViewById(idsDigit[i]).setTag(i);
            }
            // --- 発信ポップアップ
            View dialview = LayoutInflater.from(getActivity()).inflate(R.layout.include_dial_call, null);
            // Not shown here; filterContact, selected and ShowPad show it at the bottom, anchored
            // to the number display, whenever text is present.
            popdial = new PopupWindow(dialview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            popdial.setAnimationStyle(R.style.anim_pop_dialpad);
            dialview.findViewById(R.id.llyt_call).setOnClickListener(this);
            dialview.findViewById(R.id.bt_dial_gone).setOnClickListener(this);

            // --- クリアリスナ
            rootView.findViewById(R.id.bt_dial_del).setOnClickListener(this);
            rootView.findViewById(R.id.bt_dial_del).setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press clears the whole number; clearing fires numwatcher, which hides
                    // the filter list and dismisses the popup.
                    if (fragment_main_call_dial_numtext.getText().toString().length() > 0) {
                        fragment_main_call_dial_numtext.setText("");
                    }
                    return true;
                }
            });
        }
        // A reused rootView may still be attached to the previous container; adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list, the pager and the page root get their touch listeners here, after onCreateView
        // has found all of them.
        fragment_main_call_dial_filter_listView.setAdapter(filterAdapter);
        fragment_main_call_dial_filter_listView.setOnTouchListener(onTouchListener);
        fragment_main_call_dial_numtext.addTextChangedListener(numwatcher);
        // Starts hidden; filterContact shows it once the display holds text.
        fragment_main_call_dial_filter_view.setVisibility(View.GONE);
        mContainer.setOnTouchListener(onTouchListener);
        rl_fragment_main_call.setOnTouchListener(onTouchListener2);
    }

    private void filterContact(final String number) {
        // The filtering runs later on the UI thread through the view's message queue, so the popup
        // and visibility changes happen there.
        fragment_main_call_dial_filter_view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty query hides the result list and dismisses the popup instead of
                    // filtering.
                    if (!TextUtils.isEmpty(number)) {

                        // --- 入力をキーパッドの正規表現に変換
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < number.length(); i++) {
                            char c = number.charAt(i);

                            // '+' is not in KEY. It is matched literally instead of
                            // going through indexOf.
                            if (c == '+') {
                                // + に置換
                                sb.append("\\+");
                            } else {
                                // Any exception raised while building or matching is absorbed by
                                // the catch below, leaving the list and popup as they were.
                                sb.append(KEY_PAD_NUMBER[KEY.indexOf(c)]);
                            }
                        }
                        // Example: input "64" gives "[6MNOmno][4GHIghi]", so "mi", "NG" or "64"
                        // all match.
                        String regex = sb.toString();
                        List<ContactData> contactList = ContactUtil.getInstance().getList();
                        // With no contacts the adapter keeps its previous data, but the popup and
                        // list are still shown below.
                        if (contactList.size() != 0 && regex.length() > 0) {
                            ArrayList<ContactData> filterList = new ArrayList<ContactData>();
                            regex.replace("+", "\\+").replace("*", "\\*");
                            Pattern p = Pattern.compile(regex);
                            // The anchored pattern is used only for full pinyin, so pinyin must
                            // match from its start, while name, PY and phone may match anywhere.
                            Pattern ps = Pattern.compile("^" + regex);
                            for (ContactData cd : contactList) {

                                if (matchContact(cd, p, ps)) {
                                    filterList.add(cd);
                                }
                            }

                            if (filterList.size() > 0) {
                                // Sets a system property that requests the legacy merge sort
                                // before sorting with MarchComparator.
                                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                                Collections.sort(filterList, new MarchComparator());

                            }
                            filterAdapter.onDataChanged(filterList);
                        }
                        if (!popdial.isShowing()) {
                            popdial.showAtLocation(fragment_main_call_dial_numtext, Gravity.BOTTOM, 0, 0);
                            popdial.update();
                        }
                        fragment_main_call_dial_filter_view.setVisibility(View.VISIBLE);
                    } else {
                        fragment_main_call_dial_filter_view.setVisibility(View.GONE);
                        popdial.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Orders contacts by how their PY matched, and only when neither has a PY match, by whether
     * pinyin matched; any other pair compares equal, so the sort keeps their list order.
     */
    class MarchComparator implements Comparator<ContactData> {

        @Override
        public int compare(ContactData lhs, ContactData rhs) {
            int result = 0;
            try {
                if (!TextUtils.isEmpty(lhs.matchPY) || !TextUtils.isEmpty(rhs.matchPY)) {
                    // matchPY is a substring of PY, so indexOf returns 0 when the match spans all
                    // of PY and -1 otherwise; an empty match gets 100. Ascending order therefore
                    // puts partial PY matches, then whole ones, then none.
                    Integer leftIndex = TextUtils.isEmpty(lhs.matchPY) ? 100 : lhs.matchPY.indexOf(lhs.PY);
                    Integer rightIndex = TextUtils.isEmpty(rhs.matchPY) ? 100 : rhs.matchPY.indexOf(rhs.PY);
                    result = leftIndex.compareTo(rightIndex);
                } else if (!TextUtils.isEmpty(lhs.matchPinyin) || !TextUtils.isEmpty(rhs.matchPinyin)) {
                    // A pinyin match scores 0 and no match 100, so contacts with a pinyin hit sort
                    // first.
                    Integer leftIndex = TextUtils.isEmpty(lhs.matchPinyin) ? 100 : 0;
                    Integer rightIndex = TextUtils.isEmpty(rhs.matchPinyin) ? 100 : 0;
                    result = leftIndex.compareTo(rightIndex);

                }

            } catch (Exception e) {
                // Any exception leaves result at 0, treating the pair as equal.
                Tools.writeLog("MarchComparatorException:" + e.getLocalizedMessage());
                e.printStackTrace();
            }
            return result;

        }

    }

    /**
     * --- ダイヤルパッドSet(数字を入力してください)
     */
    View.OnClickListener clickLisForDigit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getTag().toString());
            // --- 最大入力・11桁
            String number = fragment_main_call_dial_numtext.getText().toString().replaceAll(" ", "");
            // Spaces are removed before counting. Up to 11 characters are allowed, or 12 when the
            // number starts with "0"; e.g. "0901234567" (10) may grow to 12, while an 11-character
            // number not starting with "0" ignores the tap.
            if (number.length() < 11 || (number.startsWith("0") && number.length() < 12)) {
                String cnum = KEYS[index];
                // Setting the text fires numwatcher, which starts filtering for the new number.
                fragment_main_call_dial_numtext.setText(Tools.phoneSubsection(number + cnum));
                try {
                    // --- 設定がopenの場合、キー音を鳴らす
                    if (UserData.getInstance().getOpen() != null && UserData.getInstance().getOpen().equals("open")) {
                        if (tonePlayer == null)
                            tonePlayer = new ToneGenerator(AudioManager.STREAM_SYSTEM, 50);
                        tonePlayer.startTone(TONES[index], 150);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    // --- スワイプでダイヤルパッドを非表示
    private OnTouchListener onTouchListener = new OnTouchListener() {
        // --- 押した位置のy
        private float downY = 0;

        // downY survives between calls in the field; upY is local because it is only needed on the
        // release event.
        public boolean onTouch(View v, MotionEvent event) {
            float upY = 0;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                upY = event.getY();
                // --- y軸に50以上移動した場合
                if ((upY - downY > 50) || (downY - upY > 50)) {
                    isShowPad = false;
                    dialpad.setVisibility(View.GONE);
                    popdial.dismiss();
                }
            } else {
                // Events other than press and release (such as moves) are consumed here; press and
                // release return false below.
                return true;
            }

            return false;

        }

    };
    private OnTouchListener onTouchListener2 = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the page root hides the pad and popup and clears isShowPad, without
            // consuming the event.
            isShowPad = false;
            dialpad.setVisibility(View.GONE);
            popdial.dismiss();
            return false;
        }
    };

    // --- 入力番号リスナ
    TextWatcher numwatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Without the display spaces, which no key pattern maps.
            filterContact(s.toString().replace(" ", ""));
        }
    };

    /**
     * Clears all match fields first, so results from an earlier query never reach MarchComparator.
     * If several phones match, the last one wins matchPhone, phone and the search phone data.
     */
    private boolean matchContact(ContactData cd, Pattern p, Pattern ps) {
        // Name, PY and pinyin are each checked, and every phone is tried with no early exit, so
        // all match fields reflect this query.
        boolean match = false;
        Matcher nameMather = p.matcher(cd.getName());
        Matcher pinyinMatcher = ps.matcher(cd.pinyin);
        Matcher pyMatcher = p.matcher(cd.PY);
        cd.matchPhone = "";
        cd.matchPinyin = "";
        cd.matchPY = "";
        cd.matchName = "";
        cd.setSearchPhoneData(null);
        if (nameMather.find()) {
            cd.matchName = nameMather.group();
            match = true;
        }
        if (pyMatcher.find()) {
            cd.matchPY = pyMatcher.group();
            match = true;
        }
        if (pinyinMatcher.find()) {
            cd.matchPinyin = pinyinMatcher.group();
            match = true;
        }
        for (PhoneData s : cd.getPhones()) {
            Matcher phoneMatcher = p.matcher(s.getPhone());
            if (phoneMatcher.find()) {
                cd.matchPhone = phoneMatcher.group();
                cd.phone = s.getPhone();
                cd.setSearchPhoneData(s);
                match = true;
            }
        }
        return match;
    }

    /**
     * ---- Fragment初期化
     */
    private void initFragment() {

        mButtons[0] = mDial;
        mButtons[1] = mContact;

        // New child fragments are created here, but since onCreateView only calls this while
        // rootView is null, it runs once per instance.
        mDialFragment = new main_call_dial();
        mContactFragment = new main_call_contact();

        mFragments[0] = mDialFragment;
        mFragments[1] = mContactFragment;

        // --- アダプタをセット
        mContainer.setOnPageChangeListener(this);
        // The child fragment manager keeps the pages owned by this fragment rather than by the
        // activity.
        mContainer.setAdapter(new FragmentAdapter(getChildFragmentManager()));

    }

    class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the dial page and 1 the contacts page, matching mButtons.
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {


    }

    @Override
    public void onPageSelected(int arg0) {
        selected(arg0);
    }

    /**
     * Non-zero pages hide the filter list and pad. Page 0 restores the pad, and the popup when
     * text exists, only while isShowPad is true; otherwise it hides both. Then the matching radio
     * button is checked and the pager moved there.
     */
    public void selected(int arg0) {
        if (arg0 != 0) {
            fragment_main_call_dial_filter_view.setVisibility(View.GONE);
            dialpad.setVisibility(View.GONE);
        } else {
            if (isShowPad) {
                dialpad.setVisibility(View.VISIBLE);
                if (fragment_main_call_dial_numtext.getText().toString().length() > 0) {
                    if (!popdial.isShowing()) {
                        popdial.showAtLocation(fragment_main_call_dial_numtext, Gravity.BOTTOM, 0, 0);
                        popdial.update();
                    }
                }
            } else {
                dialpad.setVisibility(View.GONE);
                popdial.dismiss();
            }
            if (fragment_main_call_dial_numtext.getText().toString().length() > 0) {
                fragment_main_call_dial_filter_view.setVisibility(View.VISIBLE);
            }
        }
        for (int i = 0; i < mButtons.length; i++) {
            if (arg0 == i) {
                mButtons[i].setChecked(true);
                mContainer.setCurrentItem(arg0);
            } else {
                mButtons[i].setChecked(false);
            }
        }
    }

    /**
     * ---- ダイヤルタブを選択
     */
    public static void setmDialOnChecked() {
        // Needs a prior onCreateView, since mButtons and mContainer are null until then.
        mButtons[0].setChecked(true);
        mContainer.setCurrentItem(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fragment_main_call_dial_numtext != null) {
            // Clearing here and in onStop fires numwatcher, so leaving the screen hides the filter
            // list and popup.
            fragment_main_call_dial_numtext.setText("");
        }
    }

    @Override
    public void onStop() {
        if (fragment_main_call_dial_numtext != null) {
            fragment_main_call_dial_numtext.setText("");
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_call_bt_dial:
                selected(0);
                break;
            case R.id.main_call_bt_contact:
                // Clearing before switching to contacts dismisses the popup and hides the filter
                // list by way of numwatcher.
                fragment_main_call_dial_numtext.setText("");
                selected(1);
                break;
            case R.id.bt_dial_del:
                if (fragment_main_call_dial_numtext.getText().toString().length() > 0) {
                    // Removes one character from the end of the displayed text, which may include
                    // formatting spaces; the watcher then filters again.
                    fragment_main_call_dial_numtext.setText(fragment_main_call_dial_numtext.getText().toString()
                            .subSequence(0, fragment_main_call_dial_numtext.getText().toString().length() - 1));
                }

                break;
            case R.id.bt_dial_gone:
                isShowPad = false;
                dialpad.setVisibility(View.GONE);
                popdial.dismiss();
                break;
            case R.id.llyt_call:
                Intent intent = new Intent(getActivity(), BackCallActivity.class);
                // The displayed text, spaces included, is passed as both name and phone.
                intent.putExtra("name", fragment_main_call_dial_numtext.getText().toString());
                intent.putExtra("phone", fragment_main_call_dial_numtext.getText().toString());

                // Cleared before the activity starts, so returning shows an empty display and no
                // popup.
                fragment_main_call_dial_numtext.setText("");
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean isCanChange() {
        // True only while the dial page is current.
        return mContainer.getCurrentItem() == 0;
    }

    @Override
    public boolean isShowPad() {

        return isShowPad;
    }

    @Override
    public void ShowPad(boolean isshow) {
        // Unlike the hide paths elsewhere, hiding here leaves the popup as it is; showing restores
        // the popup only when the display has text.
        isShowPad = isshow;
        if (isshow) {
            dialpad.setVisibility(View.VISIBLE);
            if (fragment_main_call_dial_numtext.getText().toString().length() > 0) {
                if (!popdial.isShowing()) {
                    popdial.showAtLocation(fragment_main_call_dial_numtext, Gravity.BOTTOM, 0, 0);
                    popdial.update();
                }
            }
        } else {
            dialpad.setVisibility(View.GONE);
        }
    }

    /**
     * Never intercepts: it always returns false.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }
}
