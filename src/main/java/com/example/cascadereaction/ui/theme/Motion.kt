package com.example.cascadereaction.ui.theme

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import kotlinx.coroutines.delay

/**
 * Premium press animation modifier - scale down with spring bounce.
 *
 * Scales to [pressedScale] while pressed; does nothing when disabled.
 */
fun Modifier.pressScale(
    pressedScale: Float = 0.95f,
    enabled: Boolean = true
): Modifier = composed {
    if (!enabled) return@composed this

    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    val scale by animateFloatAsState(
        targetValue = if (isPressed) pressedScale else 1f,
        animationSpec = MotionTokens.PressSpring,
        label = "press_scale"
    )

    // The animated value is read inside the layer block, so each frame updates the layer without
    // recomposing.
    this.graphicsLayer {
        scaleX = scale
        scaleY = scale
    }.pointerInput(interactionSource) {
        // Presses are watched in the initial pass and left unconsumed, so the element's own click
        // handling still gets every event.
        awaitEachGesture {
            val press = PressInteraction.Press(awaitFirstDown(false, PointerEventPass.Initial).position)
            interactionSource.tryEmit(press)
            waitForUpOrCancellation(PointerEventPass.Initial)
            interactionSource.tryEmit(PressInteraction.Release(press))
        }
    }
}

/**
 * Premium clickable modifier with press animation and spring feedback.
 *
 * Adds a subtle downward translation while pressed for tactile feedback.
 */
fun Modifier.clickableWithScale(
    pressedScale: Float = 0.95f,
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier = composed {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    val scale by animateFloatAsState(
        targetValue = if (isPressed && enabled) pressedScale else 1f,
        animationSpec = MotionTokens.PressSpring,
        label = "clickable_press_scale"
    )

    val translationY by animateFloatAsState(
        targetValue = if (isPressed && enabled) 2f else 0f,
        animationSpec = MotionTokens.PressSpring,
        label = "clickable_press_y"
    )

    this.graphicsLayer {
        scaleX = scale
        scaleY = scale
        this.translationY = translationY
    }.clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClick = onClick
    )
}

/**
 * Premium staggered entry animation with spring physics.
 *
 * Each item fades, scales and slides in after a delay based on its index.
 */
fun Modifier.staggeredEntry(index: Int, baseDelayMs: Int = MotionTokens.STAGGER_DELAY, cap: Int = 15): Modifier = composed {
    val visible = remember { mutableStateOf(false) }

    // Keyed on Unit, so a later change of index does not restart the delay. The reveal replays
    // only when the element re-enters composition, because visible is reset then.
    LaunchedEffect(Unit) {
        // Indices past cap wait the longest delay, so no entry waits more than cap * baseDelayMs.
        val effectiveIndex = minOf(index, cap)
        delay((effectiveIndex * baseDelayMs).toLong())
        visible.value = true
    }

    val alpha by animateFloatAsState(targetValue = if (visible.value) 1f else 0f, animationSpec = MotionTokens.EnterSpring, label = "stagger_alpha")
    val scale by animateFloatAsState(targetValue = if (visible.value) 1f else 0.9f, animationSpec = MotionTokens.EnterSpring, label = "stagger_scale")
    val translationY by animateFloatAsState(targetValue = if (visible.value) 0f else 20f, animationSpec = MotionTokens.EnterSpring, label = "stagger_translateY")

    this.graphicsLayer {
        this.alpha = alpha
        this.scaleX = scale
        this.scaleY = scale
        this.translationY = translationY
    }
}

/**
 * Premium spring bounce entry animation.
 *
 * Uses spring physics for a naturally bouncy appearance.
 */
fun Modifier.bounceEntry(delayMs: Int = 0): Modifier = composed {
    val visible = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        if (delayMs > 0) delay(delayMs.toLong())
        visible.value = true
    }

    val scale by animateFloatAsState(
        targetValue = if (visible.value) 1f else 0f,
        animationSpec = MotionTokens.BounceSpring,
        label = "bounce_scale"
    )

    val alpha by animateFloatAsState(
        targetValue = if (visible.value) 1f else 0f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = 300f),
        label = "bounce_alpha"
    )

    this.graphicsLayer {
        scaleX = scale
        scaleY = scale
        this.alpha = alpha
    }
}
