/*
 * Converts the Chinese characters of a string to pinyin while leaving other text unchanged, then
 * lower-cases the whole result. HanziToPinyin3 splits the input into tokens; tokens of type 2
 * contribute their target pinyin, and all others contribute their source text. For person and
 * place names, a token's pinyin can be overridden from a JSON table in the assets, where the first
 * entry whose source matches the token wins.
 */
package com.drarinor.applib.widget.thirdparty.pinyin;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：PinYin
 */
public class PinYin {
    public static String getPinYin(String data) {
        return getPinYin(data, PinYinType.DEFAULT);
    }

    /**
     * 将字符串中的中文转化为拼音,其他字符不变
     */
    public static String getPinYin(String inputString, PinYinType pinYinType) {
        ArrayList<HanziToPinyin3.Token> tokens = HanziToPinyin3.getInstance().get(inputString);
        StringBuilder sb = new StringBuilder();

        // A null or empty token list skips the loop, so the method returns an empty string.
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin3.Token token : tokens) {
                // token converted to pinyin
                if (2 == token.type) {
                    switch (pinYinType) {
                        case PERSON_NAME:
                            sb.append(adjPersonName(token));
                            break;
                        case PLACE_NAME:
                            sb.append(adjPlaceName(token));
                            break;
                        case DEFAULT:
                        default:
                            sb.append(token.target);
                            break;
                    }
                } else {
                    sb.append(token.source);
                }
            }
        }
        // Lower-casing also applies to text kept from source tokens, so non-Chinese letters in the
        // input come out lower-case.
        return sb.toString().toLowerCase();
    }

    /**
     * 调整人名拼音
     */
    private static String adjPersonName(HanziToPinyin3.Token token) {
        List<Map<String, String>> personNameList = new ArrayList<>();
        // The asset file is read and parsed again on every call, once per converted token; the
        // empty list only supplies the raw ArrayList class for Gson.
        return adjPinyin(
                AppUtils.genGson().fromJson(FileUtil.readFromAssets("PersonNamePinyin.json"),
                        personNameList.getClass()), token);
    }

    /**
     * 调整地点名拼音
     */
    private static String adjPlaceName(HanziToPinyin3.Token token) {
        List<Map<String, String>> placeNameList = new ArrayList<>();
        return adjPinyin(
                AppUtils.genGson().fromJson(FileUtil.readFromAssets("PlaceNamePinyin.json"),
                        placeNameList.getClass()), token);
    }

    /**
     * 调整拼音
     */
    private static String adjPinyin(List<Map<String, String>> adjusts, HanziToPinyin3.Token token) {
        String pnyin = token.target;
        // Falls back to the converter's pinyin when no entry's source equals the token's source
        // text.
        for (Map<String, String> map : adjusts) {
            if (map.get("source").equals(token.source)) {
                pnyin = map.get("pinyin");
                break;
            }
        }
        return pnyin;
    }


    public enum PinYinType {
        /**
         * 人名
         */
        PERSON_NAME,
        /**
         * 地名
         */
        PLACE_NAME,
        /**
         * 默认，不做特殊处理
         */
        DEFAULT
    }
}
