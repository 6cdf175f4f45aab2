package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.enums.OrigemImagemEnum;
import br.com.meldaria.code.pec.imagens.BannerImagem;
import br.com.meldaria.code.pec.imagens.CampanhaImagem;
import br.com.meldaria.code.pec.imagens.FavIconImagem;
import br.com.meldaria.code.pec.imagens.LoginImagem;
import br.com.meldaria.code.pec.imagens.LogoImagem;
import br.com.meldaria.code.pec.imagens.PecImagem;

import com.google.api.client.util.Base64;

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

public class ImagemHelper {

	/**
	 * Método que baixa a imagem da origem informada e a retorna em Base64.
	 *
	 * @param origem Instância do {@link OrigemImagemEnum}
	 * @param pk     Instância do {@link Object}
	 * @return Instância do {@link String} em Base64, ou null em caso de falha
	 */
	public static String baixarImagem (OrigemImagemEnum origem, Object pk) {
		PecImagem imagem = getPecImagem(origem, pk);
		String strUrl = imagem.getUrl();
		URL url;
		try {
			// openStream only checks that the address is reachable; the stream it returns is not
			// read, and the icon loads the image itself.
			url = new URL(strUrl);
			url.openStream();
			return getBase64(new ImageIcon(url));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null is returned whenever the URL is malformed or cannot be opened.
		return null;
	}

	public static byte[] redimensionar (byte[] imagem, String width, String height, String nomeImagem) throws IOException {
		BufferedImage image = null;
		try {
			// A read failure is swallowed, leaving image null; so does data ImageIO cannot decode,
			// and either case throws at getWidth below.
			image = ImageIO.read(new ByteArrayInputStream(imagem));
		} catch (IOException e) {
		}
		
		OutputStream outputStream;
		int indexPonto = nomeImagem.indexOf(".");
		// The output format is everything after the first dot, so "foto.final.png" gives
		// "final.png".
		String extensao = nomeImagem.substring(indexPonto + 1);
		/**
		 * Check whether scaling is needed or not
		 */
		boolean needResize = false;
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int resizeToWidth = 0;
		int resizeToHeight = 0;
		if ((width != null) || (height != null)) {
			/**
			 * Determine width and height that we have to resize the image to
			 */
			if (width != null) {
				resizeToWidth = Integer.parseInt(width);
			} else {
				// When the new width was not set, the original width is kept
				resizeToWidth = imageWidth;
			}

			if (height != null) {
				resizeToHeight = Integer.parseInt(height);
			} else {
				// When the new height was not set, the original height is kept
				resizeToHeight = imageHeight;
			}

			/**
			 * Resizeing can be done if new sizes differ from the original one
			 */
			if (imageWidth != resizeToWidth) {
				needResize = true;
			}
			if (imageHeight != resizeToHeight) {
				needResize = true;
			}
		}
		/**
		 * We need to resize the image
		 */
		if (needResize) {
			/**
			 * Determine how much percent of image's original dimension we need to scale
			 * down
			 */

			int resizeRatio = 0;
			// Ratios are percentages of shrink per axis; the smaller one keeps the aspect ratio
			// and leaves the image at least as large as requested on both axes. For 800x600 to
			// 400x400, width gives 50 and height 33, so 33 is used and the scaled image is
			// 536x402.
			int widthResizeRatio = (100 * (imageWidth - resizeToWidth)) / imageWidth;
			int heightResizeRatio = (100 * (imageHeight - resizeToHeight)) / imageHeight;

			// Take the smaller resizeRatio
			resizeRatio = Math.min(widthResizeRatio, heightResizeRatio);

			/**
			 * Choose what ScalingMode to use
			 */
			ScalingMode scalingMode = ScalingMode.BILINEAR;
			// Reductions above half the size use progressive bilinear scaling for better quality.
			if (resizeRatio <= 50) {
				scalingMode = ScalingMode.BILINEAR;
			} else {
				scalingMode = ScalingMode.PROGRESSIVE_BILINEAR;
			}

			/**
			 * Determine how many pixels have to be scaled down so we have the same AR as the
			 * original image
			 */
			int newHeight = imageHeight - (imageHeight * resizeRatio / 100);
			int newWidth = imageWidth - (imageWidth * resizeRatio / 100);

			BufferedImage thumbnail = null;

			int imageX = 0;
			int imageY = 0;

			thumbnail = Thumbnails.of(image).size(newWidth, newHeight).scalingMode(scalingMode).asBufferedImage();
			// Center the crop horizontally when the thumbnail is wider than requested
			if (thumbnail.getWidth() > resizeToWidth) {
				imageX = (thumbnail.getWidth() / 2) - (resizeToWidth / 2);
			}

			// Center the crop vertically when the thumbnail is taller than requested
			if (thumbnail.getHeight() > resizeToHeight) {
				imageY = (thumbnail.getHeight() / 2) - (resizeToHeight / 2);
			}
			/**
			 * 
			 * It is not possible to scale and crop in one operation(processor), do it
			 * separately. It is possible to crop with the new width and height with the
			 * sourceRegion method.
			 */
			if (imageX != 0 || imageY != 0) {
				thumbnail = Thumbnails.of(thumbnail).size(resizeToWidth, resizeToHeight).scalingMode(scalingMode)
						.sourceRegion(imageX, imageY, resizeToWidth, resizeToHeight).asBufferedImage();
			}
			/**
			 * Image resizing is done and we need to store it
			 */
			outputStream = new FileOutputStream(resolverArquivoTemporario(nomeImagem));
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				Thumbnails.of(thumbnail).size(thumbnail.getWidth(), thumbnail.getHeight()).outputFormat(extensao)
						.scalingMode(scalingMode).toOutputStream(bos);
				bos.writeTo(outputStream);
				return bos.toByteArray();
			} finally {
				outputStream.close();
			}

		}
		// Without a size change, or with no width and height given, the original bytes are
		// returned untouched.
		return imagem;
	}

	private static File resolverArquivoTemporario(String nomeImagem) throws IOException {
		File diretorio = new File("/temp");
		File arquivo = new File(diretorio, nomeImagem);
		String base = diretorio.getCanonicalPath();
		String prefixo = base.endsWith(File.separator) ? base : base + File.separator;
		// Canonical paths are compared so that names with ".." or separators cannot place the file
		// outside the temporary directory.
		if (!arquivo.getCanonicalPath().startsWith(prefixo)) {
			throw new IOException("Nome de imagem inválido: " + nomeImagem);
		}
		return arquivo;
	}

	/**
	 * Método que executa as regras de negócio para recuperar o objeto de imagem com
	 * a URL.
	 *
	 * @param origem Instância do {@link OrigemImagemEnum}
	 * @param pk     Instância do {@link Object}
	 * @return Instância do {@link PecImagem}
	 */
	private static PecImagem getPecImagem (OrigemImagemEnum origem, Object pk) {
		switch (origem) {
		case LOGO:
			return new LogoImagem(pk);
		case BANNER:
			return new BannerImagem(pk);
		case FAVICON:
			return new FavIconImagem(pk);
		case CAMPANHA:
			return new CampanhaImagem(pk);
		case WALLPAPER:
			return new LoginImagem(pk);
		default:
			// Unmatched origins get an anonymous base image built from the same key.
			return new PecImagem(pk) {
			};
		}
	}

	/**
	 * Método que executa as regras de negócio para a converter a imagem em
	 * {@link String } de Base64.
	 *
	 * @param imageIconIn Instância do {@link ImageIcon}
	 * @return Instância do {@link String }
	 */
	private static String getBase64(ImageIcon imageIconIn) {
		return Base64.encodeBase64String(imageToByteArray(imageIconIn));
	}

	/**
	 * Método que executa as regras de negócio para a converter a imagem em
	 * {@link byte[] }.
	 *
	 * @param imageIn Instância do {@link ImageIcon}
	 * @return Instância do {@link byte[] }
	 */
	private static byte[] imageToByteArray(ImageIcon imageIn) {
		try {
			// TYPE_INT_RGB has no alpha channel, which JPEG output requires; transparent areas
			// come out black.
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
