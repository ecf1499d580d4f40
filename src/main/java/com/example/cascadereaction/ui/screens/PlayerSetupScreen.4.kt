package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.data.SettingsRepository
import com.example.cascadereaction.engine.Player
import com.example.cascadereaction.theme.PlayerPalette
import com.example.cascadereaction.theme.VoidElevated
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each pair gives the two sizes passed first and second to the placement callback.
 */
private lateinit var GRIDS: List<Pair<Int, Int>>

/**
 * The click plays before the selection changes. Range checking happens only at placement time, not
 * here.
 */
private fun selectGridIndex(
    index: Int,
    gridIndexState: MutableIntState,
) {
    SoundPoolManager.playClick()
    PlayerSetupScreenLambda8(gridIndexState, index)
}

private fun toggleSetting1(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    settingsRepository: SettingsRepository,
    settings: State<*>,
    enabled: Boolean,
) {
    SoundPoolManager.playClick()
    PlayerSetupScreenLambda14(state, enabled)
    // The click sound and state change happen at once, and the save runs later in the coroutine,
    // so the screen shows the new value before it is stored.
    scope.launch {
        settingsRepository.saveSetting1(enabled, settings.value)
    }
}

private fun toggleSetting2(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    settingsRepository: SettingsRepository,
    settings: State<*>,
    enabled: Boolean,
) {
    SoundPoolManager.playClick()
    PlayerSetupScreenLambda17(state, enabled)
    scope.launch {
        settingsRepository.saveSetting2(enabled, settings.value)
    }
}

private fun toggleSetting3(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    settingsRepository: SettingsRepository,
    settings: State<*>,
    enabled: Boolean,
) {
    SoundPoolManager.playClick()
    PlayerSetupScreenLambda20(state, enabled)
    scope.launch {
        settingsRepository.saveSetting3(enabled, settings.value)
    }
}

private fun toggleSetting4(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    settingsRepository: SettingsRepository,
    settings: State<*>,
    enabled: Boolean,
) {
    SoundPoolManager.playClick()
    PlayerSetupScreenLambda23(state, enabled)
    scope.launch {
        settingsRepository.saveSetting4(enabled, settings.value)
    }
}

private fun toggleSetting5(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    settingsRepository: SettingsRepository,
    settings: State<*>,
    enabled: Boolean,
) {
    SoundPoolManager.playClick()
    PlayerSetupScreenLambda26(state, enabled)
    scope.launch {
        settingsRepository.saveSetting5(enabled, settings.value)
    }
}

private fun toggleSetting6(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    settingsRepository: SettingsRepository,
    settings: State<*>,
    enabled: Boolean,
) {
    SoundPoolManager.playClick()
    PlayerSetupScreenLambda29(state, enabled)
    scope.launch {
        settingsRepository.saveSetting6(enabled, settings.value)
    }
}

private fun placeTile(
    fallbackFirst: Int,
    fallbackSecond: Int,
    function: (Int, Int, List<Player>, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean) -> Unit,
    gridIndexState: MutableIntState,
    playersState: MutableState<List<Player>>,
    setting1State: MutableState<Boolean>,
    setting2State: MutableState<Boolean>,
    setting3State: MutableState<Boolean>,
    setting4State: MutableState<Boolean>,
    setting5State: MutableState<Boolean>,
    setting6State: MutableState<Boolean>,
) {
    // The place sound plays even when the selection falls back to the given size.
    SoundPoolManager.playPlace()
    val pair: Pair<Int, Int>
    // Use the selected grid size, or the given size when the selection is out of range.
    if (PlayerSetupScreenLambda7(gridIndexState) < GRIDS.size) {
        pair = GRIDS[PlayerSetupScreenLambda7(gridIndexState)]
    } else {
        pair = Pair(fallbackFirst, fallbackSecond)

    }
    val first =pair.first
    val second = pair.second
    // The six flags go in setting1 to setting6 order, so the receiving function's Boolean
    // parameters must keep that same order.
    function.invoke(
        first,
        second,
        PlayerSetupScreenLambda10(playersState),
        PlayerSetupScreenLambda13(setting1State),
        PlayerSetupScreenLambda16(setting2State),
        PlayerSetupScreenLambda19(setting3State),
        PlayerSetupScreenLambda22(setting4State),
        PlayerSetupScreenLambda25(setting5State),
        PlayerSetupScreenLambda28(setting6State)
    )
}

@Composable
fun PremiumPlayerSetupRow(
    player: Player,
    index: Int,
    otherPlayersColors: Set<Long>,
    onPlayerChange: (Player) -> Unit,
) {
    // Find which palette entry corresponds to this player's colour, fall back to position.
    val paletteIndex = PlayerPalette.indexOfFirst { it.main.value.toLong() == player.colorHex }
        .takeIf { it >= 0 } ?: (index % PlayerPalette.size)
    // With four palette entries, a player whose colour matches none at index 5 gets entry 1. An
    // empty palette makes the modulo throw ArithmeticException.
    val entry = PlayerPalette[paletteIndex]
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = VoidElevated.copy(alpha = 0.55f)
        ),
        border = BorderStroke(
            1.dp,
            Brush.linearGradient(listOf(entry.main, entry.glow))
        )
    ) {
        // The card scope is passed on so the row content is laid out inside this card.
        PremiumPlayerSetupRowLambda2(entry, player, onPlayerChange, otherPlayersColors, index, this)
    }
}
