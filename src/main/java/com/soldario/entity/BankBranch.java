/*
 * Holds one bank branch found by a branch search, and carries it between screens as a Parcelable
 * so the chosen branch can be returned in an Intent.
 */
package com.soldario.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 银行支行（search-bank 的 bankBranchs），选中后以 Parcelable 经 Intent 返回
 */
public class BankBranch implements Parcelable {

    private String bankId;
    private String bankBranchName;
    private String bankProvice;// 所在省
    private String bankCity;// 所在市

    public String getBankId() {
        return bankId;
    }

    public String getBankBranchName() {
        return bankBranchName;
    }

    public String getBankProvice() {
        return bankProvice;
    }

    public String getBankCity() {
        return bankCity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the four strings in a fixed order; createFromParcel must read them back in
        // exactly this order, or every field comes back shifted into the wrong one.
        dest.writeString(bankId);
        dest.writeString(bankBranchName);
        dest.writeString(bankProvice);
        dest.writeString(bankCity);
    }

    public static final Creator<BankBranch> CREATOR = new Creator<BankBranch>() {
        @Override
        public BankBranch createFromParcel(Parcel in) {
            // Built with the no-argument constructor and filled field by field, in the same order
            // writeToParcel wrote them.
            BankBranch branch = new BankBranch();
            branch.bankId = in.readString();
            branch.bankBranchName = in.readString();
            branch.bankProvice = in.readString();
            branch.bankCity = in.readString();
            return branch;
        }

        @Override
        public BankBranch[] newArray(int size) {
            return new BankBranch[size];
        }
    };
}
