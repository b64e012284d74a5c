// Stand-in for the payroll base module's thread pools: plain fixed pools of daemon threads.
package kd.swc.hsbp.business.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SWCThreadPoolFactory {
    private static final ExecutorService TASK_CENTER_CREATE = pool("swc-taskcenter-create");
    private static final ExecutorService TASK_CENTER_EXECUTE = pool("swc-taskcenter-execute");

    public static ExecutorService getTaskCenterCreateThreadPool() {
        return TASK_CENTER_CREATE;
    }

    public static ExecutorService getTaskCenterExecuteThreadPool() {
        return TASK_CENTER_EXECUTE;
    }

    private static ExecutorService pool(String name) {
        return Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
