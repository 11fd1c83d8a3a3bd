package com.elvitec.curo.flightlog.core.common;

public final class R {
    private R(){
        // prevent instantiation
    }
}
