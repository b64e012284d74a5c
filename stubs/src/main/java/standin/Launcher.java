// Stand-in for the host's start: opens the database, creates the tables, then runs its arguments in order:
//   sql FILE                      run a script, printing the rows of each SELECT
//   task CLASS [key=value...]     a scheduled run of that task class (job, schedule and task records made for it)
//   mq CLASS JSON                 deliver one message to that consumer (whole numbers arrive as Long)
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.schedule.executor.AbstractTask;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Store.init();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "sql":
                    sql(Files.readString(Path.of(args[++i])));
                    break;
                case "task":
                    String taskClass = args[++i];
                    Map<String, Object> params = new LinkedHashMap<>();
                    while (i + 1 < args.length && args[i + 1].contains("=")) {
                        String[] kv = args[++i].split("=", 2);
                        params.put(kv[0], kv[1]);
                    }
                    System.out.println("task " + taskClass + " taskId=" + task(taskClass, params));
                    break;
                case "mq":
                    System.out.println(mq(args[++i], args[++i]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown command " + args[i]);
            }
        }
    }

    /** runs each statement of the script; prints the rows of each SELECT */
    public static void sql(String script) throws Exception {
        try (Statement st = Store.connection().createStatement()) {
            for (String stmt : script.split(";\\s*(\\r?\\n|$)")) {
                if (stmt.isBlank()) {
                    continue;
                }
                if (!st.execute(stmt)) {
                    continue;
                }
                try (ResultSet rs = st.getResultSet()) {
                    ResultSetMetaData md = rs.getMetaData();
                    List<String> line = new ArrayList<>();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        line.add(md.getColumnLabel(c).toLowerCase());
                    }
                    System.out.println(String.join("\t", line));
                    while (rs.next()) {
                        line.clear();
                        for (int c = 1; c <= md.getColumnCount(); c++) {
                            line.add(String.valueOf(rs.getObject(c)));
                        }
                        System.out.println(String.join("\t", line));
                    }
                }
            }
        }
    }

    /** a scheduled run: makes the job, schedule and task records, runs the task; answers the task id */
    public static String task(String taskClass, Map<String, Object> params) throws Exception {
        DynamicObject job = new SWCDataServiceHelper("sch_job").generateEmptyDynamicObject();
        job.set("number", taskClass);
        job.set("enable", true);
        Store.save(job);
        DynamicObject schedule = new SWCDataServiceHelper("sch_schedule").generateEmptyDynamicObject();
        schedule.set("number", taskClass);
        schedule.set("enable", true);
        Store.save(schedule);
        DynamicObject taskRecord = new SWCDataServiceHelper("sch_task").generateEmptyDynamicObject();
        taskRecord.set("job", job);
        taskRecord.set("schedule", schedule);
        Store.save(taskRecord);
        String taskId = String.valueOf(taskRecord.getPkValue());
        AbstractTask task = (AbstractTask) Class.forName(taskClass).getDeclaredConstructor().newInstance();
        java.lang.reflect.Field field = AbstractTask.class.getDeclaredField("taskId");
        field.setAccessible(true);
        field.set(task, taskId);
        task.execute(RequestContext.get(), params);
        return taskId;
    }

    /** delivers one message; answers "ack ID" or "deny ID" */
    public static String mq(String consumerClass, String json) throws Exception {
        MessageConsumer consumer = (MessageConsumer) Class.forName(consumerClass).getDeclaredConstructor().newInstance();
        String[] answer = new String[1];
        String messageId = "msg-" + System.currentTimeMillis();
        consumer.onMessage(longs(JSON.parse(json)), messageId, false, new MessageAcker() {
            @Override
            public void ack(String id) {
                answer[0] = "ack " + id;
            }

            @Override
            public void deny(String id) {
                answer[0] = "deny " + id;
            }
        });
        return answer[0];
    }

    /** turns every whole number of a parsed JSON value into a Long */
    @SuppressWarnings("unchecked")
    static Object longs(Object v) {
        if (v instanceof Integer) {
            return ((Integer) v).longValue();
        }
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<String, Object>) v).forEach((k, x) -> map.put(k, longs(x)));
            return map;
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<Object>) v).forEach(x -> list.add(longs(x)));
            return list;
        }
        return v;
    }
}
