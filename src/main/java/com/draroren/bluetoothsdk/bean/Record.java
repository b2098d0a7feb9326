/*
 * Holds one call-log entry, made of a name, a number and a type string, and carries it between
 * processes as a Parcelable. writeToParcel and readFromParcel handle the three strings in the same
 * order: name, number, type. CREATOR rebuilds an entry through the Parcel constructor, which
 * delegates to readFromParcel.
 */
package com.draroren.bluetoothsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通话记录
 */
public class Record implements Parcelable {
    // 姓名
    private String name;

    // 号码
    private String number;

    // 记录类型: "DC" 已拨, "RC" 已接, "MC" 未接
    private String type;

    /**
     * Used by CREATOR to rebuild a Record from a parcel written by writeToParcel.
     */
    public Record(Parcel in) {
        readFromParcel(in);
    }

    public Record() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel source) {
            return new Record(source);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(number);
        // Type goes last, so a new field must be appended at the same position in both this method
        // and readFromParcel.
        dest.writeString(type);
    }

    public void readFromParcel(Parcel source) {
        name = source.readString();
        number = source.readString();
        type = source.readString();
    }
}
