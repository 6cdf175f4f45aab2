// Stand-in for the host ERP's scheduler: runs the onSchedule of each scheduled bean listed in
// jobs.properties ("name=class") at every minute that the bean's getScheduleConfig cron expression
// ("minute hour day-of-month month day-of-week"; *, numbers, a-b ranges, lists and /steps) matches.
package br.com.meldaria.host;

import br.com.meldaria.modelcore.util.BaseSPBean;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HostScheduler {

    /** The scheduled beans of jobs.properties. */
    public static List<BaseSPBean> jobs() throws Exception {
        List<BaseSPBean> jobs = new ArrayList<>();
        for (String line : HostDatabase.readResource("jobs.properties").split("\\R")) {
            if (line.contains("=") && !line.startsWith("#")) {
                jobs.add((BaseSPBean) Class.forName(line.substring(line.indexOf('=') + 1).trim()).getDeclaredConstructor().newInstance());
            }
        }
        return jobs;
    }

    /** Checks the jobs at the start of every minute. */
    public static void start() throws Exception {
        List<BaseSPBean> jobs = jobs();
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        long delay = 60_000 - System.currentTimeMillis() % 60_000;
        executor.scheduleAtFixedRate(() -> runDue(jobs, LocalDateTime.now()), delay, 60_000, TimeUnit.MILLISECONDS);
    }

    /** Runs the jobs whose schedule matches the minute; a failing job does not stop the others. */
    public static void runDue(List<BaseSPBean> jobs, LocalDateTime minute) {
        for (BaseSPBean job : jobs) {
            try {
                if (matches(job.getScheduleConfig(), minute)) {
                    job.onSchedule();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean matches(String cron, LocalDateTime t) {
        String[] fields = cron.trim().split("\\s+");
        int[] values = { t.getMinute(), t.getHour(), t.getDayOfMonth(), t.getMonthValue(), t.getDayOfWeek().getValue() % 7 };
        for (int i = 0; i < 5; i++) {
            if (!fieldMatches(fields[i], values[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean fieldMatches(String field, int value) {
        for (String part : field.split(",")) {
            String[] stepped = part.split("/");
            int step = stepped.length > 1 ? Integer.parseInt(stepped[1]) : 1;
            String range = stepped[0];
            int from = 0;
            int to = Integer.MAX_VALUE;
            if (!"*".equals(range)) {
                String[] bounds = range.split("-");
                from = Integer.parseInt(bounds[0]);
                to = bounds.length > 1 ? Integer.parseInt(bounds[1]) : (stepped.length > 1 ? Integer.MAX_VALUE : from);
            }
            if (value >= from && value <= to && (value - from) % step == 0) {
                return true;
            }
        }
        return false;
    }
}
