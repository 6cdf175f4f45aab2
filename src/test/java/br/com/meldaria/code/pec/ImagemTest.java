/*
 * Tests the two image services on a logo they must load from a URL. Before each test a 4 by 3 PNG
 * is written to a JUnit temporary folder. Layout 1's LOGOURL is then pointed at that file's URI.
 * The tests decode the returned base64 and check the image's size to confirm the same picture came
 * back.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.Base64;

import javax.imageio.ImageIO;

import br.com.meldaria.host.HostDatabase;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImagemTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("area-a.sql");
        File logo = dir.resolve("logo.png").toFile();
        // The odd 4 by 3 size makes the returned image recognisable by its width and height.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", logo);
        try (Statement st = HostDatabase.connection().createStatement()) {
            // Only layout 1 gets the file URL. Layout 2 keeps its seeded values.
            st.executeUpdate("UPDATE PECLAY SET LOGOURL = '" + logo.toURI() + "' WHERE CODLAY = 1");
        }
    }

    private static BufferedImage decode(String base64) throws Exception {
        // Uses the plain base64 decoder, so the service must send unbroken base64.
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    @Test
    void getImageDownloadsTheLogo() throws Exception {
        JsonObject image = ok("PECImageSP.getImage", "{\"ORIGIN\": \"LOGO\", \"PK\": 1}");
        assertEquals(4, decode(image.get("base64").getAsString()).getWidth());
    }

    @Test
    void imagensGetDownloadsTheLogoAndSkipsAnInactiveLayout() throws Exception {
        assertEquals(3, decode(ok("PECImagensSP.get", "{\"ORIGEM\": \"LOGO\", \"PK\": 1}").get("imagem").getAsString()).getHeight());
        // Layout 2 yields a response without imagem, not an error.
        assertFalse(ok("PECImagensSP.get", "{\"ORIGEM\": \"LOGO\", \"PK\": 2}").has("imagem"));
        // An unsupported origin is refused with a message that names it.
        assertTrue(PecTest.error("PECImagensSP.get", "{\"ORIGEM\": \"ICONE\", \"PK\": 1}").contains("ICONE"));
    }
}
