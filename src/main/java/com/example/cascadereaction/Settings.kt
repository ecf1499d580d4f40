/*
 * Declares a single serializable NavKey instance for one navigation destination.
 */
package com.example.cascadereaction

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * Being a data object gives one shared instance with generated equality and toString.
 */
@Serializable
data object Settings : NavKey
