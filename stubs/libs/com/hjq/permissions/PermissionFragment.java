// Part of the stand-in for XXPermissions (served only from JitPack, not reachable here): a headless Fragment that
// makes the runtime-permission request and hands the outcome to the OnPermissionCallback.
package com.hjq.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1024;

    private List<String> permissions;
    private OnPermissionCallback callback;
    private boolean requested;

    static void launch(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment f = new PermissionFragment();
        f.permissions = permissions;
        f.callback = callback;
        f.setRetainInstance(true);
        activity.getSupportFragmentManager().beginTransaction().add(f, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissions == null) {
            // Re-created by the system without its request: nothing to answer.
            remove();
            return;
        }
        if (!requested) {
            requested = true;
            // Every listed permission, special ones included, goes through this one runtime
            // dialog. XXPermissions instead opens the system settings screens for permissions such
            // as overlay or all-files access.
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || permissions == null) {
            return;
        }
        // The platform's grant state after the dialog decides each permission.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else {
                denied.add(p);
            }
        }
        OnPermissionCallback cb = callback;
        FragmentActivity activity = getActivity();
        remove();
        if (cb == null) {
            return;
        }
        if (denied.isEmpty()) {
            cb.onGranted(granted, true);
            return;
        }
        boolean never = false;
        for (String p : denied) {
            if (activity == null || !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                never = true;
                break;
            }
        }
        if (!granted.isEmpty()) {
            cb.onGranted(granted, false);
        }
        cb.onDenied(denied, never);
    }

    private void remove() {
        callback = null;
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
