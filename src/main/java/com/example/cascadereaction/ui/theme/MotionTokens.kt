/*
 * Collects shared animation constants: integer durations and a stagger delay, cubic-bezier easing
 * curves, and Float spring specs whose damping ratios below 1 let each spring overshoot before
 * settling.
 */
package com.example.cascadereaction.ui.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.spring

object MotionTokens {
    // Durations
    const val CONTENT_FADE = 200
    const val SCREEN_TRANSITION = 320
    const val MICRO_INTERACTION = 150
    const val CASCADE_STEP = 80
    const val COUNTER_ANIM = 400

    // Stagger delays
    const val STAGGER_DELAY = 35

    // Easing curves
    val EaseOutDecel = CubicBezierEasing(0.05f, 0.7f, 0.1f, 1.0f)
    val EaseInAccel = CubicBezierEasing(0.3f, 0.0f, 0.8f, 0.15f)
    val EaseEmphasized = CubicBezierEasing(0.2f, 0.0f, 0.0f, 1.0f)

    // Spring specs
    val PressSpring = spring<Float>(
        dampingRatio = 0.6f,
        stiffness = 400f
    )

    /**
     * At damping 0.5, the lowest here, this spring overshoots its target the most.
     */
    val BounceSpring = spring<Float>(
        dampingRatio = 0.5f,
        stiffness = 200f
    )

    val EnterSpring = spring<Float>(
        dampingRatio = 0.7f,
        stiffness = 200f
    )

    val SelectSpring = spring<Float>(
        dampingRatio = 0.65f,
        stiffness = 300f
    )

    /**
     * Highest damping and lowest stiffness here, so this spring moves slowest with the least
     * overshoot.
     */
    val GentleSpring = spring<Float>(
        dampingRatio = 0.8f,
        stiffness = 150f
    )
}
