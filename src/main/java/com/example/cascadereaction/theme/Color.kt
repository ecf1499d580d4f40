package com.example.cascadereaction.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// ═══════════════════════════════════════════════════════════════════
// CASCADE REACTION — Color Palette
// "Deep Void" Theme — Dark game board + neon chain reactions
// ═══════════════════════════════════════════════════════════════════

// ─── Background Layers ───
val VoidBlack = Color(0xFF08090D)           // Main background
val VoidSurface = Color(0xFF0E1017)          // Slightly lifted surfaces
val VoidElevated = Color(0xFF161921)         // Cards, raised panels
val VoidOverlay = Color(0xFF1E212D)          // Overlays, dialogs
val VoidGlass = Color(0xFF252836)            // Glass-morphism tints

// ─── Accent Colors ───
val AccentCyan = Color(0xFF00FFCC)           // Primary interactive
val AccentCyanDim = Color(0xFF00B899)        // Dimmed cyan
val AccentMagenta = Color(0xFFFF00CC)        // Secondary accent action
val AccentMagentaDim = Color(0xFFBF0099)     // Dimmed magenta
val AccentPurple = Color(0xFF7C5CFF)         // Tertiary accent
val AccentPurpleDim = Color(0xFF5A3ECA)      // Dimmed purple
val AccentBlue = Color(0xFF4D7CFF)           // Blue accent

// ─── Text Colors ───
val TextPrimary = Color(0xFFF0F2FF)          // Primary text
val TextSecondary = Color(0xFFA0A4B8)        // Secondary/dimmed text
val TextMuted = Color(0xFF636880)            // Muted text, hints

// ─── Structure ───
val OutlineDark = Color(0xFF2D3142)          // Borders, dividers

val OutlineGlow = Color(0xFF3D4160)          // Glowing borders

// ─── Status ───
val ErrorRed = Color(0xFFFF4466)
val ErrorRedDim = Color(0xFF991133)

// ─── Player Colors — NEON CHAIN REACTION ───
// Each player has: main (fill), glow (highlight), shade (dark edge)
data class PlayerColorSet(
    val main: Color,
    val glow: Color,
    val shade: Color,
)

/**
 * List position is the player index, and the order must match PlayerColorNames. Entry 11's main
 * equals AccentPurple.
 */
val PlayerPalette = listOf(
    // 0. Cherry (Red)
    PlayerColorSet(
        main = Color(0xFFFF4D5E),
        glow = Color(0xFFFF8A94),
        shade = Color(0xFFB8253A),
    ),
    // 1. Electric (Blue)
    PlayerColorSet(
        main = Color(0xFF4D8AFF),
        glow = Color(0xFF8AB4FF),
        shade = Color(0xFF2555BF),
    ),
    // 2. Emerald (Green)
    PlayerColorSet(
        main = Color(0xFF46D17A),
        glow = Color(0xFF80E8A8),
        shade = Color(0xFF25944C),
    ),
    // 3. Gold (Yellow)
    PlayerColorSet(
        main = Color(0xFFFFD23F),
        glow = Color(0xFFFFE17A),
        shade = Color(0xFFBF9A1A),
    ),
    // 4. Tangerine (Orange)
    PlayerColorSet(
        main = Color(0xFFFF9F40),
        glow = Color(0xFFFFBF7A),
        shade = Color(0xFFBF7020),
    ),
    // 5. Amethyst (Violet)
    PlayerColorSet(
        main = Color(0xFFA970FF),
        glow = Color(0xFFC9A0FF),
        shade = Color(0xFF7840BF),
    ),
    // 6. Fuchsia (Magenta)
    PlayerColorSet(
        main = Color(0xFFFF6FD8),
        glow = Color(0xFFFFA0E8),
        shade = Color(0xFFBF40A0),
    ),
    // 7. Cyan (Teal)
    PlayerColorSet(
        main = Color(0xFF35E0E0),
        glow = Color(0xFF70F0F0),
        shade = Color(0xFF1AA8A8),
    ),
    // 8. Hot Pink
    PlayerColorSet(
        main = Color(0xFFFF3FB0),
        glow = Color(0xFFFF7ACC),
        shade = Color(0xFFBF2080),
    ),
    // 9. Seafoam (Mint)
    PlayerColorSet(
        main = Color(0xFF2FD0B0),
        glow = Color(0xFF70E8D0),
        shade = Color(0xFF1A9878),
    ),
    // 10. Lime (Chartreuse)
    PlayerColorSet(
        main = Color(0xFFB6FF3F),
        glow = Color(0xFFD0FF7A),
        shade = Color(0xFF80BF1A),
    ),
    // 11. Violet (Indigo)
    PlayerColorSet(
        main = Color(0xFF7C5CFF),
        glow = Color(0xFFA88AFF),
        shade = Color(0xFF5030BF),
    ),
    // 12. Ghost (White)
    PlayerColorSet(
        main = Color(0xFFE8EAFF),
        glow = Color(0xFFFFFFFF),
        shade = Color(0xFFB0B4D0),
    ),
)

/**
 * These lists are derived, so position i in each of them is always the same player as
 * PlayerPalette[i].
 */
val PlayerColors = PlayerPalette.map { it.main }
val PlayerGlowColors = PlayerPalette.map { it.glow }
val PlayerShadeColors = PlayerPalette.map { it.shade }

/**
 * This list is kept by hand and does not wrap. It must stay 13 entries long and in PlayerPalette's
 * order, or names will not match their colors.
 */
val PlayerColorNames = listOf(
    "Cherry", "Electric", "Emerald", "Gold", "Tangerine",
    "Amethyst", "Fuchsia", "Cyan", "Hot Pink", "Seafoam",
    "Lime", "Violet", "Ghost",
)

// ─── Gradient Presets ───
val GradientCyanBlue = Brush.horizontalGradient(
    colors = listOf(AccentCyan, AccentBlue),
)

val GradientPinkPurple = Brush.horizontalGradient(
    colors = listOf(AccentMagenta, AccentPurple),
)

val GradientBackground = Brush.verticalGradient(
    colors = listOf(VoidBlack, Color(0xFF0C0D18), VoidSurface),
)

/**
 * Low alpha keeps the border faint over dark panels. Cyan is drawn at 30% and magenta at 15%.
 */
val GradientCardBorder = Brush.linearGradient(
    colors = listOf(
        AccentCyan.copy(alpha = 0.3f),
        AccentMagenta.copy(alpha = 0.15f),
    ),
)

/**
 * Both stops are translucent, so whatever lies beneath shows through.
 */
val GradientGlassSurface = Brush.verticalGradient(
    colors = listOf(VoidGlass.copy(alpha = 0.6f), VoidElevated.copy(alpha = 0.4f)),
)

// ═══════════════════════════════════════════════════════════════════
// THEME: Cyber Grid (Tech · Data · Digital World)
// ═══════════════════════════════════════════════════════════════════

val CyberBlack = Color(0xFF020402)            // Deep terminal black
val CyberGreen = Color(0xFF00FF44)            // Matrix green data
val CyberGreenDim = Color(0xFF00330E)         // Dimmed green glow
val CyberOrange = Color(0xFFFF5500)           // Digital construct energy
val CyberOrangeDim = Color(0xFF4D1A00)        // Dimmed orange glow
val CyberGridBorder = Color(0xFF004D11)      // Grid overlay lines

val GradientCyberGreen = Brush.horizontalGradient(
    colors = listOf(CyberGreen, CyberOrange),
)

// ═══════════════════════════════════════════════════════════════════
// THEME: Lava Core (Volcanic · Elemental · Molten Energy)
// ═══════════════════════════════════════════════════════════════════

val LavaStone = Color(0xFF0D0A08)             // Volcanic dark stone
val LavaStoneElevated = Color(0xFF1A1410)     // Elevated volcanic surfaces
val LavaGlow = Color(0xFF5A1E00)             // Heated magma amber
val LavaOrange = Color(0xFFFF4D00)            // Molten lava orange
val LavaOrangeDim = Color(0xFF992E00)         // Dimmed lava glow
val LavaRed = Color(0xFFFF0033)              // Fire blast red

/**
 * LavaStone at both ends makes the glow peak in the middle and fade out at the edges.
 */
val GradientLavaCore = Brush.verticalGradient(
    colors = listOf(LavaStone, LavaGlow, LavaStone),
)

/**
 * Helper to get the horizontal gradient for a specific player.
 * Uses main → shade.
 */
fun playerGradient(index: Int): Brush {
    // The modulo wraps indices past the palette, so index 13 gets Cherry again. A negative index
    // gives a negative remainder and throws.
    val palette = PlayerPalette[index % PlayerPalette.size]
    return Brush.horizontalGradient(
        colors = listOf(palette.main, palette.shade),
    )
}
