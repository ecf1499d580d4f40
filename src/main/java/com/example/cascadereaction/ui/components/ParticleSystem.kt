/*
 * Draws six full-screen animated backdrop effects on a Compose Canvas. Each composable runs one or
 * two linear infinite transitions as a clock and builds a randomized list of spec objects once
 * with remember. On every frame it maps each spec's ratios and the clock value to pixel positions,
 * sizes and alphas. The ambient, lava and lumi effects drift glows upward with wrap-around and a
 * sine sway; cyber drops rectangles with trails; confetti tints sparks from a caller color; aurora
 * fills three sine-wave bands. The composables share no state, and only cyber draws new random
 * values per frame, for its flicker.
 */
package com.example.cascadereaction.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import com.example.cascadereaction.theme.AccentCyan
import com.example.cascadereaction.theme.AccentMagenta
import com.example.cascadereaction.theme.AccentPurple
import com.example.cascadereaction.theme.CyberGreen
import com.example.cascadereaction.theme.CyberOrange
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

// ========== Ambient Particles ==========

@Composable
fun AmbientParticles(
    modifier: Modifier = Modifier,
    particleCount: Int = 24,
    baseColor1: Color = AccentCyan,
    baseColor2: Color = AccentMagenta,
    baseColor3: Color = AccentPurple
) {
    // One transition hosts both clocks, so they start together but loop independently.
    val infinite = rememberInfiniteTransition(label = "ambient")
    // Runs from 0 to 1 over 30 seconds and then jumps back to 0; multiplying by 6.28 (about 2π)
    // later turns it into whole sine cycles per loop.
    val time by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(30000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "time"
    )
    // A second clock with a 23-second period drives the sway, so the sway does not repeat in step
    // with the drift and pulse.
    val time2 by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(23000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "time2"
    )

    // Keyless remember: the list is built once per composition, so later changes to particleCount
    // or the base colors do not rebuild it.
    val particles = remember {
        // Every value comes from Random.nextFloat() in [0, 1), scaled and offset into a range,
        // e.g. times 18 plus 6 gives [6, 24).
        List(particleCount) { i ->
            val colorIndex = i % 3
            ParticleSpec(
                Random.nextFloat(),
                Random.nextFloat(),
                Random.nextFloat() * 18f + 6f,
                Random.nextFloat() * 0.12f + 0.04f,
                Random.nextFloat() * 0.3f + 0.15f,
                Random.nextFloat() * 0.02f + 0.005f,
                Random.nextFloat() * 2f + 1f,
                when (colorIndex) {
                    // Colors cycle by index modulo 3, so the three base colors stay within one
                    // particle of an even split.
                    0 -> baseColor1
                    1 -> baseColor2
                    else -> baseColor3
                },
                Random.nextFloat() * 6.28f
            )
        }
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        // Kotlin's float % keeps the dividend's sign, so a negative result gets the height added
        // back. Example: height 1000, yRatio 0.1, time 0.5, driftSpeed 0.3 gives 100 − 150 = −50,
        // which wraps to 950, so particles rise and re-enter at the bottom.
        particles.forEach { p ->
            val yFloat = ((p.yRatio * size.height - time * size.height * p.driftSpeed) % size.height)
                .let { if (it < 0f) it + size.height else it }

            // The phase offset doubles as a random sway offset, so particles sharing a frequency
            // still sway out of step.
            val xSway = sin(time2 * p.wobbleFrequency * 6.28f + p.pulsePhase) *
                    size.width * p.wobbleAmplitude
            val baseX = p.xRatio * size.width + xSway
            // Clamping keeps the glow centre on screen; a particle whose sway would carry it past
            // an edge rides along that edge instead.
            val cx = baseX.coerceIn(0f, size.width)

            // Two pulse cycles per 30-second loop scale the radius between 0.8 and 1.2 times its
            // base.
            val pulse = 1f + 0.2f * sin(time * 6.28f * 2f + p.pulsePhase)
            // density converts the dp-based radius to pixels for this Canvas.
            val radius = p.radiusDp * density * pulse
            // Opacity swings between 0.2 and 1.0 of baseAlpha, once per loop.
            val alphaPulse = 0.6f + 0.4f * sin(time * 6.28f + p.pulsePhase)
            val alpha = p.baseAlpha * alphaPulse

            val glowFactor = 2.5f
            // The gradient radius matches the circle radius, so the glow fades to transparent
            // exactly at the circle's edge with no hard rim.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        p.color.copy(alpha = alpha),
                        p.color.copy(alpha = alpha * 0.3f),
                        Color.Transparent
                    ),
                    center = Offset(cx, yFloat),
                    radius = radius * glowFactor
                ),
                radius = radius * glowFactor,
                center = Offset(cx, yFloat)
            )
        }
    }
}

// ========== Lava Particles ==========

@Composable
fun LavaParticles(
    modifier: Modifier = Modifier,
    particleCount: Int = 30
) {
    // A 15-second loop makes these embers move twice as fast as the ambient drift.
    val infinite = rememberInfiniteTransition(label = "lava")
    val time by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(15000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "time"
    )

    // Same construction as the ambient list but with smaller radii, faster drift and warm fixed
    // colors, chosen by index modulo 3.
    val particles = remember {
        List(particleCount) { i ->
            val colorIndex = i % 3
            ParticleSpec(
                Random.nextFloat(),
                Random.nextFloat(),
                Random.nextFloat() * 4f + 1.5f,
                Random.nextFloat() * 0.3f + 0.1f,
                Random.nextFloat() * 0.5f + 0.3f,
                Random.nextFloat() * 0.04f + 0.01f,
                Random.nextFloat() * 4f + 2f,
                when (colorIndex) {
                    0 -> Color(0xFFFF2200)
                    1 -> Color(0xFFFF6600)
                    else -> Color(0xFFFFCC00)
                },
                Random.nextFloat() * 6.28f
            )
        }
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        // The same upward wrap as the ambient effect, but one clock drives both drift and sway.
        particles.forEach { p ->
            val yFloat = ((p.yRatio * size.height - time * size.height * p.driftSpeed) % size.height)
                .let { if (it < 0f) it + size.height else it }

            val xSway = sin(time * p.wobbleFrequency * 6.28f + p.pulsePhase) *
                    size.width * p.wobbleAmplitude
            val baseX = p.xRatio * size.width + xSway
            val cx = baseX.coerceIn(0f, size.width)

            // No radius pulse here; only opacity flickers.
            val radius = p.radiusDp * density
            // Three flicker cycles per loop keep opacity between 0.4 and 1.0 of baseAlpha.
            val alphaPulse = 0.7f + 0.3f * sin(time * 6.28f * 3f + p.pulsePhase)
            val alpha = p.baseAlpha * alphaPulse
            // The wider glow and the lower 0.2 middle stop give a softer, larger halo than the
            // ambient glow.
            val glowFactor = 3f

            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        p.color.copy(alpha = alpha),
                        p.color.copy(alpha = alpha * 0.2f),
                        Color.Transparent
                    ),
                    center = Offset(cx, yFloat),
                    radius = radius * glowFactor
                ),
                radius = radius * glowFactor,
                center = Offset(cx, yFloat)
            )
        }
    }
}

// ========== Cyber Particles ==========

@Composable
fun CyberParticles(
    modifier: Modifier = Modifier,
    particleCount: Int = 20
) {
    val infinite = rememberInfiniteTransition(label = "cyber")
    val time by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(12000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "time"
    )

    // The list is built once; blocks alternate the two accent colors by even or odd index.
    val blocks = remember {
        List(particleCount) { i ->
            CyberBlockSpec(
                Random.nextFloat(),
                Random.nextFloat(),
                Random.nextFloat() * 6f + 3f,
                Random.nextFloat() * 12f + 4f,
                Random.nextFloat() * 0.6f + 0.4f,
                Random.nextFloat() * 0.25f + 0.08f,
                when (i % 2) {
                    0 -> CyberGreen
                    else -> CyberOrange
                }
            )
        }
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        // The clock is added here, so blocks fall downward. Because both terms are non-negative,
        // the % result is already inside [0, height).
        blocks.forEach { b ->
            val yFloat = ((b.yRatio * size.height + time * size.height * b.fallSpeed) % size.height)
                .let { if (it > size.height) it - size.height else it }
            // x stays fixed; blocks fall straight down.
            val xFloat = b.xRatio * size.width

            val w = b.widthDp * density
            val h = b.heightDp * density

            // Occasional random flicker
            val flicker = if (Random.nextFloat() > 0.95f) 0.1f else 1f
            // The flicker is drawn fresh on every draw pass, so each block drops to 10 percent
            // opacity on about 5 percent of frames, independently of the others.
            val blockAlpha = b.baseAlpha * flicker

            // topLeft is the falling position, so a block can extend below the bottom edge by up
            // to its height.
            drawRect(
                color = b.color.copy(alpha = blockAlpha),
                topLeft = Offset(xFloat, yFloat),
                size = Size(w, h)
            )

            // The trail starts at 40 percent of the block's current alpha, so it dims along with
            // the flicker.
            val trailBrush = Brush.verticalGradient(
                colors = listOf(
                    b.color.copy(alpha = 0.4f * blockAlpha),
                    Color.Transparent
                )
            )
            // The trail sits directly above the block, 1.5 block-heights tall.
            drawRect(
                brush = trailBrush,
                topLeft = Offset(xFloat, yFloat - h * 1.5f),
                size = Size(w, h * 1.5f)
            )
        }
    }
}

// ========== Confetti Shower ==========

@Composable
fun ConfettiShower(
    color: Color,
    modifier: Modifier = Modifier,
    particleCount: Int = 40
) {
    // An 8-second loop, the shortest of the effects here.
    val infinite = rememberInfiniteTransition(label = "confetti")
    val time by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(8000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "confetti_time"
    )

    // Built once. The second value is negative, down to −0.3, which delays a particle's first
    // appearance within each loop.
    val particles = remember {
        List(particleCount) {
            ConfettiSpec(
                Random.nextFloat(),
                -(Random.nextFloat() * 0.3f),
                Random.nextFloat() * 0.5f + 0.4f,
                Random.nextFloat() * 0.03f + 0.01f,
                Random.nextFloat() * 3f + 1f,
                Random.nextFloat() * 6f + 3f,
                Random.nextFloat() * 360f,
                Random.nextFloat() * 400f - 200f,
                Random.nextFloat() * 40f - 20f,
                Random.nextFloat() * 0.5f + 0.5f
            )
        }
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        // Precedence is left to right, so this is ((start + time·fallSpeed)·height·1.5) %
        // (height·1.3). Example: height 1000, start −0.1, fallSpeed 0.6, time 0.5 gives 0.2·1500 =
        // 300, and 300 % 1300 = 300.
        particles.forEach { p ->
            val yFloat = (p.startYRatio + time * p.fallSpeed) * size.height * 1.5f % (size.height * 1.3f)

            // Skips only this particle for this frame. Negative values (before entry) and values
            // in the extra 0.3·height past the bottom are not drawn, which gives a gap before the
            // particle reappears.
            if (yFloat < 0f || yFloat > size.height) return@forEach

            val sinX = sin(time * p.swayFreq * 6.28f) * size.width * p.sway
            val baseX = p.xRatio * size.width + sinX
            // Unlike the drifting glows, x is not clamped, so sparks may sway off the sides.
            val cx = baseX
            val cy = yFloat

            // The spark radius is in pixels; the glow below uses three times this.
            val pw = p.size * density

            // Fade out over the bottom fifth of the canvas
            val fade = if (cy > size.height * 0.8f) {
                ((size.height - cy) / (size.height * 0.2f)).coerceIn(0f, 1f)
            } else {
                // Above 80 percent of the height, fade falls linearly, e.g. at 900 of 1000 it is
                // (1000 − 900)/200 = 0.5.
                1f
            }

            // hueShift pushes red up and blue down by hueShift/255 and green by about half as
            // much, clamped to [0, 1], so sparks vary around the caller's color.
            val confColor = Color(
                red = (color.red + p.hueShift / 255f).coerceIn(0f, 1f),
                green = (color.green + p.hueShift / 500f).coerceIn(0f, 1f),
                blue = (color.blue - p.hueShift / 255f).coerceIn(0f, 1f),
                alpha = p.alpha * fade
            )

            // Draw as spark
            drawCircle(
                color = confColor,
                radius = pw,
                center = Offset(cx, cy)
            )

            // Tiny glow
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        confColor.copy(alpha = fade * 0.3f),
                        Color.Transparent
                    ),
                    center = Offset(cx, cy),
                    radius = pw * 3f
                ),
                radius = pw * 3f,
                center = Offset(cx, cy)
            )
        }
    }
}

// ========== Lumi Particles ==========

@Composable
fun LumiParticles(
    modifier: Modifier = Modifier,
    particleCount: Int = 22
) {
    // A 20-second loop shared by drift, sway and both pulses.
    val infinite = rememberInfiniteTransition(label = "lumi")
    val time by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(20000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "lumi_time"
    )

    // Same layout as the ambient list, with magenta, cyan and orange chosen by index modulo 3.
    val particles = remember {
        List(particleCount) { i ->
            val colorIndex = i % 3
            ParticleSpec(
                Random.nextFloat(),
                Random.nextFloat(),
                Random.nextFloat() * 6f + 3f,
                Random.nextFloat() * 0.2f + 0.06f,
                Random.nextFloat() * 0.25f + 0.15f,
                Random.nextFloat() * 0.03f + 0.01f,
                Random.nextFloat() * 3f + 1.5f,
                when (colorIndex) {
                    0 -> Color(0xFFFF00CC)
                    1 -> Color(0xFF00FFFF)
                    else -> Color(0xFFFF8800)
                },
                Random.nextFloat() * 6.28f
            )
        }
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        // Upward drift with the same negative-remainder wrap as the ambient effect.
        particles.forEach { p ->
            val yFloat = ((p.yRatio * size.height - time * size.height * p.driftSpeed) % size.height)
                .let { if (it < 0f) it + size.height else it }

            val xSway = sin(time * p.wobbleFrequency * 6.28f + p.pulsePhase) *
                    size.width * p.wobbleAmplitude
            val baseX = p.xRatio * size.width + xSway
            val cx = baseX.coerceIn(0f, size.width)

            // Four quick pulse cycles per loop, scaling the radius between 0.85 and 1.15.
            val pulse = 1f + 0.15f * sin(time * 6.28f * 4f + p.pulsePhase)
            val radius = p.radiusDp * density * pulse
            // Opacity ranges from 0.4 to 1.0 of baseAlpha, once per loop.
            val alphaPulse = 0.7f + 0.3f * sin(time * 6.28f + p.pulsePhase)
            val alpha = p.baseAlpha * alphaPulse
            val glowFactor = 3f

            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        p.color.copy(alpha = alpha),
                        p.color.copy(alpha = alpha * 0.2f),
                        Color.Transparent
                    ),
                    center = Offset(cx, yFloat),
                    radius = radius * glowFactor
                ),
                radius = radius * glowFactor,
                center = Offset(cx, yFloat)
            )
        }
    }
}

// ========== Aurora Particles ==========

@Composable
fun AuroraParticles(modifier: Modifier = Modifier) {
    val infinite = rememberInfiniteTransition(label = "aurora")
    // The clock runs 0 to 6.28, so it feeds sin directly as a phase instead of being multiplied by
    // 6.28 like the other clocks.
    val wave by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 6.28f,
        animationSpec = infiniteRepeatable(
            animation = tween(18000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "aurora_wave"
    )

    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height

        // Three bands are drawn in order, so later bands paint over earlier ones.
        val waves = 3
        for (waveIdx in 0 until waves) {
            // Base alphas stay at 0.08 or lower so the stacked bands remain faint.
            val colorBase = when (waveIdx) {
                0 -> Color(0xFF00FFAA).copy(alpha = 0.08f)
                1 -> Color(0xFF00CCFF).copy(alpha = 0.07f)
                else -> Color(0xFF7F00FF).copy(alpha = 0.06f)
            }

            // A new path for each band: the wavy top edge, then down to the bottom corners to
            // close a filled region.
            val path = Path()
            val startY = h * 0.3f
            path.moveTo(0f, startY)

            // Samples every 20 pixels from 0 up to the width truncated to an integer; the last
            // sample can fall short of w.
            for (x in 0..w.toInt() step 20) {
                // Across the full width the phase advances 4 radians; each band is offset by 2
                // radians so the crests do not line up.
                val t = wave + x.toFloat() / w * 4f + waveIdx * 2f
                // Offsets are in raw pixels, not scaled by density: up to ±100 from the main sine
                // plus ±50 from a half-frequency cosine around 30 percent of the height.
                val y = sin(t) * 100f + startY + cos(t * 0.5f) * 50f
                path.lineTo(x.toFloat(), y)
            }
            // Drops from the last sample to the bottom-right corner, then runs along the bottom,
            // so the area under the wave is filled.
            path.lineTo(w, h)
            path.lineTo(0f, h)
            path.close()

            // The gradient starts at the base color at 20 percent of the height, passes a stop
            // with absolute alpha 0.1, and is transparent from 90 percent down.
            drawPath(
                path = path,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        colorBase,
                        colorBase.copy(alpha = 0.1f),
                        Color.Transparent
                    ),
                    startY = h * 0.2f,
                    endY = h * 0.9f
                )
            )
        }
    }
}
