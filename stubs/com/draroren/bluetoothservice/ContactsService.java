/*
 * A stand-in for the Bluetooth service app (com.draroren.bluetoothservice) and the phone behind it,
 * which can't be had here. It keeps the phone's contacts, call records and current call in memory
 * and answers the SDK's calls from them, for the example and the tests. It is not part of the SDK.
 */
package com.draroren.bluetoothservice;

import android.os.RemoteException;

import com.draroren.bluetoothsdk.IContactsCallback;
import com.draroren.bluetoothsdk.IContactsManager;
import com.draroren.bluetoothsdk.bean.Call;
import com.draroren.bluetoothsdk.bean.Contact;
import com.draroren.bluetoothsdk.bean.Record;
import com.draroren.bluetoothsdk.contacts.ContactsProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ContactsService extends IContactsManager.Stub {

    private final List<Contact> contacts = new ArrayList<>();

    // 通话记录, newest first
    private final List<Record> records = new ArrayList<>();

    private final Call call = new Call();

    private IContactsCallback callback;

    private String lastNumber;

    public void addContact(Contact contact) {
        contacts.add(contact);
    }

    public void addRecord(Record record) {
        records.add(record);
    }

    /**
     * The phone rings: a new call, or a second one that waits on hold during a call.
     */
    public void incoming(String number) throws RemoteException {
        if (call.getCallStatus() == ContactsProxy.CALLSTATUS_ENDCALL) {
            call.setActiveNumber(number);
            call.setActiveName(nameOf(number));
            call.setCallCount(1);
            changeStatus(number, ContactsProxy.CALLSTATUS_INCOMING);
        } else {
            call.setHoldNumber(number);
            call.setHoldName(nameOf(number));
            call.setCallCount(2);
            changeStatus(number, ContactsProxy.CALLSTATUS_THREECALL_INCOMING);
        }
    }

    @Override
    public boolean registCallBack(IContactsCallback callback) {
        this.callback = callback;
        return callback != null;
    }

    @Override
    public int dial(String number) throws RemoteException {
        if (number == null || number.isEmpty()) {
            return -1;
        }
        lastNumber = number;
        Record record = new Record();
        record.setName(nameOf(number));
        record.setNumber(number);
        record.setType("DC");
        records.add(0, record);
        call.setActiveNumber(number);
        call.setActiveName(record.getName());
        call.setCallCount(1);
        changeStatus(number, ContactsProxy.CALLSTATUS_OUTGOING);
        return 0;
    }

    @Override
    public int reDial() throws RemoteException {
        return lastNumber == null ? -1 : dial(lastNumber);
    }

    @Override
    public int hungup() throws RemoteException {
        changeStatus(call.getActiveNumber(), ContactsProxy.CALLSTATUS_ENDCALL);
        return 0;
    }

    @Override
    public int answer() throws RemoteException {
        changeStatus(call.getActiveNumber(), ContactsProxy.CALLSTATUS_INCALL);
        return 0;
    }

    /**
     * 0 ends the held call, 1 ends the active call and takes the held one, 2 swaps the two.
     */
    @Override
    public int callWaiting(int type) throws RemoteException {
        String holdName = call.getHoldName();
        String holdNumber = call.getHoldNumber();
        if (type == 2) {
            call.setHoldName(call.getActiveName());
            call.setHoldNumber(call.getActiveNumber());
        } else {
            call.setHoldName(null);
            call.setHoldNumber(null);
            call.setCallCount(1);
        }
        if (type != 0) {
            call.setActiveName(holdName);
            call.setActiveNumber(holdNumber);
        }
        callback.onThreeCallSwitched(call);
        return 0;
    }

    @Override
    public int setDTMFCode(String code) {
        return code.matches("[0-9*#]*") ? 0 : -1;
    }

    @Override
    public int transferAudio(boolean isHandfree) throws RemoteException {
        callback.onScoStatusChanged(isHandfree ? 1 : 0);
        return 0;
    }

    /**
     * type is a bit set: 1 ME, 2 SM (contacts; all of these are ME), 4 DC, 8 RC, 16 MC (records).
     * Each max caps its kind, -1 for no cap.
     */
    @Override
    public int loadContactsAndRecords(boolean loadAlbum, int type, int maxME, int maxSM, int maxDC, int maxRC, int maxMC) throws RemoteException {
        if ((type & 3) != 0) {
            List<Contact> list = new ArrayList<>();
            for (Contact contact : contacts) {
                if ((type & 1) != 0 && (maxME < 0 || list.size() < maxME)) {
                    list.add(contact);
                }
            }
            for (int i = 0; i < list.size(); i++) {
                callback.onContactsDownload(i + 1, list.size());
            }
            callback.onContactLoadFinished(list);
        }
        if ((type & 28) != 0) {
            String[] kinds = {"DC", "RC", "MC"};
            int[] bits = {4, 8, 16};
            int[] caps = {maxDC, maxRC, maxMC};
            int[] counts = new int[3];
            List<Record> list = new ArrayList<>();
            for (Record record : records) {
                for (int k = 0; k < 3; k++) {
                    if (kinds[k].equals(record.getType()) && (type & bits[k]) != 0
                            && (caps[k] < 0 || counts[k] < caps[k])) {
                        counts[k]++;
                        list.add(record);
                    }
                }
            }
            for (int i = 0; i < list.size(); i++) {
                callback.onRecordsDownload(i + 1, list.size());
            }
            callback.onRecordLoadFinished(list);
        }
        return 0;
    }

    @Override
    public Call getCurrentCallInfo() {
        return call;
    }

    @Override
    public List<Contact> getContactsByKey(String key) {
        List<Contact> found = new ArrayList<>();
        for (Contact contact : contacts) {
            if ((contact.getName() != null && contact.getName().contains(key)) || contact.getNumber().contains(key)) {
                found.add(contact);
            }
        }
        return found;
    }

    private String nameOf(String number) {
        for (Contact contact : contacts) {
            if (Objects.equals(number, contact.getNumber())) {
                return contact.getName();
            }
        }
        return null;
    }

    private void changeStatus(String number, int status) throws RemoteException {
        call.setCallStatus(status);
        callback.onCallStatusChanged(nameOf(number), number, status);
    }
}
