/*
 * Turns an (index, item) key function into a key lookup by index alone over a fixed list.
 */
package com.hh.school.views

class ColumnCategoryItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
):(Int) -> Any{
    override fun invoke(index: Int): Any = key(
        index,
        items[index])
}
