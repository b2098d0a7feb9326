/*
 * Gives every callback method an empty body, so a client overrides only the events it cares about.
 * ContactsProxy extends it for the one binder callback it registers with the service. It also
 * keeps instances of it as observers and calls them on the main thread.
 */
package com.draroren.bluetoothsdk.contacts;

import android.os.IBinder;

import com.draroren.bluetoothsdk.IContactsCallback;
import com.draroren.bluetoothsdk.bean.Call;
import com.draroren.bluetoothsdk.bean.Contact;
import com.draroren.bluetoothsdk.bean.Record;

import java.util.List;

/**
 * 电话回调接口
 */
public class ContactsCallback extends IContactsCallback.Stub {

    /**
     * Returns itself, because a Stub is already the Binder object that the remote side calls into.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onServiceDisconnected() {

    }

    @Override
    public void onScoStatusChanged(int status) {

    }

    @Override
    public void onCallStatusChanged(String callerName, String number, int callStatus) {

    }

    @Override
    public void onThreeCallSwitched(Call call) {

    }

    @Override
    public void onContactsDownload(int cur, int total) {

    }

    @Override
    public void onContactLoadFinished(List<Contact> list) {

    }

    @Override
    public void onRecordsDownload(int cur, int total) {

    }

    @Override
    public void onRecordLoadFinished(List<Record> list) {

    }

}
