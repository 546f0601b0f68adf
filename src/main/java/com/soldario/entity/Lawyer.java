/*
 * Holds the signed-in lawyer's profile as returned at registration and by the base-info request,
 * and is the object MyApplication caches and reloads from preferences. Several fields come as a
 * code with a matching title, for example lawyerEducation with lawyerEducationTitle, or hasGov
 * with hasGovTitle. Only the name, order status, education, education image and the judicial and
 * government pairs have setters; when one half of a pair is changed, the other must be set too, or
 * the code and its title disagree.
 */
package com.soldario.entity;

/**
 * 律师基本信息（regist-lawyer、lawyer-base-info 的 lawyer），也以 JSON 存在偏好 lawyer 中
 */
public class Lawyer {

    /**
     * No setter, so the id changes only when a different Lawyer is loaded.
     */
    private String lawyerId;
    private String lawyerName;
    private String lawyerIdCard;
    private String lawyerPhone;
    private String lawyerEmail;
    private String lawyerState;// 审核状态，NORMAL 为正常
    private String lawyerStateTitle;
    private String lawyerOrderStatus;// 接单状态 YES_ORDER / NO_ORDER
    private String lawyerEducation;// 学历
    private String lawyerEducationTitle;
    private String educationAuth;// 学历认证，AUTH_ALREADY 为已认证
    private String lawyerEducationImg;// 学历证书图片
    private String lawyerEducationImgPath;
    private String hasJudicial;// 司法经历
    private String hasJudicialTitle;
    private String hasGov;// 政府经历
    private String hasGovTitle;
    private String lawyerIntroduce;
    private String strLawyerRegTime;// 注册时间

    public String getLawyerId() {
        return lawyerId;
    }

    public String getLawyerName() {
        return lawyerName;
    }

    public void setLawyerName(String lawyerName) {
        this.lawyerName = lawyerName;
    }

    public String getLawyerIdCard() {
        return lawyerIdCard;
    }

    public String getLawyerPhone() {
        return lawyerPhone;
    }

    public String getLawyerEmail() {
        return lawyerEmail;
    }

    public String getLawyerState() {
        return lawyerState;
    }

    public String getLawyerStateTitle() {
        return lawyerStateTitle;
    }

    public String getLawyerOrderStatus() {
        return lawyerOrderStatus;
    }

    /**
     * Changes only this object; anyone holding the lawyer cached in MyApplication sees it at once,
     * but the copy saved in preferences is not touched here.
     */
    public void setLawyerOrderStatus(String lawyerOrderStatus) {
        this.lawyerOrderStatus = lawyerOrderStatus;
    }

    public String getLawyerEducation() {
        return lawyerEducation;
    }

    public void setLawyerEducation(String lawyerEducation) {
        this.lawyerEducation = lawyerEducation;
    }

    public String getLawyerEducationTitle() {
        return lawyerEducationTitle;
    }

    /**
     * Set together with setLawyerEducation so the shown title matches the stored education code.
     */
    public void setLawyerEducationTitle(String lawyerEducationTitle) {
        this.lawyerEducationTitle = lawyerEducationTitle;
    }

    public String getEducationAuth() {
        return educationAuth;
    }

    public String getLawyerEducationImg() {
        return lawyerEducationImg;
    }

    public void setLawyerEducationImg(String lawyerEducationImg) {
        this.lawyerEducationImg = lawyerEducationImg;
    }

    public String getLawyerEducationImgPath() {
        return lawyerEducationImgPath;
    }

    public void setLawyerEducationImgPath(String lawyerEducationImgPath) {
        this.lawyerEducationImgPath = lawyerEducationImgPath;
    }

    public String getHasJudicial() {
        return hasJudicial;
    }

    public void setHasJudicial(String hasJudicial) {
        this.hasJudicial = hasJudicial;
    }

    public String getHasJudicialTitle() {
        return hasJudicialTitle;
    }

    public void setHasJudicialTitle(String hasJudicialTitle) {
        this.hasJudicialTitle = hasJudicialTitle;
    }

    public String getHasGov() {
        return hasGov;
    }

    public void setHasGov(String hasGov) {
        this.hasGov = hasGov;
    }

    public String getHasGovTitle() {
        return hasGovTitle;
    }

    public void setHasGovTitle(String hasGovTitle) {
        this.hasGovTitle = hasGovTitle;
    }

    public String getLawyerIntroduce() {
        return lawyerIntroduce;
    }

    public String getStrLawyerRegTime() {
        return strLawyerRegTime;
    }
}
