/*
 * Renders a statistics screen from two repository flows. The stats data drives an overview card,
 * an optional podium of the three most frequent winners, an optional win-rate ring, an
 * achievements list and a newest-first match history. The settings' theme skin picks the backdrop
 * color and particle layer. StatsScreen derives every computed value (top winners, win rate,
 * stagger indices) and calls StatSummaryItem and PodiumColumn directly, while achievement and
 * history rows are produced by AchievementItem and HistoryItem objects invoked per list index.
 * HistoryRow shows each match's time through formatRelativeTime. Stagger indices are recomputed
 * from which optional sections are present, so visible items animate in consecutive order.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.cascadereaction.CascadeReactionApplication
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.data.GameSettings
import com.example.cascadereaction.data.GameStat
import com.example.cascadereaction.data.StatsData
import com.example.cascadereaction.data.ThemeSkin
import com.example.cascadereaction.theme.AccentBlue
import com.example.cascadereaction.theme.AccentCyan
import com.example.cascadereaction.theme.AccentMagenta
import com.example.cascadereaction.theme.CyberBlack
import com.example.cascadereaction.theme.GradientCardBorder
import com.example.cascadereaction.theme.LavaStone
import com.example.cascadereaction.theme.OutlineDark
import com.example.cascadereaction.theme.TextMuted
import com.example.cascadereaction.theme.TextPrimary
import com.example.cascadereaction.theme.TextSecondary
import com.example.cascadereaction.theme.VoidBlack
import com.example.cascadereaction.theme.VoidElevated
import com.example.cascadereaction.theme.VoidGlass
import com.example.cascadereaction.ui.components.AmbientParticles
import com.example.cascadereaction.ui.components.AuroraParticles
import com.example.cascadereaction.ui.components.CyberParticles
import com.example.cascadereaction.ui.components.LavaParticles
import com.example.cascadereaction.ui.components.LumiParticles
import com.example.cascadereaction.ui.theme.pressScale
import com.example.cascadereaction.ui.theme.staggeredEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatsScreen(
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both flows are collected with default-constructed initial values, so the first frames show
    // an empty StatsData and default GameSettings until the repositories emit. Every derived value
    // below recomputes when either state changes.
    val app = CascadeReactionApplication.instance
    val statsState = app.statsRepository.statsFlow.collectAsState(initial = StatsData())
    val settingsState = app.settingsRepository.settingsFlow.collectAsState(initial = GameSettings())

    // Remembered so one formatter instance is reused across recompositions. The default locale is
    // captured once, at first composition, and stays fixed while this screen remains composed.
    val dateFormatter = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }

    // Each Triple is (id, title, description). The id becomes the LazyColumn key for the
    // achievement rows, so ids must stay unique and non-null: the key lambda uses `!!`, and
    // Compose rejects duplicate keys in one lazy list.
    val allAchievements = remember {
        listOf(
            Triple("first_game", "First Cascade", "Play your first game of Cascade Reaction."),
            Triple("first_win", "Hard Mode Hero", "Win a game against a CPU or player."),
            Triple("speed_runner", "Speed Runner", "Win a game in under 60 seconds."),
            Triple("fast_win", "Blitz Cleared", "Win a game in 5 or fewer moves.")
        )
    }

    // Groups matches by winnerName and counts them. The color shown for each winner is the one
    // stored on that winner's first match in list order. groupBy keeps first-appearance order and
    // the descending sort is stable, so ties keep that order. For example, wins A,B,A,C,B,D give
    // A=2, B=2, C=1, and D is dropped by take(3). The result is recomputed only when the gameStats
    // list changes.
    val topWins = remember(statsState.value.gameStats) {
        statsState.value.gameStats
            .groupBy { it.winnerName }
            .map { Triple(it.key, it.value.size, it.value.first().winnerColorHex) }
            .sortedByDescending { it.second }
            .take(3)
    }

    // The two flags read independent fields: the podium depends on the stored match list, while
    // the win-rate ring depends on playedCount, which also guards the division in the ring.
    val hasTopPlayers = topWins.isNotEmpty()
    val hasWinRate = statsState.value.playedCount > 0
    // Stagger indices shift depending on which optional sections are shown
    val topPlayersScrollIdx = if (hasTopPlayers) 1 else -1
    // Index 0 always belongs to the overview card. With both optional sections shown, the podium
    // gets 1, the ring 2 and the achievements header 3. With neither shown, the header gets 1.
    // With only the ring, the ring gets 1 and the header 2. A value of -1 marks a hidden section
    // whose item is never emitted.
    val winRateBaseIdx = if (hasTopPlayers) 2 else 1
    val winRateScrollIdx = if (hasWinRate) winRateBaseIdx else -1
    val achievementsScrollIdx = if (hasWinRate) winRateBaseIdx + 1 else winRateBaseIdx

    // Used as an expression, this `when` must cover every ThemeSkin value, so adding a skin means
    // extending it and the particle `when` below.
    val bgColor = when (settingsState.value.themeSkin) {
        ThemeSkin.COSMIC, ThemeSkin.FLUID -> VoidBlack
        ThemeSkin.CYBER -> CyberBlack
        ThemeSkin.LAVA -> LavaStone
        ThemeSkin.LUMI -> Color(0xFF0F051D)
        ThemeSkin.AURORA -> Color(0xFF020E22)
    }

    // Particles are drawn first and the Scaffold on top of them. Both the Scaffold container and
    // the top bar are transparent, so the themed background and particles show through. The
    // caller's modifier is applied to the Scaffold, not to this outer Box.
    Box(modifier = Modifier.fillMaxSize().background(bgColor), contentAlignment = Alignment.TopStart) {
        when (settingsState.value.themeSkin) {
            ThemeSkin.COSMIC, ThemeSkin.FLUID -> AmbientParticles()
            ThemeSkin.CYBER -> CyberParticles()
            ThemeSkin.LAVA -> LavaParticles()
            ThemeSkin.LUMI -> LumiParticles()
            ThemeSkin.AURORA -> AuroraParticles()
        }
        Scaffold(
            modifier = modifier,
            topBar = {
                TopAppBar(
                    title = { Text("Statistics") },
                    navigationIcon = {
                        IconButton(onClick = { SoundPoolManager.playClick(); onNavigateBack() }, modifier = Modifier.pressScale()) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent,
                        titleContentColor = TextPrimary
                    )
                )
            },
            containerColor = Color.Transparent
        ) { innerPadding ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 16.dp),
                contentPadding = PaddingValues(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Overview card
                item {
                    // Three summary items share the row with equal weight 1, so each gets a third
                    // of the width regardless of digit count.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .staggeredEntry(0)
                            .border(1.dp, GradientCardBorder, MaterialTheme.shapes.large),
                        shape = MaterialTheme.shapes.large,
                        colors = CardDefaults.cardColors(
                            containerColor = VoidElevated.copy(alpha = 0.7f)
                        )
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(
                                text = "Overview",
                                color = AccentCyan,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                StatSummaryItem(
                                    label = "Played",
                                    value = statsState.value.playedCount.toString(),
                                    modifier = Modifier.weight(1f)
                                )
                                StatSummaryItem(
                                    label = "Player Wins",
                                    value = statsState.value.humanWins.toString(),
                                    modifier = Modifier.weight(1f)
                                )
                                StatSummaryItem(
                                    label = "CPU Wins",
                                    value = statsState.value.cpuWins.toString(),
                                    modifier = Modifier.weight(1f)
                                )
                            }
                        }
                    }
                }

                // Top Players / Podium Chart
                if (hasTopPlayers) {
                    // The podium is laid out second, first, third so the winner sits in the middle
                    // on the tallest block (95dp against 65dp and 45dp). Missing places become
                    // weighted Spacers, so with a single winner the row is Spacer(1), first(1.2),
                    // Spacer(1) and the winner stays centered.
                    item {
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .staggeredEntry(topPlayersScrollIdx)
                                .border(1.dp, GradientCardBorder, MaterialTheme.shapes.large),
                            shape = MaterialTheme.shapes.large,
                            colors = CardDefaults.cardColors(
                                containerColor = VoidElevated.copy(alpha = 0.5f)
                            )
                        ) {
                            Column(
                                modifier = Modifier.padding(16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = "Top Players",
                                    color = AccentCyan,
                                    style = MaterialTheme.typography.titleMedium,
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = TextAlign.Start
                                )
                                Spacer(modifier = Modifier.height(16.dp))
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                                    verticalAlignment = Alignment.Bottom
                                ) {
                                    // Second place
                                    if (topWins.size > 1) {
                                        val player = topWins[1]
                                        // The stored color is turned into a Compose Color through
                                        // toULong, which Color treats as its packed internal
                                        // value. The stored field must therefore hold a packed
                                        // Color value.
                                        PodiumColumn(
                                            name = player.first,
                                            wins = player.second,
                                            color = Color(player.third.toULong()),
                                            place = 2,
                                            height = 65.dp,
                                            modifier = Modifier.weight(1f)
                                        )
                                    } else {
                                        Spacer(modifier = Modifier.weight(1f))
                                    }

                                    // First place
                                    val player1 = topWins[0]
                                    // topWins[0] always exists here, because this block only runs
                                    // when hasTopPlayers is true.
                                    PodiumColumn(
                                        name = player1.first,
                                        wins = player1.second,
                                        color = Color(player1.third.toULong()),
                                        place = 1,
                                        height = 95.dp,
                                        modifier = Modifier.weight(1.2f)
                                    )

                                    // Third place
                                    if (topWins.size > 2) {
                                        val player3 = topWins[2]
                                        PodiumColumn(
                                            name = player3.first,
                                            wins = player3.second,
                                            color = Color(player3.third.toULong()),
                                            place = 3,
                                            height = 45.dp,
                                            modifier = Modifier.weight(1f)
                                        )
                                    } else {
                                        Spacer(modifier = Modifier.weight(1f))
                                    }
                                }
                            }
                        }
                    }
                }

                // Radial Win Rate ring
                if (hasWinRate) {
                    item {
                        // playedCount is greater than zero inside this block, so the division is
                        // defined. For example, 3 player wins out of 4 played gives 0.75: a
                        // 270-degree arc and the text "75%".
                        val rate = statsState.value.humanWins.toFloat() / statsState.value.playedCount
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 16.dp)
                                .staggeredEntry(winRateScrollIdx),
                            contentAlignment = Alignment.Center
                        ) {
                            Box(modifier = Modifier.size(120.dp), contentAlignment = Alignment.Center) {
                                // Both arcs start at -90 degrees, which is 12 o'clock, and sweep
                                // clockwise. The full 360-degree arc is the grey track, and the
                                // gradient arc drawn over it covers 360 times rate degrees.
                                Canvas(modifier = Modifier.fillMaxSize()) {
                                    // Background ring
                                    drawArc(
                                        color = VoidGlass,
                                        startAngle = -90f,
                                        sweepAngle = 360f,
                                        useCenter = false,
                                        style = Stroke(width = 10.dp.toPx(), cap = StrokeCap.Round)
                                    )
                                    // Progress ring
                                    drawArc(
                                        brush = Brush.sweepGradient(listOf(AccentCyan, AccentBlue)),
                                        startAngle = -90f,
                                        sweepAngle = 360f * rate,
                                        useCenter = false,
                                        style = Stroke(width = 10.dp.toPx(), cap = StrokeCap.Round)
                                    )
                                }
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    // toInt truncates, so 2 wins out of 3 shows "66%" rather than
                                    // 67.
                                    Text(
                                        "${(rate * 100).toInt()}%",
                                        color = AccentCyan,
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.headlineMedium
                                    )
                                    Text("Win Rate", color = TextSecondary, style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }
                    }
                }

                // Achievements Section Header
                item {
                    // The achievements header is always emitted. It takes the next stagger index
                    // after whichever optional sections are present.
                    Text(
                        text = "Achievements",
                        color = AccentMagenta,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier
                            .padding(start = 4.dp, top = 8.dp)
                            .staggeredEntry(achievementsScrollIdx)
                    )
                }

                // Achievements list
                val achievementItem = AchievementItem(allAchievements, achievementsScrollIdx, statsState)
                // The list size comes from allAchievements, and the key lambda casts each element
                // back to a Triple and uses its id. Reordering the achievement list keeps each
                // row's identity.
                items(
                    allAchievements.size,
                    key = AchievementKey({ _, achievement -> (achievement as Triple<*, *, *>).first!! }, allAchievements),
                    contentType = AchievementContentType(allAchievements)
                ) { index -> achievementItem(this, index) }

                // Match History Log
                item {
                    // The stagger index skips past the achievements header and all achievement
                    // rows. With both optional sections and four achievements, it is 3 + 1 + 4 =
                    // 8.
                    Text(
                        text = "Match History",
                        color = AccentMagenta,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier
                            .padding(start = 4.dp, top = 16.dp)
                            .staggeredEntry(achievementsScrollIdx + 1 + allAchievements.size)
                    )
                }

                // When no match is stored, a single placeholder item takes the index just after
                // the Match History header.
                if (statsState.value.gameStats.isEmpty()) {
                    item {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 48.dp)
                                .staggeredEntry(achievementsScrollIdx + 2 + allAchievements.size),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                imageVector = Icons.Default.SportsEsports,
                                contentDescription = null,
                                modifier = Modifier.size(64.dp),
                                tint = TextMuted
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(
                                "No matches played yet",
                                color = TextSecondary,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Text(
                                "Play your first game to see stats here!",
                                color = TextMuted,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                } else {
                    // Reversing the stored list puts the last-appended match first. The history
                    // keys are built from the position in this reversed list, so they say where a
                    // row is shown rather than which match it holds.
                    val reversedStats = statsState.value.gameStats.reversed()
                    val historyItem = HistoryItem(reversedStats, dateFormatter, achievementsScrollIdx, allAchievements)
                    items(
                        reversedStats.size,
                        key = HistoryKey({ index, _ -> "history_$index" }, reversedStats),
                        contentType = HistoryContentType(reversedStats)
                    ) { index -> historyItem(this, index) }
                }
            }
        }
    }
}

/**
 * Stacks a large value over a small label with a faint divider underneath. Width comes from the
 * caller's modifier, which the overview row gives a weight.
 */
@Composable
fun StatSummaryItem(
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = value,
            color = TextPrimary,
            style = MaterialTheme.typography.displaySmall,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = label,
            color = TextSecondary,
            style = MaterialTheme.typography.labelMedium
        )
        Spacer(modifier = Modifier.height(8.dp))
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 8.dp),
            color = OutlineDark.copy(alpha = 0.3f)
        )
    }
}

/**
 * Shows one achievement card. A locked achievement gets a lock prefix on its title, a muted star
 * and text, a dim border and a container at 0.3 alpha. The whole card, border and text included,
 * is also drawn at 0.6 alpha through graphicsLayer, so the two alphas combine on the container.
 */
@Composable
fun AchievementRow(
    title: String,
    description: String,
    isUnlocked: Boolean,
    modifier: Modifier = Modifier
) {
    val displayTitle = if (isUnlocked) title else "🔒 $title"
    val rowAlpha = if (isUnlocked) 1.0f else 0.6f

    Card(
        modifier = modifier
            .fillMaxWidth()
            .border(1.dp, if (isUnlocked) AccentCyan.copy(alpha = 0.4f) else OutlineDark.copy(alpha = 0.2f), MaterialTheme.shapes.medium)
            .graphicsLayer { alpha = rowAlpha },
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = if (isUnlocked) VoidElevated else VoidElevated.copy(alpha = 0.3f)
        )
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(
                imageVector = Icons.Default.Star,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = if (isUnlocked) AccentCyan else TextMuted
            )
            Column {
                Text(
                    text = displayTitle,
                    color = if (isUnlocked) TextPrimary else TextMuted,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = description,
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Shows one finished match. The left column holds a dot in the winner's color, the winner's name
 * and a relative timestamp. The right column holds the player count, the move count and the
 * duration in seconds.
 */
@Composable
fun HistoryRow(
    stat: GameStat,
    dateFormatter: SimpleDateFormat,
    modifier: Modifier = Modifier
) {
    // The same packed-value conversion as the podium, so winnerColorHex must hold a packed Color
    // value.
    val winnerColorValue = Color(stat.winnerColorHex.toULong())
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = VoidElevated.copy(alpha = 0.5f)
        )
    ) {
        Row(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Winner colored dot
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(winnerColorValue)
                            .border(1.dp, winnerColorValue.copy(alpha = 0.5f), CircleShape)
                    )
                    Text(
                        text = "Winner: ${stat.winnerName}",
                        color = TextPrimary,
                        style = MaterialTheme.typography.titleSmall
                    )
                }
                Text(
                    text = formatRelativeTime(stat.dateMillis, dateFormatter),
                    color = TextSecondary,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.End
            ) {
                Text(
                    text = "${stat.totalPlayers} Players",
                    color = TextPrimary,
                    style = MaterialTheme.typography.titleSmall
                )
                Text(
                    text = "${stat.moveCount} moves | ${stat.durationSeconds}s",
                    color = TextSecondary,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/**
 * All divisions are integer and truncate toward zero, and each branch checks a coarser unit. For
 * example, a match 90 minutes old gives diffMinutes 90 and hours 1, so "1h ago". A match 3 days
 * and 5 hours old gives "3d ago". Seven days or more falls back to the absolute formatted date. A
 * timestamp in the future gives a negative difference, which is below 1 and shows "Just now".
 */
private fun formatRelativeTime(millis: Long, fallbackFormatter: SimpleDateFormat): String {
    val now = System.currentTimeMillis()
    val diffMinutes = (now - millis) / 60_000
    val hours = diffMinutes / 60
    val days = hours / 24

    return when {
        diffMinutes < 1 -> "Just now"
        diffMinutes < 60 -> "${diffMinutes}m ago"
        hours < 24 -> "${hours}h ago"
        days < 7 -> "${days}d ago"
        else -> fallbackFormatter.format(Date(millis))
    }
}

/**
 * Shows one podium place: name and win count stacked above a block whose height the caller
 * chooses. The name is limited to one line, so a long name is cut off rather than wrapped.
 */
@Composable
fun PodiumColumn(
    name: String,
    wins: Int,
    color: Color,
    place: Int, // 1, 2, 3
    height: Dp,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = name,
            color = TextPrimary,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        Text(
            text = "$wins wins",
            color = TextSecondary,
            style = MaterialTheme.typography.labelSmall
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Stylish podium box
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
                .background(
                    brush = Brush.verticalGradient(
                        listOf(color.copy(alpha = 0.8f), color.copy(alpha = 0.3f))
                    )
                )
                .border(
                    1.dp,
                    brush = Brush.verticalGradient(listOf(color.copy(alpha = 0.8f), Color.Transparent)),
                    shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            // Only 1 and 2 are matched exactly. Any other place value, including 0 or 4, is
            // labeled "3rd".
            val label = when (place) {
                1 -> "1st"
                2 -> "2nd"
                else -> "3rd"
            }
            Text(
                text = label,
                color = Color.White.copy(alpha = 0.9f),
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
