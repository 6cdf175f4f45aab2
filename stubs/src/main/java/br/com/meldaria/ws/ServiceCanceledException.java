// Stand-in for the host ERP's ServiceCanceledException: thrown to cancel the running service call and the change in progress.
package br.com.meldaria.ws;

public class ServiceCanceledException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServiceCanceledException() {
        super("Serviço cancelado.");
    }
}
