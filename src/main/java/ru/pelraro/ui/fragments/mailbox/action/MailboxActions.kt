/*
 * Resets only the completed action with the highest position, if any.
 */
package ru.pelraro.ui.fragments.mailbox.action

fun executeHighestPriority(actions: List<PlaybackPosition>) {
    actions.filter { it.isCompleted() }
        .sortedByDescending(PlaybackPosition::getPosition)
        .firstOrNull()
        ?.reset()
}
