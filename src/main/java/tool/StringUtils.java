/*
 * Provides stateless string helpers: validity checks, comma-list normalizing and splitting,
 * duration and grade formatting, regex trimming and counting, Chinese-locale comparison and
 * underlined numbered blanks. isValidText and normalizeCommas feed countOccurrences,
 * buildUnderlinedText and splitByComma, so changing what they treat as empty or as a separator
 * changes those too.
 */
package tool;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;

import java.text.Collator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 字符串工具类
public class StringUtils
{
    /**
     * Counts by splitting, so substring is read as a regular expression. Limit -1 keeps trailing
     * empty pieces, and n occurrences give n + 1 pieces.
     */
    public static int countOccurrences(String sourceString, String substring)
    {
        if (!isValidText(sourceString) || !isValidText(substring))
            return 0;
        if (sourceString.indexOf(substring) == -1)
            return 0;

        return sourceString.split(substring, -1).length - 1;
    }

    /**
     * Returns the first index whose trimmed element equals aString, -1 for no match, -2 for a null
     * or empty array, and -3 once a null or blank element is met before any match.
     */
    public static int indexInArray(String aString, String[] array)
    {
        if (array == null || array.length < 1)
            return -2;

        for (int i=0; i < array.length; i++)
        {
            if (array[i] == null || array[i].trim().length() < 1)
                return -3;

            if (aString.equals(array[i].trim()))
                return i;
        }

        return -1;
    }

    /**
     * Formats milliseconds as mm:ss, dropping the sub-second rest: 125000 gives seconds "05" and
     * minutes 2, so "02:05".
     */
    public static String formatDuration(Long duration)
    {
        Long millis = duration % 60000;		// 不足一分钟的毫秒部分

        String seconds = ( millis < 10000? "0": "") + (millis / 1000);

        Long minutes = duration / 60000;
        return (minutes < 10? "0": "") + minutes + ":" + seconds;
    }

    public static String ellipsize(String source, int length)
    {
        // ellipsize("abcdef", 4) keeps three characters and gives "abc...".
        if (source.length() > length)
            return source.substring(0, length - 1) + "...";

        return source;
    }

    public static String convertGrade(String grade, boolean numToGrade)
    {
        // Only one character converts: 1-4 to A-D, or A-D in either case to 1-4; anything else
        // gives "", except a non-digit with numToGrade, which makes parseInt throw.
        if (grade.length() != 1)
            return "";

        if (numToGrade)
            switch (Integer.parseInt(grade))
            {
                case 1:
                    return "A";
                case 2:
                    return "B";
                case 3:
                    return "C";
                case 4:
                    return "D";
                default:
                    return "";
            }
        else
        {
            if (grade.equals("A") || grade.equals("a"))
                return "1";

            if (grade.equals("B") || grade.equals("b"))
                return "2";

            if (grade.equals("C") || grade.equals("c"))
                return "3";

            if (grade.equals("D") || grade.equals("d"))
                return "4";

            return "";
        }
    }

    public static String joinWithComma(String[] stringArray)
    {
        if (stringArray == null || stringArray.length < 1)
            return "";

        String aString = "";

        for (String s : stringArray)
            aString += s + ",";

        return aString.substring(0, aString.length() - 1);
    }

    /**
     * 判断某字符串是否可用，即是否不为 null，
     * 且去除空格等字符后的长度不为0
     *
     * @param source
     * @return	boolean
     */
    public static boolean isValidText(String source)
    {
        if (source == null)
            return false;

        // A lone comma counts as empty, so comma-list callers treat "," like blank input.
        if (source.trim().equals(","))
            return false;

        return (source.trim().length() < 1 ? false: true);
    }

    public static boolean containsItem(String[] sourceArray, String item)
    {
        if (sourceArray == null || sourceArray.length < 1)
            return false;

        for (int i = 0; i < sourceArray.length; i++)
        {
            if (sourceArray[i] != null)
                if (sourceArray[i].equals(item))
                    return true;
        }
        return false;
    }

    /**
     * Replaces each marker occurrence with its 1-based number padded by spaces and underlined; an
     * invalid or absent marker returns the text unchanged.
     */
    public static SpannableStringBuilder buildUnderlinedText(String sourceText, String marker)
    {
        if (!isValidText(sourceText) || !isValidText(marker) || sourceText.indexOf(marker) == -1)
            if (sourceText != null)
                return new SpannableStringBuilder(sourceText);
            else
                return new SpannableStringBuilder("");

        SpannableStringBuilder ssb = new SpannableStringBuilder("");

        if (marker == null || marker.equals(""))
            return ssb;

        // The number between "<!" and "!>" is halved, rounded down, into spaces per side, so
        // "<!4!>" gives two before and two after.
        int shift = Integer.parseInt(marker.substring(marker.indexOf("<!") + 2, marker.indexOf("!>")));

        String blankBefore = "", blankAfter = "";

        for (int i=0; i < shift / 2; i++)
        {
            blankBefore += " ";
            blankAfter += " ";
        }

        // The marker is read as a regular expression by split; limit -1 keeps a trailing empty
        // piece, so a marker at the end still gets its blank.
        String[] results = sourceText.split(marker, -1);

        // Each piece but the last is followed by a blank: "a<!4!>b<!4!>" splits into a, b and an
        // empty tail, giving "a  1  b  2  " with the padded numbers underlined.
        for (int i=0; i < results.length - 1; i++)
        {
            ssb.append(results[i]);

            int start = ssb.length();
            ssb.append(blankBefore);
            ssb.append(i+1 + "");      // 序号从1开始
            ssb.append(blankAfter);

            // 设置下划线
            ssb.setSpan(new UnderlineSpan(), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ssb.append(results[results.length - 1]);

        return ssb;
    }

    public static String normalizeCommas(String aString)
    {
        // Full-width commas become ASCII first, so "a，b，" gives "a,b".
        aString = aString.replaceAll("，", ",");
        if (aString.matches(".*,$") || aString.matches("^,.*"))
            return trimCommas(aString);
        else
            return aString;
    }

    public static String trimCommas(String aString)
    {
        // Loops so runs go too: ",,a,," becomes "a", and an all-comma string ends empty.
        while (aString.matches(".*,$"))
            aString = aString.substring(0, aString.length() - 1);
        while (aString.matches("^,.*"))
            aString = aString.substring(1, aString.length());

        return aString;
    }

    public static String trimChars(String str, String chars)
    {
        if (str == null || str.length() == 0 || chars == null)
            return str;

        if (chars.length() == 0)
            return str;
        // chars go inside a character class, so ], ^ or - there keep their class meaning;
        // CASE_INSENSITIVE strips both cases of a letter.
        Pattern p = Pattern.compile("[" + chars + "]*+", Pattern.CASE_INSENSITIVE);
        // remove residual string from back
        StringBuffer sbInput = new StringBuffer(str).reverse();
        Matcher m = p.matcher(sbInput);
        if (m.lookingAt())
        {
            int end = m.end();
            sbInput = new StringBuffer(sbInput.substring(end));
            str = sbInput.reverse().toString();
        }

        // remove residual string from front
        m = p.matcher(str);
        if (m.lookingAt())
        {
            str = str.substring(m.end());
        }
        return str ;
    }

    /**
     *	针对中文字符串的比较方法
     */
    public static int compareChinese(String aString, String anotherString)
    {
        if (aString == null)
            aString = "";

        if (anotherString == null)
            anotherString = "";

        // Orders by Chinese-locale collation, not by char values; null sorts as "".
        return Collator.getInstance(Locale.CHINA).compare(aString, anotherString);
    }

    public static String truncateTitle(String oldTitle)
    {
        return (oldTitle.length() > 14? oldTitle.substring(0, 14): oldTitle);
    }

    public static String escapeSpecialChars(String value)
    {
        // Slash is doubled first so slashes added below are not doubled again; quotes are doubled
        // and [ ] % & _ ( ) each get a leading slash.
        value = value.replace("/", "//");
        value = value.replace("'", "''");
        value = value.replace("[", "/[");
        value = value.replace("]", "/]");
        value = value.replace("%", "/%");
        value = value.replace("&","/&");
        value = value.replace("_", "/_");
        value = value.replace("(", "/(");
        value = value.replace(")", "/)");

        return value;
    }

    public static String unescapeNewlines(String aString)
    {
        return aString.replace("\\n", "\n");
    }

    public static boolean isAllDigits(String aString)
    {
        // Only char codes 48-57, ASCII 0-9, pass; an empty string returns true.
        int ascii = 0;
        for (char c : aString.toCharArray())
        {
            ascii = c;
            if (ascii < 48)
                return false;
            if (ascii > 57)
                return false;
        }

        return true;
    }

    public static String[] splitByComma(String sourceString)
    {
        if (sourceString == null)
            return null;

        // Normalizing lets full-width commas split and leaves no empty edge pieces, though "a,,b"
        // still has an empty middle one; null comes back for null, empty or comma-only input.
        sourceString = normalizeCommas(sourceString);

        if (sourceString.length() < 1)
            return null;

        if (sourceString.indexOf(",") == -1)
            return new String[] { sourceString };
        else
            return sourceString.split(",");
    }

    /**
     * Usernames take 4-25 ASCII letters, digits, underscores or hyphens; nicknames the same
     * characters at 3-20.
     */
    public static String usernamePattern = "^[A-Za-z0-9_-]{4,25}$";

    public static String nicknamePattern = "^[A-Za-z0-9_-]{3,20}$";

    public static String sixDigitPattern = "^[0-9]{6}$";

    /**
     * Under a full match: 8 to 12 digits, the first not zero.
     */
    public static String qqNumberPattern = "^[1-9][0-9]{7,11}";
}
