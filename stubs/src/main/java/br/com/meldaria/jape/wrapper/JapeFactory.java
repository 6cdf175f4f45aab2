// Stand-in for the host ERP's JapeFactory: hands out the data access wrapper of an entity.
package br.com.meldaria.jape.wrapper;

public class JapeFactory {

    public static JapeWrapper dao(String entity) {
        return new JapeWrapper(entity);
    }
}
