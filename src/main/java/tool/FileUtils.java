/*
 * Small helpers for checking, sizing, deleting and writing files. deleteAny removes a folder tree
 * depth-first through deleteTree. writeStreamToFile copies a stream into a file and removes the
 * file again if the copy does not finish.
 */
package tool;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具类
 */
public class FileUtils {

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean fileExists(File file) {
        return file.exists();
    }

    // 文件字节数，文件不存在时为0
    public static long getFileSize(String path) {
        // File.length gives 0 for a missing file.
        return new File(path).length();
    }

    // 删除文件或整个文件夹
    public static boolean deleteAny(String path) {
        return deleteTree(new File(path));
    }

    private static boolean deleteTree(File file) {
        // listFiles gives null for a plain file, so only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteTree(child);
        }
        // Children go first because a folder must be empty to be deleted. The result reports only
        // this top-level delete.
        return file.delete();
    }

    public static boolean deleteFileIn(String dir, String fileName) {
        return new File(dir, fileName).delete();
    }

    // 确保文件夹存在（必要时逐级创建）
    public static boolean ensureDirectory(String dir) {
        File folder = new File(dir);
        // An existing folder returns true without calling mkdirs. mkdirs also creates any missing
        // parent folders.
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * Writes the whole stream to dir/fileName, creating dir when needed, and closes the stream.
     * A null stream or any I/O failure gives false and leaves no partial file.
     */
    public static boolean writeStreamToFile(String dir, String fileName, InputStream in) {
        if (in == null)
            return false;
        File file = new File(dir, fileName);
        OutputStream out = null;
        boolean written = false;
        try {
            // Its result is not checked; a folder that cannot be created makes the next line
            // throw, which is caught.
            ensureDirectory(dir);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            // Set only after the last byte is written, so any failure before this point leaves it
            // false.
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on every path, including when a failure occurred.
            close(out);
            close(in);
            // A copy that did not finish deletes the partial file.
            if (!written)
                file.delete();
        }
        return written;
    }

    private static void close(Closeable stream) {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
