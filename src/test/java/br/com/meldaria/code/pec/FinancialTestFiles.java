package br.com.meldaria.code.pec;

import br.com.meldaria.host.HostDatabase;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/** What the financial tests share: the host's upload folder and the documents that come back in base64. */
final class FinancialTestFiles {

    private FinancialTestFiles() {
    }

    /** Puts a file in the host's temporary upload folder under the key, as the portal's upload does. */
    static Path upload(String key, String content) throws Exception {
        // With host.temp.dir unset or blank, files go to a pec-temp folder under the JVM's
        // temporary folder.
        String dir = System.getProperty("host.temp.dir");
        Path folder = dir == null || dir.isBlank() ? Path.of(System.getProperty("java.io.tmpdir"), "pec-temp") : Path.of(dir);
        Files.createDirectories(folder);
        return Files.write(folder.resolve(key), content.getBytes(StandardCharsets.UTF_8));
    }

    /** The bytes of a base64 value; some services hand it as a JSON string (in quotes) inside the JSON. */
    static byte[] decode(String base64) {
        // Only one pair of surrounding quotes is stripped, and only when the value starts with
        // one.
        String value = base64.startsWith("\"") ? base64.substring(1, base64.length() - 1) : base64;
        // The MIME decoder skips line breaks and other characters outside the base64 alphabet, so
        // wrapped output still decodes.
        return Base64.getMimeDecoder().decode(value);
    }

    /** Asserts the base64 value is a PDF and gives its bytes. */
    static byte[] pdf(String base64) {
        byte[] bytes = decode(base64);
        // ISO-8859-1 maps each byte to one char, so this compares the header byte for byte. A
        // document shorter than five bytes throws instead of failing the assertion.
        assertTrue(new String(bytes, 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"), "not a PDF");
        return bytes;
    }

    /** Runs SQL on the test's database, as an operator would. */
    static void sql(String statements) throws Exception {
        HostDatabase.runScript(HostDatabase.connection(), statements);
    }

    /**
     * The decoded bytes as UTF-8 text, with the same quote stripping as decode.
     */
    static String text(String base64) {
        return new String(decode(base64), StandardCharsets.UTF_8);
    }
}
