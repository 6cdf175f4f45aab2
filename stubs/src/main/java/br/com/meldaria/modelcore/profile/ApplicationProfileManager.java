// Stand-in for the host ERP's ApplicationProfileManager: the host's application profile, read from the
// setting host.perfil (JivaW or the standard one).
package br.com.meldaria.modelcore.profile;

import br.com.meldaria.modelcore.util.SystemProperties;

public class ApplicationProfileManager {
    private static final ApplicationProfileManager INSTANCE = new ApplicationProfileManager();

    public static ApplicationProfileManager getInstance() {
        return INSTANCE;
    }

    public boolean isJivaW() {
        return "JivaW".equalsIgnoreCase(SystemProperties.asString("perfil"));
    }
}
