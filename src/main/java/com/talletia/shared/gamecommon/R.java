package com.talletia.shared.gamecommon;

public final class R {

    public static final class string {
        public static int shared_lib_test;
    }
}
