/*
 * Section index for the city list with fixed sections: favorite, hot, A to Z and other. Hot
 * entries are recognized by a leading HOT_KEY, and the special sections get display strings as
 * titles.
 */
package com.talvalio.ui.city;

import com.drarinor.applib.widget.thirdparty.contactlist.ContactItemInterface;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactsSectionIndexer;
import com.talvalio.MainApplication;
import com.talvalio.R;

import java.util.List;

public class CitysSectionIndexer extends ContactsSectionIndexer{
    public final static String HOT = "热门";
    public final static String HOT_KEY = "@";

    public CitysSectionIndexer(List<ContactItemInterface> items){
        super(items);
        String[] sections = new String[]{FAVORITE, HOT, "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", OTHER};
        // Set before initPositions, so that call runs with this section array in place.
        setSections(sections);
        initPositions(items);
    }

    @Override
    public int getSectionIndex(String initialCharacter){
        if(initialCharacter == null){
            return FAVORITE_INDEX;
        }

        initialCharacter = initialCharacter.trim();
        if(initialCharacter.length() == 0){
            return FAVORITE_INDEX;
        }

        // Only the first character counts, upper-cased; e.g. beijing gives B, index 3, and @x
        // becomes HOT, index 1.
        String upper = String.valueOf(initialCharacter.charAt(0)).toUpperCase();
        //热门 特殊处理
        if(HOT_KEY.equals(upper)){
            upper = HOT;
        }
        for(int i = 0, l = mSections.length; i < l; i++){
            if(mSections[i].equals(upper)){
                return i;
            }
        }
        // Characters outside the sections, like null or blank input, fall into the favorite
        // section.
        return FAVORITE_INDEX;
    }

    @Override
    public String getSectionTitle(String initialCharacter){
        int index = getSectionIndex(initialCharacter);
        // Letter sections return the letter itself.
        String sectionStr = mSections[index];
        if(FAVORITE.equals(sectionStr)){
            sectionStr = MainApplication.getStringById(R.string.citylist_cur_locate);
        }else if(OTHER.equals(sectionStr)){
            sectionStr = MainApplication.getStringById(R.string.other);
        }else if(HOT.equals(sectionStr)){
            sectionStr = MainApplication.getStringById(R.string.citylist_hot_city);
        }
        return sectionStr;
    }
}
