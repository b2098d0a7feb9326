/*
 * A process-wide singleton that wraps ContactsManager for the app and passes service events on to
 * the registered ContactsCallback observers. The connect and disconnect events are relayed
 * directly. Every other event from the service is copied into a Bundle and posted to a main-looper
 * Handler. That Handler updates mCallStatus and then calls each observer on the main thread.
 * Commands delegate to ContactsManager and turn a RemoteException into -99. The load methods clear
 * the cached lists first, and the finished callbacks append to them, so getRecords and
 * dialLastIncoming see the records of the latest load.
 */
package com.draroren.bluetoothsdk.contacts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.draroren.bluetoothsdk.bean.Call;
import com.draroren.bluetoothsdk.bean.Contact;
import com.draroren.bluetoothsdk.bean.Record;
import com.draroren.bluetoothsdk.utils.LogBt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 蓝牙电话代理类
 */

public class ContactsProxy {

    private static final String TAG = "ContactsProxy";

    // 电话状态 --- 空闲
    public static final int CALLSTATUS_IDEL = -1;
    // 电话状态 --- 通话结束
    public static final int CALLSTATUS_ENDCALL = 0;
    // 电话状态 --- 来电
    public static final int CALLSTATUS_INCOMING = 1;
    // 电话状态 --- 通话进行中
    public static final int CALLSTATUS_INCALL = 2;
    // 电话状态 --- 去电
    public static final int CALLSTATUS_OUTGOING = 3;
    // 电话状态 --- 三方来电
    public static final int CALLSTATUS_THREECALL_INCOMING = 4;
    // 电话状态 --- 三方切换
    public static final int CALLSTATUS_THREECALL_SWITCHED = 9;

    // 三方状态 --- 通话中
    public static final int THREE_CALLSTATUS_ACTIVE = 0;
    // 三方状态 --- 保持
    public static final int THREE_CALLSTATUS_HOLD = 1;

    /**
     * Created once, in the constructor, with callback. The service therefore only ever talks to
     * this proxy, never to the observers directly.
     */
    private ContactsManager mManager;

    /**
     * Observers are called in registration order. Duplicates are allowed, and each duplicate
     * receives every event again.
     */
    private List<ContactsCallback> observers = new ArrayList<>();

    /**
     * The last status seen from onCallStatusChanged or a three-way switch. It stays -1 (idle)
     * until the first status event is handled.
     */
    private int mCallStatus = CALLSTATUS_IDEL;

    /**
     * Both lists accumulate across the finished callbacks of a load, and a new load clears them.
     */
    private ArrayList<Contact> contactList = new ArrayList<>();
    private ArrayList<Record> recordList = new ArrayList<>();

    /**
     * volatile, so a thread that sees a non-null reference outside the lock also sees a fully
     * built proxy.
     */
    private static volatile ContactsProxy mProxy = null;

    // 防止短时间内重复拨号
    private boolean isCalled = false;

    /**
     * Double-checked locking: the outer check skips the lock once the proxy exists, and the inner
     * check stops two racing threads from each building one. Only the first caller's context is
     * kept; contexts passed later are ignored.
     */
    public static ContactsProxy getInstance(Context context) {
        LogBt.i(TAG, "ContactsProxy getInstance");
        if (mProxy == null) {
            synchronized (ContactsProxy.class) {
                if (mProxy == null) {
                    mProxy = new ContactsProxy(context);
                }
            }
        }
        return mProxy;
    }

    private ContactsProxy(Context context) {
        // callback is already initialized here. It is the single callback the service calls, and
        // it fans events out to observers.
        mManager = new ContactsManager(context, callback);
    }

    public void registCallback(ContactsCallback callback) {
        // Adds without checking for duplicates, so registering the same callback twice doubles its
        // events.
        observers.add(callback);
    }

    public void unRegistCallback(ContactsCallback callback) {
        if (observers.contains(callback)) {
            // remove(Object) drops only the first matching entry. A callback registered twice
            // stays registered once.
            observers.remove(callback);
        }
    }

    /**
     * Observers are not told of this, because unbinding does not deliver onServiceDisconnected.
     */
    public void unBindService() {
        mManager.unBindService();
    }

    /**
     * 拨打电话
     *
     * @param number 号码
     * @return 0 表示执行成功
     */
    public synchronized int dial(String number) {
        // Debounce: isCalled blocks further dials until message 100 (0x64) clears it on the main
        // thread 200 ms later. A double tap therefore dials once, and the blocked call returns
        // -99, just like a failure. synchronized makes the test and the set of isCalled one step
        // across threads.
        LogBt.i(TAG, "dial : number = " + number + isCalled);

        if(!isCalled){
            isCalled = true;
            try {
                // Scheduled before the remote call, so the flag is released even when dial throws.
                mainThreadHandler.sendEmptyMessageDelayed(100,200);
                return mManager.dial(number);
            } catch (RemoteException e) {
            }
        }
        return -99;
    }

    /**
     * 重拨
     *
     * @return 0 表示执行成功
     */
    public int reDial() {
        // Has no debounce, unlike dial, so repeated calls each reach the service.
        LogBt.i(TAG, "reDial");
        try {
            return mManager.reDial();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Here and in the methods below, a RemoteException yields -99, as in dial.
        return -99;
    }

    /**
     * 挂断通话
     *
     * @return 0 表示执行成功
     */
    public int hungup() {
        LogBt.i(TAG, "hungup");
        try {
            return mManager.hungup();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -99;
    }

    /**
     * 接听通话
     *
     * @return 0 表示执行成功
     */
    public int answer() {
        LogBt.i(TAG, "answer");
        try {
            return mManager.answer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -99;
    }

    /**
     * 三方通话
     *
     * @param type 类型
     * @return 0 表示执行成功
     */
    public int callWaiting(int type) {
        LogBt.i(TAG, "callWaiting : type = " + type);
        try {
            return mManager.callWaiting(type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -99;
    }

    /**
     * 三方通话-挂断保持的通话
     *
     * @return 0 表示执行成功
     */
    public int hungupHold() {
        LogBt.i(TAG, "hungupHold");
        // Sends callWaiting type 0, the value of THREE_CALLSTATUS_ACTIVE.
        return callWaiting(THREE_CALLSTATUS_ACTIVE);
    }

    /**
     * 三方通话-挂断当前通话并接听保持的通话
     *
     * @return 0 表示执行成功
     */
    public int hungupActivieAndAcceptHold() {
        LogBt.i(TAG, "hungupActivieAndAcceptHold");
        // Sends callWaiting type 1, the value of THREE_CALLSTATUS_HOLD.
        return callWaiting(THREE_CALLSTATUS_HOLD);
    }

    /**
     * 三方通话-切换状态
     *
     * @return 0 表示执行成功
     */
    public int switchActiveAndHold() {
        LogBt.i(TAG, "switchActiveAndHold");
        // Type 2 has no named constant here.
        return callWaiting(2);
    }

    /**
     * 发送DTMF码
     *
     * @param dtmfCode DTMF码
     * @return 0 表示执行成功
     */
    public int setDTMFCode(String dtmfCode) {
        LogBt.i(TAG, "setDTMFCode : code = " + dtmfCode);
        try {
            return mManager.setDTMFCode(dtmfCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -99;
    }

    /**
     * 音频通道
     *
     * @param isHandfree true/免提
     * @return 0 表示执行成功
     */
    public int transferAudio(boolean isHandfree) {
        LogBt.i(TAG, "transferAudio : handfree = " + isHandfree);
        try {
            return mManager.transferAudio(isHandfree);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -99;
    }

    /**
     * 加载电话与历史记录
     *
     * @param loadAlbum 是否加载头像
     */
    public void loadContactsAndRecords(boolean loadAlbum, int maxMESize, int maxSMSize, int maxDCSize, int maxRCSize, int maxMCSize) {
        LogBt.i(TAG, "loadContactsAndRecords : loadAlbum = " + loadAlbum);
        recordList.clear();
        contactList.clear();
        try {
            // Passes type 31 with all five limits. The call returns at once because
            // ContactsManager runs it on its worker thread. Results arrive later, through
            // callback, as download progress followed by the finished events.
            mManager.loadContactsAndRecords(loadAlbum, 31, maxMESize, maxSMSize, maxDCSize, maxRCSize, maxMCSize);
        } catch (RemoteException e) {
        }
    }

    /**
     * 加载电话数据
     *
     * @param loadAlbum 是否加载头像
     */
    public void loadContactsOnly(boolean loadAlbum, int maxMESize, int maxSMSize) {
        LogBt.i(TAG, "loadContactsOnly : loadAlbum = " + loadAlbum);
        // Cleared first, so a repeated load does not list each contact twice.
        contactList.clear();
        try {
            // Passes type 3 with the two contact limits and zero for the other three.
            mManager.loadContactsAndRecords(loadAlbum, 3, maxMESize, maxSMSize, 0, 0, 0);
        } catch (RemoteException e) {
        }
    }

    /**
     * 加载历史记录数据
     */
    public void loadRecordOnly() {
        LogBt.i(TAG, "loadOneRecord");
        // Cleared first, so a repeated load does not list a record twice.
        recordList.clear();
        try {
            // Passes type 28, without avatars, with a limit of 1 in the maxRC position and 0 in
            // every other.
            mManager.loadContactsAndRecords(false, 28, 0, 0, 0, 1, 0);
        } catch (RemoteException e) {
        }
    }


    /**
     * Returns null either when unbound (from ContactsManager) or when the remote call throws.
     */
    public Call getCallInfo() {
        LogBt.i(TAG, "getCallInfo");
        try {
            return mManager.getCurrentCallInfo();
        } catch (RemoteException e) {
        }
        return null;
    }

    public List<Record> getRecords() {
        // Returns the live list, not a copy. It grows as records arrive and is emptied by
        // loadContactsAndRecords and loadRecordOnly.
        return recordList;
    }

    public List<Contact> getContactsByKeyword(String key) {
        // No lock or cache is involved; the keyword goes straight to the service, and the result
        // is null when unbound or on failure.
        return mManager.getContactsByKeyword(key);
    }

    /**
     * 通话是否正在进行
     *
     * @return true/使用
     */
    public boolean isCallActivie() {
        LogBt.i(TAG, "isCallActivie : mCallStatus = " + mCallStatus);
        // True for in-call (2) and after a three-way switch (9). Idle, ended, incoming, outgoing
        // and three-way incoming all return false.
        return mCallStatus == CALLSTATUS_INCALL || mCallStatus == CALLSTATUS_THREECALL_SWITCHED;
    }

    /**
     * 获取通话状态
     *
     * @return 状态
     */
    public int getCallStatus() {
        LogBt.i(TAG, "getCallStatus : mCallStatus = " + mCallStatus);
        return mCallStatus;
    }

    /**
     * 拨打最近一条来电或未接来电
     *
     * @return 始终返回 -1
     */
    public int dialLastIncoming() {
        LogBt.i(TAG, "dialLastIncoming");
        // Scans the cached records from the start and dials the first whose type ends in RC or MC,
        // then stops. Nothing is dialled when the list is empty or no record matches. It calls
        // ContactsManager directly, so the isCalled debounce in dial does not apply.
        Iterator<Record> iterator = recordList.iterator();
        while (iterator.hasNext()) {
            Record record = iterator.next();
            if (record.getType().endsWith("RC") || record.getType().endsWith("MC")) {
                try {
                    mManager.dial(record.getNumber());
                    LogBt.i(TAG, "dialLastIncoming number = " + record.getNumber());
                } catch (RemoteException e) {
                }
                break;
            }
        }
        return -1;
    }

    /**
     * 回调接口
     */
    private ContactsCallback callback = new ContactsCallback() {

        // These two are called straight from ContactsManager's ServiceConnection, which Android
        // runs on the main thread, so they skip the handler.
        @Override
        public void onServiceConnected() {
            for (ContactsCallback client : observers) {
                client.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected() {
            for (ContactsCallback client : observers) {
                client.onServiceDisconnected();
            }
        }

        @Override
        public void onScoStatusChanged(int status) {
            // This and the events below can arrive on a binder thread. Each one copies its
            // arguments into a Bundle and hops to the main thread through sendMsgToMain, so
            // observers never see them on another thread.
            LogBt.i(TAG, "onScoStatusChanged : status = " + status);
            Bundle bundle = new Bundle();
            bundle.putInt("status", status);
            sendMsgToMain(0x106, bundle);
        }

        @Override
        public void onCallStatusChanged(String callerName, String number, int callStatus) {
            Bundle bundle = new Bundle();
            bundle.putString("callerName", callerName);
            bundle.putString("number", number);
            bundle.putInt("callStatus", callStatus);
            sendMsgToMain(0x101, bundle);
        }

        @Override
        public void onThreeCallSwitched(Call call) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("call", call);
            sendMsgToMain(0x107, bundle);
        }

        @Override
        public void onContactsDownload(int cur, int total) {
            LogBt.i(TAG, "onContactsDownload :");
            Bundle bundle = new Bundle();
            bundle.putInt("current", cur);
            bundle.putInt("total", total);
            sendMsgToMain(0x102, bundle);
        }

        @Override
        public void onContactLoadFinished(List<Contact> list) {
            // Appends to the cached list and sends the whole accumulated list. With several
            // batches, each message carries every contact so far: batches of 300 and then 200
            // reach observers as 300 entries, then 500.
            contactList.addAll(list);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("contact", contactList);
            sendMsgToMain(0x103, bundle);
        }

        @Override
        public void onRecordsDownload(int cur, int total) {
            Bundle bundle = new Bundle();
            bundle.putInt("current", cur);
            bundle.putInt("total", total);
            sendMsgToMain(0x104, bundle);
        }

        @Override
        public void onRecordLoadFinished(List<Record> list) {
            // Appends the same way as contacts, so getRecords and dialLastIncoming see every
            // record of the current load.
            recordList.addAll(list);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("record", recordList);
            sendMsgToMain(0x105, bundle);
        }
    };


    private void sendMsgToMain(int what, Bundle bundle) {
        // obtain() takes a message from the global pool rather than allocating a new one.
        Message msg = Message.obtain();
        msg.what = what;
        msg.setData(bundle);
        mainThreadHandler.sendMessage(msg);
    }


    /**
     * Bound to the main looper, so every observer callback dispatched here runs on the main
     * thread, whichever thread posted the event.
     */
    Handler mainThreadHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // 0x64 is 100, the message that dial posts. Clearing the flag allows dialling
                // again.
                case 0x64:
                    isCalled = false;
                    break;
                case 0x101: {
                    String callerName = bundle.getString("callerName");
                    String number = bundle.getString("number");
                    int callStatus = bundle.getInt("callStatus");
                    // Stored before the observers run, so getCallStatus called inside a listener
                    // already returns the new status.
                    mCallStatus = callStatus;
                    for (ContactsCallback listener : observers) {
                        listener.onCallStatusChanged(callerName, number, callStatus);
                    }
                    break;
                }
                case 0x102: {
                    int total = bundle.getInt("total");
                    int current = bundle.getInt("current");
                    for (ContactsCallback listener : observers) {
                        listener.onContactsDownload(current, total);
                    }
                    break;
                }
                case 0x103: {
                    // Observers receive the list exactly as the Bundle returns it, which is the
                    // accumulated list built in onContactLoadFinished.
                    List<Contact> contact = bundle.getParcelableArrayList("contact");
                    for (ContactsCallback listener : observers) {
                        listener.onContactLoadFinished(contact);
                    }
                    break;
                }
                case 0x104: {
                    int total = bundle.getInt("total");
                    int current = bundle.getInt("current");
                    for (ContactsCallback listener : observers) {
                        listener.onRecordsDownload(current, total);
                    }
                    break;
                }
                case 0x105: {
                    List<Record> records = bundle.getParcelableArrayList("record");
                    for (ContactsCallback listener : observers) {
                        listener.onRecordLoadFinished(records);
                    }
                    break;
                }
                case 0x106:
                    // The status integer is passed through unchanged; only the handler's thread
                    // differs from the service's call.
                    int status = bundle.getInt("status");
                    for (ContactsCallback listener : observers) {
                        listener.onScoStatusChanged(status);
                    }
                    break;
                case 0x107:
                    // This status makes isCallActivie return true.
                    mCallStatus = CALLSTATUS_THREECALL_SWITCHED;
                    Call call = bundle.getParcelable("call");
                    for (ContactsCallback listener : observers) {
                        listener.onThreeCallSwitched(call);
                    }
                    break;
            }
        }
    };

}
