/*
 * Always returns null, but still reads items, so out-of-range indexes throw.
 */
package com.example.cascadereaction.ui.screens

class ItemTypeProvider(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
