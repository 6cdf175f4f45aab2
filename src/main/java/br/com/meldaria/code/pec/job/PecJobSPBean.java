/*
 * Supplies a scheduler with a cron expression whose five fields are all wildcards. It can also
 * build a Base record describing the installation: the client id from SASComm, a business name
 * chosen by application profile, a partner code, the database type and the system version
 * property.
 */
package br.com.meldaria.code.pec.job;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;
import br.com.meldaria.modelcore.labs.homologacao.model.Base;
import br.com.meldaria.modelcore.profile.ApplicationProfileManager;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.modelcore.util.SystemProperties;
import br.com.meldaria.sascomm.SASComm;

import com.meldaria.util.StringUtils;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class PecJobSPBean extends BaseSPBean implements SessionBean {

    private SessionContext ctx;
    private String myCron = "";

    private static final long serialVersionUID = 1L;

    @Override
    public String getScheduleConfig() throws Exception {
        // The field is overwritten on each call, so the returned schedule never depends on an
        // earlier value.
        myCron = "* * * * *";

        return myCron.trim();
    }

    @Override
    public void onSchedule() throws Exception {
    }

    @SuppressWarnings("unused")
    private Base getInfoBase() throws MGEModelException {
        Base base = new Base();
        base.setIdCliente("TESTEID");
        base.setIdCliente(StringUtils.getNullAsEmpty(SASComm.getId()));
        // The business name depends only on the application profile: JIVA under the JivaW profile
        // and MELDARIA otherwise.
        base.setNegocio(ApplicationProfileManager.getInstance().isJivaW() ? "JIVA" : "MELDARIA");
        base.setCodParc("10");
        // ORCL is recorded only when InspetorUtils reports an Oracle database; any other database
        // is recorded as MSSQL.
        base.setTipoBanco(InspetorUtils.isOracleDb() ? "ORCL" : "MSSQL");
        base.setVersaoSistema(SystemProperties.asString("versao"));

        return base;
    }

}
