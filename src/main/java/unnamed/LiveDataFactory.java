/*
 * Creates RoomLiveData instances bound to one RoomDatabase and to this factory, passing the
 * observed table names, the transaction flag and the query callable through unchanged.
 */
package unnamed;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;

public class LiveDataFactory {
    public final RoomDatabase database;

    /**
     * Membership is by reference identity, so two LiveData objects that compare equal are still
     * tracked separately.
     */
    public final Set<LiveData> activeObservers = Collections.newSetFromMap(
            new IdentityHashMap<LiveData, Boolean>());

    public LiveDataFactory(RoomDatabase database) {
        this.database = database;
    }

    public <T> LiveData<T> createLiveData(String[] tableNames,
                                                   boolean inTransaction, Callable<T> computeFunction) {
        return new RoomLiveData<T>(database, this, inTransaction, computeFunction, tableNames);
    }
}
