// Stand-in for RxPermissions (names as the app calls them): n() takes the permissions, q() answers
// whether all are granted and asks the system for those that are not.
package com.tbruyelle.rxpermissions3;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class RxPermissions {
    private final Activity activity;
    private String[] permissions = {};

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public RxPermissions n(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void q(Consumer<Boolean> consumer) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), 0);
        }
        consumer.accept(missing.isEmpty());
    }
}
