package com.elvitec.curo.flightlog.data;

public final class R {
    private R(){
        // prevent instantiation
    }
}
