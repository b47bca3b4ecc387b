/*
 * Lists the feature names the app enables and hands them to a device store through
 * updateAppFeaturesToStore.
 */
package renvolia.mobile.framework;

public class AppFeatures {
    public static String SQL_INSERT_FEATURE = "INSERT OR REPLACE INTO AppFeature (cName) VALUES (?)";
    
    /**
     * Builds a new array on each call, so a caller that changes it does not affect later callers.
     */
    static String[] getAppFeatures() {
        String[] features = {"EDITTODO", "PN", "SCHEDULEUI", "ARCHIVEMSG", "MYCONTACTS",
                "MYDOWNLOADS","PAPERNOTES", "PAPERSURVEY","FLOORPLAN","OPENMAP","LIVEPOLL",
                "SWITCHEVENT","LOGOUT","SUPPORT","SESSIONTRACKING"};
        return features;
    }
    
    static void updateAppFeaturesToStore(IDevStore iDevStore) {
        String[] aFeatureNames = getAppFeatures();
        iDevStore.updateAppFeaturesToStore(aFeatureNames);
    }
}
