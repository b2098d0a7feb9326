/*
 * Checks ContactsProxy against the in-memory ContactsService. setUp clears the proxy singleton and
 * builds a service with Alice 10086, Bob 10010 and three nameless records. It also routes the bind
 * intent to that service and registers a listener that turns each callback into a string in heard.
 * Each test then calls the proxy, drains the main looper, and compares heard or the returned
 * values.
 */
package com.draroren.bluetoothsdk.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.draroren.bluetoothsdk.BluetoothConster;
import com.draroren.bluetoothsdk.bean.Call;
import com.draroren.bluetoothsdk.bean.Contact;
import com.draroren.bluetoothsdk.bean.Record;
import com.draroren.bluetoothservice.ContactsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's jobs, run through ContactsProxy as an app runs them, against the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsProxyTest {

    /**
     * Events in arrival order, such as "status Bob 10010 1" (name, number, status code) or
     * "contacts 1/2" for progress.
     */
    private final List<String> heard = new ArrayList<>();

    private final ContactsCallback listener = new ContactsCallback() {
        @Override
        public void onServiceConnected() {
            heard.add("connected");
        }

        @Override
        public void onServiceDisconnected() {
            heard.add("disconnected");
        }

        @Override
        public void onScoStatusChanged(int status) {
            heard.add("sco " + status);
        }

        @Override
        public void onCallStatusChanged(String callerName, String number, int callStatus) {
            heard.add("status " + callerName + " " + number + " " + callStatus);
        }

        @Override
        public void onThreeCallSwitched(Call call) {
            heard.add("switched " + call.getActiveNumber() + " " + call.getHoldNumber());
        }

        @Override
        public void onContactsDownload(int cur, int total) {
            heard.add("contacts " + cur + "/" + total);
        }

        @Override
        public void onContactLoadFinished(List<Contact> list) {
            heard.add("contacts " + list.size());
        }

        @Override
        public void onRecordsDownload(int cur, int total) {
            heard.add("records " + cur + "/" + total);
        }

        @Override
        public void onRecordLoadFinished(List<Record> list) {
            heard.add("records " + list.size());
        }
    };

    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    private Application app;

    private ContactsService service;

    private ContactsProxy proxy;

    @Before
    public void setUp() throws Exception {
        // Clears the instance left by the previous test, so getInstance below builds and binds a
        // fresh proxy rather than returning the old one.
        resetProxy();
        app = RuntimeEnvironment.getApplication();
        service = new ContactsService();
        service.addContact(contact("Alice", "10086"));
        service.addContact(contact("Bob", "10010"));
        // The records are stored as DC, then MC, then RC, with MC on 10086 and the others on
        // 10010; later tests rely on this order and this mix.
        for (String type : new String[]{"DC", "MC", "RC"}) {
            Record record = new Record();
            record.setNumber(type.equals("MC") ? "10086" : "10010");
            record.setType(type);
            service.addRecord(record);
        }
        Intent intent = new Intent(BluetoothConster.ACTION_BLUETOOTH_CONTACTS).setPackage(BluetoothConster.PACKAGE_NAME);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(BluetoothConster.PACKAGE_NAME, "ContactsService"), service);
        proxy = ContactsProxy.getInstance(app);
        proxy.registCallback(listener);
        // Delivers onServiceConnected, which is why every heard list starts with "connected".
        main.idle();
    }

    @Test
    public void connectTellsListenersAndUnregistRemovesOne() {
        ContactsCallback removed = new ContactsCallback() {
            @Override
            public void onScoStatusChanged(int status) {
                heard.add("removed");
            }
        };
        proxy.registCallback(removed);
        proxy.unRegistCallback(removed);
        // Only the listener still registered hears sco 1; the removed one would have added
        // "removed".
        proxy.transferAudio(true);
        main.idle();
        assertEquals(List.of("connected", "sco 1"), heard);
    }

    @Test
    public void failedBindingTriesThreeTimesTwoSecondsApart() throws Exception {
        resetProxy();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.declareActionUnbindable(BluetoothConster.ACTION_BLUETOOTH_CONTACTS);
        // Starts the count at zero, so the sizes below count the proxy's tries.
        shadowApp.clearStartedServices();
        ContactsProxy unbound = ContactsProxy.getInstance(app);
        // The first try happens at once and the second is due at 2000 ms, so at 1999 ms there is
        // one entry and one more millisecond adds the second.
        main.idleFor(Duration.ofMillis(1999));
        assertEquals(1, shadowApp.getAllStartedServices().size());
        main.idleFor(Duration.ofMillis(1));
        assertEquals(2, shadowApp.getAllStartedServices().size());
        // Ten more seconds bring only a third try: the retries stop at three.
        main.idleFor(Duration.ofSeconds(10));
        assertEquals(3, shadowApp.getAllStartedServices().size());
        assertEquals(-99, unbound.dial("10086"));
        assertNull(unbound.getCallInfo());
    }

    @Test
    public void unBindServiceReleasesTheBinding() {
        proxy.unBindService();
        main.idle();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(-99, proxy.dial("10086"));
        assertNull(proxy.getCallInfo());
    }

    @Test
    public void listenersHearTheServiceGoAway() {
        // Calls the proxy's connection directly to imitate the service dying. The listener hears
        // it without idling, and searches then return null.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        assertEquals(List.of("connected", "disconnected"), heard);
        assertNull(proxy.getContactsByKeyword("Ali"));
    }

    @Test
    public void dialIsToldAndASecondWithin200msIsRefused() {
        assertEquals(0, proxy.dial("10086"));
        // At 199 ms after the first dial, a second dial is refused with -99 and never reaches the
        // service, since the active number is still 10086.
        main.idleFor(Duration.ofMillis(199));
        assertEquals(-99, proxy.dial("10010"));
        assertEquals("10086", proxy.getCallInfo().getActiveNumber());
        // At 200 ms the gap has passed and the dial goes through; status 3 is CALLSTATUS_OUTGOING,
        // as callInfoIsTheCurrentCall confirms.
        main.idleFor(Duration.ofMillis(1));
        assertEquals(0, proxy.dial("10010"));
        main.idle();
        assertEquals(List.of("connected", "status Alice 10086 3", "status Bob 10010 3"), heard);
    }

    @Test
    public void reDialDialsTheLastNumber() {
        // reDial follows dial with no wait and still returns 0, so the 200 ms gap does not hold it
        // back; it dials the service's last number, 10010.
        proxy.dial("10010");
        proxy.hungup();
        assertEquals(0, proxy.reDial());
        main.idle();
        assertEquals("status Bob 10010 3", heard.get(heard.size() - 1));
    }

    @Test
    public void answerAndHungupFollowTheStatusEvents() throws Exception {
        // Status codes traced here: a ring gives 1 (INCOMING), answer gives 2 (INCALL) and hanging
        // up gives 0 (ENDCALL); of these three, only INCALL counts as active.
        service.incoming("10010");
        main.idle();
        assertEquals(ContactsProxy.CALLSTATUS_INCOMING, proxy.getCallStatus());
        assertFalse(proxy.isCallActivie());
        assertEquals(0, proxy.answer());
        main.idle();
        assertEquals(ContactsProxy.CALLSTATUS_INCALL, proxy.getCallStatus());
        assertTrue(proxy.isCallActivie());
        assertEquals(0, proxy.hungup());
        main.idle();
        assertEquals(ContactsProxy.CALLSTATUS_ENDCALL, proxy.getCallStatus());
        assertFalse(proxy.isCallActivie());
        assertEquals(List.of("connected", "status Bob 10010 1", "status Bob 10010 2", "status Bob 10010 0"), heard);
    }

    @Test
    public void threeWayCallingSwitchesAndEndsTheRightCall() throws Exception {
        // 10086 rings and is answered; 10010 then rings during the call and goes on hold.
        service.incoming("10086");
        proxy.answer();
        service.incoming("10010");
        main.idle();
        heard.clear();
        // Swapping puts 10010 on the active line and 10086 on hold, and the proxy then reports
        // THREECALL_SWITCHED, which still counts as an active call.
        assertEquals(0, proxy.switchActiveAndHold());
        main.idle();
        assertEquals(ContactsProxy.CALLSTATUS_THREECALL_SWITCHED, proxy.getCallStatus());
        assertTrue(proxy.isCallActivie());
        // Ends the active 10010 and takes 10086 off hold ("switched 10086 null"). 10010 then rings
        // again onto hold (status 4, THREECALL_INCOMING), and hungupHold drops it, leaving 10086
        // alone.
        proxy.hungupActivieAndAcceptHold();
        service.incoming("10010");
        proxy.hungupHold();
        main.idle();
        assertEquals(List.of("switched 10010 10086", "switched 10086 null", "status Bob 10010 4",
                "switched 10086 null"), heard);
    }

    @Test
    public void dtmfCodeReachesTheService() {
        // The stub accepts only digits, * and #, and the proxy passes its 0 or -1 through.
        assertEquals(0, proxy.setDTMFCode("1*#"));
        assertEquals(-1, proxy.setDTMFCode("1a"));
    }

    @Test
    public void transferAudioTellsTheScoStatus() {
        assertEquals(0, proxy.transferAudio(true));
        assertEquals(0, proxy.transferAudio(false));
        main.idle();
        assertEquals(List.of("connected", "sco 1", "sco 0"), heard);
    }

    @Test
    public void loadingTellsProgressAndLists() throws Exception {
        // The caller's limits apply: no RC record, then one contact only.
        proxy.loadContactsAndRecords(false, -1, -1, -1, 0, -1);
        // Both contacts load (1/2, 2/2, then the list of 2). Of the records, DC 10010 and MC 10086
        // pass and RC is capped at 0, so MC sits at index 1.
        await("records 2", 1);
        assertEquals(List.of("connected", "contacts 1/2", "contacts 2/2", "contacts 2",
                "records 1/2", "records 2/2", "records 2"), heard);
        assertEquals("10086", proxy.getRecords().get(1).getNumber());
        // A contact cap of 1 trims the list to Alice alone, which is heard as "contacts 1".
        proxy.loadContactsOnly(false, 1, -1);
        await("contacts 1", 1);
    }

    @Test
    public void eachLoadReplacesWhatWasLoadedBefore() throws Exception {
        proxy.loadContactsOnly(false, -1, -1);
        // Each identical load sends the same "contacts 2", so the second wait asks for two
        // occurrences.
        await("contacts 2", 1);
        proxy.loadContactsOnly(false, -1, -1);
        await("contacts 2", 2);
        proxy.loadContactsAndRecords(false, -1, -1, -1, -1, -1);
        await("records 3", 1);
        proxy.loadContactsAndRecords(false, -1, -1, -1, -1, -1);
        await("records 3", 2);
        // Two full loads leave 3 records, not 6, because each load replaces the proxy's list.
        assertEquals(3, proxy.getRecords().size());
        proxy.loadRecordOnly();
        // loadRecordOnly brings back a single record, the RC one, and getRecords then holds only
        // that record.
        await("records 1", 1);
        assertEquals("RC", proxy.getRecords().get(0).getType());
    }

    @Test
    public void searchFindsContactsByKeyword() {
        List<Contact> found = proxy.getContactsByKeyword("Ali");
        assertEquals(1, found.size());
        assertEquals("10086", found.get(0).getNumber());
    }

    @Test
    public void callInfoIsTheCurrentCall() {
        proxy.dial("10086");
        // Read straight after dial with no idling; the stub resolved the name Alice from the
        // contact list.
        Call call = proxy.getCallInfo();
        assertEquals("Alice", call.getActiveName());
        assertEquals(ContactsProxy.CALLSTATUS_OUTGOING, call.getCallStatus());
    }

    @Test
    public void callKeepsEveryFieldAcrossAParcel() {
        Call call = new Call();
        call.setActiveName("a");
        call.setHoldName("b");
        call.setActiveNumber("c");
        call.setHoldNumber("d");
        call.setActiveCallTime("e");
        call.setHoldCallTime("f");
        call.setCallStatus(1);
        call.setCallCount(2);
        call.setActiveCallStatus(3);
        // Each field has a distinct value, so a read order that differed from the write order
        // would fail the comparison.
        Parcel parcel = Parcel.obtain();
        call.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(fields(call), fields(Call.CREATOR.createFromParcel(parcel)));
    }

    @Test
    public void dialLastIncomingDialsTheFirstReceivedOrMissedRecord() throws Exception {
        proxy.loadContactsAndRecords(false, -1, -1, -1, -1, -1);
        await("records 3", 1);
        heard.clear();
        // In list order, DC 10010 is skipped and MC 10086 is the first received or missed record,
        // so 10086 is dialed, as the single status event shows.
        assertEquals(-1, proxy.dialLastIncoming());
        main.idle();
        assertEquals(List.of("status Alice 10086 3"), heard);
    }

    private static void resetProxy() throws Exception {
        // Reflection reaches the private static mProxy; setting it to null makes the next
        // getInstance create a new proxy.
        Field field = ContactsProxy.class.getDeclaredField("mProxy");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Loads run on ContactsManager's worker thread: idle the main looper until the event is heard.
     */
    private void await(String event, int times) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, draining the main looper each round. Counting
        // occurrences lets a repeated event be awaited a second time.
        for (int i = 0; i < 500 && Collections.frequency(heard, event) < times; i++) {
            Thread.sleep(10);
            main.idle();
        }
        if (Collections.frequency(heard, event) < times) {
            fail("not heard: " + event + " in " + heard);
        }
    }

    private static List<Object> fields(Call call) {
        return List.of(call.getActiveName(), call.getHoldName(), call.getActiveNumber(), call.getHoldNumber(),
                call.getActiveCallTime(), call.getHoldCallTime(), call.getCallStatus(), call.getCallCount(),
                call.getActiveCallStatus());
    }

    private static Contact contact(String name, String number) {
        Contact contact = new Contact();
        contact.setName(name);
        contact.setNumber(number);
        return contact;
    }
}
