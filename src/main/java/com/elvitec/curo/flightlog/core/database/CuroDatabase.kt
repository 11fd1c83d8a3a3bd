/*
 * Declares the Room database over six entity tables with five DAO accessors, each DAO returned by
 * the implementation Room builds. With exportSchema false no schema file is written, and Room
 * compares the stored schema with these entities on open, so changing any entity's columns without
 * raising version above 11 makes opening fail.
 */
package com.elvitec.curo.flightlog.core.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.elvitec.curo.flightlog.core.database.dao.FlightLogDao
import com.elvitec.curo.flightlog.core.database.dao.LoginSessionDao
import com.elvitec.curo.flightlog.core.database.dao.PilotDao
import com.elvitec.curo.flightlog.core.database.dao.SyncRunDao
import com.elvitec.curo.flightlog.core.database.dao.UserIdentityDao
import com.elvitec.curo.flightlog.core.database.entity.FlightLogEntity
import com.elvitec.curo.flightlog.core.database.entity.LoginSessionEntity
import com.elvitec.curo.flightlog.core.database.entity.PilotProfileEntity
import com.elvitec.curo.flightlog.core.database.entity.SyncRunEntity
import com.elvitec.curo.flightlog.core.database.entity.SyncRunItemEntity
import com.elvitec.curo.flightlog.core.database.entity.UserIdentityEntity

/**
 * The app's Room database; [CuroDatabase_Impl] is its generated implementation, which Room's
 * builders find by name.
 */
@Database(
    entities = [
        PilotProfileEntity::class,
        FlightLogEntity::class,
        UserIdentityEntity::class,
        LoginSessionEntity::class,
        SyncRunEntity::class,
        SyncRunItemEntity::class,
    ],
    version = 11,
    exportSchema = false,
)
abstract class CuroDatabase : RoomDatabase() {
    /**
     * Each accessor is abstract; Room's implementation supplies the DAO, so callers obtain DAOs
     * through the database.
     */
    abstract fun pilotDao(): PilotDao
    abstract fun flightLogDao(): FlightLogDao
    abstract fun userIdentityDao(): UserIdentityDao
    abstract fun loginSessionDao(): LoginSessionDao
    abstract fun syncRunDao(): SyncRunDao
}
