/*
 * Holds one practice domain's id and name from the shared data file.
 */
package com.soldario.entity;

/**
 * 专业领域（data.txt 的 domains）
 */
public class Domains {

    private String majorDomainId;
    private String majorDomainName;

    public String getMajorDomainId() {
        return majorDomainId;
    }

    public String getMajorDomainName() {
        return majorDomainName;
    }
}
