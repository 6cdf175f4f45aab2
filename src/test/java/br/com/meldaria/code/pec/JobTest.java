/*
 * Checks that PecJobSPBean is the first job the host scheduler registers. Its cron expression must
 * match two unrelated minutes, as an every-minute schedule does. The test then runs the due jobs
 * at the current time, and it passes as long as that run does not throw.
 */
package br.com.meldaria.code.pec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.meldaria.code.pec.job.PecJobSPBean;
import br.com.meldaria.host.HostScheduler;
import br.com.meldaria.modelcore.util.BaseSPBean;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

class JobTest {

    @Test
    void theJobIsScheduledEveryMinute() throws Exception {
        List<BaseSPBean> jobs = HostScheduler.jobs();
        assertEquals(PecJobSPBean.class, jobs.get(0).getClass());
        String cron = jobs.get(0).getScheduleConfig();
        assertTrue(HostScheduler.matches(cron, LocalDateTime.of(2026, 12, 12, 3, 17)));
        assertTrue(HostScheduler.matches(cron, LocalDateTime.of(2027, 1, 1, 0, 0)));
        HostScheduler.runDue(jobs, LocalDateTime.now());
    }
}
