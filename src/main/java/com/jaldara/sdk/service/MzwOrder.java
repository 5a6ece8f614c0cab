/*
 * Carries a game order (product name, price text, the game's own order id) as a Parcelable so it
 * can pass through a Binder.
 */
package com.jaldara.sdk.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏支付的订单
 */
public class MzwOrder implements Parcelable {

    private String productName; // 商品名

    private String money; // 价格

    private String extern; // 游戏自己的订单号

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getExtern() {
        return extern;
    }

    public void setExtern(String extern) {
        this.extern = extern;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads in this same order; reordering or adding a field on one side only
        // would shift every later value.
        dest.writeString(productName);
        dest.writeString(money);
        dest.writeString(extern);
    }

    public static final Creator<MzwOrder> CREATOR = new Creator<MzwOrder>() {
        @Override
        public MzwOrder createFromParcel(Parcel in) {
            MzwOrder order = new MzwOrder();
            order.productName = in.readString();
            order.money = in.readString();
            order.extern = in.readString();
            return order;
        }

        @Override
        public MzwOrder[] newArray(int size) {
            return new MzwOrder[size];
        }
    };
}
