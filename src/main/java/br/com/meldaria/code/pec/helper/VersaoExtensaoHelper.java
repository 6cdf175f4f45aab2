/*
 * Reports which build of the extension with id code-pec is installed by reading an XML list of
 * installed extensions from the system EAR in the JBoss deployment directory. getVersao gets the
 * root element from getArquivoExtensoesInstaladas and turns each matching child into an Extensao.
 * It keeps the best match by comparing padded version strings from normalisedVersion and then
 * build timestamps. When there is no file, no matching entry or an error, it returns a default
 * Extensao with version "0" instead of null.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.skw.environment.servers.Server;
import br.com.meldaria.skw.environment.utils.ApplicationServerUtil;
import br.com.meldaria.skw.environment.utils.EnvironmentUtil;

import com.meldaria.util.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class VersaoExtensaoHelper {

    /**
     * Matched against each extension's id child; also used as the id of the default Extensao.
     */
    private static final String ID_EXTENSAO = "code-pec";

    public static class Extensao {

        private String id;
        private String descricao;
        private String versao;
        private Timestamp dataHoraInstalacao;
        private Timestamp dataHoraBuild;

        /**
         * Fallback entry with version "0" and both timestamps left null.
         */
        public Extensao() {
            setId(ID_EXTENSAO);
            setDescricao("Portal do cliente");
            setVersao("0");
        }

        public Extensao(Element extensaoElement) {
            setId(XMLUtils.getContentChildAsString(extensaoElement, "id"));
            setDescricao(XMLUtils.getContentChildAsString(extensaoElement, "description"));
            setVersao(XMLUtils.getContentChildAsString(extensaoElement, "version"));
            setDataHoraInstalacao(XMLUtils.getAttributeAsTimestamp(extensaoElement, "install-datetime"));
            setDataHoraBuild(XMLUtils.getContentChildAsTimeStamp(extensaoElement, "build-timestamp"));
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getVersao() {
            return versao;
        }

        public void setVersao(String versao) {
            this.versao = versao;
        }

        public Timestamp getDataHoraInstalacao() {
            return dataHoraInstalacao;
        }

        public void setDataHoraInstalacao(Timestamp dataHoraInstalacao) {
            this.dataHoraInstalacao = dataHoraInstalacao;
        }

        public Timestamp getDataHoraBuild() {
            return dataHoraBuild;
        }

        public void setDataHoraBuild(Timestamp dataHoraBuild) {
            this.dataHoraBuild = dataHoraBuild;
        }

    }

    /**
     * Returns the chosen code-pec entry and never null. Any exception is printed and stops the
     * loop; whatever entry was chosen up to that point is kept.
     */
    public static Extensao getVersao() {

        Extensao extensao = null;

        try {
            Element extensoesInstaladasElem = getArquivoExtensoesInstaladas();
            if (extensoesInstaladasElem == null) {
                return new Extensao();
            }
            List<Element> extensoes = extensoesInstaladasElem.getChildren();
            for (Element extensaoElement : extensoes) {

                String idExtensao = XMLUtils.getContentChildAsString(extensaoElement, "id");

                if (ID_EXTENSAO.equals(idExtensao)) {
                    // The first match is taken as is. A later match replaces it only if its
                    // version is equal or higher and its build timestamp is strictly later. With
                    // equal build timestamps the earlier element stays, and a higher version with
                    // an older build does not win.
                    if (extensao == null) {
                        extensao = new Extensao(extensaoElement);
                    } else {
                        Extensao extensaoAux = new Extensao(extensaoElement);
                        if (compararVersao(extensaoAux.getVersao(), extensao.getVersao()) >= 0) {
                            if (extensaoAux.getDataHoraBuild().compareTo(extensao.getDataHoraBuild()) == 1) {
                                extensao = extensaoAux;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extensao == null ? new Extensao() : extensao;
    }

    /**
     * Opens the system EAR as a zip and parses META-INF/installed-extensions.xml into its root
     * element. It returns null when the entry is missing or parsing fails, and closes the stream
     * and the zip in finally either way. Locating the deployment directory happens outside the
     * try, so a failure there is thrown to the caller.
     */
    private static Element getArquivoExtensoesInstaladas() throws ZipException, IOException {
        File pastaDeploy = Server.instance(new File(System.getProperty("jboss.home.dir"))).getDeploymentDir();
        InputStream in = null;
        Element elem = null;
        ZipFile zip = null;
        try {
            File ear = ApplicationServerUtil.getSystemEar(pastaDeploy);
            zip = new ZipFile(ear);
            ZipEntry entry = zip.getEntry("META-INF/installed-extensions.xml");
            if (entry != null) {
                in = zip.getInputStream(entry);
                if (in != null) {
                    SAXBuilder sax = new SAXBuilder();
                    // external entities are not resolved
                    sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    Document doc = sax.build(in);
                    elem = doc.getRootElement();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            EnvironmentUtil.close(in);
            EnvironmentUtil.close(zip);
        }
        return elem;
    }

    /**
     * Compares the padded forms as plain strings, where a space sorts before digits. For example,
     * "1.9" gives "   1   9" and "1.10" gives "   1  10", and the space at index 6 makes 1.9 the
     * smaller.
     */
    private static int compararVersao(String v1, String v2) {
        String s1 = normalisedVersion(v1);
        String s2 = normalisedVersion(v2);
        int cmp = s1.compareTo(s2);
        return cmp;
    }

    public static String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 4);
    }

    /**
     * Left-pads each segment with spaces to maxWidth; longer segments are kept whole. Fewer
     * segments give a shorter string, which is a prefix of the longer one, so "1.2" sorts before
     * "1.2.0".
     */
    public static String normalisedVersion(String version, String sep, int maxWidth) {
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%" + maxWidth + "s", s));
        }
        return sb.toString();
    }

}
