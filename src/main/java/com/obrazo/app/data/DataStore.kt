package com.obrazo.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's single preferences store, used by SessionStore. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "session")
