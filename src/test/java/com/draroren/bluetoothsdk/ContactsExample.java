/*
 * Drives the SDK end to end as a client app would. It fills a ContactsService with two contacts
 * and two records, has Robolectric hand that service back for the proxy's bind intent, registers a
 * callback that prints every event, and then calls each proxy method in turn. Each result prints
 * as its call returns, and the main looper is drained after each call so the events that call set
 * off print right below it. Loading is asynchronous, so the run waits on a flag set by
 * onRecordLoadFinished before it reads the loaded records.
 */
package com.draroren.bluetoothsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.draroren.bluetoothsdk.bean.Call;
import com.draroren.bluetoothsdk.bean.Contact;
import com.draroren.bluetoothsdk.bean.Record;
import com.draroren.bluetoothsdk.contacts.ContactsCallback;
import com.draroren.bluetoothsdk.contacts.ContactsProxy;
import com.draroren.bluetoothservice.ContactsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Uses the SDK as a head-unit app would, against the stand-in service of stubs/, and prints what it
 * hears. Run it with: mvn -B -q test -Dtest=ContactsExample
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsExample {

    /**
     * Set in onRecordLoadFinished and polled by run; it is volatile so the loop sees the write
     * whichever thread delivers the callback.
     */
    private volatile boolean recordsLoaded;

    @Test
    public void run() throws Exception {
        // The host's part: the phone's data, and the bind intent routed to the stand-in service.
        ContactsService service = new ContactsService();
        service.addContact(contact("Alice", "10086"));
        service.addContact(contact("Bob", "10010"));
        service.addRecord(record("Bob", "10010", "MC"));
        service.addRecord(record("Alice", "10086", "RC"));
        Application app = RuntimeEnvironment.getApplication();
        // The action and package must be the ones the proxy binds with, or Robolectric will not
        // return this service for the bind.
        Intent intent = new Intent(BluetoothConster.ACTION_BLUETOOTH_CONTACTS).setPackage(BluetoothConster.PACKAGE_NAME);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(BluetoothConster.PACKAGE_NAME, "ContactsService"), service);

        // The app's part.
        ContactsProxy proxy = ContactsProxy.getInstance(app);
        proxy.registCallback(new ContactsCallback() {
            @Override
            public void onServiceConnected() {
                System.out.println("  heard onServiceConnected");
            }

            @Override
            public void onServiceDisconnected() {
                System.out.println("  heard onServiceDisconnected");
            }

            @Override
            public void onScoStatusChanged(int status) {
                System.out.println("  heard onScoStatusChanged " + status);
            }

            @Override
            public void onCallStatusChanged(String callerName, String number, int callStatus) {
                System.out.println("  heard onCallStatusChanged " + callerName + " " + number + " " + callStatus);
            }

            @Override
            public void onThreeCallSwitched(Call call) {
                System.out.println("  heard onThreeCallSwitched active " + call.getActiveNumber() + ", hold " + call.getHoldNumber());
            }

            @Override
            public void onContactsDownload(int cur, int total) {
                System.out.println("  heard onContactsDownload " + cur + "/" + total);
            }

            @Override
            public void onContactLoadFinished(List<Contact> list) {
                System.out.println("  heard onContactLoadFinished " + list.size() + " contacts");
            }

            @Override
            public void onRecordsDownload(int cur, int total) {
                System.out.println("  heard onRecordsDownload " + cur + "/" + total);
            }

            @Override
            public void onRecordLoadFinished(List<Record> list) {
                System.out.println("  heard onRecordLoadFinished " + list.size() + " records");
                recordsLoaded = true;
            }
        });
        // Delivers the connection, so onServiceConnected prints and the proxy holds the binder
        // before any call; while unbound, the proxy answers -99.
        idle();

        System.out.println("loadContactsAndRecords");
        proxy.loadContactsAndRecords(false, -1, -1, -1, -1, -1);
        // Polls every 10 ms, draining the main looper each time, until the records callback
        // arrives.
        while (!recordsLoaded) {
            Thread.sleep(10);
            idle();
        }
        System.out.println("getRecords: " + proxy.getRecords().size() + " records");
        // Only Alice contains "Ali", so get(0) is her; an empty result would throw here.
        System.out.println("getContactsByKeyword(\"Ali\"): " + proxy.getContactsByKeyword("Ali").get(0).getName());
        print("dial(\"10010\")", proxy.dial("10010"));
        print("reDial()", proxy.reDial());
        print("hungup()", proxy.hungup());
        // With no call in progress, the stub treats this as a new incoming call on the active
        // line.
        service.incoming("10086");
        idle();
        print("answer()", proxy.answer());
        System.out.println("isCallActivie: " + proxy.isCallActivie());
        // A second ring while the first call is up lands on hold, which gives switchActiveAndHold
        // and hungupHold the two lines they act on.
        service.incoming("10010");
        idle();
        print("switchActiveAndHold()", proxy.switchActiveAndHold());
        print("hungupHold()", proxy.hungupHold());
        print("setDTMFCode(\"1#\")", proxy.setDTMFCode("1#"));
        print("transferAudio(true)", proxy.transferAudio(true));
        Call call = proxy.getCallInfo();
        System.out.println("getCallInfo: " + call.getActiveName() + " " + call.getActiveNumber() + ", status " + call.getCallStatus());
        print("hungup()", proxy.hungup());
        print("dialLastIncoming()", proxy.dialLastIncoming());
        System.out.println("unBindService");
        proxy.unBindService();
        idle();
        // The binding is gone, so this prints -99 instead of reaching the service.
        print("dial(\"10086\") after unbinding", proxy.dial("10086"));
    }

    private static void print(String what, int result) {
        System.out.println(what + ": " + result);
        // Drains after printing, so the result line comes before the events the call caused.
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, where Robolectric delivers the service
        // connection and where the SDK's callbacks arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Contact contact(String name, String number) {
        Contact contact = new Contact();
        contact.setName(name);
        contact.setNumber(number);
        return contact;
    }

    private static Record record(String name, String number, String type) {
        Record record = new Record();
        record.setName(name);
        record.setNumber(number);
        record.setType(type);
        return record;
    }
}
