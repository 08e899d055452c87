// Stand-in for com.hjq.permissions.XXPermissions (served only from JitPack, which this build cannot reach).
// Checks that each permission is declared in the manifest, reports those already granted at once, and asks for the
// rest through the activity's runtime-permission request, made from a headless androidx Fragment.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class XXPermissions {

    private static boolean scopedStorage;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    /** Records that the app is adapted to scoped storage (Android 10+). */
    public static void setScopedStorage(boolean scoped) {
        // Only stored here, since request never reads it. XXPermissions uses this flag when it
        // checks storage permissions.
        scopedStorage = scoped;
    }

    public static boolean isScopedStorage() {
        return scopedStorage;
    }

    public XXPermissions permission(String... perms) {
        for (String p : perms) {
            if (p != null && !permissions.contains(p)) {
                permissions.add(p);
            }
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        if (permissions.isEmpty()) {
            throw new IllegalArgumentException("The requested permission cannot be empty");
        }
        checkDeclared();
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted(new ArrayList<>(permissions), true);
            }
            return;
        }
        FragmentActivity activity = findActivity(context);
        if (activity == null) {
            throw new IllegalArgumentException("Permissions can only be requested from a FragmentActivity");
        }
        PermissionFragment.launch(activity, new ArrayList<>(permissions), callback);
    }

    private void checkDeclared() {
        List<String> declared;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            declared = info.requestedPermissions == null ? Collections.<String>emptyList() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (String p : permissions) {
            if (!declared.contains(p)) {
                throw new IllegalStateException("Please register permissions in the AndroidManifest.xml file <uses-permission android:name=\"" + p + "\" />");
            }
        }
    }

    private static FragmentActivity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof FragmentActivity) {
                return (FragmentActivity) c;
            }
            if (c instanceof Activity) {
                return null;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
