/*
 * Formats dates and times for chat display: the current time in a chosen pattern, video and audio
 * length labels, and timestamps shown relative to today. The ToChatTime methods work out how far a
 * timestamp is from now in days and choose a pattern from that. All of them then format through
 * ToRegTime, which builds a new SimpleDateFormat on each call in the device's default time zone.
 * toDate goes the other way, parsing text with the shared dateFormater.
 */
package com.syrono.chat.common;

import android.util.Log;

import com.talmeria.syrono.R;
import com.syrono.manager.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Full date-and-time pattern that toDate parses against.
	 */
	private static final SimpleDateFormat dateFormater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	private static final SimpleDateFormat dateFormater2 = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static String getFormatDate(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}

	public static String formatVideoLength(int length) {
		// The length is zero-padded to at least two digits and inserted into the rcd_video_time
		// string resource, so 7 becomes "07" and 125 stays "125".
		return MyApplication.getInstance().getResources().getString(R.string.rcd_video_time, String.format("%02d", length));
	}
	
	public static String formatAudioLength(int time){
		String strTime = "";
		strTime +=time;
        // Chooses the label by how many decimal digits the value has, keeping the leading digits
        // as seconds: 5300 (four digits) gives "00:05" and 12000 (five digits) gives "00:12". Any
        // other digit count, such as 999 or 100000, gives "00:00".
        switch (strTime.length()) {
		case 2:
			strTime = "00:00";
			break;
		case 4:
			strTime = "00:0" + strTime.subSequence(0, 1);
			break;
		case 5:
			strTime = "00:" + strTime.subSequence(0, 2);
			break;
		default:
			strTime="00:00";
			break;
		}
        return strTime;
	}
	
	/**
	* 时间戳转换成日期格式字符串
	* @param timestampString 精确到秒的字符串
	* @param formats 例如 yyyy-MM-dd HH:mm:ss
	* @return
	*/
public   String TimeStamp2Date(String timestampString,String formats){
// The input counts seconds, so it is multiplied by 1000 to get the milliseconds Date expects. Text
// that is not a number throws NumberFormatException to the caller.
Long timestamp = Long.parseLong(timestampString)*1000;
String date = new java.text.SimpleDateFormat(formats).format(new java.util.Date(timestamp));
return date;
}
	
	/**
	 * 把long型的数据转换为年月日时分秒
	 * @param time
	 * @return
	 */
	public static String ToChatTime(long time){
		long nowtime=System.currentTimeMillis();
		long  timeLong=nowtime-time;
		// Counts whole 24-hour periods since the timestamp, not calendar days. Something 30 hours
		// ago gives day 1 and shows "昨天", even if it was two calendar dates back. A future
		// timestamp gives a negative count; more than a day ahead falls through to the full-year
		// pattern.
		long day=timeLong/1000/60/60/24;
		long year=timeLong/1000/60/60/24/365;
		String time_str="";
		   // The patterns keep their leading and trailing spaces, so the returned strings include
		   // them.
		   if(day==0){
			 time_str=ToRegTime(time," HH:mm ");
		   }
		   else if(day==1){
			   time_str="昨天  "+ToRegTime(time," HH:mm ");
		   }
		   else if(day>1&&year==0){
			   time_str=ToRegTime(time," MM-dd HH:mm ");
		   }
		   else{
			   time_str=ToRegTime(time," yyyy-MM-dd HH:mm ");
		   }
		
		return time_str;
		
		
	}
	
	/**
	 * 把long型的数据转换为年月日时分秒
	 * @param time
	 * @return
	 */
	public static String ToChatTime2(String time){
		try{
			
			// Unlike ToChatTime, this expects the timestamp in seconds.
			long timeF=Long.parseLong(time);
			
			SimpleDateFormat format1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long nowtime=System.currentTimeMillis();
			// The digits in "23:59:59" are not pattern letters, so they come out literally.
			// Parsing the result back gives the epoch value of the end of today in local time.
			String time1=ToRegTime(nowtime,"yyyy-MM-dd 23:59:59");
			
			Date date=format1.parse(time1);
			long time23=date.getTime()/1000;
			
			
			// Because the distance is measured back from the end of today, the count follows
			// calendar days. Today at 08:00 is about 16 hours back, which gives 0 and a clock
			// time. Yesterday at 22:00 is about 26 hours back, which gives 1 and "昨天".
			long day=(time23-timeF)/60/60/24;
			Log.e("--hehe--", " time "+time+"  time1  "+time1+"  time23  "+time23+" day "+day+" timeF "+timeF);
			
			String time_str="";
			if(day==0){
				time_str=ToRegTime(timeF*1000,"HH:mm");
				Log.e("time_str", "time_str  "+time_str);
				return time_str;
			}else if (day==1){
				return "昨天";
			}else{
				time_str=ToRegTime(timeF*1000,"yyyy-MM-dd HH:mm:ss");
				Log.e("time_str", "time_str  "+time_str);
				return time_str;
			}
			
			
			
		}catch(NumberFormatException e){
			e.printStackTrace();
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only when the input is not a number or the end-of-day string fails to parse.
		return "";
		
		
	}
	
public static String ToChatTime3(String time){
	try{
		
		long timeF=Long.parseLong(time);
		
		SimpleDateFormat format1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long nowtime=System.currentTimeMillis();
		String time1=ToRegTime(nowtime,"yyyy-MM-dd 23:59:59");
		
		Date date=format1.parse(time1);
		long time23=date.getTime()/1000;
		
		
		long day=(time23-timeF)/60/60/24;
		Log.e("--hehe--", " time "+time+"  time1  "+time1+"  time23  "+time23+" day "+day+" timeF "+timeF);
		
		String time_str="";
			// Only the calendar date of the seconds timestamp is returned. Input that is not a
			// number gives an empty string.
			time_str=ToRegTime(timeF*1000,"yyyy-MM-dd");
			Log.e("time_str", "time_str  "+time_str);
			return time_str;
		
		
	}catch(NumberFormatException e){
		e.printStackTrace();
		
	} catch (ParseException e) {
		e.printStackTrace();
	}
	return "";
	
	
}
	
	/**
	 * time is in milliseconds. The pattern uses SimpleDateFormat syntax and the default locale and
	 * time zone.
	 */
	public static String ToRegTime(long time,String reg) {
		
		Date date = new Date(time);
		SimpleDateFormat format=new SimpleDateFormat(reg);
		String time_str=format.format(date);
		return time_str;
	}
	
	
	
	/**
	 * Text that does not match the leading yyyy-MM-dd HH:mm:ss form yields null instead of
	 * throwing.
	 */
	public static Date toDate(String sdate) {
		Date date = null;
		try {
			date= dateFormater.parse(sdate);
		} catch (ParseException e) {
			
		}
		return date;
	}
	
}
