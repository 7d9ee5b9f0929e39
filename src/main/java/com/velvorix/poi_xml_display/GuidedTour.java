/*
 * Reads guided tours from gzip-compressed, UTF-8 XML tour files by scanning them line by line for
 * known tags, not by parsing them as XML. The constructor reads only the summary needed for a tour
 * list: the English name, map images, title image and first coordinates. readComplete reopens the
 * file and reads the description block, the route waypoints, the view points and every alert
 * point. Both readers expect each tag on its own line, in a fixed order.
 */
package com.velvorix.poi_xml_display;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * represents the metadata of a Tour in a POI XML layer
 *
 */
public class GuidedTour {

	/**
	 * Grandparent directory of the tour file.
	 */
	public String rootDir;
	public File tourFile;
	public BufferedImage titleImage;
	public List<BufferedImage> mapImage;
	/**
	 * Integer.MAX_VALUE marks a coordinate not yet read; readOverview loops until it is replaced.
	 */
	public double lat=Integer.MAX_VALUE, lon=Integer.MAX_VALUE;
	public String name;
	/**
	 * The fields below stay null until readComplete runs.
	 */
	String descriptionXmlPart;
	List<WayPoint> wayPoints;
	/**
	 * Interleaved pairs: [lat0, lon0, lat1, lon1, ...].
	 */
	double[] viewPointLatLons;
	List<AlertPoint> alertPoints;

	/**
	 * read the lat/lon, name,dir and images, to be displayed in the tour list
	 */
	public GuidedTour(File tourFile) throws IOException {
		this.tourFile = tourFile;
		// The constructor reads the summary at once, so a bad file already fails here.
		rootDir = tourFile.getParentFile().getParent();
		readOverview();
	}

	private void readOverview() throws FileNotFoundException, IOException {
		try (BufferedReader is=new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(tourFile)), "UTF-8"))) {
			String line=null;
			while (!is.readLine().contains("<Names>"));
			while (name==null || line==null) {
				line=is.readLine().trim();
				// The English name is taken from the line after its <Name> tag; 6 is the length of
				// "<Text>".
				if (line.startsWith("<Name Language_Code=\"ENG\">")) {
					line=is.readLine().trim();
					name=line.substring(6, line.indexOf("</Text>")).trim();
				}
			}
			mapImage=new ArrayList<BufferedImage>();
			// Stops at the end of the maps, or at the routes when there is no maps block; each
			// <Reference> is resolved relative to the tour file's directory (11 is the length of
			// "<Reference>").
			while (!line.contains("</Maps>") && !line.contains("<Routes>")) {
				line=is.readLine().trim();
				if (line.startsWith("<Reference>")) {
					String path=line.substring(11, line.indexOf("</Reference>")).trim();
					mapImage.add(ImageIO.read(new File(tourFile.getParent()+"/"+path)));
				}
			}
			// When several pictures are listed, the last <Reference> becomes the title image.
			while (!line.contains("</Pictures>") && !line.contains("<Routes>")) {
				line=is.readLine().trim();
				if (line.startsWith("<Reference>")) {
					String path=line.substring(11, line.indexOf("</Reference>")).trim();
					titleImage=ImageIO.read(new File(tourFile.getParent()+"/"+path));
				}
			}
			// The first <Latitude> after the pictures and the next <Longitude> become the tour's
			// position for the list.
			while (lat==Integer.MAX_VALUE) {
				line=is.readLine().trim();
				if (line.startsWith("<Latitude>")) {
					String coord=line.substring(10, line.indexOf("</Latitude>")).trim();
					lat=Double.parseDouble(coord);
				}
			}
			while (lon==Integer.MAX_VALUE) {
				line=is.readLine().trim();
				if (line.startsWith("<Longitude>")) {
					String coord=line.substring(11, line.indexOf("</Longitude>")).trim();
					lon=Double.parseDouble(coord);
				}
			}
		}
	}
	
	/**
	 * Reopens the file from the start, so the overview state does not matter; calling it again
	 * rebuilds every list.
	 */
	public void readComplete() throws IOException {
		try (BufferedReader is=new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(tourFile)), "UTF-8"))) {
			String line=null;
			descriptionXmlPart=null;
			// Finds the line starting with "<GuidedTour" and copies it and all lines up to the
			// <Routes> line, untrimmed, into the description.
			while (descriptionXmlPart==null || line==null) {
				line=is.readLine();
				if (!line.trim().startsWith("<GuidedTour")) {
					continue;
				}
				StringBuffer b=new StringBuffer(line+"\n");
				while (true) {
					line=is.readLine();
					if (line.trim().startsWith("<Routes>")) {
						break;
					}
					b.append(line+"\n");
				}
				descriptionXmlPart=b.toString();				
			}
			wayPoints=new ArrayList<WayPoint>();
			double lat=0, lon=0;  
			// A waypoint is created at each <Importance> tag using the last latitude and longitude
			// seen, so the coordinates must come before it; "ALWAYS" in any case marks it
			// important.
			while (!line.contains("</Routes>")) {
				line=is.readLine().trim();
				if (line.startsWith("<Latitude>")) {
					String coord=line.substring(10, line.indexOf("</")).trim();
					lat=Double.parseDouble(coord);
				}
				if (line.startsWith("<Longitude>")) {
					String coord=line.substring(11, line.indexOf("</Longitude>")).trim();
					lon=Double.parseDouble(coord);
				}
				if (line.startsWith("<Importance>")) {
					String imp=line.substring(12, line.indexOf("</Importance>")).trim();
					boolean important=imp.equalsIgnoreCase("always");
					wayPoints.add(new WayPoint(lat,lon,important));
				}
			}
			List<Double> viewPointLats=new ArrayList<Double>();
			List<Double> viewPointLons=new ArrayList<Double>();
			// Each <Longitude> closes one view point, paired with the latest latitude; for
			// latitudes 48.1, 48.2 and longitudes 11.5, 11.6 the array becomes [48.1, 11.5, 48.2,
			// 11.6].
			while (!line.contains("</Segments>") && !line.contains("</GuidedTour>")) {
				line=is.readLine().trim();
				if (line.startsWith("<Latitude>")) {
					String coord=line.substring(10, line.indexOf("</")).trim();
					lat=Double.parseDouble(coord);
				}
				if (line.startsWith("<Longitude>")) {
					String coord=line.substring(11, line.indexOf("</Longitude>")).trim();
					lon=Double.parseDouble(coord);
					viewPointLats.add(lat);
					viewPointLons.add(lon);
				}
			}
			viewPointLatLons=new double[viewPointLats.size()*2];
			for (int i=0; i<viewPointLats.size(); i++) {
				viewPointLatLons[i*2]=viewPointLats.get(i);
				viewPointLatLons[i*2+1]=viewPointLons.get(i);
			}
			
			alertPoints=new ArrayList<AlertPoint>();
			StringBuffer xmlText=new StringBuffer();
			while (true) {
				// Does not read when the current line already opens an alert point; otherwise it
				// reads the next line, and end of file stops the loop.
				if (line.contains("<AlertPoint>") || (line=is.readLine())==null) {
					if (line==null) {
						break;
					}
					xmlText.setLength(0);
					// The opening tag is written fresh, since the matched line itself is not
					// copied; the lines inside are stored trimmed.
					xmlText.append("<AlertPoint>\n");
					String name=null;
					while (!line.contains("</AlertPoint>")) {
						line=is.readLine().trim();
						xmlText.append(line+"\n");
						if (line.startsWith("<Latitude>")) {
							String coord=line.substring(10, line.indexOf("</")).trim();
							lat=Double.parseDouble(coord);
						} else if (line.startsWith("<Longitude>")) {
							String coord=line.substring(11, line.indexOf("</Longitude>")).trim();
							lon=Double.parseDouble(coord);
						} else if (name==null && line.startsWith("<Text>")) {
							name=line.substring(6, line.indexOf("</Text>")).trim();
						}
					}
					alertPoints.add(new AlertPoint(lat, lon, name, xmlText.toString()));
				}
			}
		}
	}
}
