/*
 * Holds static points fixtures, each returning a hard-coded JSON response string. Every fixture
 * uses the shared envelope of code "1000", an empty msg and a data object. The methods are
 * independent: none reads or writes shared state, so they can be called in any order. Some build
 * compact single-line JSON and others pretty-print with newlines; both forms parse to the same
 * structure.
 */
package com.talvalio.testData;

public class TestIntegral extends BaseTestData {
    /**
     * Response for a rule change, carrying only a single tip text in data.
     */
    public static String changeIntegralRule() {
        String json = "{" +
                "    \"code\": \"1000\",    \"msg\": \"\"," +
                "\"data\": {" +
                "    \"tip\": \"完成任务）+5\"" +
                "    }" +
                "}";
        return json;
    }

    /**
     * Paged history fixture in which hasMore is the string "true", not a JSON boolean. The list
     * holds two entries, one positive and one negative points change, so both signs reach the
     * display.
     */
    public static String getIntegralRecordList() {
        String json = "{\n" +
                "    \"code\": \"1000\",\n" +
                "    \"msg\": \"\",\n" +
                "    \"data\": {\n" +
                "        \"hasMore\": \"true\",\n" +
                "        \"pointsHistoryList\": [\n" +
                "            {\n" +
                "                \"pointsContent\": \"完善个人信息（头像）\",\n" +
                "                \"pointsTime\": \"2016-11-21 18：29\",\n" +
                "                \"pointsTip\": \"积分  +50分\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"pointsContent\": \"兑换违章优惠券\",\n" +
                "                \"pointsTime\": \"2016-11-21 18：29\",\n" +
                "                \"pointsTip\": \"积分  -50分\"\n" +
                "            }\n" +
                "        ]\n" +
                "    }\n" +
                "}";
        return json;
    }

    /**
     * Rule description whose pointsDesc is HTML text. Each Java \\n becomes the characters
     * backslash and n in the JSON, which a JSON parser turns back into a newline sitting alongside
     * the <br> tags.
     */
    public static String getIntegralRuleDescription() {
        String json = "{" +
                "    \"code\": \"1000\",    \"msg\": \"\"," +
                "\"data\": {" +
                "    \"pointsDesc\": \"<h1>积分奖励规则</h1>\\n" +
                "-   用户第一天登录，可以获取5个积分，之后连续每天登录可以获得每天+1的积分奖励；<br>\\n" +
                "-   累计达到10个积分以后，每10天增长1个积分；<br>\\n" +
                "-   累计达到25个分后保持；<br>\\n" +
                "-   如果连续时间被中断，则重新从5开始计算；<br>\\n" +
                "-   日期时间按自然日算。\"" +
                "    }" +
                "}";
        return json;
    }

    /**
     * Task list with six entries: five with taskType "1" and one with taskType "2". Within type 1,
     * pointsSort runs from "1" to "5". The jumpLocal and showTip entries leave actionHtml empty,
     * while the single jumpWeb entry is the only one that carries a URL in actionHtml.
     */
    public static String getIntegralTaskList() {
        String json = "{\n" +
                "    \"code\": \"1000\",\n" +
                "    \"msg\": \"\",\n" +
                "    \"data\": {\"pointsTaskList\":[\n" +
                "        {\n" +
                "            \"taskType\": \"1\",\n" +
                "            \"taskTypeName\": \"新手任务\",\n" +
                "            \"taskTypeSort\": \"1\",\n" +
                "            \"pointsSort\": \"1\",\n" +
                "            \"pointsCode\": \"taskMeSex\",\n" +
                "            \"pointsName\": \"完善个人信息\",\n" +
                "            \"pointsTip\": \"任务奖励50分\",\n" +
                "            \"actionType\": \"jumpLocal\",\n" +
                "            \"actionHtml\": \"\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"taskType\": \"1\",\n" +
                "            \"taskTypeName\": \"新手任务\",\n" +
                "            \"taskTypeSort\": \"1\",\n" +
                "            \"pointsSort\": \"2\",\n" +
                "            \"pointsCode\": \"taskEditCarModel\",\n" +
                "            \"pointsName\": \"完善车型\",\n" +
                "            \"pointsTip\": \"任务奖励60分\",\n" +
                "            \"actionType\": \"jumpLocal\",\n" +
                "            \"actionHtml\": \"\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"taskType\": \"1\",\n" +
                "            \"taskTypeName\": \"新手任务\",\n" +
                "            \"taskTypeSort\": \"1\",\n" +
                "            \"pointsSort\": \"3\",\n" +
                "            \"pointsCode\": \"taskWebRefuel\",\n" +
                "            \"pointsName\": \"首次办理加油\",\n" +
                "            \"pointsTip\": \"任务奖励200分\",\n" +
                "            \"actionType\": \"jumpWeb\",\n" +
                "            \"actionHtml\": \"http://m.example\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"taskType\": \"1\",\n" +
                "            \"taskTypeName\": \"新手任务\",\n" +
                "            \"taskTypeSort\": \"1\",\n" +
                "            \"pointsSort\": \"4\",\n" +
                "            \"pointsCode\": \"taskAddCar\",\n" +
                "            \"pointsName\": \"添加车辆\",\n" +
                "            \"pointsTip\": \"任务奖励100分\",\n" +
                "            \"actionType\": \"jumpLocal\",\n" +
                "            \"actionHtml\": \"\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"taskType\": \"1\",\n" +
                "            \"taskTypeName\": \"新手任务\",\n" +
                "            \"taskTypeSort\": \"1\",\n" +
                "            \"pointsSort\": \"5\",\n" +
                "            \"pointsCode\": \"taskDrivingLicenseQueryScore\",\n" +
                "            \"pointsName\": \"驾照查分\",\n" +
                "            \"pointsTip\": \"任务奖励110分\",\n" +
                "            \"actionType\": \"jumpLocal\",\n" +
                "            \"actionHtml\": \"\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"taskType\": \"2\",\n" +
                "            \"taskTypeName\": \"日常任务\",\n" +
                "            \"taskTypeSort\": \"2\",\n" +
                "            \"pointsSort\": \"1\",\n" +
                "            \"pointsCode\": \"taskSign\",\n" +
                "            \"pointsName\": \"签到\",\n" +
                "            \"pointsTip\": \"\",\n" +
                "            \"actionType\": \"showTip\",\n" +
                "            \"actionHtml\": \"\"\n" +
                "        }\n" +
                "    ]}\n" +
                "}";

        return json;
    }

    /**
     * Sign-in state fixture in which isSignIn is the string "false". currentSignInPoints is "6",
     * matching the +6 in the current tip, while the next tip shows +7.
     */
    public static String getSignInInfo() {
        String json = "{" +
                "    \"code\": \"1000\",    \"msg\": \"\"," +
                "\"data\": {" +
                "    \"currentSignInTip\": \"签到+6\"," +
                "    \"nextSignInTip\": \"连续签到+7\"," +
                "    \"currentSignInPoints\": \"6\"," +
                "    \"isSignIn\": \"false\"" +
                "    }" +
                "}";
        return json;
    }

    /**
     * Total points fixture in which totalIntegral is the string "1234". The tip is HTML using a
     * font tag with single-quoted attributes, so the double quotes of the JSON string need no
     * extra escaping.
     */
    public static String getTotalIntegral() {
        String json = "{" +
                "    \"code\": \"1000\",    \"msg\": \"\"," +
                "\"data\": {" +
                "    \"totalIntegral\": \"1234\"," +
                "    \"totalIntegralTip\": \"<font color='red'>您的积分可以兑换10元现金哦</font>\"" +
                "    }" +
                "}";

        return json;
    }
}
