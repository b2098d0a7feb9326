package com.draroren.bluetoothsdk;

import com.draroren.bluetoothsdk.bean.Call;
import com.draroren.bluetoothsdk.bean.Contact;
import com.draroren.bluetoothsdk.bean.Record;

/**
 * The events that the Bluetooth service app reports to the SDK.
 */
interface IContactsCallback {
    void onServiceConnected();

    void onServiceDisconnected();

    void onScoStatusChanged(int status);

    void onCallStatusChanged(String callerName, String number, int callStatus);

    void onThreeCallSwitched(in Call call);

    void onContactsDownload(int cur, int total);

    void onContactLoadFinished(in List<Contact> list);

    void onRecordsDownload(int cur, int total);

    void onRecordLoadFinished(in List<Record> list);
}
