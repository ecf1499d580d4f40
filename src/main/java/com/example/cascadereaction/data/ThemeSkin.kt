/*
 * Serializable set of six selectable visual skins, which kotlinx serialization writes by constant
 * name.
 */
package com.example.cascadereaction.data

import kotlinx.serialization.Serializable

@Serializable
enum class ThemeSkin {
    COSMIC,
    CYBER,
    LAVA,
    LUMI,
    AURORA,
    FLUID
}
