/*
 * Formats and compares timestamps using fixed SimpleDateFormat patterns in the default time zone.
 * The compact yyyyMMddHHmmss and yyyyMMdd forms become stored names and folder names that other
 * code parses back or rebuilds into paths. Day helpers compare calendar dates, and elapsed-time
 * helpers build short localized text. The file also reads media duration, sums file sizes
 * recursively, and shows the store dialog. A new formatter is created on each call, so no
 * formatter state is shared between threads.
 */
package com.zalvetro.untils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zalvetro.catrecoder.lite.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class StringUntil {
    public static String getDateTimeStr() {// get current date and time
        Calendar c = Calendar.getInstance();
        SimpleDateFormat curFormater = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        return curFormater.format(c.getTime());
    }

    public static String getDateTime() {// get current date and time
        Calendar c = Calendar.getInstance();
        SimpleDateFormat curFormater = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm");
        return curFormater.format(c.getTime());
    }

    public static String getDateStr() {// get current date
        Calendar c = Calendar.getInstance();
        SimpleDateFormat curFormater = new SimpleDateFormat(
                "yyyyMMdd");
        return curFormater.format(c.getTime());
    }

    /**
     * Reads the yyyyMMddHHmmss form that getDateTimeStr writes.
     */
    public static Date str2date(String str) throws ParseException {
        SimpleDateFormat curFormater = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        return curFormater.parse(str);
    }

    public static String long2dateStr(long date) {
        SimpleDateFormat curFormater = new SimpleDateFormat(
                "yyyyMMdd");
        return curFormater.format(date);
    }

    public static String long2date(long date) {
        SimpleDateFormat curFormater = new SimpleDateFormat(
                "yyyy/MM/dd");
        return curFormater.format(date);
    }

    public static String long2Time(long date){
        SimpleDateFormat curFormater = new SimpleDateFormat(
                "HH:mm:ss");
        return curFormater.format(date);
    }

    public static String long2TimeShor(long date){
        SimpleDateFormat curFormater = new SimpleDateFormat(
                "HH:mm");
        return curFormater.format(date);
    }

    public static String long2dateTime(long date) {
        SimpleDateFormat curFormater = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        return curFormater.format(date);
    }

    public static String getDayOfWeek(final Context context, long l) {
        Locale locale = context.getResources().getConfiguration().locale;
        Calendar c = Calendar.getInstance();
        Date d = new Date(l);
        c.setTime(d);
        return c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);
    }

    /**
     * Whole 24-hour periods are counted with integer division. A gap under 24 hours that still
     * crosses midnight counts as 1. For example, 23:00 to 01:00 the next day is a 2-hour gap,
     * which gives 0 and is then bumped to 1. When before is later than after, the result is
     * negative, except for this bump.
     */
    public static int daysOfTwo(long before, long after){

        Calendar fromCalendar = Calendar.getInstance();
        Calendar toCalendar   = Calendar.getInstance();
        fromCalendar.setTimeInMillis(before);
        toCalendar.setTimeInMillis(after);

        long m = (toCalendar.getTimeInMillis()-fromCalendar.getTimeInMillis())/(1000*60*60*24);
        if(m == 0 && toCalendar.get(Calendar.DAY_OF_YEAR) != fromCalendar.get(Calendar.DAY_OF_YEAR))
            m = m + 1;
        return (int)m;
    }

    /**
     * Compares year and day of year in the default time zone, so results can change when the
     * device time zone changes.
     */
    public static boolean isToday(long l){

        Calendar c = Calendar.getInstance();
        Date d = new Date(l);
        c.setTime(d);

        Calendar today = Calendar.getInstance();  //今天

        return    c.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);

    }

    public static boolean isSameDay(long l , long l2){
        Calendar c = Calendar.getInstance();
        Date d = new Date(l);
        c.setTime(d);
        Calendar c2 = Calendar.getInstance();
        Date d2 = new Date(l2);
        c2.setTime(d2);
        return    c.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Picks the unit by size of the gap. For example, a 27-hour gap gives diffDays 1, and 27 − 24
     * leaves 3 hours, so the text is "1" + day + "3" + hour. A time in the future gives a negative
     * minute count and takes the first branch.
     */
    public static String compareHourTime(Context context, long l) {
        Calendar c = Calendar.getInstance();
        Date d = new Date(l);
        c.setTime(d);
        Calendar today = Calendar.getInstance();  //今天

        long milliseconds1 = c.getTimeInMillis();
        long milliseconds2 = today.getTimeInMillis();
        long diff = (milliseconds2 - milliseconds1);
        long diffMinutes = diff / (60 * 1000);
        long diffHours = diff / (60 * 60 * 1000);
        long diffDays = diff / (24 * 60 * 60 * 1000);

        String tmp;
        if(diffMinutes < 60) {
            tmp = diffMinutes + context.getString(R.string.min);
        } else if(diffHours < 24) {
            tmp = diffHours + context.getString(R.string.hour);
        } else {
            tmp = diffDays + context.getString(R.string.day) + (diffHours - diffDays * 24) + context.getString(R.string.hour);
        }
        return tmp;
    }


    /**
     * Turns milliseconds into hours, minutes and seconds. For example, 3,723,000 ms gives
     * "01:02:03". Hours are not wrapped at 24.
     */
    public static String getDuration2Time(long millis){
        return String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    public static String getMediaLenth(String filePath)throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException{

        // prepare() runs synchronously so the duration can be read right away. The player is
        // released on both paths so it is not left open, and a setup error is rethrown to the
        // caller.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            mediaPlayer.release();
            throw e;
        }
        long millis = mediaPlayer.getDuration();
        mediaPlayer.stop();
        mediaPlayer.release();
        return String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * 取得檔案資訊
     */
    public static String getFileInfo(String path) throws Exception{
        File file = new File(path);
        // With no dot in the path, lastIndexOf returns -1 and the whole path is used as the type
        // label.
        String info = path.substring(path.lastIndexOf(".") + 1,  path.length());
        String value = (info + " ").toUpperCase(Locale.getDefault());
        long Filesize = getFolderSize(file) / 1024;
        // Integer division drops fractions. For example, "rec.m4a" at 1,600,000 bytes is 1562 KiB,
        // which gives "M4A 1Mb".
        if (Filesize >= 1024) {
            value = value + (Filesize / 1024) + "Mb";
        } else {
            value = value + Filesize + "Kb";
        }
        return value;
    }

    /**
     * 取得檔案大小
     * @param f
     * @return 檔案大小
     */
    public static long getFolderSize(File f)  {
        long size = 0;
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }

    /**
     * The positive slot carries the cancel label and does nothing. The negative slot carries the
     * yes label and opens the store listing with ACTION_VIEW.
     */
    public static void go2Market(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.dialog_go_market))
                .setPositiveButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalvetro.catrecoder.pro")));
                    }
                }).show();
    }
}
