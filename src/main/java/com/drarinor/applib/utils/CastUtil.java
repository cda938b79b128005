/*
 * Turns text into int, float, long, double or colour values. Each parser returns the caller's
 * fallback when the text is empty or fails to parse, and logs parse failures through LogUtils.
 * castMoney formats any object whose string form is numeric as a two-decimal amount and drops a
 * trailing ".00".
 */
package com.drarinor.applib.utils;

import android.graphics.Color;
import android.text.TextUtils;

import java.text.DecimalFormat;

public class CastUtil
{
    private static final String TAG = "CastUtil";

	
    /** 
     * 转native
     * @param intText
     * @param failedValue
     * @return
     */  
    public static int cast(String intText, int failedValue)
    {
    	int target = failedValue;
    	if(TextUtils.isEmpty(intText))
    	{
    		return target;
    	}
    	try
		{
    		// Integer.parseInt rejects surrounding spaces, decimals and values outside the int
    		// range, so " 12", "1.5" or "3000000000" all return failedValue.
    		target = Integer.parseInt(intText);
		}
		catch (Exception e)
		{
    		LogUtils.w("CastUtils.cast(String, Integer) faild. intText = "+intText+", failedValue = "+failedValue, e);
		}
    	return target;
    }  
    
    /** 
     * 转native
     * @param floatText
     * @param failedValue
     * @return
     */  
	public static float cast(String floatText, float failedValue) 
	{
	    float target = failedValue;
    	if(TextUtils.isEmpty(floatText))
    	{
    		return target;
    	}
    	try
		{
    		target = Float.valueOf(floatText);
		}
		catch (Exception e)
		{
    		LogUtils.w("CastUtils.cast(String, float) faild. floatText = "+floatText+", failedValue = "+failedValue, e);
		}
		return target;
	}

	/**
	 * 转native
	 * @param longText
	 * @param failedValue
	 * @return
	 */  
	public static long cast(String longText, long failedValue) 
	{
	    long target = failedValue;
    	if(TextUtils.isEmpty(longText))
    	{
    		return target;
    	}
    	try
		{
    		target = Long.valueOf(longText);
		}
		catch (Exception e)
		{
    		LogUtils.w("CastUtils.cast(String, long) faild. floatText = "+longText+", failedValue = "+failedValue, e);
		}
		return target;
	}
	
	/**
	 * 去除字符串中的空格
	 * @param str
	 * @return
	 */
	public static String removeSpaceInString(String str)
	{
		// Only the plain space character is removed; tabs and other whitespace stay, and a null
		// str throws NullPointerException.
		return str.replace(" ", "");
	}

	/**
	 * 转native
	 * @param doubleText
	 * @param failedValue
	 * @return
	 */  
	public static double cast(String doubleText, double failedValue) 
	{
		double target = failedValue;
	    if(TextUtils.isEmpty(doubleText))
    	{
    		return target;
    	}
    	try
		{
    		target = Double.valueOf(doubleText);
		}
		catch (Exception e)
		{
    		LogUtils.w("CastUtils.cast(String, double) faild. doubleText = "+doubleText+", failedValue = "+failedValue, e);
		}
		return target;
	}

	/**
	 * 转native
	 * @param colorText
	 * @param failedValue
	 * @return
	 */  
	public static int castColor(String colorText, String failedValue) 
	{
		int target;
		try 
		{
            // On failure it tries failedValue, then falls back to black, so this method always
            // returns a colour.
            target = Color.parseColor(colorText);
        } catch (Exception e) 
        {
            LogUtils.e("", e);
            // 解析失败时使用备用颜色，仍失败则使用黑色
            try 
            {
                target = Color.parseColor(failedValue);
            } catch (Exception e2) 
            {
            	LogUtils.e("", e2);
                target = Color.parseColor("#000000");
            }
        }
		return target;
	}

	/**
	 * 转native
	 * @param mHeaderTitleColor
	 * @param defColor
	 * @return
	 */
	public static int castColor(String mHeaderTitleColor, int defColor)
	{
		int intColor = defColor;
		try {
			// Only text starting with "#" is parsed, so a colour name such as "red" returns
			// defColor without any parse attempt.
			if(!TextUtils.isEmpty(mHeaderTitleColor) && mHeaderTitleColor.startsWith("#"))
			{
				intColor = Color.parseColor(mHeaderTitleColor);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}
		return intColor;
	}
	public static  String castMoney(Object obj)
    {
    	String moneyString ="";
        try
        {
            // A null obj becomes the text "null", which fails here, so the method returns an empty
            // string.
            double temp = Double.valueOf(String.valueOf(obj));

            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            String pointString = decimalFormat.format(temp);
            //首先取整数位（取舍入后的值，保留进位）  
            String integer = pointString.length() > 3 ? pointString.substring(0, pointString.length() - 3) : "";
            moneyString += (integer.length() == 0 || "-".equals(integer)) ? "0" : integer;
            //取小数位  
            pointString = pointString.length() > 2 ? pointString.substring(pointString.length() - 2) : "";
            moneyString += ("." + pointString);
            // Whole amounts lose their decimals: 7 formats as "7.00" and is returned as "7".
            if(moneyString.endsWith(".00"))
            {
            	moneyString = moneyString.substring(0,moneyString.indexOf(".00"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return moneyString;
    }
}
