package com.service;

// FOTA upgrade state and the release found by the router.
public final class RecordModel extends BaseModel {

    public int state;               // 2 downloading, 3 installing
    public int subState;            // check result, 2 = new version found
    public int resultCode;          // download or install result
    public String progress;
    public String version;          // current version
    public String note;             // new release version
    public String size;
    public String date;
    public String info;             // release note
    public boolean downloadPaused;

    /**
     * Copies all ten fields. Any new field must be added here too, or copies keep its old value.
     * The strings are shared, which is fine because they are immutable.
     */
    public final void copyFrom(RecordModel model) {
        state = model.state;
        subState = model.subState;
        resultCode = model.resultCode;
        progress = model.progress;
        version = model.version;
        note = model.note;
        size = model.size;
        date = model.date;
        info = model.info;
        downloadPaused = model.downloadPaused;
    }
}
