package com.talvalio.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;

/** Steps the Mine tests share: the way to the Mine tab, a shown text. */
final class MineSteps {

    private MineSteps() {
    }

    /** The app from the launcher to MainActivity, then a tap on the Mine tab; returns MainActivity. */
    static Activity openMineTab(AppHost host) throws Exception {
        Activity main = host.launchAgain();
        host.tap(main.findViewById(R.id.vg_tab_mine));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_nick).getVisibility());
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
