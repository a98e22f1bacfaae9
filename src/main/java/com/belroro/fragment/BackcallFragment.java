/*
 * Shows a layout with one text view, and change() sets that view to one of two fixed strings
 * depending on whether counter i is odd or even.
 */
package com.belroro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.activity.MyApplication;

public class BackcallFragment extends Fragment {
    
    private TextView tv;
    /**
     * Nothing in this class changes i, so change() shows "34" while it stays 0; an odd value shows
     * "12".
     */
    int i = 0;
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the application context and a null parent, so the root gets no layout
        // params from the fragment's container.
        View view = View.inflate(MyApplication.getInstance().getApplicationContext(), R.layout.back_call_fragment, null);
        tv = (TextView) view.findViewById(R.id.tv);
        return view;
    }

    /**
     * The View argument is not read; tv is only set in onCreateView, so that must have run first.
     */
    public void change(View view) {
        if (i%2==1) {
            tv.setText("12");
        } else {
            tv.setText("34");
        }
    }
}
