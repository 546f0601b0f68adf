/*
 * Holds the lawyer's account amounts as parsed from the server: total income, frozen amount and
 * available balance, each kept as text rather than a number.
 */
package com.soldario.entity;

/**
 * 律师账户金额（lawyer-account-info 的 account），金额为文本
 */
public class Account {

    private String totalMoney;// 总收入
    private String freezeMoney;// 冻结金额
    private String balanceMoney;// 可用余额

    public String getTotalMoney() {
        return totalMoney;
    }

    public String getFreezeMoney() {
        return freezeMoney;
    }

    public String getBalanceMoney() {
        return balanceMoney;
    }
}
