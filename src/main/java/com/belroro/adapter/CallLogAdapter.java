/*
 * Shows grouped call-log entries in a list. A map from key to CallData holds the entries, and a
 * separate key list gives their display order. onDataChanged installs both together and refreshes
 * the view. getView fills a recycled row with the name, formatted phone, record count, date and a
 * call-type icon. Tapping a row's call area opens BackCallActivity with that row's name and phone,
 * taken from the CallData stored as the area's tag.
 */
package com.belroro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.activity.BackCallActivity;
import com.belroro.data.CallData;
import com.belroro.utils.Tools;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CallLogAdapter extends BaseAdapter {

    private static final String THIS_FILE = "CallLogAdapter";
    private Context ctx;
    /**
     * Entries keyed by the strings in keys; set only through onDataChanged.
     */
    private Map<String, CallData> data;
    private List<String> keys;
    /**
     * Shared by every row's call area. It reads the CallData that getView put in the tag, so it
     * follows whichever entry the recycled row currently shows. Failures while starting the
     * activity are printed and swallowed.
     */
    View.OnClickListener clicklis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.linearLayout_make_call) {
                try {
                    CallData cd = (CallData)v.getTag();
                    Intent intent = new Intent(ctx, BackCallActivity.class);
                    intent.putExtra("name", cd.getName());
                    intent.putExtra("phone", cd.getPhone());
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    public CallLogAdapter(Context context) {
        ctx = context;
    }

    /**
     * A null map is ignored and the old data kept. keys is stored as given, and it must hold at
     * least as many keys as the map has entries, because getCount uses the map size while
     * positions index into keys.
     */
    public void onDataChanged(Map<String, CallData> map, List<String> keys) {

        if (map != null) {

            data = map;
            this.keys = keys;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {

        // Zero before any map is installed, otherwise the map's size.
        return data == null ? 0 : data.size() == 0 ? 0 : data.size();
    }

    @Override
    public CallData getItem(int position) {

        // The position picks a key from keys, which then picks the entry, so keys fixes the row
        // order; for example keys ["b","a"] puts the entry for "b" at row 0.
        return data.get(keys.get(position));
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
                    R.layout.fragment_main_call_dial_listview_item, null);
            holder = new ViewHolder();
            holder.itemView = convertView.findViewById(R.id.rlyt_item);
            holder.makecallimageview = (LinearLayout)convertView
                    .findViewById(R.id.linearLayout_make_call);
            holder.typeImageView = (ImageView)convertView.findViewById(R.id.iv_call_type);
            holder.nametextview = (TextView)convertView.findViewById(R.id.tv_call_name);
            holder.counttextview = (TextView)convertView.findViewById(R.id.tv_call_count);
            holder.phonetextview = (TextView)convertView.findViewById(R.id.tv_call_phone);
            holder.timetextview = (TextView)convertView.findViewById(R.id.tv_call_time);
            // The listener is attached once, when the row is created; recycled rows keep it and
            // only their tag changes.
            holder.makecallimageview.setOnClickListener(clicklis);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Any exception while binding, such as a missing entry, is printed and the row is returned
        // as it stands.
        try {
            CallData cData = getItem(position);
            holder.makecallimageview.setTag(cData);
            String name = cData.getName();

            // Entries without a name get the placeholder text instead.
            name = TextUtils.isEmpty(name) ? "未知" : name;
            if (TextUtils.isEmpty(name)) {
                holder.itemView.setTag(R.string.name,null);
                holder.nametextview.setText(Tools.phoneSubsection(cData.getPhone()));
                holder.phonetextview.setText(" ");
            } else {
                // The item view carries the shown name as a tag under the R.string.name key.
                holder.itemView.setTag(R.string.name, name);
                holder.nametextview.setText(name);
                holder.phonetextview.setText(Tools.phoneSubsection(cData.getPhone()));
            }
            holder.counttextview.setText(cData.getRecordCount());
            holder.timetextview.setText(cData.getDate());
            // Incoming, outgoing and missed calls each get their own icon; every other call type
            // falls back to the missed-call icon.
            switch (cData.getType()) {
                case Calls.INCOMING_TYPE:
                    holder.typeImageView.setImageResource(R.drawable.ic_call_in);
                    break;
                case Calls.OUTGOING_TYPE:
                    holder.typeImageView.setImageResource(R.drawable.ic_call_out);
                    break;
                case Calls.MISSED_TYPE:
                    holder.typeImageView.setImageResource(R.drawable.ic_call_mis);
                    break;
                default:
                    holder.typeImageView.setImageResource(R.drawable.ic_call_mis);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        LinearLayout makecallimageview;

        TextView nametextview;

        TextView counttextview;

        TextView phonetextview;

        TextView timetextview;

        ImageView typeImageView;
        View itemView;
    }

}
