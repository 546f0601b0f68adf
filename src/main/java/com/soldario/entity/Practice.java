/*
 * Holds a lawyer's practice record as plain fields with getters and setters: the practice card
 * number, years of practice, firm, service area with its code, work address, major-domain and
 * trade ids, and the certificate image path with its small and large variants and suffix. It
 * carries no logic or validation of its own.
 */
package com.soldario.entity;

/**律师执业实体类
 */
public class Practice {

	/**
	 * Most String fields start as "" so their getters return empty text rather than null until
	 * set; majorDomainId and tradeId have no initializer and start as null, and practiceYears
	 * starts at 0.
	 */
	private String practiceId = "";
//	执业证号
	private String practiceCardNo = "";
//	从业年限
	private int practiceYears;
//	律师事务所
	private String institution = "";
// 执业区域
	private String serviceArea = "";
//	执业地
	private String workAddress = "";
//	擅长领域
	private String majorDomainId;
//	行业领域
	private String tradeId;
//  执业区域编码
	private String serviceAreaCode = "";
//	执业证书图片地址
	private String practiceImg = "";
//	执业证书小图标
	private String practiceSmallImg = "";
//	执业证书大图标
	private String  practiceBigImg = "";
//	执业证书后缀
	private String  practiceImgSuffix = "";

	public String getPracticeId() {
		return practiceId;
	}

	public void setPracticeId(String practiceId) {
		this.practiceId = practiceId;
	}

	public String getPracticeCardNo() {
		return practiceCardNo;
	}

	public void setPracticeCardNo(String practiceCardNo) {
		this.practiceCardNo = practiceCardNo;
	}

	/**
	 * Returns 0 until setPracticeYears is called, because the int has no initializer.
	 */
	public int getPracticeYears() {
		return practiceYears;
	}

	public void setPracticeYears(int practiceYears) {
		this.practiceYears = practiceYears;
	}

	public String getInstitution() {
		return institution;
	}

	public void setInstitution(String institution) {
		this.institution = institution;
	}

	public String getServiceArea() {
		return serviceArea;
	}

	public void setServiceArea(String serviceArea) {
		this.serviceArea = serviceArea;
	}

	public String getWorkAddress() {
		return workAddress;
	}

	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}

	/**
	 * Can return null, unlike most other String getters here, because this field has no default
	 * value.
	 */
	public String getMajorDomainId() {
		return majorDomainId;
	}

	public void setMajorDomainId(String majorDomainId) {
		this.majorDomainId = majorDomainId;
	}

	/**
	 * Also starts as null, like majorDomainId.
	 */
	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	/**
	 * Stored separately from serviceArea; neither setter updates the other, so callers must set
	 * both to keep them consistent.
	 */
	public String getServiceAreaCode() {
		return serviceAreaCode;
	}

	public void setServiceAreaCode(String serviceAreaCode) {
		this.serviceAreaCode = serviceAreaCode;
	}

	public String getPracticeImg() {
		return practiceImg;
	}

	public void setPracticeImg(String practiceImg) {
		this.practiceImg = practiceImg;
	}

	public String getPracticeSmallImg() {
		return practiceSmallImg;
	}

	public void setPracticeSmallImg(String practiceSmallImg) {
		this.practiceSmallImg = practiceSmallImg;
	}

	public String getPracticeBigImg() {
		return practiceBigImg;
	}

	public void setPracticeBigImg(String practiceBigImg) {
		this.practiceBigImg = practiceBigImg;
	}

	/**
	 * The suffix is kept apart from the three image paths and is not applied to them in this
	 * class.
	 */
	public String getPracticeImgSuffix() {
		return practiceImgSuffix;
	}

	public void setPracticeImgSuffix(String practiceImgSuffix) {
		this.practiceImgSuffix = practiceImgSuffix;
	}
}
