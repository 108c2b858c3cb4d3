/*
 * One page of banners: total, current page and BannerModel items.
 */
package com.hh.school.models

data class BannerListModel(val total: Int, val currentPage: Int, val data: List<BannerModel>)
