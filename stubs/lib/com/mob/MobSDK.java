/*
 * Stand-in for MobTech's MobSDK (share SDK core), which no registry here serves.
 * It only records the user's privacy consent; nothing is sent anywhere.
 */
package com.mob;

public class MobSDK {
    private static boolean policyGranted;

    public interface OperationCallback<T> {
        void onComplete(T result);

        void onFailure(Throwable t);
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
