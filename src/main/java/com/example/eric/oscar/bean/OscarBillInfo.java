/*
 * Holds one bill line as five strings and lets lists of them travel between screens as
 * Parcelables. writeToParcel and the Parcel constructor move the fields in the same order: id,
 * payTime, tranType, trader, payAmount.
 */
package com.example.eric.oscar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.eric.com.ebaselibrary.model.EBaseModel;

/**
 * 奥斯卡账单明细，Parcelable：通过putParcelableArrayList传给明细页
 */
public class OscarBillInfo extends EBaseModel implements Parcelable {

    private String id;

    private String payTime;

    private String tranType;

    private String trader;

    private String payAmount;

    public OscarBillInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must go at the same position in
     * both, or values shift into the wrong fields.
     */
    protected OscarBillInfo(Parcel in) {
        id = in.readString();
        payTime = in.readString();
        tranType = in.readString();
        trader = in.readString();
        payAmount = in.readString();
    }

    /**
     * Parcelable needs this public static field named CREATOR to rebuild single instances and
     * arrays on the receiving side.
     */
    public static final Creator<OscarBillInfo> CREATOR = new Creator<OscarBillInfo>() {
        @Override
        public OscarBillInfo createFromParcel(Parcel in) {
            return new OscarBillInfo(in);
        }

        @Override
        public OscarBillInfo[] newArray(int size) {
            return new OscarBillInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(payTime);
        dest.writeString(tranType);
        dest.writeString(trader);
        dest.writeString(payAmount);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public String getTrader() {
        return trader;
    }

    public void setTrader(String trader) {
        this.trader = trader;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }
}
