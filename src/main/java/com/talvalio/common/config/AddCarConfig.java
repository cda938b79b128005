/*
 * Reads the add-car form's field length limits from string resources through MainApplication,
 * parsing each into an int, and checks whether a car number starts with a letter. Each getter
 * reads the resource again on every call, so a non-numeric resource value makes Integer.parseInt
 * throw NumberFormatException.
 */
package com.talvalio.common.config;

import com.talvalio.MainApplication;
import com.talvalio.R;

public class AddCarConfig {

    public static int getCarNumberMaxLength() {
        return Integer.parseInt(MainApplication.getStringById(R.string.add_car_principle_car_number));
    }

    public static int getCarCodeMaxLength() {
        return Integer.parseInt(MainApplication.getStringById(R.string.add_car_principle_car_code));
    }

    public static int getCarCodeMinLength() {
        return Integer.parseInt(MainApplication.getStringById(R.string.add_car_min_car_code));
    }

    public static int getEngineNumberMaxLength() {
        return Integer.parseInt(MainApplication.getStringById(R.string.add_car_principle_engine_number));
    }

    public static int getEngineNumberMinLength() {
        return Integer.parseInt(MainApplication.getStringById(R.string.add_car_min_engine_number));
    }

    public static int getCellphoneMaxLength() {
        return Integer.parseInt(MainApplication.getStringById(R.string.add_car_principle_cellphone));
    }

    public static int getRemarksMaxLength() {
        return Integer.parseInt(MainApplication.getStringById(R.string.add_car_principle_remarks));
    }

    /**
     * Trims the input and tests only its first character against the letter regex, so " b123"
     * returns true and "1abc" returns false; the trimmed number must not be empty, or substring
     * throws.
     */
    public static boolean isFirstNumCurrect(String carNumber){
        String regex = "^[A-Za-z]+$";
        String currectCarNumber = carNumber.trim().substring(0,1);
        if (currectCarNumber.matches(regex)){
            return true;
        }
        return false;
    }

    public static int getJianshizhengLen() {
        return Integer.parseInt(MainApplication.getStringById(R.string.jiashizheng_length));
    }

    
    public static int getDanganLen() {
        return Integer.parseInt(MainApplication.getStringById(R.string.dangan_length));
    }
}
