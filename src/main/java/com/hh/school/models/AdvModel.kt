/*
 * An advert entry whose img, url and title may each be null.
 */
package com.hh.school.models

data class AdvModel(val id: Int, val img: String?, val url: String?, val title: String?)
