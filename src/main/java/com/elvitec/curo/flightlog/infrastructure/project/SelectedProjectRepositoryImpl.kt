/*
 * Keeps the user's chosen project id and name in an encrypted preferences file. Saving trims both
 * values, refuses blank ones and writes them together synchronously. Reading returns only the id,
 * and clearing removes both keys in one edit.
 */
package com.elvitec.curo.flightlog.infrastructure.project

import android.content.Context

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.elvitec.curo.flightlog.domain.repo.SelectedProjectRepository

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * [SelectedProjectRepository] backed by EncryptedSharedPreferences.
 * Stores the user's selected project (id + name).
 */
@Singleton
class SelectedProjectRepositoryImpl @Inject constructor(
    @ApplicationContext context: Context
) : SelectedProjectRepository {

    /**
     * Built eagerly when the singleton is constructed, so failures creating the master key or the
     * file surface at injection, not on first read.
     */
    private val prefs = run {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * A stored id made only of whitespace reads as null, the same as no selection.
     */
    override fun getSelectedProjectId(): String? =
        prefs.getString(KEY_PROJECT_ID, null)?.trim()?.takeIf { it.isNotEmpty() }

    override fun saveSelectedProject(projectId: String, projectName: String): Boolean {
        val id = projectId.trim()
        val name = projectName.trim()
        // Nothing is written when either trimmed value is empty, so the id and name are never
        // half-saved.
        if (id.isEmpty() || name.isEmpty()) return false
        return prefs.edit()
            .putString(KEY_PROJECT_ID, id)
            .putString(KEY_PROJECT_NAME, name)
            .commit()
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded.
     */
    override fun clearSelectedProject(): Boolean =
        prefs.edit().remove(KEY_PROJECT_ID).remove(KEY_PROJECT_NAME).commit()

    private companion object {
        private const val PREFS_NAME = "curo_selected_project"
        private const val KEY_PROJECT_ID = "project_id"
        private const val KEY_PROJECT_NAME = "project_name"
    }
}
