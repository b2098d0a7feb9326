package com.draroren.bluetoothsdk.bean;

parcelable Contact;
