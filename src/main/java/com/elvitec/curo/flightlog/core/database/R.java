package com.elvitec.curo.flightlog.core.database;

public final class R {
    private R(){
        // prevent instantiation
    }
}
