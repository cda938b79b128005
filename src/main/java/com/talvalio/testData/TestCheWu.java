/*
 * Supplies a fixed order-confirmation response as a JSON string, returned in place of a server
 * reply. The single static method builds the text by string concatenation and returns the same
 * content on every call, with no shared state. The payload uses the envelope shared by the other
 * fixtures: a code of "1000", an empty msg, and a data object. The data object holds urgent,
 * coupon, vip, violations and activity sections.
 */
package com.talvalio.testData;

public class TestCheWu extends BaseTestData {
    //orderconfirm
    public static String getOrderConfirm() {
        // The Java sequence \\\" yields \" in the JSON text, so the font tag's color attribute
        // stays quoted inside the discountAmountText string value. Note that fine and
        // cooperPoundage are JSON numbers while nearly every other field is a quoted string, so a
        // parser reading this payload has to accept both kinds.
        String json = "{\n" +
                "    \"code\": \"1000\",\n" +
                "    \"msg\": \"\",\n" +
                "    \"data\": {\n" +
                "        \"urgent\": {\n" +
                "            \"carNumber\": \"鄂A5BH58\",\n" +
                "            \"showUrgent\": \"2\",\n" +
                "            \"leftText\": \"加急（快至2小时）\",\n" +
                "            \"urgentFee\": \"0\",\n" +
                "            \"urgentErrorMsg\": \"此违章地暂没开放加急办理\",\n" +
                "            \"canUrgent\": \"false\",\n" +
                "            \"urgentInfos\": [\n" +
                "                {\n" +
                "                    \"violationId\": \"9519A2C2CF88429F8296C775567D9115\",\n" +
                "                    \"backendId\": \"19623\",\n" +
                "                    \"canUrgent\": \"false\",\n" +
                "                    \"urgentErrorMsg\": \"此违章地暂没开放加急办理\"\n" +
                "                }\n" +
                "            ]\n" +
                "        },\n" +
                "        \"totalFee\": \"118.0\",\n" +
                "        \"discountAmount\": \"0.0\",\n" +
                "        \"discountAmountText\": \"<font  color=\\\"#FFABAB\\\">（已减免￥0）<font/>\",\n" +
                "        \"coupon\": {\n" +
                "            \"showCoupon\": \"1\",\n" +
                "            \"couponCount\": \"1\",\n" +
                "            \"couponCanDiscountFee\": \"18.0\",\n" +
                "            \"couponDisCountFee\": \"0.0\",\n" +
                "            \"couponSubTitle\": \"不能与车务卡同时使用\",\n" +
                "            \"couponCannotwithChewuTip\": \"不能与车务卡同时使用\"\n" +
                "        },\n" +
                "        \"vip\": {\n" +
                "            \"title\": \"开通车务卡\",\n" +
                "            \"subTitle\": \"购买车务卡立享5折优惠\",\n" +
                "            \"describe\": \"http://www.baidu.com\",\n" +
                "            \"isSwitchStatus\": \"1\",\n" +
                "            \"showVip\": \"1\",\n" +
                "            \"isCheWuUser\": \"1\",\n" +
                "            \"vipCardAmount\": \"168\",\n" +
                "            \"vipDiscountTotalFee\": \"18.0\"\n" +
                "        },\n" +
                "        \"violations\": [\n" +
                "            {\n" +
                "                \"processMsg\": \"\",\n" +
                "                \"violationId\": \"9519A2C2CF88429F8296C775567D9115\",\n" +
                "                \"fine\": 100,\n" +
                "                \"cooperPoundage\": 18,\n" +
                "                \"violationInners\": [\n" +
                "                    {\n" +
                "                        \"textLeft\": \"鄂A5BH58,湖北武汉违章\",\n" +
                "                        \"textRight\": \"违章时间:2016-09-09\",\n" +
                "                        \"leftTextHighlight\": \"1\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"textLeft\": \"罚款本金￥100, 办理服务费￥18\",\n" +
                "                        \"leftTextHighlight\": \"2\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        ],\n" +
                "        \"activity\": {\n" +
                "            \"activityId\": \"\",\n" +
                "            \"textLeft\": \"活动\",\n" +
                "            \"textRight\": \"目前无活动\",\n" +
                "            \"url\": \"\"\n" +
                "        }\n" +
                "    }\n" +
                "}";
        return json;
    }
}
