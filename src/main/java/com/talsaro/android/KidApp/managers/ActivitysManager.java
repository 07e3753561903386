package com.talsaro.android.KidApp.managers;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive: added on resume, removed on destroy.
 */
public class ActivitysManager {

    private static ActivitysManager instance;

    private List<Activity> activities = new ArrayList<>();

    public static synchronized ActivitysManager getInstance() {
        if (instance == null) {
            instance = new ActivitysManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void killActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Whether the home screen, RecStoryFragmentActivity, is alive.
     */
    public boolean isMainActive() {
        return isActiveByName("RecStoryFragmentActivity");
    }

    /**
     * Whether an activity of that simple class name, or its AndroidAnnotations subclass (the name
     * with "_" appended), is alive and not finishing.
     */
    public synchronized boolean isActiveByName(String simpleName) {
        for (Activity activity : activities) {
            String name = activity.getClass().getSimpleName();
            if ((name.equals(simpleName) || name.equals(simpleName + "_")) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
