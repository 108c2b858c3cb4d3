/*
 * One page of articles, with the items held in a mutable ArrayList.
 */
package com.hh.school.models

import java.util.ArrayList

data class ArticleListModel(val total: Int, val currentPage: Int, val data: ArrayList<ArticleModel>)
