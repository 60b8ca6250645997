/*
 * Base class for activities that need runtime permissions. On create it checks each permission the
 * subclass returns from getRequiredPermissions, and on API 23 and above it requests each missing
 * one in a separate call. The result callback records the answer in permissionGranted. It then
 * reruns onCreate when granted, finishes when the rationale can still be shown, or otherwise shows
 * a toast pointing the user to the settings page.
 */
package com.zenbetec.maixiaopu.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public abstract class PermissionActivity extends Activity {

    /**
     * 动态权限验证
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Holds only the outcome of the last permission checked or answered, not of all of them
     * together.
     */
    protected boolean permissionGranted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestMissingPermissions(getRequiredPermissions());
    }

    private void requestMissingPermissions(String[] requiredPermissions) {
        for (String permission : requiredPermissions) {
            permissionGranted = ContextCompat.checkSelfPermission(this,
                    permission) == PackageManager.PERMISSION_GRANTED;
            if (!permissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{permission},
                        REQUEST_CODE);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被取消时结果为空
        if (REQUEST_CODE == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && grantResults.length > 0) {
            // Only the first entry is read, since each request above asks for a single permission.
            permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                onCreate(null);
            } else if (shouldShowRequestPermissionRationale(permissions[0])) {
                finish();
            } else {
                Toast.makeText(this, "请去设置页面打开权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Read during super.onCreate, so a subclass must be able to return its list before its own
     * onCreate body runs.
     */
    protected abstract String[] getRequiredPermissions();
}
