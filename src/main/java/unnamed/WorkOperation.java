/*
 * Runnable operations over the work database: run executes the subclass body and records either
 * success or the thrown failure in a settable result. Two factories build cancellations, one for
 * every id returned for a name and one for a single UUID. Both go through cancelWorkRecursive,
 * which walks ids from a queue and finishes by notifying the processor and every listener.
 */
package unnamed;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public abstract class WorkOperation implements Runnable {
    public final SettableResult future = new SettableResult();
    public abstract void execute();
    @Override public void run() {
        try {
            execute();
            future.setResult(WorkResult.SUCCESS);
        } catch (Throwable ex) {
            // Any Throwable from execute, errors included, becomes a failure result instead of
            // reaching the caller of run.
            future.setResult(new WorkResult.Status.Failure(ex));
        }
    }
    public static WorkOperation cancelAllWorkByName(final String name, final WorkRequestContext context, final boolean needReschedule) {
        return new WorkOperation() {
            @Override public void execute () {
                WorkDatabase workDatabase = context.workDatabase;
                // The body sits between c() and e(), with e() in finally so it runs even when a
                // cancel throws; m() is reached only when every id was handled.
                workDatabase.c();
                try {
                    Iterator i = ((WorkSpecDaoImpl) workDatabase.s()).c(name).iterator();
                    while (i.hasNext()) {
                        cancelWorkRecursive(context, (String) i.next());
                    }
                    workDatabase.m();
                } finally {
                    workDatabase.e();
                }
                // The by-name form calls Scheduler.a only when asked to; the by-id form below
                // always does.
                if (needReschedule) {
                    WorkRequestContext t = context;
                    Scheduler.a(t.configuration, t.workDatabase, t.listeners);
                }
            }
        };
    }
    public static WorkOperation cancelWorkById(final UUID uuid, final WorkRequestContext context) {
        return new WorkOperation() {
            @Override public void execute() {
                WorkDatabase workDatabase = context.workDatabase;
                workDatabase.c();
                try {
                    cancelWorkRecursive(context, uuid.toString());
                    workDatabase.m();
                } finally {
                    workDatabase.e();
                }
                WorkRequestContext t = context;
                Scheduler.a(t.configuration, t.workDatabase, t.listeners);
            }
        };
    }
    public void cancelWorkRecursive(WorkRequestContext context, String workSpecId) {
        WorkSpecDao workSpecDao = context.workDatabase.s();
        DependencyDao dependencyDao = context.workDatabase.n();
        LinkedList<String> list = new LinkedList<>();
        list.add(workSpecId);
        while (!list.isEmpty()) {
            // Taking from the head while appending at the tail visits ids breadth first from the
            // starting one.
            String currentId = list.remove();

            WorkSpecDaoImpl workSpecDaoImpl = (WorkSpecDaoImpl) workSpecDao;
            // Specs in state SUCCEEDED or FAILED keep it; any other state, null included, is
            // passed on with CANCELLED.
            WorkInfo.State state = workSpecDaoImpl.b(currentId);
            if (
                (state != WorkInfo.State.SUCCEEDED)
                 &&
                (state != WorkInfo.State.FAILED)) {
                workSpecDaoImpl.a(WorkInfo.State.CANCELLED, currentId);
            }
            for (String prerequisiteId : (List<String>)((DependencyDaoImpl) dependencyDao).a(currentId)) {
                list.add(prerequisiteId);
            }
        }
        // Only the starting id is sent to the processor and the listeners; ids reached by the walk
        // are not.
        context.processor.cancelWork(workSpecId);
        for (ExecutionListener listener2 : context.listeners) {
            listener2.a(workSpecId);
        }
    }
}
