@file:JvmName("NetworkKt")

package com.hh.school.http

/**
 * Same base address as the Retrofit builder in Network; keep both in step.
 */
const val API_URL = "https://api.example/api/"
