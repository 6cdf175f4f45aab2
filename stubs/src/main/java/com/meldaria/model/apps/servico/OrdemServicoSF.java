// Stand-in for the host ERP's OrdemServicoSF, the service-order facade: attaches a file to a record, as a
// row of the attachment table TSIATA (CODATA the record's number, TIPO the kind of record, the next
// SEQUENCIA of that record, DESCRICAO, ARQUIVO the file name, CONTEUDO the bytes, TIPOCONTEUDO, EDITA, DTALTER).
package com.meldaria.model.apps.servico;

import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;

import com.meldaria.model.entities.vo.AnexoVO;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;

public class OrdemServicoSF {

    public void incluirAnexo(AnexoVO anexo, byte[] conteudo, String tipo, BigDecimal codigo) throws Exception {
        JdbcWrapper jdbc = new JdbcWrapper();
        BigDecimal sequencia;
        NativeSql next = new NativeSql(jdbc);
        try {
            next.appendSql("SELECT NVL(MAX(SEQUENCIA), 0) + 1 FROM TSIATA WHERE CODATA = :CODATA AND TIPO = :TIPO");
            next.setNamedParameter("CODATA", codigo);
            next.setNamedParameter("TIPO", tipo);
            try (ResultSet rs = next.executeQuery()) {
                rs.next();
                sequencia = rs.getBigDecimal(1);
            }
        } finally {
            NativeSql.releaseResources(next);
        }
        NativeSql insert = new NativeSql(jdbc);
        try {
            insert.appendSql("INSERT INTO TSIATA (CODATA, TIPO, SEQUENCIA, DESCRICAO, ARQUIVO, CONTEUDO, TIPOCONTEUDO, EDITA, DTALTER)");
            insert.appendSql(" VALUES (:CODATA, :TIPO, :SEQUENCIA, :DESCRICAO, :ARQUIVO, :CONTEUDO, :TIPOCONTEUDO, :EDITA, :DTALTER)");
            insert.setNamedParameter("CODATA", codigo);
            insert.setNamedParameter("TIPO", tipo);
            insert.setNamedParameter("SEQUENCIA", sequencia);
            insert.setNamedParameter("DESCRICAO", anexo.descricao.getData());
            insert.setNamedParameter("ARQUIVO", anexo.arquivo.getData());
            insert.setNamedParameter("CONTEUDO", conteudo);
            insert.setNamedParameter("TIPOCONTEUDO", anexo.tipoConteudo.getData());
            insert.setNamedParameter("EDITA", anexo.edita.getData());
            insert.setNamedParameter("DTALTER", new Timestamp(System.currentTimeMillis()));
            insert.executeUpdate();
        } finally {
            NativeSql.releaseResources(insert);
        }
    }
}
