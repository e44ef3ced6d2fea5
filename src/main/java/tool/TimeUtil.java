package tool;

/**
 * Helpers for the "yyyy-MM-dd" dates picked on screen.
 */
public class TimeUtil {

    // 补足两位，如 5 得 "05"
    public static String padZero(int value) {
        return value < 10 ? "0" + value : "" + value;
    }

    // 结束日期比开始日期晚的天数（end - begin），结束日期不早于开始日期时不小于0
    public static int compareDates(String begin, String end) {
        return DateUtils.daysBetween(end, begin);
    }
}
