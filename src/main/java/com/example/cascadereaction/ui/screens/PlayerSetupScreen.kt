package com.example.cascadereaction.ui.screens

/**
 * Grid size pairs, kept in listed order rather than sorted; 5 to 6 comes third.
 */
private val GRIDS = listOf(6 to 8, 7 to 9, 5 to 6, 8 to 10)
