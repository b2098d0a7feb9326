/*
 * Carries one snapshot of call state between processes as a Parcelable: the names, numbers and
 * call times of the active call and the held call, plus the status and count integers. The service
 * returns it from getCurrentCallInfo, and ContactsProxy passes it to observers in a Bundle when a
 * three-way call is switched. Fields are written and read in one fixed order. The Parcel
 * constructor lets CREATOR rebuild an instance from that stream.
 */
package com.draroren.bluetoothsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电话信息
 */
public class Call implements Parcelable {
    // 来电 姓名
    private String activeName;

    // 保持来电 姓名
    private String holdName;

    // 来电号码
    private String activeNumber;

    // 保持号码
    private String holdNumber;

    // 来电 通话时长
    private String activeCallTime;

    // 保持来电 通话时长
    private String holdCallTime;

    // 通话状态
    private int callStatus;

    // 当前通话的数量
    private int callCount;

    //电话状态 active ,hold
    private int activeCallStatus;

    /**
     * Used by CREATOR. It fills every field from the parcel in the order writeToParcel wrote them.
     */
    public Call(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Leaves both strings and ints at their Java defaults, null and 0, until the setters are
     * called.
     */
    public Call() {
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public String getHoldName() {
        return holdName;
    }

    public void setHoldName(String holdName) {
        this.holdName = holdName;
    }

    public String getActiveNumber() {
        return activeNumber;
    }

    public void setActiveNumber(String activeNumber) {
        this.activeNumber = activeNumber;
    }

    public String getHoldNumber() {
        return holdNumber;
    }

    public void setHoldNumber(String holdNumber) {
        this.holdNumber = holdNumber;
    }

    public String getActiveCallTime() {
        return activeCallTime;
    }

    public void setActiveCallTime(String activeCallTime) {
        this.activeCallTime = activeCallTime;
    }

    public String getHoldCallTime() {
        return holdCallTime;
    }

    public void setHoldCallTime(String holdCallTime) {
        this.holdCallTime = holdCallTime;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public int getActiveCallStatus() {
        return activeCallStatus;
    }

    public void setActiveCallStatus(int activeCallStatus) {
        this.activeCallStatus = activeCallStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this so the framework can unmarshal a Call, or an array of them, on the
     * receiving side.
     */
    public static final Creator<Call> CREATOR = new Creator<Call>() {
        @Override
        public Call createFromParcel(Parcel source) {
            return new Call(source);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };

    /**
     * 实现序列化
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this write order must also be made in readFromParcel, field for field.
        // Both methods put callCount before callStatus, which is not the declaration order.
        // Changing only one side would shift every value read after the change.
        dest.writeString(activeName);
        dest.writeString(holdName);
        dest.writeString(activeNumber);
        dest.writeString(holdNumber);
        dest.writeString(activeCallTime);
        dest.writeString(holdCallTime);
        dest.writeInt(callCount);
        dest.writeInt(callStatus);
        dest.writeInt(activeCallStatus);
    }

    /**
     * Public, so an existing instance can be refilled from a parcel. The reads assume exactly the
     * layout of writeToParcel. A string written as null comes back as null.
     */
    public void readFromParcel(Parcel source) {
        activeName = source.readString();
        holdName = source.readString();
        activeNumber = source.readString();
        holdNumber = source.readString();
        activeCallTime = source.readString();
        holdCallTime = source.readString();
        callCount = source.readInt();
        callStatus = source.readInt();
        activeCallStatus = source.readInt();
    }
}
