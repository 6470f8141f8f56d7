package net.melbeZo.fexplorer;

import android.app.Activity;

import java.util.HashMap;

/**
 * The activity registry for this part of the app, keeping activity references by key
 */
public final class ActivityRegistry {
    /** The registered activities */
    private HashMap<String, Activity> activities = new HashMap<String, Activity>();
    
    /** The singleton pattern code */
    private static ActivityRegistry instance;
    private ActivityRegistry() {
        // preventing instantiation
    }
    
    /**
     * Registers an activity reference under a key
     * @param key The key
     * @param activity The activity
     */
    public final void register(String key, Activity activity) {
        // Registering under an existing key replaces the earlier activity. No entry is ever
        // removed, so references stay held.
        this.activities.put(key, activity);
    }
    
    /**
     * Return the singleton instance
     * @return The singleton instance
     */
    public static ActivityRegistry getInstance() {
        // Created on the first call. The check is not synchronised, so calls are expected from one
        // thread.
        if(instance == null)
            instance = new ActivityRegistry();
        return instance;
    }
}
