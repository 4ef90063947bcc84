package com.obrazo.app.data

/**
 * Guarda o token em memória, visível entre threads.
 */
object TokenHolder {
    /**
     * Volatile makes a new token visible to other threads, but read-then-write sequences are not
     * atomic.
     */
    @Volatile
    var token: String? = null
}
