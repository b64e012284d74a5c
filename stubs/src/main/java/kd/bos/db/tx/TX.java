// Stand-in for the host platform's transactions: a stack of handles per thread over real JDBC connections.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import standin.Store;

public class TX {
    private static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    /** joins the thread's transaction, or starts one */
    public static TXHandle required() {
        TXHandle current = STACK.get().peek();
        return push(current == null ? begin() : new TXHandle(current.connection, current));
    }

    /** starts a transaction of its own */
    public static TXHandle requiresNew() {
        return push(begin());
    }

    /** the connection of the thread's innermost transaction, or null */
    public static Connection currentConnection() {
        TXHandle current = STACK.get().peek();
        return current == null ? null : current.connection;
    }

    private static TXHandle begin() {
        Store.init();
        Connection c = Store.open();
        try {
            c.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return new TXHandle(c, null);
    }

    private static TXHandle push(TXHandle handle) {
        STACK.get().push(handle);
        return handle;
    }

    static void pop(TXHandle handle) {
        STACK.get().remove(handle);
    }
}
