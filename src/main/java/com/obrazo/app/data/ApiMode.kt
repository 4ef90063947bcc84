package com.obrazo.app.data

/**
 * The live API mode, "prod" or "test". Each mode's server root is read from the system property
 * obrazo.api.<mode>, falling back to a local default.
 */
object ApiMode {
    @Volatile
    var current: String = "prod"

    fun baseUrl(): String = System.getProperty("obrazo.api.$current")
        ?: if (current == "test") "http://localhost:8001/" else "http://localhost:8000/"
}
