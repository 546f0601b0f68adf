/*
 * Holds one task row with its ids, type, name, time, state and money values, all kept as display
 * strings, plus a read flag and a lawyer id. Every field has a default, so getters never return
 * null unless null is passed to a setter.
 */
package com.soldario.entity;

public class Task {

    /**
     * Each String starts as "" and isRead starts false, so a Task that is only partly filled still
     * renders without null checks.
     */
    private String taskId = "";
    /**
     * taskMatchId is stored apart from taskId, and the two can hold different values.
     */
    private String taskMatchId = "";
    private String taskType = "";
    private String taskTypeTitle = "";// 任务类型
    private String taskName = "";
    private String taskCreateTime = "";// 收到时间
    /**
     * Amounts are kept as text and never parsed here; totalMoney is not computed from taskMoney
     * and serviceMoney, so each must be set on its own.
     */
    private String taskMoney = "";
    private String serviceMoney = "";// 服务费
    private String totalMoney = "";// 总金额
    private String taskStateTitle = "";
    private String matchState = "";// 任务状态
    /**
     * strMoney is separate display text and is not derived from the other money fields.
     */
    private String strMoney = "";//显示的小费
    private boolean isRead = false;//是否已读
    private String lawyerId = "";

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskTypeTitle() {
        return taskTypeTitle;
    }

    public void setTaskTypeTitle(String taskTypeTitle) {
        this.taskTypeTitle = taskTypeTitle;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskCreateTime() {
        return taskCreateTime;
    }

    public void setTaskCreateTime(String taskCreateTime) {
        this.taskCreateTime = taskCreateTime;
    }

    public String getTaskMoney() {
        return taskMoney;
    }

    public void setTaskMoney(String taskMoney) {
        this.taskMoney = taskMoney;
    }

    public String getServiceMoney() {
        return serviceMoney;
    }

    public void setServiceMoney(String serviceMoney) {
        this.serviceMoney = serviceMoney;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getTaskStateTitle() {
        return taskStateTitle;
    }

    public void setTaskStateTitle(String taskStateTitle) {
        this.taskStateTitle = taskStateTitle;
    }

    public String getMatchState() {
        return matchState;
    }

    public void setMatchState(String matchState) {
        this.matchState = matchState;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getStrMoney() {
        return strMoney;
    }

    public void setStrMoney(String strMoney) {
        this.strMoney = strMoney;
    }

    /**
     * The boolean field is named isRead, so its bean getter is isRead() and its setter is
     * setRead(boolean).
     */
    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getLawyerId() {
        return lawyerId;
    }

    public void setLawyerId(String lawyerId) {
        this.lawyerId = lawyerId;
    }

    /**
     * Plain accessor for the match id; nothing here links it to taskId or matchState.
     */
    public String getTaskMatchId() {
        return taskMatchId;
    }

    public void setTaskMatchId(String taskMatchId) {
        this.taskMatchId = taskMatchId;
    }
}
