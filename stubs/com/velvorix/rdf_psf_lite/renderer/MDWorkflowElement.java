// Stand-in for the host's map render step (the map viewer host can't be had here).
package com.velvorix.rdf_psf_lite.renderer;

public interface MDWorkflowElement {
	void render(MDContext context) throws Exception;
}
