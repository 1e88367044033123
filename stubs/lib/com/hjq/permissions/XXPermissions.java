/*
 * Stand-in for XXPermissions, which no registry here serves. It hands on to the platform:
 * ContextCompat checks each permission, and what is missing is asked for with
 * Activity.requestPermissions through a headless fragment that receives the answer.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gathers permission names, checks each with ContextCompat, reports through b() at once when none
 * is missing, and otherwise adds a headless fragment whose answer sorts the names into granted and
 * denied.
 */
public class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) != PackageManager.PERMISSION_GRANTED) {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            callback.b(permissions, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.names = missing.toArray(new String[0]);
        activity.getFragmentManager().beginTransaction().add(fragment, "permissions").commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        OnPermissionCallback callback;
        String[] names;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (names != null) {
                requestPermissions(names, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] requested, int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < requested.length; i++) {
                (results[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(requested[i]);
            }
            if (denied.isEmpty()) {
                callback.b(granted, true);
            } else {
                // The second argument is always false here, while XXPermissions passes true for a
                // permission the user denied for good.
                callback.a(denied, false);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
