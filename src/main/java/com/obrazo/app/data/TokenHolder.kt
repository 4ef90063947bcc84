package com.obrazo.app.data

/**
 * Holds the token in memory, visible across threads.
 */
object TokenHolder {
    /**
     * Volatile makes a new token visible to other threads, but read-then-write sequences are not
     * atomic.
     */
    @Volatile
    var token: String? = null
}
