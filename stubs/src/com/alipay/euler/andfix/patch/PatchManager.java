// Stand-in for AndFix's PatchManager (hot-fix patches): init/addPatch are recorded (getters below), loadPatch does
// nothing and no patch is ever applied. addPatch fails, like AndFix, when the patch file is missing.
package com.alipay.euler.andfix.patch;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PatchManager {

    private static String sAppVersion;
    private static final List<String> sAddedPatches = new ArrayList<>();

    public PatchManager(Context context) {
    }

    public void init(String appVersion) {
        synchronized (PatchManager.class) {
            sAppVersion = appVersion;
        }
    }

    public void loadPatch() {
    }

    public void addPatch(String path) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        synchronized (PatchManager.class) {
            sAddedPatches.add(path);
        }
    }

    // ---- for tests ----

    public static synchronized String getInitVersion() {
        return sAppVersion;
    }

    public static synchronized List<String> getAddedPatches() {
        return new ArrayList<>(sAddedPatches);
    }

    public static synchronized void reset() {
        sAppVersion = null;
        sAddedPatches.clear();
    }
}
