// Stand-in for the host ERP's ReportManager: loads a report (entity Relatorio, table TSIRFE) and keeps, per
// thread, the report last handed out for each number, which is the one the report printer renders into.
package br.com.meldaria.modelcore.util;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();
    private static final ThreadLocal<Map<BigDecimal, Report>> CURRENT = ThreadLocal.withInitial(HashMap::new);

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /** The report read anew from its record, unless {@code usarCache} and this thread already holds it. */
    public Report getReport(BigDecimal nuRfe, EntityFacade facade, boolean usarCache) throws Exception {
        Report report = usarCache ? CURRENT.get().get(key(nuRfe)) : null;
        if (report == null) {
            report = load(nuRfe);
            CURRENT.get().put(key(nuRfe), report);
        }
        return report;
    }

    /** The report this thread was last handed for the number, or a freshly read one. */
    Report current(BigDecimal nuRfe) throws Exception {
        return getReport(nuRfe, null, true);
    }

    private static Report load(BigDecimal nuRfe) throws Exception {
        DynamicVO vo = EntityStore.findByPK("Relatorio", nuRfe);
        if (vo == null) {
            throw new MGEModelException("Relatório não encontrado: " + nuRfe);
        }
        Object file = vo.getProperty("ARQUIVO");
        String layout;
        if (file instanceof byte[]) {
            layout = new String((byte[]) file, StandardCharsets.UTF_8);
        } else if (file instanceof char[]) {
            layout = new String((char[]) file);
        } else {
            layout = file == null ? null : file.toString();
        }
        return new Report(nuRfe, vo.asString("DESCRICAO"), layout);
    }

    private static BigDecimal key(BigDecimal nuRfe) {
        return nuRfe == null ? null : nuRfe.stripTrailingZeros();
    }
}
