// Stand-in for the host ERP's OrdemServicoSFHome: the home of the service-order facade, naming it to the
// front facade.
package com.meldaria.model.apps.servico;

public interface OrdemServicoSFHome {
}
