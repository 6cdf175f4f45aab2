// Stand-in for the host ERP's Server: the application server in a home folder and its deployment folder (standalone/deployments).
package br.com.meldaria.skw.environment.servers;

import java.io.File;

public class Server {
    private final File home;

    private Server(File home) {
        this.home = home;
    }

    /** The server installed in the given home folder. */
    public static Server instance(File home) {
        return new Server(home);
    }

    /** The folder the server deploys applications from. */
    public File getDeploymentDir() {
        return new File(new File(home, "standalone"), "deployments");
    }
}
