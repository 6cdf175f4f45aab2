// Stand-in for the host ERP's AuthenticationInfo: the host user a call runs as, current per thread.
package br.com.meldaria.modelcore.auth;

import java.math.BigDecimal;

public class AuthenticationInfo {
    private static final ThreadLocal<AuthenticationInfo> CURRENT = new ThreadLocal<>();
    private final String name;
    private final BigDecimal userID;
    private final BigDecimal groupID;
    private final Integer sessionTimeout;

    public AuthenticationInfo(String name, BigDecimal userID, BigDecimal groupID, Integer sessionTimeout) {
        this.name = name;
        this.userID = userID;
        this.groupID = groupID;
        this.sessionTimeout = sessionTimeout;
    }

    public static AuthenticationInfo getCurrent() {
        return CURRENT.get();
    }

    public void makeCurrent() {
        CURRENT.set(this);
    }

    public static void clearCurrent() {
        CURRENT.remove();
    }

    public String getName() {
        return name;
    }

    public BigDecimal getUserID() {
        return userID;
    }
}
