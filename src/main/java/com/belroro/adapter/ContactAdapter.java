/*
 * Binds contact entries to a list that has two looks. In normal mode it shows letter section
 * headers and each contact's default phone. In search mode it hides the headers, shows pinyin and
 * highlights the matched part of the name, pinyin and phone. onDataChanged installs the list,
 * takes the shared photo map from ContactUtil and records each section letter's position for
 * getAlphaIndexed. setSearchText picks the mode; getView then fills a recycled row and decodes the
 * contact's photo bytes.
 */
package com.belroro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.activity.ContactDetailActivity;
import com.belroro.data.ContactData;
import com.belroro.data.PhoneData;
import com.belroro.utils.ContactUtil;
import com.belroro.widget.ColorTextView;
import com.belroro.widget.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter extends BaseAdapter {

    private static final String THIS_FILE = "ContactAdapter";

    private List<ContactData> mlistdata;
    private Context ctx;
    /**
     * Photo bytes keyed by photo id, taken from the ContactUtil singleton on each onDataChanged.
     */
    private Map<String, byte[]> photos;
    private boolean searchMode;
    /**
     * Maps each section letter to a list position; filled in onDataChanged and read by
     * getAlphaIndexed.
     */
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    public ContactAdapter(Context context) {
        ctx = context;
    }

    public void onDataChanged(List<ContactData> list) {

        // Runs only on the main thread; a call from any other thread is ignored and the old list
        // stays.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()
                && Thread.currentThread().isAlive()) {
            mlistdata = list;
            photos = ContactUtil.getInstance().photos;
            for (int i = 0, size = list.size(); i < size; i++) {
                ContactData cd = list.get(i);
                // When several contacts carry the same letter, the later index overwrites the
                // earlier one, and letters from earlier lists stay in the map unless replaced. For
                // example, alphas A at 0 and B at 3 give {A:0, B:3}.
                if (!TextUtils.isEmpty(cd.getAlpha())) {
                    alphaIndexer.put(cd.getAlpha(),i);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setSearchText(String text) {

        // Only sets the flag without notifying; rows change mode the next time getView runs for
        // them.
        searchMode = !TextUtils.isEmpty(text);
    }
    public int getAlphaIndexed(String str){
        // Returns -10 for a letter no contact carries; with the map {A:0, B:3}, "B" gives 3 and
        // "C" gives -10.
        return alphaIndexer != null && alphaIndexer.containsKey(str) ? alphaIndexer.get(str) : -10;
    }
    @Override
    public int getCount() {

        return mlistdata == null ? 0 : mlistdata.size();
    }

    @Override
    public ContactData getItem(int position) {

        return mlistdata.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Reads the ContactData from the row's tag and passes only its first phone number, under
     * "contactData" inside a bundle extra. A contact without phones throws, and the error is only
     * printed.
     */
    View.OnClickListener clicklis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.rlyt_item) {
                try {
                    ContactData cd = (ContactData)v.getTag();
                    Intent intent = new Intent(ctx, ContactDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("contactData",cd.getPhones().get(0).getPhone());
                    intent.putExtra("bundle", bundle);
                    Log.i("info",cd.toString());
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.fragment_main_call_contact_listview_item, null);
            holder = new ViewHolder();
            holder.itemView = view.findViewById(R.id.rlyt_item);
            holder.alphaTextView = (TextView)view.findViewById(R.id.tv_letter);
            holder.photoImageView = (RoundedImageView)view.findViewById(R.id.iv_contact_photo);
            holder.nameTextView = (ColorTextView)view.findViewById(R.id.tv_contact_name);
            holder.pinyinTextView = (ColorTextView)view.findViewById(R.id.tv_filter_key);
            holder.phoneTextView = (ColorTextView)view.findViewById(R.id.tv_contact_phone);
            holder.itemView.setOnClickListener(clicklis);
            view.setTag(holder);

        } else {
            holder = (ViewHolder)view.getTag();
        }
        ContactData cd = mlistdata.get(position);
        PhoneData pd;
        // Search mode shows the phone that matched the search, normal mode the contact's default
        // phone.
        if (searchMode) {
            pd = cd.getSearchPhoneData();
        } else {
            pd = cd.getDefaultPhoneData();
        }        
        holder.itemView.setTag(cd);
        // The section letter shows only outside search mode and only for contacts that carry one.
        if (!TextUtils.isEmpty(cd.getAlpha()) && !searchMode) {
            holder.alphaTextView.setVisibility(View.VISIBLE);
            holder.alphaTextView.setText(cd.getAlpha());
        } else {
            holder.alphaTextView.setVisibility(View.GONE);
        }

        if (searchMode) {

            // A pinyin-initials match highlights the matched span in both the pinyin and the name.
            // If the match is as long as the name, the whole name is highlighted. Otherwise the
            // match's start in PY is used as the start in the name; for example PY "ZSF" and
            // matchPY "SF" give index 1 and highlight name characters 1 to 2. An index of -1 or an
            // out-of-range span throws and is printed.
            if (!TextUtils.isEmpty(cd.matchPY)) {
            	try {
            		
            		 holder.pinyinTextView.setShortText(cd.pinyin, cd.matchPY);
                     if (cd.matchPY.length() == cd.getName().length()) {
                         holder.nameTextView.setShortText(cd.getName(), cd.getName());
                     } else {
                         int index = cd.PY.indexOf(cd.matchPY);

                         holder.nameTextView.setShortText(cd.getName(), cd.getName().substring(index,
                                 cd.matchPY.length() + index));
                     }
            		
				} catch (Exception e) {
					e.printStackTrace();
				}
               
            } else {
                // Without an initials match, the name and, when present, the full pinyin are
                // highlighted with their own match strings; an empty matchName means no name
                // highlight.
                if (TextUtils.isEmpty(cd.pinyin)) {
                    holder.nameTextView.setText(cd.getName(), cd.matchName);
                } else {
                    holder.pinyinTextView.setText(cd.pinyin, cd.matchPinyin);
                    holder.nameTextView.setText(cd.getName(), TextUtils.isEmpty(cd.matchName) ? null
                            : cd.matchName);
                }
            }

            holder.phoneTextView.setText(pd.getDisplayPhone(),
                    pd.getHighlightSearchPhone(cd.matchPhone));

            holder.pinyinTextView.setVisibility(TextUtils.isEmpty(cd.pinyin) ? View.GONE
                    : View.VISIBLE);
        } else {
            holder.pinyinTextView.setVisibility(View.GONE);
            holder.nameTextView.setText(cd.getName());
            holder.phoneTextView.setText(pd.getDisplayPhone());
        }
        // Missing bytes, or bytes that don't decode, fall back to the default contact icon; other
        // errors, such as no photo map yet, are printed.
        try {

            byte[] b = photos.get(cd.getPhotoId());
            Bitmap photo = null;
            if (b != null)
                photo = BitmapFactory.decodeByteArray(b, 0, b.length);
            if (photo == null)
                holder.photoImageView.setImageResource(R.drawable.icon_contact_default);
            else
                holder.photoImageView.setImageBitmap(photo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    static class ViewHolder {

        TextView alphaTextView;

        RoundedImageView photoImageView;

        ColorTextView nameTextView;

        ColorTextView pinyinTextView;

        ColorTextView phoneTextView;
        View itemView;

    }
}
