// Stand-in for the host's start (the map viewer host can't be had here): reads a viewer config,
// builds the map and its layers, opens the main window and starts the plug-ins the config names.
package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderXmlPoi;
import com.velvorix.rdf_psf_lite.renderer.MDContext;

import java.io.File;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.BasicConfigurator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RDFViewer {

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		open(args[0]);
	}

	public static RDFViewerComponent open(String configFile) throws Exception {
		Element config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configFile)).getDocumentElement();
		Map map = new Map();
		NodeList nl = config.getElementsByTagName("Layer");
		for (int i = 0; i < nl.getLength(); i++) {
			Element l = (Element) nl.item(i);
			map.layers.add(new LayerTileLoaderXmlPoi(l.getAttribute("TableName"), l.hasAttribute("FileRootDir") ? l.getAttribute("FileRootDir") : null));
		}
		// left bottom right top, in degrees
		String[] v = config.getAttribute("View").trim().split("\\s+");
		MDContext.MapViewRect view = new MDContext.MapViewRect();
		view.left = Double.parseDouble(v[0]);
		view.bottom = Double.parseDouble(v[1]);
		view.right = Double.parseDouble(v[2]);
		view.top = Double.parseDouble(v[3]);
		RDFViewerComponent viewer = new RDFViewerComponent(map, view);

		// stands in for the host's compiler plug-in
		JPanel compiler = new JPanel();
		compiler.add(new JLabel("Select a layer to compile it."));
		compiler.setName("Compiler");
		viewer.pluginWindowRegister(compiler, "Compiler");

		nl = config.getElementsByTagName("Plugin");
		for (int i = 0; i < nl.getLength(); i++) {
			Element p = (Element) nl.item(i);
			String name = p.getAttribute("Name");
			try {
				Plugin plugin = (Plugin) Class.forName(p.getAttribute("Class")).getDeclaredConstructor().newInstance();
				plugin.init1(name, p, new Properties());
				viewer.plugins.put(name, plugin);
			} catch (Exception e) {
				viewer.showErrorMessageBox("Error starting plugin " + name, e);
			}
		}
		for (java.util.Map.Entry<String, Plugin> plugin : viewer.plugins.entrySet()) {
			try {
				plugin.getValue().init2(viewer);
			} catch (Exception e) {
				viewer.showErrorMessageBox("Error starting plugin " + plugin.getKey(), e);
			}
		}
		JFrame frame = new JFrame("RDF Viewer");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(viewer);
		frame.pack();
		frame.setVisible(true);
		return viewer;
	}
}
