package com.apptimize;

public interface ValueSupplier {
    ConfigProvider provide();
}
