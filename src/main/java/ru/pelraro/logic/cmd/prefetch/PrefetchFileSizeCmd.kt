package ru.pelraro.logic.cmd.prefetch

import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.CommandContext
import java.io.File

/**
 * Sums the byte length of the given files; files that do not exist add nothing, and an empty set
 * gives 0.
 */
class PrefetchFileSizeCmd(params: Set<File>) : Command<Set<File>, Long>(params) {

    override fun onExecute(executorSelector: CommandContext): Long {
        return params
                .asSequence()
                .filter { it.exists() }
                .fold(0L) { result, file -> result + file.length() }
    }

    override fun selectCodeExecutor(executorSelector: CommandContext): CodeExecutor {
        // Runs on the single executor named "COMPUTATION" rather than on the caller's thread.
        return executorSelector.getSingleExecutor("COMPUTATION")
    }

}
