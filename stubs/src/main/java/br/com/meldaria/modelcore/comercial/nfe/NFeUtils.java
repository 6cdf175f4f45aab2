// Stand-in for the host ERP's NFeUtils: the electronic invoice's XML as sent to the customer, from the
// note's NF-e record (ArquivoNFe, TGFNFE): XMLENVCLI when stored, else XML (the NF-e) followed by
// XMLPROTAUTNOT (its authorization protocol) inside <nfeProc>. Nothing is signed or sent here.
package br.com.meldaria.modelcore.comercial.nfe;

import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NFeUtils {

    public static byte[] buildXmlEnvCli(Map<String, String> params, DynamicVO notaVO, int codModDoc, DynamicVO arquivoNFeVO) throws Exception {
        if (arquivoNFeVO == null) {
            throw new MGEModelException("XML da nota não encontrado.");
        }
        String envCli = text(arquivoNFeVO.getProperty("XMLENVCLI"));
        if (envCli != null && !envCli.isBlank()) {
            return envCli.getBytes(StandardCharsets.UTF_8);
        }
        String nfe = text(arquivoNFeVO.getProperty("XML"));
        if (nfe == null || nfe.isBlank()) {
            throw new MGEModelException("XML da nota não encontrado.");
        }
        String protocolo = text(arquivoNFeVO.getProperty("XMLPROTAUTNOT"));
        return ("<nfeProc>" + withoutDeclaration(nfe) + (protocolo == null ? "" : withoutDeclaration(protocolo)) + "</nfeProc>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String text(Object value) {
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value == null ? null : value.toString();
    }

    private static String withoutDeclaration(String xml) {
        return xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").trim();
    }
}
