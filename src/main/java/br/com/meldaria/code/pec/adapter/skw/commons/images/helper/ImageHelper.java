/*
 * Fetches and reshapes images. downloadImage picks a PecImage subclass from the origin, opens the
 * URL that object reports, and returns the picture re-encoded as a Base64 JPEG. resize decodes raw
 * bytes and scales them so the requested box is covered, then center-crops to that box. It writes
 * the result both to a file under /temp and to the returned array, and it hands back the input
 * unchanged when no size change is asked for. The helpers share no state; each call works only on
 * its arguments.
 */
package br.com.meldaria.code.pec.adapter.skw.commons.images.helper;

import br.com.meldaria.code.pec.adapter.shared.images.entities.BannerImage;
import br.com.meldaria.code.pec.adapter.shared.images.entities.FaviconImage;
import br.com.meldaria.code.pec.adapter.shared.images.entities.LoginImage;
import br.com.meldaria.code.pec.adapter.shared.images.entities.LogoImage;
import br.com.meldaria.code.pec.adapter.shared.images.entities.PecImage;
import br.com.meldaria.code.pec.adapter.skw.campaign.model.CampaignImage;

import com.google.api.client.util.Base64;

import io.codetec.pec.domain.entity.shared.commons.enums.ImageOriginEnum;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.resizers.configurations.ScalingMode;

public class ImageHelper {

    /**
     * Returns null when the URL is malformed or cannot be opened, since MalformedURLException is
     * an IOException and both cases end in the catch below.
     */
    public static String downloadImage(ImageOriginEnum origin, Object pk) {

        final PecImage image = getPecImage(origin, pk);

        String strUrl = image.getUrl();

        URL url;
        try {
            url = new URL(strUrl);
            // checks that the image is reachable before loading it
            url.openStream().close();
            return getBase64(new ImageIcon(url));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * width and height are decimal strings, and a null one keeps that side of the source.
     * imageName supplies the output format, taken from the text after its first dot, and also the
     * temp file name.
     */
    public static byte[] resize(byte[] image, String width, String height, String imageName) throws IOException {

        BufferedImage bufferedImage = null;

        try {
            bufferedImage = ImageIO.read(new ByteArrayInputStream(image));
        } catch (IOException e) {
            // TODO tratar exceção
        }

        String extension = "";

        int indexPoint = imageName.indexOf(".");

        extension = imageName.substring(indexPoint + 1);

        boolean needResize = false;

        int imageWidth = bufferedImage.getWidth();

        int imageHeight = bufferedImage.getHeight();

        int resizeToWidth = 0;

        int resizeToHeight = 0;

        // When both sizes are null, or both equal the source, needResize stays false and the
        // original bytes are returned.
        if (width != null || height != null) {

            if (width != null) {
                resizeToWidth = Integer.parseInt(width);
            } else
                resizeToWidth = imageWidth;

            if (height != null) {
                resizeToHeight = Integer.parseInt(height);
            } else
                resizeToHeight = imageHeight;

            if (imageWidth != resizeToWidth) {
                needResize = true;
            }

            if (imageHeight != resizeToHeight) {
                needResize = true;
            }
        }

        if (needResize) {

            int resizeRatio = 0;

            // Each ratio is the percent needed to shrink that side to its target. The smaller one
            // is used so that neither side drops below its target. Example: 800x600 to 400x400
            // gives 50 and 33, so 33 is used. A target larger than the source gives a negative
            // ratio, which enlarges the image.
            int widthResizeRatio = 100 * (imageWidth - resizeToWidth) / (imageWidth);

            int heightResizeRatio = 100 * (imageHeight - resizeToHeight) / (imageHeight);

            resizeRatio = Math.min(widthResizeRatio, heightResizeRatio);

            ScalingMode scalingMode = ScalingMode.BILINEAR;

            // Shrinking by more than half switches to progressive bilinear, which Thumbnailator
            // applies in several steps.
            if (resizeRatio <= 50)
                scalingMode = ScalingMode.BILINEAR;
            else
                scalingMode = ScalingMode.PROGRESSIVE_BILINEAR;

            // Continuing the example: 600 - 198 = 402 and 800 - 264 = 536, so the image is scaled
            // to 536x402, keeping its 4:3 shape.
            int newHeight = imageHeight - ((imageHeight * resizeRatio) / 100);

            int newWidth = imageWidth - ((imageWidth * resizeRatio) / 100);

            BufferedImage thumbnail = null;

            int imageX = 0;

            int imageY = 0;

            thumbnail = Thumbnails.of(bufferedImage).size(newWidth, newHeight).scalingMode(scalingMode)
                    .asBufferedImage();

            // The offsets center the crop: 536/2 - 400/2 = 68 and 402/2 - 400/2 = 1, so a 400x400
            // region starting at (68, 1) is cut out.
            if (thumbnail.getWidth() > resizeToWidth) {
                imageX = (thumbnail.getWidth() / 2) - (resizeToWidth / 2);
            }

            if (thumbnail.getHeight() > resizeToHeight) {
                imageY = (thumbnail.getHeight() / 2) - (resizeToHeight / 2);
            }

            // When both offsets are zero, the scaled image is used without cropping.
            if (imageX != 0 || imageY != 0) {
                thumbnail = Thumbnails.of(thumbnail).size(resizeToWidth, resizeToHeight).scalingMode(scalingMode)
                        .sourceRegion(imageX, imageY, resizeToWidth, resizeToHeight).asBufferedImage();
            }

            // resolveTempFile throws before anything is written if imageName would land outside
            // /temp.
            OutputStream outputStream = new FileOutputStream(resolveTempFile(imageName));

            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // Re-encodes at the same size to apply the output format taken from extension; the
                // bytes go to the temp file and are also returned.
                Thumbnails.of(thumbnail).size(thumbnail.getWidth(), thumbnail.getHeight()).outputFormat(extension)
                        .scalingMode(scalingMode).toOutputStream(bos);

                bos.writeTo(outputStream);

                return bos.toByteArray();
            } finally {
                outputStream.close();
            }
        }

        return image;
    }

    /**
     * Resolves imageName under /temp and compares canonical paths, so a name such as ../x that
     * escapes the folder raises IOException. A separator is appended to the base so that a sibling
     * such as /tempfoo does not pass the prefix test.
     */
    private static File resolveTempFile(String imageName) throws IOException {
        File baseDir = new File("/temp");
        File target = new File(baseDir, imageName);
        String basePath = baseDir.getCanonicalPath();
        if (!target.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("Invalid image name: " + imageName);
        }
        return target;
    }

    /**
     * Maps each origin to its image type; WALLPAPER uses LoginImage, and any other value gets an
     * anonymous PecImage with no overrides.
     */
    private static PecImage getPecImage(ImageOriginEnum origin, Object pk) {

        switch (origin) {

            case LOGO:
                return new LogoImage(pk);
            case BANNER:
                return new BannerImage(pk);
            case FAVICON:
                return new FaviconImage(pk);
            case CAMPAIGN:
                return new CampaignImage(pk);
            case WALLPAPER:
                return new LoginImage(pk);
            default:
                return new PecImage(pk) {

                };
        }
    }

    private static String getBase64(ImageIcon imageIconIn) {
        return Base64.encodeBase64String(imageToByteArray(imageIconIn));
    }

    /**
     * Paints the icon onto an RGB canvas with no alpha and encodes it as JPEG, so the output is
     * JPEG whatever the source format; null is returned if encoding fails.
     */
    private static byte[] imageToByteArray(ImageIcon imageIn) {
        try {
            BufferedImage image = new BufferedImage(imageIn.getIconWidth(), imageIn.getIconHeight(),
                    BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            Graphics g = image.createGraphics();

            imageIn.paintIcon(null, g, 0, 0);
            ImageIO.write(image, "jpg", b);
            return b.toByteArray();
        } catch (IOException ex) {
            System.out.println(ex.getLocalizedMessage());
        }
        return null;

    }

}
