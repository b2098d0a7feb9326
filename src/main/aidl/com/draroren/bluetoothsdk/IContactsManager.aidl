package com.draroren.bluetoothsdk;

import com.draroren.bluetoothsdk.IContactsCallback;
import com.draroren.bluetoothsdk.bean.Call;
import com.draroren.bluetoothsdk.bean.Contact;

/**
 * The contacts manager of the Bluetooth service app, bound by BluetoothConster.ACTION_BLUETOOTH_CONTACTS.
 */
interface IContactsManager {
    boolean registCallBack(IContactsCallback callback);

    int dial(String number);

    int reDial();

    int hungup();

    int answer();

    int callWaiting(int type);

    int setDTMFCode(String code);

    int transferAudio(boolean isHandfree);

    int loadContactsAndRecords(boolean loadAlbum, int type, int maxME, int maxSM, int maxDC, int maxRC, int maxMC);

    Call getCurrentCallInfo();

    List<Contact> getContactsByKey(String key);
}
