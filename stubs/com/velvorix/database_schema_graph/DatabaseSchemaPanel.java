// Stand-in for the host's database schema view (the map viewer host can't be had here; no database
// is behind it): lists the map's layer tables whose names start with one of the prefixes.
package com.velvorix.database_schema_graph;

import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class DatabaseSchemaPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** the two flags are left unused: no caller tells what they mean */
	public DatabaseSchemaPanel(RDFViewerComponent component, Properties userSessionState, String[] tableNamePrefixes, boolean unused1, boolean unused2) {
		super(new BorderLayout());
		DefaultListModel<String> tables = new DefaultListModel<>();
		for (LayerTileLoader l : component.getMap().layers) {
			for (String prefix : tableNamePrefixes) {
				if (l.tableName.startsWith(prefix)) {
					tables.addElement(l.tableName);
					break;
				}
			}
		}
		add(new JLabel("Tables"), BorderLayout.NORTH);
		add(new JList<>(tables), BorderLayout.CENTER);
	}
}
