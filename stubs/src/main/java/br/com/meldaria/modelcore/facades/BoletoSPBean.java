// Stand-in for the host ERP's BoletoSPBean, the bill service: reads a bill request (<configBoleto
// codigoRelatorio="..."> with one <titulo>NUFIN</titulo> per title) into the bill printer's configuration.
package br.com.meldaria.modelcore.facades;

import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.BoletoHelper;
import br.com.meldaria.modelcore.util.BaseSPBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class BoletoSPBean extends BaseSPBean {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    private BoletoHelper.ConfiguracaoBoleto buildConfiguracaoBoleto(Element requestBody, JdbcWrapper jdbc) throws MGEModelException {
        Element config = "configBoleto".equals(requestBody.getName()) ? requestBody : requestBody.getChild("configBoleto");
        if (config == null) {
            throw new MGEModelException("Configuração do boleto não informada.");
        }
        List<BigDecimal> titulos = new ArrayList<>();
        for (Object child : config.getChildren("titulo")) {
            String text = ((Element) child).getTextTrim();
            if (!text.isEmpty()) {
                titulos.add(new BigDecimal(text));
            }
        }
        if (titulos.isEmpty()) {
            throw new MGEModelException("Nenhum título informado para o boleto.");
        }
        String relatorio = config.getAttributeValue("codigoRelatorio");
        return new BoletoHelper.ConfiguracaoBoleto(titulos, relatorio == null || relatorio.isBlank() ? null : new BigDecimal(relatorio.trim()));
    }
}
