package ru.pelraro.setup

import ru.pelraro.MailApplication

class EmptySetup : SetUpStep {
    /**
     * Lets a slot in the setup sequence be filled without side effects.
     */
    override fun setUp(app: MailApplication) {
        // empty setup, does absolutely nothing
    }
}
