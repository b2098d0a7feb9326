/*
 * Holds one phone contact, a name and a number, and carries it between processes as a Parcelable.
 * writeToParcel writes the two strings in a fixed order, and CREATOR builds a new Contact whose
 * Parcel constructor reads them back through readFromParcel in that same order.
 */
package com.draroren.bluetoothsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人
 */
public class Contact implements Parcelable {
    // 姓名
    private String name;

    // 号码
    private String number;

    /**
     * Used by CREATOR to rebuild a Contact from a parcel written by writeToParcel.
     */
    public Contact(Parcel in) {
        readFromParcel(in);
    }

    public Contact() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format: readFromParcel must read name and then number,
        // or the two values come back swapped.
        dest.writeString(name);
        dest.writeString(number);
    }

    public void readFromParcel(Parcel source) {
        name = source.readString();
        number = source.readString();
    }
}
