// Stand-in for the host's XML import (the map viewer host can't be had here).
package com.velvorix.rdf_psf_lite.xml_import;

public class ImportXml {
	/** the name up to and including its last '_', or the whole name when it has none */
	public static String getTableNamePrefixFromLayerTableName(String name) {
		int i = name.lastIndexOf('_');
		return i < 0 ? name : name.substring(0, i + 1);
	}
}
