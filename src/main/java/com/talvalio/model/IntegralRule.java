/*
 * Persists one points-task rule row through ORMLite and turns its raw string columns into the
 * typed answers the screens branch on. Every column is stored as a String, including the two sort
 * keys and the completion flag. The getters for the sort keys, the action and the completion state
 * convert on read, so the setters always take the wire strings. The isNeedJumpTo predicates all
 * match pointsCode against the TASK_ constants, so a caller can pick a destination screen without
 * parsing the code itself.
 */
package com.talvalio.model;

import com.drarinor.applib.utils.CastUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "IntegralRule")
public class IntegralRule {

    public static final String COLUMN_ID = "id";
    /**
     * ORMLite fills this in on insert because generatedId is true; the default 0 marks a rule that
     * has not been stored yet.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id; // 主健

    /**
     * The column text is "tas_type" while the field is taskType, so queries should always go
     * through this constant rather than a retyped name.
     */
    public static final String COLUMN_TASK_TYPE = "tas_type";
    @DatabaseField(columnName = COLUMN_TASK_TYPE)
    private String taskType = ""; // 任务类型

    public static final String COLUMN_TASK_TYPE_NAME = "task_type_name";
    @DatabaseField(columnName = COLUMN_TASK_TYPE_NAME)
    private String taskTypeName = ""; // 任务类型名称：每日任务，新手任务

    /**
     * Kept as text in the table, so ordering should use the Integer value from getTaskTypeSort;
     * compared as text, "10" orders before "9". The same holds for pointsSort below.
     */
    public static final String COLUMN_TASK_TYPE_SORT = "task_type_sort";
    @DatabaseField(columnName = COLUMN_TASK_TYPE_SORT)
    private String taskTypeSort = ""; // 任务类型分类排序

    public static final String COLUMN_POINTS_SORT = "points_sort";
    @DatabaseField(columnName = COLUMN_POINTS_SORT)
    private String pointsSort = ""; // 任务编码在该任务类型下的排序

    public static final String COLUMN_POINTS_CODE = "points_code";
    @DatabaseField(columnName = COLUMN_POINTS_CODE)
    private String pointsCode = ""; // 任务编码

    public static final String COLUMN_POINTS_NAME = "points_name";
    @DatabaseField(columnName = COLUMN_POINTS_NAME)
    private String pointsName = ""; // 积分规则名称

    public static final String COLUMN_POINTS_TIP = "points_tip";
    @DatabaseField(columnName = COLUMN_POINTS_TIP)
    private String pointsTip = "";  // 积分值提示语

    public static final String COLUMN_ACTION_TYPE = "action_type";
    @DatabaseField(columnName = COLUMN_ACTION_TYPE)
    private String actionType = ""; // 操作动作:jumpLocal本地跳转,jumpWeb网页跳转,showTip弹出提示语,其他为空操作

    public static final String COLUMN_ACTION_HTML = "action_html";
    @DatabaseField(columnName = COLUMN_ACTION_HTML)
    private String actionHtml = ""; // 跳转html地址

    public static final String COLUMN_IS_COMPLETE = "is_complete";
    @DatabaseField(columnName = COLUMN_IS_COMPLETE)
    private String isComplete = "";  // 是否已完成，true：已完成

    /**
     * Unlike the other string columns this one has no "" default, so it stays null until it is set
     * or loaded, and toString then prints null.
     */
    @DatabaseField(columnName = "taskTypeCode")
    private String taskTypeCode;

    /**
     * These codes are compared against pointsCode by the isNeedJumpTo predicates below; TASK_SIGN
     * is the only one that no predicate here checks.
     */
    public static final String TASK_ME_SEX = "taskMeSex"; // 设置性别
    public static final String TASK_ME_NICK_NAME = "taskMeNickName"; // 设置昵称
    public static final String TASK_ME_AREA = "taskMeArea"; // 设置地址
    public static final String TASK_ME_UPLOAD_HEAD_IMAGE = "taskMeUploadHeadImage"; // 上传头像
    public static final String TASK_SIGN = "taskSign";
    public static final String TASK_DRIVING_LICENSE_QUERY_SCORE = "taskDrivingLicenseQueryScore"; // 驾驶证查询
    public static final String TASK_TRANSACT_VIOLATION = "taskTransactViolation"; // 办理违章
    public static final String TASK_ADD_CAR = "taskAddCar"; // 新增车辆
    public static final String TASK_EDIT_CAR_MODEL = "taskEditCarModel";
    public static final String TASK_EDIT_CAR_REGISTER = "taskEditCarRegister"; // 编辑车辆注册日期

    /**
     * Typed form of the actionType column, produced by getActionType; EMPTY covers every stored
     * value other than the three known strings.
     */
    public enum ActionType {
        JUMP_LOCAL,    // 本地跳转
        JUMP_WEB,      // 网页跳转
        SHOW_TIP,      // 弹出提示语
        EMPTY          // 空操作
    }

    /**
     * No-argument constructor that ORMLite needs to build instances when it loads rows.
     */
    public IntegralRule() {
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskTypeName() {
        return taskTypeName;
    }

    public void setTaskTypeName(String taskTypeName) {
        this.taskTypeName = taskTypeName;
    }

    /**
     * Passes the stored text to CastUtil.cast with 0 as the fallback argument, so callers get a
     * number while the column stays a string.
     */
    public Integer getTaskTypeSort() {
        return CastUtil.cast(taskTypeSort, 0);
    }

    public void setTaskTypeSort(String taskTypeSort) {
        this.taskTypeSort = taskTypeSort;
    }

    public Integer getPointsSort() {
        return CastUtil.cast(pointsSort, 0);
    }

    public void setPointsSort(String pointsSort) {
        this.pointsSort = pointsSort;
    }

    public String getPointsCode() {
        return pointsCode;
    }

    public void setPointsCode(String pointsCode) {
        this.pointsCode = pointsCode;
    }

    public String getPointsName() {
        return pointsName;
    }

    public void setPointsName(String pointsName) {
        this.pointsName = pointsName;
    }

    /**
     * Maps the stored string by exact, case-sensitive equality: "jumpWeb" gives JUMP_WEB, while
     * "JumpWeb", "" or null all fall through to EMPTY. Calling equals on the literal keeps a null
     * column from throwing.
     */
    public ActionType getActionType() {
        ActionType actionTypeObj = ActionType.EMPTY;
        if ("jumpLocal".equals(actionType)) {
            actionTypeObj = ActionType.JUMP_LOCAL;
        } else if ("jumpWeb".equals(actionType)) {
            actionTypeObj = ActionType.JUMP_WEB;
        } else if ("showTip".equals(actionType)) {
            actionTypeObj = ActionType.SHOW_TIP;
        }
        return actionTypeObj;
    }

    /**
     * True for any actionType other than the three recognised strings, including the empty
     * default.
     */
    public boolean isEmptyAction() {
        return getActionType() == ActionType.EMPTY;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionHtml() {
        return actionHtml;
    }

    public void setActionHtml(String actionHtml) {
        this.actionHtml = actionHtml;
    }

    public String getPointsTip() {
        return pointsTip;
    }

    public void setPointsTip(String pointsTip) {
        this.pointsTip = pointsTip;
    }

    // 是否需要跳转到个人信息页面
    public boolean isNeedJumpToPersionInfo() {
        boolean isNeedJumpToPersionInfo = false;
        // Four profile-editing codes share the personal-info screen; a null pointsCode just gives
        // false, because each equals is called on the constant.
        if (TASK_ME_SEX.equals(pointsCode) || TASK_ME_NICK_NAME.equals(pointsCode)
                || TASK_ME_AREA.equals(pointsCode)
                || TASK_ME_UPLOAD_HEAD_IMAGE.equals(pointsCode)) {
            isNeedJumpToPersionInfo = true;
        }
        return isNeedJumpToPersionInfo;
    }

    // 是否需要跳转到车辆列表页面并且进入添加车辆页面
    public boolean isNeedJumpToAddCarActivity() {
        boolean isNeedJumpToCar = false;
        if (TASK_ADD_CAR.equals(pointsCode)) {
            isNeedJumpToCar = true;
        }
        return isNeedJumpToCar;
    }

    // 是否需要跳转到车辆列表页面并且进入编辑车辆页面
    public boolean isNeedJumpToEditCarActivity() {
        boolean isNeedJumpToCar = false;
        // Both the car-model task and the registration-date task lead to the edit-car page.
        if (TASK_EDIT_CAR_MODEL.equals(pointsCode) || TASK_EDIT_CAR_REGISTER.equals(pointsCode)) {
            isNeedJumpToCar = true;
        }
        return isNeedJumpToCar;
    }

    // 是否为办理违章任务
    public boolean isNeedJumpToCBWZ() {
        boolean isNeedJumpToCBWZ = false;
        if (TASK_TRANSACT_VIOLATION.equals(pointsCode)) {
            isNeedJumpToCBWZ = true;
        }
        return isNeedJumpToCBWZ;
    }

    // 是否需要跳转到驾驶证列表页面
    public boolean isNeedJumpToJiaShiZhengListActivity() {
        boolean isNeedJumpToCar = false;
        if (TASK_DRIVING_LICENSE_QUERY_SCORE.equals(pointsCode)) {
            isNeedJumpToCar = true;
        }
        return isNeedJumpToCar;
    }

    public String getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(String isComplete) {
        this.isComplete = isComplete;
    }

    /**
     * Boolean view of the flag: only the exact lowercase "true" counts, so "TRUE", "1" or the
     * empty default all read as not complete. getIsComplete returns the raw string instead.
     */
    public boolean isComplete() {
        return "true".equals(isComplete);
    }

    public String getTaskTypeCode() {
        return taskTypeCode;
    }

    public void setTaskTypeCode(String taskTypeCode) {
        this.taskTypeCode = taskTypeCode;
    }

    @Override
    public String toString() {
        // Prints the raw column strings, so the sort keys and actionType appear as stored, not in
        // their converted forms.
        return "IntegralRule{" +
                "id=" + id +
                ", taskType='" + taskType + '\'' +
                ", taskTypeName='" + taskTypeName + '\'' +
                ", taskTypeSort='" + taskTypeSort + '\'' +
                ", pointsSort='" + pointsSort + '\'' +
                ", pointsCode='" + pointsCode + '\'' +
                ", pointsName='" + pointsName + '\'' +
                ", pointsTip='" + pointsTip + '\'' +
                ", actionType='" + actionType + '\'' +
                ", actionHtml='" + actionHtml + '\'' +
                ", isComplete='" + isComplete + '\'' +
                ", taskTypeCode='" + taskTypeCode + '\'' +
                '}';
    }
}
