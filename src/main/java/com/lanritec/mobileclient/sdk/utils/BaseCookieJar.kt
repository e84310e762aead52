/*
 * Holds the HTTP client's cookies in an in-memory list; every access is synchronized on the jar.
 */
package com.lanritec.mobileclient.sdk.utils

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Keeps the cookies of the SDK's HTTP client in memory; a new cookie replaces one of the same
 * name, domain and path.
 */
open class BaseCookieJar : CookieJar {
    private val cookies = mutableListOf<Cookie>()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // A new SESSION cookie for the same domain and path drops the old one, while one for
        // another path is kept beside it.
        this.cookies.removeAll { old -> cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path } }
        this.cookies += cookies
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl) = cookies.filter { it.matches(url) && it.expiresAt > System.currentTimeMillis() }

    @Synchronized
    fun clearCookies(name: String) {
        // Removes every cookie of that name, across all domains and paths.
        cookies.removeAll { it.name == name }
    }
}
