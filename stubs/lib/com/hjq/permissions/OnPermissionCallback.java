/*
 * Stand-in for XXPermissions' callback, which no registry here serves, in the form the app calls:
 * a() reports the denied permissions, b() the granted ones.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void a(List<String> permissions, boolean doNotAskAgain);

    void b(List<String> permissions, boolean all);
}
