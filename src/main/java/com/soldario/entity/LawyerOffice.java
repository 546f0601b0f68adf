/*
 * Holds the law firm details of the lawyer's office: name, size, qualification, the settlement
 * bank account and branch, whether it is a state-owned firm with its display title, a description,
 * and the consent letter image with its suffix and small image URL. Nearly every field has a
 * setter, so a screen can load the object and edit it in place field by field.
 */
package com.soldario.entity;

/**
 * 律师事务所信息（lawyerOffice-info 的 lawyerOffice）
 */
public class LawyerOffice {

    private String officeId;
    private String officeName;
    private String officeNumber;// 人数
    private String officeQualification;// 资质
    /**
     * bankId identifies the account's opening branch and bankBranch holds that branch's name;
     * setting one without the other leaves them describing different branches.
     */
    private String bankId;
    private String bankBranch;// 开户支行名称
    private String officeBankCode;
    private String officeBankCard;
    /**
     * Kept as a code, with stateOwnedLawFirmTitle holding its display text; the two are set
     * separately and should change together.
     */
    private String stateOwnedLawFirm;// 是否国资所
    private String stateOwnedLawFirmTitle;
    private String officeInfo;
    private String officeConsentsImg;// 同意书图片
    private String officeConsentsImgSuffix;
    private String urlImgSmall;
    private String urlImgBig;

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getOfficeNumber() {
        return officeNumber;
    }

    public void setOfficeNumber(String officeNumber) {
        this.officeNumber = officeNumber;
    }

    public String getOfficeQualification() {
        return officeQualification;
    }

    public void setOfficeQualification(String officeQualification) {
        this.officeQualification = officeQualification;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public void setOfficeBankCode(String officeBankCode) {
        this.officeBankCode = officeBankCode;
    }

    public String getOfficeBankCard() {
        return officeBankCard;
    }

    public void setOfficeBankCard(String officeBankCard) {
        this.officeBankCard = officeBankCard;
    }

    public String getStateOwnedLawFirm() {
        return stateOwnedLawFirm;
    }

    public void setStateOwnedLawFirm(String stateOwnedLawFirm) {
        this.stateOwnedLawFirm = stateOwnedLawFirm;
    }

    public String getStateOwnedLawFirmTitle() {
        return stateOwnedLawFirmTitle;
    }

    public void setStateOwnedLawFirmTitle(String stateOwnedLawFirmTitle) {
        this.stateOwnedLawFirmTitle = stateOwnedLawFirmTitle;
    }

    public String getOfficeInfo() {
        return officeInfo;
    }

    public void setOfficeInfo(String officeInfo) {
        this.officeInfo = officeInfo;
    }

    public String getOfficeConsentsImg() {
        return officeConsentsImg;
    }

    public void setOfficeConsentsImg(String officeConsentsImg) {
        this.officeConsentsImg = officeConsentsImg;
    }

    public String getOfficeConsentsImgSuffix() {
        return officeConsentsImgSuffix;
    }

    /**
     * The suffix belongs to the consent image, so it is set whenever officeConsentsImg changes to
     * keep the pair matching.
     */
    public void setOfficeConsentsImgSuffix(String officeConsentsImgSuffix) {
        this.officeConsentsImgSuffix = officeConsentsImgSuffix;
    }

    public String getUrlImgSmall() {
        return urlImgSmall;
    }

    public void setUrlImgSmall(String urlImgSmall) {
        this.urlImgSmall = urlImgSmall;
    }

    public void setUrlImgBig(String urlImgBig) {
        this.urlImgBig = urlImgBig;
    }
}
