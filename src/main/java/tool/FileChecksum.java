package tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Checks a downloaded file against the CRC32 the server gives for it. The code is the CRC32 value
 * in hexadecimal (either case, leading zeros optional). An empty or null code is not checked.
 */
public class FileChecksum {

    public static boolean verifyFile(String dir, String fileName, String checksum) {
        if (checksum == null || checksum.trim().length() == 0)
            return true;
        long expected;
        try {
            expected = Long.parseLong(checksum.trim(), 16);
        } catch (NumberFormatException e) {
            return false;
        }
        CRC32 crc = new CRC32();
        InputStream in = null;
        try {
            in = new FileInputStream(new File(dir, fileName));
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                crc.update(buffer, 0, read);
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return crc.getValue() == expected;
    }
}
