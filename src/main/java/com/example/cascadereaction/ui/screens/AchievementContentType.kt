/*
 * Supplies a content type for each achievement list index; the result is always null.
 */
package com.example.cascadereaction.ui.screens

internal class AchievementContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
