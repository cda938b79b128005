// Stand-in for the Matisse picker's Matisse: the entry point of the media picker. The stand-in has no picker
// screen: forResult() starts an Intent for the picker activity (PICKER_ACTIVITY, not part of the app) with the
// chosen options as extras, and does nothing if no activity takes it. The result is read, as from Matisse,
// from EXTRA_RESULT_SELECTION (ArrayList<Uri>) and EXTRA_RESULT_SELECTION_PATH (ArrayList<String>).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

public final class Matisse {

    public static final String PICKER_ACTIVITY = "com.zhihu.matisse.ui.MatisseActivity";
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final WeakReference<Activity> mActivity;

    private Matisse(Activity activity) {
        this.mActivity = new WeakReference<>(activity);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public static List<Uri> obtainResult(Intent data) {
        return data == null ? null : data.<Uri>getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return mActivity.get();
    }
}
