package tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Android 6.0权限获取工具类
 */
public class PermissionHelper {
    /**
     * Created on first call. It keeps only the callback of the latest requestPermissions call, so
     * overlapping requests share one callback.
     */
    private static PermissionHelper instance;
    /**
     * While true, a denial opens the settings dialog. While false, onDenied is called directly.
     */
    public static  boolean showSettingsOnDenial = true;
    /**
     * Results carrying any other request code are ignored by onRequestResult.
     */
    private final int requestCode = 100;
    private PermissionCallback callback;
    AlertDialog permissionDialog;

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {

        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    private void showPermissionDialog(final Activity activity) {
        final String packageName = activity.getPackageName();
        // Built once and reused. dismissDialog clears it, so the next show builds it again for the
        // current activity.
        if (null == permissionDialog) {
            permissionDialog = new AlertDialog.Builder(activity)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details page and finishes the activity. The
                            // callback is not invoked on this path.
                            dismissDialog();
                            Uri packageURI = Uri.parse("package:" + packageName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            activity.startActivity(intent);
                            activity.finish();

                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();
                            try {
                                // Cancel reports denial. A JSONException from the callback is only
                                // printed.
                                callback.onDenied();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Back or a touch outside reports denial, as 取消 does.
                            dismissDialog();
                            try {
                                callback.onDenied();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        }
        permissionDialog.show();
    }

    private void dismissDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }


    /**
     * 请求权限结果，对应于Activity中的onRequestPermissionsResult函数。
     **/

    public void onRequestResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // One denied permission is enough to count as denial. An empty result array counts as all
        // granted.
        if (this.requestCode == requestCode) {
            boolean hasDenied = false;//有权限没有通过
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasDenied = true;
                }
            }
            //如果有权限没有被允许
            if (hasDenied) {
                if (showSettingsOnDenial) {
                    showPermissionDialog(activity);
                } else {
                    callback.onDenied();
                }
            } else {
                //全部权限通过
                callback.onGranted();
            }
        }
    }

    /**
     * 获取权限入口。
     **/
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) throws JSONException {
        this.callback = callback;
        // Before Android 6.0, permissions are granted at install time, so success is reported at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0 才用动态权限
            callback.onGranted();
            return;
        }

        List<String> permissionList = new ArrayList<>();
        //检查权限状态
        for (int i = 0; i < permissions.length; i++) {
            int hasPermission = ContextCompat.checkSelfPermission(activity, permissions[i]);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i]);
            }
        }

        //请求权限
        if (permissionList.size() > 0) {
            // Requests the whole array, not only the missing ones, so the result covers every
            // permission passed in.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            //全部权限通过，可以进行下一步操作。。。
            callback.onGranted();
        }

    }

    /**
     * 是否具有某一项权限。
     **/
    public boolean hasPermission(Activity activity, String permission) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        // Activity.checkSelfPermission exists only from API 23, and the check above guarantees
        // that level.
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 一次性检查多个权限。
     **/
    public boolean[] checkPermissions(Activity activity,String[] permissions){
        // Each result index matches the index of its permission.
        boolean[] res=new boolean[permissions.length];

        for(int i=0;i<permissions.length;i++){
            res[i] = hasPermission(activity,permissions[i]);
        }

        return res;
    }

    public interface PermissionCallback {
        void onGranted() throws JSONException;

        void onDenied() throws JSONException;
    }
}
