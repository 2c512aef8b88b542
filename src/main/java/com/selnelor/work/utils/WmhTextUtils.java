/*
 * Small text helpers for Android views. They check a mobile-number string against a fixed pattern
 * and color a label prefix that ends at a full-width colon "：". They also turn floats into display
 * strings with DecimalFormat.
 */
package com.selnelor.work.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WmhTextUtils {
	
	public static boolean isPhoneNum(String phoneStr){
		// The whole string must match: a three-character prefix from the listed ranges, then
		// exactly eight digits, giving eleven characters. For example, "14" followed by anything
		// other than "7" is rejected.
		return matchInput("^(13[0-9]|147|15[0-35-9]|18[0-9]|17[0-9])\\d{8}$", phoneStr);
	}
	
	private static boolean matchInput(String expression, String inputStr){
		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.matches();
	}
	
	public static SpannableString getSpanText(String content, String value, ForegroundColorSpan colorSpan){
		String newContent = String.format(content, value);
		SpannableString msp = new SpannableString(newContent);
		// The colon is looked up in the template, not in the formatted text. The span runs from
		// index 0 through the colon. If no "：" exists, the end becomes -1 + 1 = 0.
		msp.setSpan(colorSpan, 0, content.indexOf("：") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}
	
	public static SpannableString getSpanText(String content, ForegroundColorSpan colorSpan){
		SpannableString msp = new SpannableString(content);
		msp.setSpan(colorSpan, 0, content.indexOf("：") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}
	
	
	public static String getShortPriceString(float value){
		// Up to two decimals with trailing zeros dropped: 12.50f gives "12.5" and 3.0f gives "3".
		DecimalFormat df = new DecimalFormat("0.##");
		return df.format(value);
	}
	
	public static String getPriceString(float value){
		// Always exactly two decimals: 3f gives "3.00".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(value);
	}
	
	public static String getScoreString(float value){
		DecimalFormat df = new DecimalFormat("0.##");
		return df.format(value);
	}
	
	public static String getTimesString(float value){
		DecimalFormat df = new DecimalFormat("0.##");
		return df.format(value);
	}
}
