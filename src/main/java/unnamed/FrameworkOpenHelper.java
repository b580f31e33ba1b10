/*
 * Adapts the platform SQLiteOpenHelper to SupportOpenHelper by forwarding each lifecycle hook to a
 * Callback, passing a DatabaseHolder wrapper instead of the raw SQLiteDatabase. A one-slot array,
 * shared by the inner OpenHelper and its corruption handler, caches the current wrapper.
 * getOrCreateHolder replaces that wrapper whenever a different SQLiteDatabase object appears, and
 * close clears it. After an upgrade or downgrade, getWritableSupportDatabase closes and reopens
 * the database so that the callback's onOpen runs on the reopened connection.
 */
package unnamed;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FrameworkOpenHelper implements SupportOpenHelper {

    public final OpenHelper openHelper;

    public FrameworkOpenHelper(Context context, String name, final Callback callback) {
        // The one-element array is a shared mutable cell: the error handler built inside super()
        // and the OpenHelper both read and replace holders[0].
        openHelper = new OpenHelper(context, name, new DatabaseHolder[1], callback);
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        openHelper.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public String getDatabaseName() {
        return openHelper.getDatabaseName();
    }

    @Override
    public CloseableResource getWritableSupportDatabase() {
        return openHelper.getWritableSupportDatabase();
    }

    public static class OpenHelper extends SQLiteOpenHelper {
        public final DatabaseHolder[] holders;
        public final Callback callback;
        /**
         * Set by onUpgrade and onDowngrade, cleared at the start of every
         * getWritableSupportDatabase call; while true, onOpen does not reach the callback.
         */
        public boolean migrating;

        public OpenHelper(Context context, String name, final DatabaseHolder[] holders,
                   final Callback callback) {
            // The corruption handler captures the constructor parameter holders, because
            // this.holders is only assigned after super returns.
            super(context, name, null, callback.version,
                    new DatabaseErrorHandler() {
                        @Override
                        public void onCorruption(SQLiteDatabase dbObj) {
                            callback.onCorruption(getOrCreateHolder(holders, dbObj));
                        }
                    });
            this.callback = callback;
            this.holders = holders;
        }

        public DatabaseHolder wrapDatabase(SQLiteDatabase sqLiteDatabase) {
            return getOrCreateHolder(holders, sqLiteDatabase);
        }

        @Override
        public synchronized void close() {
            super.close();
            // Drops the wrapper of the closed connection, so the next hook or open builds a new
            // one.
            holders[0] = null;
        }

        public synchronized CloseableResource getWritableSupportDatabase() {
            migrating = false;
            SQLiteDatabase db = super.getWritableDatabase();
            // Example: stored version 1, callback.version 2, so onUpgrade sets migrating and
            // onOpen is skipped. The retry finds version 2 already stored, so no migration runs,
            // onOpen fires and the wrapper is returned; the recursion stops there.
            if (migrating) {
                close();
                return getWritableSupportDatabase();
            } else {
                return wrapDatabase(db);
            }
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            callback.onConfigure(getOrCreateHolder(holders, db));
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            callback.onCreate(getOrCreateHolder(holders, sqLiteDatabase));
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            migrating = true;
            callback.onUpgrade(getOrCreateHolder(holders, sqLiteDatabase), oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade is routed to onUpgrade with oldVersion greater than newVersion.
            migrating = true;
            ((DatabaseCallback) callback).onUpgrade(getOrCreateHolder(holders, db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            if (!migrating) {
                callback.onOpen(getOrCreateHolder(holders, db));
            }
        }

        public static DatabaseHolder getOrCreateHolder(DatabaseHolder[] holderHolder,
                                                        SQLiteDatabase sqLiteDatabase) {
            DatabaseHolder holder = holderHolder[0];
            // The check uses reference identity, so a wrapper is reused only for the exact same
            // SQLiteDatabase instance.
            if (holder == null || holder.database != sqLiteDatabase) {
                holderHolder[0] = new DatabaseHolder(sqLiteDatabase);
            }
            return holderHolder[0];
        }
    }
}
