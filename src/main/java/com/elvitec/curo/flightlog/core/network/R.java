package com.elvitec.curo.flightlog.core.network;

public final class R {
    private R(){
        // prevent instantiation
    }
}
