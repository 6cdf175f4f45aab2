// Stand-in for the host ERP's AnexoVO: the fields of an attachment to include, each a holder of its value.
package com.meldaria.model.entities.vo;

public class AnexoVO {

    /** One field of the attachment and its value. */
    public static class Field<T> {
        private T data;

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }
    }

    public final Field<String> arquivo = new Field<>();
    public final Field<String> descricao = new Field<>();
    public final Field<String> tipoConteudo = new Field<>();
    public final Field<String> tipo = new Field<>();
    public final Field<String> edita = new Field<>();
}
