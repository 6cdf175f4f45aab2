// Stand-in for the host ERP's DWFCRUDFacade: hands out the data access object of an entity.
package br.com.meldaria.modelcore.facades;

import br.com.meldaria.jape.dao.EntityDAO;

public class DWFCRUDFacade {

    public EntityDAO getEntityDAO(String entity) {
        return new EntityDAO(entity);
    }
}
