// Stand-in for the host's image loader (the map viewer host can't be had here).
package com.velvorix.rdf_psf_lite.util;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageLoader {
	/** reads the image from the class path */
	public static BufferedImage readImage(String path) throws IOException {
		return ImageIO.read(ImageLoader.class.getClassLoader().getResource(path));
	}
}
