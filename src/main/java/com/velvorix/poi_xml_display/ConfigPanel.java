/*
 * Builds the plugin's settings panel, whose contents depend on whether the first configured layer
 * is compiled and non-empty. If it is, the panel offers a button that opens and highlights the
 * display layers, a tour-loading button for guided-tour layers, and a schema view of the layer's
 * tables. If it is not, the panel offers a single button that hands the user over to the compiler
 * plugin. Every button only forwards to the Controller, which owns all the behaviour.
 */
package com.velvorix.poi_xml_display;

import com.velvorix.database_schema_graph.DatabaseSchemaPanel;
import com.velvorix.rdf_psf_lite.xml_import.ImportXml;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfigPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private Controller controller;

	private boolean layerLoaded;

	/**
	 * The constructor reads the Controller's package-level fields (name, layers, mainComponent,
	 * userSessionState), so it must run only after Controller.init2 has filled in the layers.
	 */
	public ConfigPanel(Controller controller, Model model, boolean layerLoaded) throws Exception {
		this.controller=controller;
		this.layerLoaded=layerLoaded;
		setLayout(new BorderLayout());
		if (layerLoaded) {
			JPanel buttonSetPanel=new JPanel(new GridLayout(0, 1));
			buttonSetPanel.add(new JLabel("Switch on the layer, and then click on a POI dot in the display"));
			JButton b=new JButton("Show / Hide "+controller.name);
			b.setToolTipText("Opens Display Layers window, highlights the relevant layers");
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						controller.popupAndHighlightLayers();
					} catch (Exception e1) {
						controller.showMessageBox("Error showing Compiler plugin", e1);
					}
				}
			});
			buttonSetPanel.add(b);
			// The tour button is added only when the config marked this layer as a guided tour.
			if (model.isGuidedTourPoiXml) {
				JButton chooseTour=new JButton("Load "+controller.name);
				chooseTour.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						controller.loadTours();
					}
				});
				buttonSetPanel.add(chooseTour);
			}
			add(buttonSetPanel, BorderLayout.NORTH);
			// Only the first layer's table name is used; its shared prefix selects which tables
			// the schema panel shows.
			DatabaseSchemaPanel schemaPanel=new DatabaseSchemaPanel(controller.mainComponent, controller.userSessionState, new String[]{ImportXml.getTableNamePrefixFromLayerTableName(controller.layers[0].tableName)}, false, true);
			add(schemaPanel, BorderLayout.CENTER);
		} else {
			JButton b=new JButton("Compile this POI XML Layer");
			b.setToolTipText("Switches to the compiler plugin, where you can select this layer to be compiled.");
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.compile();
				}
			});
			add(b, BorderLayout.NORTH);
		}
	}
}
