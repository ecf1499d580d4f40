/*
 * Shows the app's screens from a single back stack that starts at Menu. Screens get callbacks that
 * push keys onto the stack to go forward and pop it to go back, and NavDisplay renders the top key
 * through the entry provider. Separate push and pop animations give Game a zoom and other screens
 * a horizontal slide. Sound and music are also kept in step with the stored settings here.
 */
package com.example.cascadereaction

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.example.cascadereaction.audio.MusicSynthesizer
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.data.GameSettings
import com.example.cascadereaction.ui.screens.GameScreen
import com.example.cascadereaction.ui.screens.MenuScreen
import com.example.cascadereaction.ui.screens.PlayerSetupScreen
import com.example.cascadereaction.ui.screens.PuzzleScreen
import com.example.cascadereaction.ui.screens.SettingsScreen
import com.example.cascadereaction.ui.screens.StatsScreen
import com.example.cascadereaction.ui.theme.MotionTokens

@Composable
fun MainNavigation() {
    // Every screen callback below shares this stack: add pushes a screen and removeLastOrNull pops
    // one. removeLastOrNull returns null on an empty stack rather than throwing.
    val backStack = rememberNavBackStack(Menu)
    val easeOutDecel = MotionTokens.EaseOutDecel
    val easeInAccel = MotionTokens.EaseInAccel

    val app = CascadeReactionApplication.instance

    // Until the settings flow emits, GameSettings() defaults are used, so the effect below may run
    // first with defaults and again once stored values arrive.
    val settings by app.settingsRepository.settingsFlow.collectAsState(initial = GameSettings())
    val sound = settings.sound
    val musicVolume = settings.musicVolume
    // Keyed on sound and musicVolume, so it reruns only when one of them changes. Mute and volume
    // are set before start or stop, so music starts at the stored volume. With sound off, music is
    // stopped, so the volume only matters while sound is on.
    LaunchedEffect(sound, musicVolume) {
        SoundPoolManager.setMuted(!settings.sound)
        MusicSynthesizer.setVolume(settings.musicVolume)
        if (settings.sound) MusicSynthesizer.start() else MusicSynthesizer.stop()
    }

    // System back and each screen's back callback both pop the top entry, so returning always goes
    // to whichever screen pushed the current one.
    NavDisplay(
        backStack = backStack,
        onBack = { backStack.removeLastOrNull() },
        transitionSpec = {
            val isEnteringGame = targetState.key is Game
            val isEnteringStats = targetState.key is Stats || targetState.key is Settings || targetState.key is PlayerSetup
            if (isEnteringGame) {
                // Pushing Game zooms it in from 90% while the old screen grows to 110% and fades,
                // so the game appears to come out from behind the menu.
                scaleIn(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeOutDecel), initialScale = 0.9f) +
                    fadeIn(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeOutDecel)) togetherWith
                    scaleOut(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeInAccel), targetScale = 1.1f) +
                    fadeOut(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeInAccel))
            } else if (isEnteringStats) {
                // The new screen starts a full width to the right. For example, at 1080 px wide it
                // starts at x = 1080 and ends at 0.
                slideInHorizontally(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeOutDecel)) { it } +
                    fadeIn(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeOutDecel)) togetherWith
                    // The outgoing screen moves only a third of the width left (to -360 at 1080
                    // px), and in 240 ms rather than SCREEN_TRANSITION, so the incoming screen
                    // ends up on top.
                    slideOutHorizontally(animationSpec = tween(240, easing = easeInAccel)) { -it / 3 } +
                    fadeOut(animationSpec = tween(240, easing = easeInAccel))
            } else {
                slideInHorizontally(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeOutDecel)) { it } +
                    fadeIn(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeOutDecel)) togetherWith
                    slideOutHorizontally(animationSpec = tween(240, easing = easeInAccel)) { -it / 3 } +
                    fadeOut(animationSpec = tween(240, easing = easeInAccel))
            }
        },
        popTransitionSpec = {
            val isPoppingFromGame = initialState.key is Game
            val isPoppingFromStats = initialState.key is Stats || initialState.key is Settings || initialState.key is PlayerSetup
            if (isPoppingFromGame) {
                // Leaving Game reverses its push: the revealed screen shrinks back from 110% while
                // Game shrinks to 90% and fades.
                scaleIn(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeOutDecel), initialScale = 1.1f) +
                    fadeIn(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeOutDecel)) togetherWith
                    scaleOut(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeInAccel), targetScale = 0.9f) +
                    fadeOut(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeInAccel))
            } else if (isPoppingFromStats) {
                // The mirror of the forward slide: the revealed screen returns from a third of the
                // width left, and the popped screen exits a full width to the right.
                slideInHorizontally(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeOutDecel)) { -it / 3 } +
                    fadeIn(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeOutDecel)) togetherWith
                    slideOutHorizontally(animationSpec = tween(240, easing = easeInAccel)) { it } +
                    fadeOut(animationSpec = tween(240, easing = easeInAccel))
            } else {
                slideInHorizontally(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeOutDecel)) { -it / 3 } +
                    fadeIn(animationSpec = tween(MotionTokens.SCREEN_TRANSITION, easing = easeOutDecel)) togetherWith
                    slideOutHorizontally(animationSpec = tween(240, easing = easeInAccel)) { it } +
                    fadeOut(animationSpec = tween(240, easing = easeInAccel))
            }
        },

        entryProvider = entryProvider {
            // The quick-start game passes only width, height and players, so every other Game
            // parameter keeps its default.
            entry<Menu> {
                MenuScreen(
                    onNavigateToGame = { gridWidth, gridHeight, players ->
                        backStack.add(Game(gridWidth, gridHeight, players))
                    },
                    onNavigateToStats = { backStack.add(Stats) },
                    onNavigateToSettings = { backStack.add(Settings) },
                    onNavigateToPlayerSetup = { backStack.add(PlayerSetup) },
                    onNavigateToPuzzleSelector = { backStack.add(PuzzleSelector) },
                    modifier = Modifier.fillMaxSize()
                )
            }
            // Game's own key fields drive the screen, so a game launched from Menu, PlayerSetup or
            // PuzzleSelector is set up the same way. Exiting pops back to whichever of those
            // pushed it.
            entry<Game> { key ->
                GameScreen(
                    gridWidth = key.gridWidth,
                    gridHeight = key.gridHeight,
                    players = key.players,
                    useObstacles = key.useObstacles,
                    usePortals = key.usePortals,
                    useToroidal = key.useToroidal,
                    useFogOfWar = key.useFogOfWar,
                    useBlitzTimer = key.useBlitzTimer,
                    useRadioactive = key.useRadioactive,
                    isPuzzleMode = key.isPuzzleMode,
                    puzzleTargetMoves = key.puzzleTargetMoves,
                    puzzleCells = key.puzzleCells,
                    onExitGame = { backStack.removeLastOrNull() },
                    modifier = Modifier.fillMaxSize()
                )
            }
            // Stats only needs a way back; it takes no arguments from the key.
            entry<Stats> {
                StatsScreen(onNavigateBack = { backStack.removeLastOrNull() }, modifier = Modifier.fillMaxSize())
            }
            // Settings changes reach the settings flow above, which is how sound and music react
            // without this entry passing anything.
            entry<Settings> {
                SettingsScreen(onBack = { backStack.removeLastOrNull() }, modifier = Modifier.fillMaxSize())
            }
            // The nine values go to Game by position, so their order here must match Game's
            // parameter order.
            entry<PlayerSetup> {
                PlayerSetupScreen(
                    onNavigateToGame = { width, height, players, obstacles, portals, toroidal, fog, blitz, radioactive ->
                        backStack.add(Game(width, height, players, obstacles, portals, toroidal, fog, blitz, radioactive))
                    },
                    onNavigateBack = { backStack.removeLastOrNull() },
                    modifier = Modifier.fillMaxSize()
                )
            }
            // Puzzle games pass radioactive as false and then name the three puzzle fields. The
            // eight values before them are positional, like the PlayerSetup entry.
            entry<PuzzleSelector> {
                PuzzleScreen(
                    onNavigateToGame = { width, height, players, obstacles, portals, toroidal, fog, blitz, puzzleMode, targetMoves, cells ->
                        backStack.add(Game(width, height, players, obstacles, portals, toroidal, fog, blitz, false, isPuzzleMode = puzzleMode, puzzleTargetMoves = targetMoves, puzzleCells = cells))
                    },
                    onNavigateBack = { backStack.removeLastOrNull() },
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    )
}
