// Stand-in for the host platform's log factory: loggers write to standard error.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            public void info(String format, Object... args) {
                write("INFO", name, format, args);
            }

            public void warn(String format, Object... args) {
                write("WARN", name, format, args);
            }

            public void error(String format, Object... args) {
                write("ERROR", name, format, args);
            }

            public void error(Throwable thrown) {
                write("ERROR", name, String.valueOf(thrown), new Object[]{thrown});
            }
        };
    }

    private static void write(String level, String name, String format, Object[] args) {
        int count = args == null ? 0 : args.length;
        Throwable thrown = count > 0 && args[count - 1] instanceof Throwable ? (Throwable) args[count - 1] : null;
        if (thrown != null) {
            count--;
        }
        StringBuilder text = new StringBuilder();
        String rest = String.valueOf(format);
        int used = 0;
        int at;
        while (used < count && (at = rest.indexOf("{}")) >= 0) {
            text.append(rest, 0, at).append(args[used++]);
            rest = rest.substring(at + 2);
        }
        text.append(rest);
        synchronized (System.err) {
            System.err.println("[" + level + "] " + name + " - " + text);
            if (thrown != null) {
                thrown.printStackTrace(System.err);
            }
        }
    }
}
