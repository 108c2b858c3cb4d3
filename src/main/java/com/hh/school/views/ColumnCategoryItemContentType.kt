package com.hh.school.views

/**
 * Returns null for every index, so all items share one type.
 */
class ColumnCategoryItemContentType(
    private val items:List<Any?>
):(Int) -> Any?{
    override fun invoke(index:Int):Any? {
        // Items have no content type; the lookup only checks the index
        items[index]
        return null
    }
}
