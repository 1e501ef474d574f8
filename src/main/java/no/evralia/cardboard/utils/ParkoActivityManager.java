package no.evralia.cardboard.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class ParkoActivityManager {
    /**
     * True when the top task, among at most maxTasks running ones, shows one of this app's
     * activities.
     */
    public static boolean isAppInForeground(Context context, int maxTasks) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(maxTasks);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName topActivity = tasks.get(0).topActivity;
        return topActivity != null && context.getPackageName().equals(topActivity.getPackageName());
    }
}
