// Stand-in for the SMS verification service: makes a code for a phone and keeps it, as the text message would carry it.
package sms;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class SmsService {
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new SecureRandom();

    private SmsService() {
    }

    /** Makes a new six-digit code for the phone; it replaces any earlier one. */
    public static synchronized void sendCode(String phone) {
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
    }

    /** The code last sent to the phone (what the user reads in the text message), or null. */
    public static synchronized String readCode(String phone) {
        return codes.get(phone);
    }

    /** True when the code is the one sent to the phone; a matched code is used up. */
    public static synchronized boolean verify(String phone, String code) {
        String sent = codes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        codes.remove(phone);
        return true;
    }
}
