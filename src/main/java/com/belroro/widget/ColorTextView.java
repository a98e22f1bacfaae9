/*
 * Colors the part of a TextView's text that matches a search string by wrapping it in HTML font
 * tags and rendering the result with Html.fromHtml. setText colors the first literal occurrence of
 * the whole search, while setShortText colors the search's characters one by one in order. Both
 * remember the raw text, and getText returns that instead of the styled content.
 */
package com.belroro.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorTextView extends TextView {
	
	private int highlightTextColor = Color.parseColor("#1C86CA");
	private String internalText;

	public ColorTextView(Context context) {
		this(context, null);
	}

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 重置内容
	 * @param text		原始内容
	 * @param search	查询文字（或标记文字）
	 */
	public void setText(String text, String search) {
		if (search != null&&text!=null) {
			// The ARGB hex loses its first two digits when it is longer than six, so the default
			// color gives "ff1c86ca" and then "1c86ca" for the tag.
			String color = Integer.toHexString(highlightTextColor);
			if (color.length()>6) {
				color =color.substring(2);
			}
			String highlight = String.format(
					"<font color=\"#%s\">%s</font>", color, search);
			// The search is quoted for replaceFirst, so all of its characters are taken literally.
			String escapedText = Pattern.quote(search);
			// Only the first match is wrapped; quoteReplacement keeps any '$' or '\' in the tag
			// literal.
			String changedText = text.replaceFirst(escapedText, Matcher.quoteReplacement(highlight));
			super.setText(Html.fromHtml(changedText));
		} else {
			super.setText(text);
		}
		internalText = text;
	}

	/**
	 * Fills a format string resource with one argument and shows it as HTML; this goes through the
	 * base setText, so getText still returns the last highlighted text.
	 */
	public void setText(int text_id,String txt1){
        setText(Html.fromHtml(String.format(getResources().getString(text_id),txt1)));
    }

	/**
	 * 重置短字符内容
	 * @param text		原始内容
	 * @param search	查询文字（或标记文字）段落
	 */
	public void setShortText(String text, String search) throws Exception{
		if (search != null&&text!=null) {
			// A single character is one match either way, so the whole-string path handles it.
			if(search.length() == 1) {
				setText(text, search);
				return;
			}
			String color = Integer.toHexString(highlightTextColor);
			if (color.length()>6) {
				color =color.substring(2);
			}

			StringBuilder changedTextBuilder = new StringBuilder();
			int start = 0;
			// Each search character is looked for after the previous match: text "hello world"
			// with search "hwd" colors the h at 0, the w at 6 and the d at 10, copying the plain
			// text between them.
			for(int i = 0; i<search.length();i++){
				String s = search.substring(i, i + 1);
				int index = text.indexOf(s, start);
				// A character missing from the rest of the text ends the highlighting there.
				if(index < 0){
					break;
				}
				changedTextBuilder.append(text, start, index);
				changedTextBuilder.append(String.format("<font color=\"#%s\">%s</font>", color, s));
				start = index + 1;
			}
			if(start < text.length()){
				changedTextBuilder.append(text, start, text.length());
			}
			super.setText(Html.fromHtml(changedTextBuilder.toString()));
		} else {
			super.setText(text);
		}
		internalText = text;
	}
	
	@Override
	public CharSequence getText() {
		return internalText;
	}

	public int getHighlightTextColor() {
		return highlightTextColor;
	}

	public void setHighlightTextColor(int highlightTextColor) {
		this.highlightTextColor = highlightTextColor;
	}
}
