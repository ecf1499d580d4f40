/*
 * CellOrbs draws one to four shaded spheres for a cell's orb count on a full-size Canvas and turns
 * them as a group around the cell center. A single infinite transition drives three floats (spin
 * angle, wobble phase and glow alpha), and they are read only inside the draw block. Once the cell
 * is critical, the spin gets faster, a small wobble offset is added and the glow alpha pulses.
 * Each sphere goes through drawPremiumSphere, which paints fixed layers in order, so later layers
 * cover earlier ones: aura, shadow, body, highlight, rim, emblem, outline.
 */
package com.example.cascadereaction.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp

import com.example.cascadereaction.engine.Emblem

import kotlin.math.cos
import kotlin.math.sin

/**
 * Renders the orbs inside a cell based on the orb count.
 * Orbs rotate continuously; at critical mass they rotate faster, wobble and pulse their glow.
 */
@Composable
fun CellOrbs(
    count: Int,
    capacity: Int,
    color: Color,
    glowColor: Color = color,
    emblem: Emblem = Emblem.NONE,
    modifier: Modifier = Modifier
) {
    // Returning before the transition is remembered means an empty cell creates no animations and
    // no Canvas.
    if (count <= 0) return

    // All three animations run even when the cell is not critical, and their values are just
    // ignored then. Example for isCritical: with capacity 4, a count of 3 or more is critical;
    // with capacity 1 or less, every non-empty cell is critical.
    val transition = rememberInfiniteTransition(label = "orb_animations")

    // A cell is critical when one more orb would make it reach capacity
    val isCritical = count >= (capacity - 1)
    
    // Rotation: one full turn, faster at critical mass
    val rotationAngle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = if (isCritical) 1200 else 3000,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotation"
    )

    // Wobble phase (one full cycle in radians), used for the critical-mass vibration
    val vibrationCycle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 6.2832f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 300, // 1 cycle per 300ms is approx 3.3 Hz.
                // Sine/cosine offsets are computed from the phase directly.
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "wobble_phase"
    )

    // Glow pulse: alpha transition 0.4 to 1.0
    val pulseAlpha by transition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 800,
                easing = FastOutSlowInEasing
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow_pulse"
    )

    // fillMaxSize is appended to the caller's modifier, so the Canvas always takes the whole space
    // its parent allows.
    Canvas(modifier = modifier.fillMaxSize()) {
        val centerX = size.width / 2f
        val centerY = size.height / 2f
        // Only the width sets the size, so in a non-square cell the height does not affect orb
        // size; a 60 px wide cell gives a radius of 10.2 px.
        val radius = size.width * 0.17f // Scale relative to the cell box

        // Apply custom vibration offset if at critical mass
        // The wobble offsets are in raw pixels, not dp, so their size does not scale with screen
        // density. They are added inside the rotate block, so the wobble direction turns with the
        // orbs.
        val offsetX = if (isCritical) {
            // The horizontal swing follows the phase directly, giving ±1.8 px once every 300 ms.
            sin(vibrationCycle) * 1.8f
        } else {
            0f
        }
        val offsetY = if (isCritical) {
            // Multiplying by 1.3 (a Double) makes the vertical term move faster than the
            // horizontal one, so the offset traces a looping figure rather than a plain ellipse;
            // the result is converted back to Float and scaled to ±1.2 px.
            cos(vibrationCycle * 1.3).toFloat() * 1.2f
        } else {
            0f
        }

        // Outside critical mass the glow stays at a fixed 0.3, and at critical mass it swings
        // between 0.4 and 1.0.
        val activeGlowAlpha = if (isCritical) pulseAlpha else 0.3f

        // Rotate all orbs around the cell center
        rotate(degrees = rotationAngle, pivot = Offset(centerX, centerY)) {
            // Any count of 4 or more falls into the else branch and draws exactly four spheres.
            when (count) {
                1 -> {
                    // Every branch adds the same wobble offset to each center, so the group shakes
                    // as one body.
                    drawPremiumSphere(Offset(centerX + offsetX, centerY + offsetY), radius, color, glowColor, activeGlowAlpha, emblem)
                }
                2 -> {
                    // The centers sit 1.7 radii apart, less than one diameter, so the two spheres
                    // overlap; with radius 10 the centers are at ±8.5 px.
                    val spread = radius * 0.85f
                    drawPremiumSphere(Offset(centerX - spread + offsetX, centerY + offsetY), radius, color, glowColor, activeGlowAlpha, emblem)
                    drawPremiumSphere(Offset(centerX + spread + offsetX, centerY + offsetY), radius, color, glowColor, activeGlowAlpha, emblem)
                }
                3 -> {
                    // The three centers lie on a ring of 0.9 radius, 120° apart, starting at angle
                    // 0 (right of center); because screen y grows downward, i = 1 lands
                    // lower-left.
                    val ringRadius = radius * 0.9f
                    for (i in 0 until 3) {
                        val angleRad = Math.toRadians(i * 120.0)
                        val sphereX = centerX + (ringRadius * cos(angleRad)).toFloat() + offsetX
                        val sphereY = centerY + (ringRadius * sin(angleRad)).toFloat() + offsetY
                        drawPremiumSphere(Offset(sphereX, sphereY), radius, color, glowColor, activeGlowAlpha, emblem)
                    }
                }
                else -> {
                    // The corners sit at ±0.9 radius on both axes, so neighbouring spheres are 1.8
                    // radii apart and overlap slightly.
                    val spread = radius * 0.9f
                    drawPremiumSphere(Offset(centerX - spread + offsetX, centerY - spread + offsetY), radius, color, glowColor, activeGlowAlpha, emblem) // TL
                    drawPremiumSphere(Offset(centerX + spread + offsetX, centerY - spread + offsetY), radius, color, glowColor, activeGlowAlpha, emblem) // TR
                    drawPremiumSphere(Offset(centerX - spread + offsetX, centerY + spread + offsetY), radius, color, glowColor, activeGlowAlpha, emblem) // BL
                    drawPremiumSphere(Offset(centerX + spread + offsetX, centerY + spread + offsetY), radius, color, glowColor, activeGlowAlpha, emblem) // BR
                }
            }
        }
    }
}

/**
 * Draws a shaded sphere with a glow aura, specular highlight, back-side shadow
 * and an optional emblem.
 */
private fun DrawScope.drawPremiumSphere(
    center: Offset,
    radius: Float,
    color: Color,
    glowColor: Color,
    alpha: Float,
    emblem: Emblem
) {
    val cx = center.x
    val cy = center.y

    // 1. Soft Volumetric Bloom (Glow Aura)
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                glowColor.copy(alpha = alpha * 0.25f),
                glowColor.copy(alpha = alpha * 0.08f),
                Color.Transparent
            ),
            center = center,
            radius = radius * 2.2f
        ),
        center = center,
        radius = radius * 2.2f
    )

    // 2. Core sphere with shading
    // Deep shadow on bottom-right side (backside of sphere)
    drawCircle(
        color = Color(
            red = (color.red * 0.3f).coerceIn(0f, 1f),
            green = (color.green * 0.3f).coerceIn(0f, 1f),
            blue = (color.blue * 0.3f).coerceIn(0f, 1f),
            alpha = 0.5f
        ),
        radius = radius * 0.9f,
        center = Offset(cx + radius * 0.12f, cy + radius * 0.15f)
    )

    // Each channel is scaled to a quarter to make the darkest tone at the far edge of the body
    // gradient.
    val darkRed = (color.red * 0.25f).coerceIn(0f, 1f)
    val darkGreen = (color.green * 0.25f).coerceIn(0f, 1f)
    val darkBlue = (color.blue * 0.25f).coerceIn(0f, 1f)

    // Both derived tones keep the input color's alpha, so a translucent orb stays translucent
    // through its whole gradient.
    val sphereColor = Color(
        red = darkRed,
        green = darkGreen,
        blue = darkBlue,
        alpha = color.alpha
    )
    val midColor = Color(
        red = (color.red * 0.7f).coerceIn(0f, 1f),
        green = (color.green * 0.7f).coerceIn(0f, 1f),
        blue = (color.blue * 0.7f).coerceIn(0f, 1f),
        alpha = color.alpha
    )

    // The gradient center is shifted up-left by 0.3 radius and spans 1.5 radii, so its four evenly
    // spaced stops run from white near the upper-left to the dark tone past the lower-right. The
    // circle of radius `radius` clips it to the sphere.
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                Color.White.copy(alpha = 0.6f), // Light highlight source
                color,
                midColor,
                sphereColor // Back side shadow
            ),
            center = Offset(cx - radius * 0.3f, cy - radius * 0.3f),
            radius = radius * 1.5f
        ),
        center = center,
        radius = radius
    )

    // 3. Small Sharp Specular Highlight
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                Color.White.copy(alpha = 0.85f),
                Color.White.copy(alpha = 0.15f),
                Color.Transparent
            ),
            center = Offset(cx - radius * 0.25f, cy - radius * 0.3f),
            radius = radius * 0.45f
        ),
        center = Offset(cx - radius * 0.25f, cy - radius * 0.3f),
        radius = radius * 0.45f
    )

    // 4. Rim light in the orb's own color
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                color.copy(alpha = 0.5f),
                Color.Transparent
            ),
            center = Offset(cx + radius * 0.35f, cy + radius * 0.35f),
            radius = radius * 0.5f
        ),
        center = Offset(cx + radius * 0.35f, cy + radius * 0.35f),
        radius = radius * 0.5f
    )

    // 5. Emblem
    val emblemStrokeWidth = 1.3.dp.toPx()
    // This translucent white is shared by every emblem, and the heart replaces its alpha with 0.8.
    val emblemColor = Color.White.copy(alpha = 0.75f)
    // NONE draws nothing here, but the outline below is still drawn.
    when (emblem) {
        Emblem.NONE -> {}
        Emblem.SATURN -> {
            // This rotation nests inside the caller's spin, so the ring's 30° tilt turns along
            // with the orbs; the 2.5-radius-wide ellipse reaches 0.25 radius past each side of the
            // sphere.
            rotate(degrees = 30f, pivot = center) {
                drawOval(
                    color = emblemColor,
                    topLeft = Offset(cx - radius * 1.25f, cy - radius * 0.2f),
                    size = Size(radius * 2.5f, radius * 0.4f),
                    style = Stroke(width = emblemStrokeWidth)
                )
            }
        }
        // A ring of 0.45 radius is crossed by four ticks running from 0.2 to 0.7 radius, which
        // leaves the middle open.
        Emblem.CROSSHAIR -> {
            drawCircle(
                color = emblemColor,
                radius = radius * 0.45f,
                center = center,
                style = Stroke(width = emblemStrokeWidth)
            )
            drawLine(emblemColor, Offset(cx, cy - radius * 0.7f), Offset(cx, cy - radius * 0.2f), strokeWidth = emblemStrokeWidth)
            drawLine(emblemColor, Offset(cx, cy + radius * 0.2f), Offset(cx, cy + radius * 0.7f), strokeWidth = emblemStrokeWidth)
            drawLine(emblemColor, Offset(cx - radius * 0.7f, cy), Offset(cx - radius * 0.2f, cy), strokeWidth = emblemStrokeWidth)
            drawLine(emblemColor, Offset(cx + radius * 0.2f, cy), Offset(cx + radius * 0.7f, cy), strokeWidth = emblemStrokeWidth)
        }
        Emblem.STAR -> {
            val starPath = Path()
            val outerR = radius * 0.55f
            val innerR = radius * 0.22f
            // The ten vertices alternate outer and inner radius every 36°; starting at -90° puts
            // vertex 0, an outer point, straight above the center because y grows downward.
            for (i in 0 until 10) {
                val r = if (i % 2 == 0) outerR else innerR
                val angle = Math.toRadians(i * 180.0 / 5 - 90.0)
                val px = cx + (r * cos(angle)).toFloat()
                val py = cy + (r * sin(angle)).toFloat()
                if (i == 0) starPath.moveTo(px, py) else starPath.lineTo(px, py)
            }
            starPath.close()
            drawPath(starPath, color = emblemColor, style = Stroke(width = emblemStrokeWidth))
        }
        // The box of side h is centered on the sphere (leftX + h/2 == cx). The path starts at the
        // top notch (cy - 0.22h), curves down the left side to the tip (cy + 0.35h) and returns up
        // the right side to the notch.
        Emblem.HEART -> {
            val heartPath = Path()
            val h = radius
            val leftX = cx - h / 2
            val topY = cy - h / 2
            heartPath.moveTo(leftX + h / 2, topY + h * 0.28f)
            heartPath.cubicTo(
                leftX + h * 0.15f, topY - h * 0.05f,
                leftX - h * 0.05f, topY + h * 0.35f,
                leftX + h / 2, topY + h * 0.85f
            )
            heartPath.cubicTo(
                leftX + h * 1.05f, topY + h * 0.35f,
                leftX + h * 0.85f, topY - h * 0.05f,
                leftX + h / 2, topY + h * 0.28f
            )
            drawPath(heartPath, color = emblemColor.copy(alpha = 0.8f), style = Stroke(width = emblemStrokeWidth))
        }
        // The three lobes of 0.16 radius sit 0.3 radius from center at 90°, 210° and 330°, where
        // 0.86 and 0.5 serve as the cosine and sine of 30°, and a ring of 0.33 radius joins them.
        Emblem.BIOHAZARD -> {
            val triRadius = radius * 0.16f
            val lobeDist = radius * 0.3f
            drawCircle(emblemColor, triRadius, Offset(cx, cy - lobeDist), style = Stroke(width = emblemStrokeWidth))
            drawCircle(emblemColor, triRadius, Offset(cx - lobeDist * 0.86f, cy + lobeDist * 0.5f), style = Stroke(width = emblemStrokeWidth))
            drawCircle(emblemColor, triRadius, Offset(cx + lobeDist * 0.86f, cy + lobeDist * 0.5f), style = Stroke(width = emblemStrokeWidth))
            drawCircle(emblemColor, radius * 0.33f, center, style = Stroke(width = emblemStrokeWidth))
        }
        // The angle steps from 0 to 540° by 15°, giving 37 points over one and a half turns, while
        // the distance from center grows linearly from 0 to 0.55 radius; the first point repeats
        // the moveTo point.
        Emblem.SPIRAL -> {
            drawPath(
                path = Path().apply {
                    moveTo(cx, cy)
                    for (a in 0..540 step 15) {
                        val rad = a / 540f * radius * 0.55f
                        val angle = Math.toRadians(a.toDouble())
                        lineTo(cx + (rad * cos(angle)).toFloat(), cy + (rad * sin(angle)).toFloat())
                    }
                },
                color = emblemColor,
                style = Stroke(width = emblemStrokeWidth)
            )
        }
    }

    // 6. Faint circular outline border
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                glowColor.copy(alpha = 0.3f),
                Color.Transparent
            ),
            center = center,
            radius = radius * 1.1f
        ),
        center = center,
        radius = radius * 1.05f,
        style = Stroke(width = 1.5.dp.toPx())
    )
}
