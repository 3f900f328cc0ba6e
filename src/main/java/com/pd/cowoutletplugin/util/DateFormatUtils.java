/*
 * Turns dates and second counts into short display text: hour-minute strings padded to two digits,
 * a full date-time string, and a day/hour/minute duration built from string resources. The setters
 * change the Date that is passed in, so callers see the change on their own object.
 */
package com.pd.cowoutletplugin.util;

import android.content.res.Resources;

import com.pd.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils
{

    /**
     * 取出日期中的 时:分
     * 
     * @param date
     * @return
     */
    public static String getHMfomDate(Date date)
    {
        // Hour and minute come from the default time zone, so 9:05 gives "09:05", the same text
        // formatDateString(Date) produces.
        StringBuilder builder = new StringBuilder(formatString(date.getHours()));
        builder.append(":");
        builder.append(formatString(date.getMinutes()));
        return builder.toString();
    }

    public static void setHour(Date date, int hour)
    {
        date.setHours(hour);
    }

    public static void setMinute(Date date, int minute)
    {
        date.setMinutes(minute);
    }

    public static void setHourAndMinute(Date date, int h, int m)
    {
        setHour(date, h);
        setMinute(date, m);
    }

    public static String formatString(int i)
    {
        // The "00" pattern pads to at least two digits: 5 gives "05", 12 stays "12", and 123 keeps
        // all three digits.
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format(i);
    }

    public static String formatDateString(int h, int m)
    {
        StringBuilder builder = new StringBuilder(formatString(h));
        builder.append(":");
        builder.append(formatString(m));
        return builder.toString();
    }

    public static String formatDateString(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public static String formatCNDate(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static String getUseTime(String stringtime, Resources rs)
    {
        String textString = "";
        if (!StringUtils.isNull(stringtime) && !stringtime.equals("0"))
        {
            // The count is split into whole days, hours and minutes, and leftover seconds are
            // dropped. For "90061": 90061/86400 = 1 day, 3661/3600 = 1 hour, 61/60 = 1 minute.
            // Text that is not a number makes parseLong throw NumberFormatException.
            Long longtime = Long.parseLong(stringtime);
            int nday = (int) (longtime / (3600 * 24));
            int nhour = (int) (longtime % (3600 * 24) / 3600);
            int nmin = (int) (longtime % (3600 * 24) % 3600 / 60);

            StringBuilder sb = new StringBuilder();
            // Zero parts are left out, so "3600" gives only the hour part and "30" gives an empty
            // string.
            if (nday != 0)
                sb.append(nday + rs.getString(R.string.tian));
            if (nhour != 0)
                sb.append(nhour + rs.getString(R.string.shi));
            if (nmin != 0)
                sb.append(nmin + rs.getString(R.string.feng));

            textString = sb.toString();
        }
        else
        {
            // Absent input and "0" both give a zero-day, zero-hour text rather than an empty
            // string.
            textString = "0" + rs.getString(R.string.tian) + "0"
                    + rs.getString(R.string.shi);
        }
        return textString;
    }

}
