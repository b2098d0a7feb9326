package com.draroren.bluetoothsdk.bean;

parcelable Call;
