// Stand-in for the host's XML POI layer (the map viewer host can't be had here). Instead of compiled
// tiles it reads the POI XML files (*.xml, *.xml.gz) under its roots.
package com.velvorix.rdf_psf_lite.layer_tile_loader;

import com.velvorix.rdf_psf_lite.MapObjectClickListener;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject.FeatureType;
import com.velvorix.rdf_psf_lite.map_object.XmlPoiObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;

public class LayerTileLoaderXmlPoi extends LayerTileLoaderMapDisplay {
	private static final Pattern POI_LINE = Pattern.compile("(?m)^[ \t]*<POI[ >]");
	private static final FeatureType POI = new FeatureType("POI");

	public MapObjectClickListener layerWideClickListener;

	public LayerTileLoaderXmlPoi(String tableName, String fileRootDir) throws IOException {
		super(tableName, fileRootDir);
		if (fileRootDir != null) {
			for (String r : fileRootDir.split(";")) {
				Path root = Paths.get(r);
				if (Files.isDirectory(root)) {
					List<Path> files;
					try (Stream<Path> s = Files.walk(root)) {
						files = s.filter(p -> p.toString().endsWith(".xml") || p.toString().endsWith(".xml.gz")).collect(Collectors.toList());
					}
					for (Path f : files) {
						try {
							readPois(f, root.relativize(f).toString().replace('\\', '/'));
						} catch (IOException e) {
							Logger.getLogger(getClass()).warn("Skipping unreadable " + f, e);
						}
					}
				}
			}
		}
		empty = objects.isEmpty();
	}

	/** each element whose line starts with <POI> or <POI is one POI, at the byte offset of that line */
	private void readPois(Path file, String filepath) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = filepath.endsWith(".gz") ? new GZIPInputStream(Files.newInputStream(file)) : Files.newInputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
		}
		// one char a byte, so that a char index is a byte offset
		String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
		Matcher m = POI_LINE.matcher(text);
		while (m.find()) {
			int end = text.indexOf("</POI>", m.start());
			String poi = text.substring(m.start(), end < 0 ? text.length() : end);
			objects.add(new XmlPoiObject(POI, value(poi, "Text"), Double.parseDouble(value(poi, "Longitude")),
					Double.parseDouble(value(poi, "Latitude")), filepath, m.start()));
		}
	}

	private static String value(String element, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(element);
		return m.find() ? new String(m.group(1).trim().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}
}
