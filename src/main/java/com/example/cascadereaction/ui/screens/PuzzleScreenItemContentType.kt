package com.example.cascadereaction.ui.screens

// Maps a grid index to the content type of the item at that index.
class PuzzleScreenItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
       // Positional lookup: index must lie within items, or the list access throws.
       return contentType.invoke(items[index])
    }
}
