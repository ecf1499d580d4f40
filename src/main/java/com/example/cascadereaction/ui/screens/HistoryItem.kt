/*
 * Draws one past-game row in a lazy list, passing the stat and the shared date formatter to
 * HistoryRow. Its entry animation is staggered to come after the header and every achievement row.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.cascadereaction.data.GameStat
import com.example.cascadereaction.ui.theme.staggeredEntry

import java.text.SimpleDateFormat

internal class HistoryItem(
    private val items: List<GameStat>,
    private val dateFormatter: SimpleDateFormat,
    private val headerStagger: Int,
    private val achievementsList: List<*>,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val stat = items[index]
        HistoryRow(
            stat,
            dateFormatter,
            Modifier.staggeredEntry(headerStagger + 2 + achievementsList.size + index),
        )
    }
}
