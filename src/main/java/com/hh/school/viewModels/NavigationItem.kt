/*
 * Plain holder for one navigation entry, where url may be omitted.
 */
package com.hh.school.viewModels

class NavigationItem(val name: String, val icon: Int, val route: String, val type: String, val url: String = "") {
}
