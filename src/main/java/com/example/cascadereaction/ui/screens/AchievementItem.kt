/*
 * Draws one achievement row in a lazy list from a triple of id, title and description. It marks
 * the row unlocked when the current stats contain that id, and it staggers the row's entry
 * animation just after the header.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.example.cascadereaction.data.StatsData
import com.example.cascadereaction.ui.theme.staggeredEntry

internal class AchievementItem(
    private val items: List<Triple<String, String, String>>,
    private val headerStagger: Int,
    private val statsState: State<StatsData>,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val (id, title, desc) = items[index]
        AchievementRow(
            title,
            desc,
            statsState.value.unlockedAchievements.contains(id),
            Modifier.staggeredEntry(headerStagger + 1 + index),
        )
    }
}
