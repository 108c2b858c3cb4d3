/*
 * A single item with an id and optional image and url strings.
 */
package com.hh.school.models

data class StartAdvModel(

    val id: Int,
    val img: String?,
    val url: String?,

    )
