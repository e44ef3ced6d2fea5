package tool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates are "yyyy-MM-dd" strings. Only the leading date part of a longer value (one that also
 * carries a time) is read. An unreadable or null date counts as 1970-01-01.
 */
public class DateUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    // 今天的日期
    public static String today() {
        return dateFormat().format(new Date());
    }

    // a 比 b 晚的整天数（a - b）
    public static int daysBetween(String a, String b) {
        return (int) (dayNumber(a) - dayNumber(b));
    }

    // 日期加上若干天
    public static String addDays(String date, int days) {
        SimpleDateFormat format = dateFormat();
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(dayNumber(date) * DAY_MILLIS);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format.format(calendar.getTime());
    }

    // 日期不晚于今天（今天或以前）
    public static boolean isDateNotAfterToday(String date) {
        return daysBetween(date, today()) <= 0;
    }

    // 毫秒数格式化为 "mm:ss"，满一小时为 "h:mm:ss"
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // Days since 1970-01-01, counted in UTC so daylight saving cannot shift a day.
    private static long dayNumber(String date) {
        if (date == null)
            return 0;
        SimpleDateFormat format = dateFormat();
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parsed = format.parse(date.trim(), new java.text.ParsePosition(0));
        return parsed == null ? 0 : parsed.getTime() / DAY_MILLIS;
    }
}
