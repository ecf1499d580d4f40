/*
 * Builds a lazy-list key for an index by calling key with the index and the matching item.
 */
package com.example.cascadereaction.ui.screens

internal class AchievementKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
