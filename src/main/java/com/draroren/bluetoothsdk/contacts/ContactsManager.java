/*
 * Binds to the remote contacts service and forwards phone commands to its IContactsManager binder.
 * The constructor starts and binds the service at once. If the bind fails, a Handler retries after
 * two seconds, with at most three attempts in all. Once connected, the given callback is
 * registered with the service and told of the connection. Each command checks the binder first and
 * returns -99 when unbound, or null for the query methods, so a caller can use the object before
 * the connection arrives.
 */
package com.draroren.bluetoothsdk.contacts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.draroren.bluetoothsdk.BluetoothConster;
import com.draroren.bluetoothsdk.IContactsCallback;
import com.draroren.bluetoothsdk.IContactsManager;
import com.draroren.bluetoothsdk.bean.Call;
import com.draroren.bluetoothsdk.bean.Contact;
import com.draroren.bluetoothsdk.utils.LogBt;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 蓝牙电话管理
 */

public class ContactsManager {

    private static final String TAG = "ContactsManager";

    /**
     * Static, so all instances share one worker thread. Load requests therefore run one at a time,
     * in the order they were submitted, and never on the caller's thread.
     */
    private static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);

    private IContactsManager mManager;

    /**
     * Registered with the service on every connection, including reconnects after the service
     * process restarts.
     */
    private IContactsCallback mCallBack;

    private Context mContext;

    /**
     * Binding starts here, so the caller needs no separate bind call. Commands still return -99
     * until onServiceConnected sets mManager.
     */
    public ContactsManager(Context context, IContactsCallback callBack) {
        mContext = context;
        mCallBack = callBack;
        bindService(context);
    }

    // 绑定失败时的剩余重试次数
    private int count = 3;

    /**
     * Returns whether bindService accepted the request. That only means the bind was started;
     * mManager is set later, in onServiceConnected.
     */
    private boolean bindService(Context context) {
        LogBt.i(TAG, "bindService");
        Intent intent = new Intent();
        intent.setAction(BluetoothConster.ACTION_BLUETOOTH_CONTACTS);
        intent.setPackage(BluetoothConster.PACKAGE_NAME);
        // Also starting the service keeps it alive when the last client unbinds. A service created
        // only through BIND_AUTO_CREATE would be destroyed at that point.
        mContext.startService(intent);
        boolean b = context.bindService(intent, mRemoteConnection, Context.BIND_AUTO_CREATE);
        LogBt.i(TAG, "bindService" + b+count);
        // Retry trace: count starts at 3. The first failure leaves 2 and schedules a retry, the
        // second leaves 1 and retries, and the third leaves 0 and stops. That gives at most three
        // bind attempts. A successful bind resets the budget to 3.
        if (!b) {
            count--;
            if (count > 0) {
                // Message 100 only wakes the handler, which calls bindService again 2000 ms later.
                handler.sendEmptyMessageDelayed(100, 2000);
            }
        } else {
            count = 3;
        }
        return b;
    }

    /**
     * Clears the binder here because unbindService does not deliver onServiceDisconnected. After
     * this, every command returns -99 or null until a new bind.
     */
    public void unBindService() {
        mContext.unbindService(mRemoteConnection);
        mManager = null;
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates this manager, so retries
     * run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            bindService(mContext);
        }
    };

    private ServiceConnection mRemoteConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in a proxy, or returns the local object when the
            // service is in the same process.
            IContactsManager contactStub = IContactsManager.Stub.asInterface(service);
            LogBt.i(TAG, "onServiceConnected contactStub=" + contactStub);
            mManager = contactStub;
            // Reset so that a later bind failure gets a fresh budget of three attempts.
            count = 3;
            try {
                // Clients hear onServiceConnected only if the service accepts the registration. A
                // RemoteException here leaves mManager set, but nobody is notified.
                boolean regist = mManager.registCallBack(ContactsManager.this.mCallBack);
                if (regist) {
                    mCallBack.onServiceConnected();
                }
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogBt.i(TAG, "onServiceDisconnected");
            // Called when the service process goes away. Clearing the binder makes the commands
            // fail with -99 until the system reconnects.
            mManager = null;
            count = 3;
            try {
                mCallBack.onServiceDisconnected();
            } catch (RemoteException e) {
            }
        }
    };


    /**
     * Only the binder reference is checked. It is set in onServiceConnected and cleared on
     * disconnect or unbind.
     */
    private boolean isServiceConnected() {
        return mManager != null;
    }


    /**
     * 拨打电话
     *
     * @throws RemoteException
     */
    public int dial(String number) throws RemoteException {
        // -99 is the shared "not connected" code. A failure in the remote call itself is still
        // thrown to the caller as RemoteException.
        if (!isServiceConnected()) {
            LogBt.i(TAG, "service not bind!");
            return -99;
        }
        return mManager.dial(number);
    }

    /**
     * 重拨
     *
     * @throws RemoteException
     */
    public int reDial() throws RemoteException {
        if (!isServiceConnected()) {
            LogBt.i(TAG, "service not bind!");
            return -99;
        }
        return mManager.reDial();
    }

    /**
     * 挂断通话
     *
     * @throws RemoteException
     */
    public int hungup() throws RemoteException {
        if (!isServiceConnected()) {
            LogBt.i(TAG, "service not bind!");
            return -99;
        }
        return mManager.hungup();
    }

    /**
     * 接听通话
     *
     * @throws RemoteException
     */
    public int answer() throws RemoteException {
        if (!isServiceConnected()) {
            LogBt.i(TAG, "service not bind!");
            return -99;
        }
        return mManager.answer();
    }

    /**
     * 通话保持
     *
     * @throws RemoteException
     */
    public int callWaiting(int callWaitingType) throws RemoteException {
        if (!isServiceConnected()) {
            LogBt.i(TAG, "service not bind!");
            return -99;
        }
        return mManager.callWaiting(callWaitingType);
    }

    /**
     * DTMF
     *
     * @throws RemoteException
     */
    public int setDTMFCode(String dtmfCode) throws RemoteException {
        if (!isServiceConnected()) {
            LogBt.i(TAG, "service not bind!");
            return -99;
        }
        return mManager.setDTMFCode(dtmfCode);
    }

    /**
     * transferAudio
     *
     * @throws RemoteException
     */
    public int transferAudio(boolean isHandfree) throws RemoteException {
        if (!isServiceConnected()) {
            LogBt.i(TAG, "service not bind!");
            return -99;
        }
        return mManager.transferAudio(isHandfree);
    }

    /**
     * loadContactsAndRecords
     *
     * @param loadAlbum loadAlbum
     * @throws RemoteException RemoteException
     */
    public void loadContactsAndRecords(boolean loadAlbum, int type, int maxME, int maxSM, int maxDC, int maxRC, int maxMC) throws RemoteException {
        if (!isServiceConnected()) {
            LogBt.i(TAG, "loadContactsAndRecords ： service not bind!");
            return;
        }
        LogBt.i(TAG, "loadContactsAndRecords ： fixedThreadPool = null ?" + (fixedThreadPool == null));
        // The remote call runs on the pool thread, so this method returns before loading starts,
        // and the result code is only logged. The binder is taken now, as a disconnect before the
        // task runs sets mManager to null.
        IContactsManager manager = mManager;
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int code = manager.loadContactsAndRecords(loadAlbum, type, maxME, maxSM, maxDC, maxRC, maxMC);
                    LogBt.i(TAG, "loadContactsAndRecords ：code = " + code);
                } catch (RemoteException e) {
                }
            }
        });
    }

    /**
     * 获取通话信息
     *
     * @throws RemoteException
     */
    public Call getCurrentCallInfo() throws RemoteException {
        // Returns null when unbound, so callers must check the Call for null before using it.
        if (!isServiceConnected()) {
            LogBt.i(TAG, "getCurrentCallInfo service not bind!");
            return null;
        }
        return mManager.getCurrentCallInfo();
    }

    /**
     * getContactsByKeyword
     *
     * @param key key
     */
    public List<Contact> getContactsByKeyword(String key) {
        if (!isServiceConnected()) {
            LogBt.i(TAG, "getContactsByKeyword service not bind!");
            return null;
        }
        // A RemoteException is swallowed and also returns null. A null result therefore cannot
        // tell an unbound service from a failed call.
        try {
            return mManager.getContactsByKey(key);
        } catch (RemoteException e) {
        }
        return null;
    }

}
