/*
 * Lists the contacts that match a search, highlighting the matched part of each contact's pinyin,
 * name and phone. onDataChanged swaps in the result list and refreshes. getView fills a recycled
 * row from each contact's search phone data and stores the contact as the row's tag for the click
 * listener.
 */
package com.belroro.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belroro.R;
import com.belroro.activity.BackCallActivity;
import com.belroro.data.ContactData;
import com.belroro.data.PhoneData;
import com.belroro.widget.ColorTextView;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

    private Context ctx;

    private List<ContactData> list;

    /**
     * The row's ContactData comes from the tag set in getView; the call screen gets the phone the
     * row shows, the matched one.
     */
    View.OnClickListener clicklis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.filter_item:
                    ContactData cd = (ContactData)v.getTag();
                    Intent intent = new Intent(ctx, BackCallActivity.class);
                    intent.putExtra("name", cd.getName());
                    
                    intent.putExtra("phone",cd.getSearchPhoneData().getPhone());
                    ctx.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    public FilterAdapter(Context context) {
        ctx = context;
    }

    /**
     * Accepts null, which leaves the list with no rows.
     */
    public void onDataChanged(List<ContactData> contacts) {
        list = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return list == null ? 0 : list.size();
    }

    @Override
    public ContactData getItem(int location) {

        return list.get(location);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.fragment_main_call_list_filter_item, null);

            holder = new ViewHolder();
            holder.nameTextView = (ColorTextView)convertView.findViewById(R.id.tv_filter_name);
            holder.phoneTextView = (ColorTextView)convertView.findViewById(R.id.tv_filter_phone);
            holder.pinyinTextView = (ColorTextView)convertView.findViewById(R.id.tv_filter_key);
            holder.callView = convertView.findViewById(R.id.filter_item);
            // Attached once, when the row is created; only the tag changes when the row is reused.
            holder.callView.setOnClickListener(clicklis);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        ContactData cd = getItem(position);
        // Rows here always show the phone found by the search, not the contact's default one.
        PhoneData pd = cd.getSearchPhoneData();
        holder.callView.setTag(cd);
        // A full-length initials match highlights the whole name. Otherwise the highlighted span
        // in the name starts where matchPY starts in PY; for example PY "LXM" and matchPY "X"
        // highlight the second character. Exceptions from a span that can't be found are printed.
        if (!TextUtils.isEmpty(cd.matchPY)) {
            try {
            	
            	 holder.pinyinTextView.setShortText(cd.pinyin, cd.matchPY);

                 if (cd.matchPY.length() == cd.getName().length()) {
                     holder.nameTextView.setShortText(cd.getName(), cd.getName());
                 } else {
                     int index = cd.PY.indexOf(cd.matchPY);

                     holder.nameTextView.setShortText(cd.getName(),
                             cd.getName().substring(index, cd.matchPY.length() + index));
                 }
			} catch (Exception e) {
				e.printStackTrace();
			}
           
        } else {
            // Without an initials match, the name and any full pinyin use their own match strings;
            // an empty matchName gives no name highlight.
            if (TextUtils.isEmpty(cd.pinyin)) {
                holder.nameTextView.setText(cd.getName(), cd.matchName);
            } else {
                holder.pinyinTextView.setText(cd.pinyin, cd.matchPinyin);
                holder.nameTextView.setText(cd.getName(), TextUtils.isEmpty(cd.matchName) ? null
                        : cd.matchName);
            }
        }
        // The pinyin line is hidden for contacts whose pinyin is empty.
        holder.pinyinTextView.setVisibility(TextUtils.isEmpty(cd.pinyin) ? View.GONE
                : View.VISIBLE);
        // The phone line is highlighted according to the contact's matchPhone.
        holder.phoneTextView.setText(pd.getDisplayPhone(),
                pd.getHighlightSearchPhone(cd.matchPhone));
        return convertView;
    }

    private class ViewHolder {

        ColorTextView nameTextView;

        ColorTextView pinyinTextView;

        ColorTextView phoneTextView;

        View callView;

    }
    
   

}
