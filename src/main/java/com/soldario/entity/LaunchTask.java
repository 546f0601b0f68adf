/*
 * Holds one row of the lawyer's launched-task list: the task and order ids, the description, the
 * entrusted lawyer's name, whether a pay button is shown, and the creation time as text.
 */
package com.soldario.entity;

/**
 * 我发起的任务（lawyer-launch-task 的 rows）
 */
public class LaunchTask {

    private String taskId;
    private String buyRecordId;// 订单编号
    private String taskDescribe;
    private String lawyerName;// 委托律师
    private boolean showPay;// 是否显示支付按钮
    private String taskCreateTime;// 毫秒时间戳文本

    public String getTaskId() {
        return taskId;
    }

    public String getBuyRecordId() {
        return buyRecordId;
    }

    public String getTaskDescribe() {
        return taskDescribe;
    }

    public String getLawyerName() {
        return lawyerName;
    }

    public boolean isShowPay() {
        return showPay;
    }

    public String getTaskCreateTime() {
        return taskCreateTime;
    }
}
