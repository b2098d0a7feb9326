package com.draroren.bluetoothsdk.bean;

parcelable Record;
