/*
 * Test helper that wipes rows but keeps the schema: it lists the PUBLIC schema's tables and
 * truncates each one through a single statement.
 */
package standin;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Test support: empties every table of the in-memory stand-in database. */
public final class Fresh {
    private Fresh() {
    }

    public static void db() throws Exception {
        Store.init();
        try (Statement st = Store.connection().createStatement()) {
            // The names are all collected before any TRUNCATE runs, because executing again on the
            // same Statement closes the ResultSet it still has open.
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = st.executeQuery("SELECT table_name FROM information_schema.tables WHERE table_schema = 'PUBLIC'")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            for (String table : tables) {
                st.execute("TRUNCATE TABLE " + table);
            }
        }
    }
}
