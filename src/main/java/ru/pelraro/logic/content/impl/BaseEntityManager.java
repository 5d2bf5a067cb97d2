/*
 * Defines the base for repositories keyed by an ID type; package-local subclasses supply the
 * CommonDataManager it holds. It also defines command bases whose load always runs an access check
 * before the real work. AccessibleEntityCommand fixes the order: fetch the access checker, let a
 * subclass adjust it, execute it, then call doExecute. BaseListEntityManager narrows that result
 * to a future holding a list.
 */
package ru.pelraro.logic.content.impl;

import java.util.List;

import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.Repository;
import ru.pelraro.logic.content.Repository.Loader;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "BaseEntityManager")
public abstract class BaseEntityManager<T extends VisitableEntity<?>, ID> implements Repository<T, ID> {

    private static final Log LOG = Log.getLog(BaseEntityManager.class);

    private final CommonDataManager manager;

    BaseEntityManager(CommonDataManager manager) {
        this.manager = manager;
    }

    public static abstract class AccessibleEntityCommand<ID, R, T extends AccessibleEntityCommand<ID, R, ?>> extends ContentActionBuilder<T> implements Loader<R, T> {

        protected AccessibleEntityCommand () {
            super(null, null);
        }

         /**
          * Final so the check cannot be skipped: if executing the checker throws, doExecute is
          * never reached.
          */
         @Override
         public final R load() throws AccessibilityException {
             FolderSelectionCommand checker = getAccessChecker();
             prepareAccessChecker(checker).execute();
             return doExecute();
         }

         /**
          * Hook that returns the checker unchanged by default; load executes whatever this
          * returns, so subclasses can add restrictions first.
          */
         protected FolderSelectionCommand prepareAccessChecker (FolderSelectionCommand checker) {
             return checker;
         }

         protected abstract R doExecute () throws AccessibilityException;
    }

    abstract static class BaseListEntityManager<ID, R, T extends BaseListEntityManager<ID, R, ?>>
            extends AccessibleEntityCommand<ID, CommandResultFuture<List<R>>, T> implements Loader<CommandResultFuture<List<R>>, T> { }
}
