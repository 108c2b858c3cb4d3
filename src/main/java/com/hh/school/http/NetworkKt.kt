@file:JvmName("NetworkKt")

package com.hh.school.http

/**
 * The base address of Retrofit in Network and of the web pages built from it; the system property
 * school.api.url points it elsewhere (the stand-in server on this machine).
 */
val API_URL: String = System.getProperty("school.api.url") ?: "https://api.example/api/"
