/*
 * Provides the dictionary SQLite database for the app. On first use it makes sure the databases
 * directory under the app data directory exists and copies the bundled raw database file there if
 * the file is absent. If the file is already there, it reads the stored version and deletes and
 * recopies the file when that version is below requiredVersion. getDatabase caches the opened
 * handle in a static field, so every helper instance returns the handle opened first.
 * deleteOutdatedDatabase and openOrCopyDatabase call each other to redo the copy after a delete.
 */
package fendetro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.zalrinor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DictDatabaseHelper {
    private Context context;
    private String dbPath;

    private static SQLiteDatabase instance; // 唯一的数据库实例
    private int requiredVersion = 2;
    private String dbName = "junior_dict.db";

    public DictDatabaseHelper(Context context) {
        this.context = context;
        String appDataDir = context.getFilesDir().getParentFile().getPath();

        dbPath = appDataDir + "/databases/";

    }

    /**
     * 单例模式，打开SQLite数据库
     *
     * @return 打开的数据库实例
     */
    public SQLiteDatabase getDatabase() {
        // 第一次打开数据库，执行单例初始化
        if (instance == null) {
            instance = openOrCopyDatabase();
        }

        return instance;
    }

    /**
     * 打开数据库，如果不存在则复制
     */
    public SQLiteDatabase openOrCopyDatabase() {
        // 打开/data/data/（包名）/databases文件夹
        File path = new File(dbPath);
        if (!path.exists()) {
            path.mkdir();
        }

        String dbfile = dbPath + dbName;
        File file = new File(dbfile);

        // 将数据库文件复制到上面的路径
        if (!file.exists()) {
            try {
                // 获取raw文件夹中的数据库文件,
                InputStream is = context.getResources().openRawResource(
                        R.raw.junior_dict);

                FileOutputStream fs = new FileOutputStream(dbfile);
                byte[] buffer = new byte[8192];
                int count = 0;
                // read returns -1 at end of stream, which ends the loop and leaves the copied file
                // complete.
                while ((count = is.read(buffer)) > 0) {
                    fs.write(buffer, 0, count);
                }
                fs.close();
                is.close();
            } catch (Exception e) {
                Log.i("info", "无法复制");
                e.printStackTrace();
            }
        } else {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(),
                    null, SQLiteDatabase.OPEN_READWRITE);

            // Defaults to 1 when the version table has no row, which is below requiredVersion 2
            // and so forces a recopy.
            int version = 1;
            Cursor cursor = db.rawQuery("select datebaseversion  from datebaseversion  ", null);
            if (cursor.moveToFirst())
                version = cursor.getInt(0);

            if (requiredVersion > version) {
                // Closing first releases the file before it is deleted, and the nested
                // openOrCopyDatabase then copies the raw file because the path no longer exists.
                db.close();
                deleteOutdatedDatabase();
            }
        }

        // 打开完整的数据库
        return SQLiteDatabase.openDatabase(file.getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * 删除旧的过期版本数据库 然后复制新的库
     */
    public void deleteOutdatedDatabase() {
        String dbfile = dbPath + dbName;
        File filePath = new File(dbfile);
        // If delete fails, the old file stays, and the caller's final openDatabase opens that
        // outdated copy.
        if (!filePath.delete()) {
            Toast.makeText(context,
                    "更新数据库失败，请进入系统后再网络上更新。", Toast.LENGTH_SHORT).show();
            return;
        }
        openOrCopyDatabase();
    }
}
