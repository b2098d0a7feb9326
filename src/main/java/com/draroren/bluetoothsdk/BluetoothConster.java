/*
 * Holds the service package name and the bind actions. ContactsManager puts the contacts action
 * and this package on its Intent to reach the remote service.
 */
package com.draroren.bluetoothsdk;

public class BluetoothConster {
    public static final String PACKAGE_NAME = "com.draroren.bluetoothservice";
    public static final String ACTION_BLUETOOTH_SETTING = "com.draroren.bluetoothsdk.IBluetoothManager";

    public static final String ACTION_BLUETOOTH_CONTACTS = "com.draroren.bluetoothsdk.IContactsManager";

    public static final String ACTION_BLUETOOTH_MUSIC = "com.draroren.bluetoothsdk.IMusicManager";
}
