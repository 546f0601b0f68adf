/*
 * Holds one bank's display name and code from the bank list.
 */
package com.soldario.entity;

/**
 * 银行（data.txt 的 banks）
 */
public class Bank {

    private String bankName;
    private String bankCode;

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }
}
