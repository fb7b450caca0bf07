/*
 * Runs a transparent activity, started for a result by the static requestPermissions helpers with
 * a "permissions" array and a "messages" array. It either asks the system directly, shows a dialog
 * asking the user to grant, or shows a dialog pointing to the app's settings screen. Earlier
 * denials are remembered as "denied_<permission>" booleans in shared preferences named after the
 * package, and that memory selects which path is taken. The result is RESULT_OK when every
 * requested permission is granted and RESULT_CANCELED otherwise. Grant state is checked again
 * after the system dialog, on return from settings, and in onResume.
 */
package com.calvoto.bestmp3audioeditor.activity;

import config.AppConfig;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import androidx.core.app.ActivityCompat;

import com.calvoto.bestmp3audioeditor.R;

import androidx.core.content.ContextCompat;

import base.BaseActivity;

public class PermissionsRequestActivity extends BaseActivity {

    /**
     * These codes separate the system permission dialog's callback from the return from the
     * settings screen.
     */
    private static final int REQUEST_CODE_REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_CODE_OPEN_SETTINGS = 2;

    /**
     * Set once at class load: read-only storage access when AppConfig.needsWritePermission is
     * false, otherwise write plus read.
     */
    public static String[] storagePermissions;
    static {
        if (!AppConfig.needsWritePermission) {
            storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            storagePermissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    /**
     * Clearing the flags after a grant means a later request goes straight to the system dialog
     * again.
     */
    private void clearDeniedFlags(String[] permissions) {
        for (String permission : permissions) {
            removeDeniedFlag(permission);
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose; Cancel finishes
     * with the RESULT_CANCELED set in onCreate, and Settings continues in onActivityResult.
     */
    private void showSettingsRationale(String msg) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(null)
                    .setMessage(msg)
                    .setPositiveButton(R.string.request_permission_settings, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton(R.string.request_permission_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Below Android M there are no runtime permissions, so this returns true; an empty array also
     * yields true. It stops at the first permission that is not granted, and an exception from the
     * check counts as not granted. Example: [WRITE granted, READ denied] returns false on READ.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        for (String permission : permissions) {
            int result;
			try {
				result = ContextCompat.checkSelfPermission(context, permission);
			} catch (RuntimeException e) {
				return false;
			}
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * The grant button reads the permissions again from the intent and asks the system, which
     * leads back to onRequestPermissionsResult; a missing extra just finishes.
     */
    private void showGrantRationale(String msg) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(null)
                    .setMessage(msg)
                    .setPositiveButton(R.string.request_permission_grant, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] permissions = getIntent().getStringArrayExtra("permissions");
                            if (permissions == null) {
                                finish();
                            } else {
                                requestPermissions(permissions);
                            }
                        }
                    })
                    .setNegativeButton(R.string.request_permission_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    @SuppressLint("ApplySharedPref")
    private void setPermissionDenied(String permission) {
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("denied_" + permission, true).commit();
    }

    /**
     * Returns true if any one of the permissions carries a stored denial flag.
     */
    private boolean hasDeniedPermission(String[] permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Below Android M, writing system settings needs no special grant, so this returns true.
     */
    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return Settings.System.canWrite(context);
    }

    /**
     * Same as the Activity overload, but the result is delivered to the fragment's
     * onActivityResult with the given requestCode.
     */
    public static void requestStoragePermissions(Fragment fragment, String[] permissionRationales, int requestCode) {
        requestPermissions(fragment,
                storagePermissions,
                permissionRationales,
                requestCode);
    }

    /**
     * A null activity does nothing. The rationale array must hold the grant message at index 0 and
     * the settings message at index 1; with fewer than two entries, onCreate finishes without
     * asking.
     */
    public static void requestPermissions(Activity activity, String[] permissions, String[] permissionRationales, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, PermissionsRequestActivity.class)
                    .putExtra("permissions", permissions)
                    .putExtra("messages", permissionRationales);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @SuppressLint("ApplySharedPref")
    private void removeDeniedFlag(String permission) {
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("denied_" + permission).commit();
    }

    public static boolean hasStoragePermissions(Context context) {
        return hasPermissions(context, storagePermissions);
    }

    public static void requestStoragePermissions(Activity activity, String[] permissionRationales, int requestCode) {
        requestPermissions(activity,
                storagePermissions,
                permissionRationales,
                requestCode);
    }

    /**
     * If no activity handles the app-details screen, the general settings screen is opened
     * instead; both use the same request code, so the return is handled the same way.
     */
    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        try {
            startActivityForResult(intent, REQUEST_CODE_OPEN_SETTINGS);
        } catch (ActivityNotFoundException e) {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), REQUEST_CODE_OPEN_SETTINGS);
        }
    }

    /**
     * Returns true if the system would show a rationale for any of the permissions; an empty array
     * gives false.
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }

        return false;
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, String[] permissionRationales, int requestCode) {
        if (fragment != null && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), PermissionsRequestActivity.class)
                    .putExtra("permissions", permissions)
                    .putExtra("messages", permissionRationales);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * A permission never flagged reads as not denied (default false).
     */
    private boolean isPermissionDenied(String permission) {
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("denied_" + permission, false);
    }

    /**
     * If no activity can take the request, the result is set to canceled and the screen closes.
     */
    private void requestPermissions(String[] permissions) {
        try {
            ActivityCompat.requestPermissions(this,
                    permissions,
                    REQUEST_CODE_REQUEST_PERMISSIONS);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from settings the result reflects the current grant state, and the activity
        // finishes in both cases.
        if (requestCode == REQUEST_CODE_OPEN_SETTINGS) {
            String[] permissions = getIntent().getStringArrayExtra("permissions");
            if (hasPermissions(this, permissions)) {
                clearDeniedFlags(permissions);
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent window and status bar leave only the dialogs visible over the calling
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Canceled is the default, so every early finish below reports failure unless it is
        // overwritten with RESULT_OK.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        String[] permissions = intent.getStringArrayExtra("permissions");
        if (permissions == null) {
            finish();
            return;
        }

        if (hasPermissions(this, permissions)) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        String[] rationales = intent.getStringArrayExtra("messages");
        if (rationales == null || rationales.length < 2) {
            finish();
            return;
        }

        // With no stored denial, the system is asked directly. With a stored denial, the grant
        // dialog (rationales[0]) is shown when the system wants a rationale; otherwise the
        // settings dialog (rationales[1]) is shown.
        boolean shouldShowRationale = shouldShowRationale(this, permissions);
        if (hasDeniedPermission(permissions)) {
            if (shouldShowRationale) {
                showGrantRationale(rationales[0]);
            } else {
                showSettingsRationale(rationales[1]);
            }
        } else {
            requestPermissions(permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSIONS) {
            String[] permissionList = getIntent().getStringArrayExtra("permissions");
            if (hasPermissions(this, permissionList)) {
                clearDeniedFlags(permissionList);
                setResult(RESULT_OK);
            } else {
                // This snapshot is taken before the flags are updated, so it reflects only denials
                // from before this request.
                boolean hasDeniedPermission = hasDeniedPermission(permissionList);
                // Flags are refreshed one by one: a granted permission loses its flag and a
                // refused one gains it, even when others in the set were granted.
                for (String permission : permissionList) {
                    if (hasPermissions(this, permission)) {
                        removeDeniedFlag(permission);
                    } else {
                        setPermissionDenied(permission);
                    }
                }

                // The first refusal that has a rationale available shows the grant dialog instead
                // of finishing. Example: the first denial has hasDeniedPermission false and a
                // rationale true, so the dialog shows; denying again from that dialog finds the
                // flag set, so the result is canceled.
                if (!hasDeniedPermission && shouldShowRationale(this, permissionList)) {
                    String[] messages = getIntent().getStringArrayExtra("messages");
                    showGrantRationale(messages[0]);
                    return;
                }

                setResult(RESULT_CANCELED);
            }

            finish();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so a screen that onCreate already finished is
        // left alone here.
        if (isFinishing()) {
            return;
        }

        String[] permissions = getIntent().getStringArrayExtra("permissions");
        if (permissions != null) {
            // Catches grants made while the activity was paused, such as in settings. Without a
            // grant, the activity keeps waiting for the open dialog or the system callback.
            if (hasPermissions(this, permissions)) {
                clearDeniedFlags(permissions);
                setResult(RESULT_OK);
                finish();
            }
        } else {
            finish();
        }
    }
}
