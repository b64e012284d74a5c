// Stand-in for the host platform's logger: "{}" placeholders, a trailing Throwable is printed.
package kd.bos.logging;

public interface Log {
    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String format, Object... args);

    void error(Throwable thrown);
}
