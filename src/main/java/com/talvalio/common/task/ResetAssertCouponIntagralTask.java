/*
 * Clears the logged-in display value of the asset, coupon and integral blocks in the stored "mine"
 * block list, then writes the list back, all on a background thread.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.talvalio.model.entity.Block;
import com.talvalio.model.manager.BlocksManager;

import java.util.List;

public class ResetAssertCouponIntagralTask extends AsyncTask<String, Void, Object> {

    @Override
    protected Object doInBackground(String... params) {
        try{
            List<Block> blocks = BlocksManager.getBlocks("mine");

            for(Block block : blocks){
                String eventId = block.getEventId();
                // A block without an eventId is skipped.
                if(eventId == null){
                    continue;
                }
                switch(eventId){
                    case "cxyapp_e_my_asset":
                    case "cxyapp_e_my_coupon":
                    case "cxyapp_e_my_integral":
                        // Other event ids keep their values; only these three entries are blanked
                        // before the whole list is saved.
                        block.setValueLogin("");
                        break;
                }
            }

            BlocksManager.setBlocks("mine", blocks);
        }catch(Exception e){
            // Any exception, including one from reading or saving, returns false instead of null;
            // onPostExecute does nothing with either value.
            return false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
