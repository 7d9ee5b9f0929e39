// Stand-in for the host's compiled map layer (the map viewer host can't be had here).
package com.velvorix.rdf_psf_lite.layer_tile_loader;

public class LayerTileLoaderMapDisplay extends LayerTileLoader {
	private final String fileRootDir;
	public boolean empty = true;
	public boolean compiled;

	public LayerTileLoaderMapDisplay(String tableName, String fileRootDir) {
		super(tableName);
		this.fileRootDir = fileRootDir;
		compiled = fileRootDir != null;
	}

	/** the ';'-separated root dirs, null when the layer is not compiled */
	public String getFileRootDir() {
		return fileRootDir;
	}
}
