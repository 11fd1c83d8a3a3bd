package com.elvitec.curo.flightlog.infrastructure.flightlog

/**
 * Subdirectory name under which parse cache files are kept.
 */
private const val FLIGHT_PARSE_CACHE_SUBDIR = "flight_parse_cache"
