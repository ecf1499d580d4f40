/*
 * Maps an index to a key computed from that index and its item.
 */
package com.example.cascadereaction.ui.screens

class ItemKeyProvider(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
