/*
 * One article; every field except id may be null, and created_at stays an unparsed string.
 */
package com.hh.school.models

data class ArticleModel(val id: Int, val title: String?, val img: String?, val url: String?, val description: String?, val created_at: String?)
