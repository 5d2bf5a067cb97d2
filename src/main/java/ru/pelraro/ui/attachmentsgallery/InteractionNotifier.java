/*
 * A gallery page keeps the one listener given to setInteractionListener and calls its started and
 * finished methods around a touch interaction.
 */
package ru.pelraro.ui.attachmentsgallery;

/**
 * A gallery page that says when the user starts and stops touching it (zooming, dragging), so
 * the pager holds back changes meanwhile.
 */
public interface InteractionNotifier {

    interface Listener {
        void onInteractionStarted();

        void onInteractionFinished();
    }

    void setInteractionListener(Listener listener);
}
