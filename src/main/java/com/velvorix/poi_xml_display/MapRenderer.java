/*
 * Draws the guided tours on the map as a workflow element that the constructor registers with the
 * map component at position 300. Each render call uses the shared Model: with no tour selected it
 * shows one icon per tour, otherwise the current tour's viewpoints, waypoints and alert points,
 * each kind in its own color and stroke width.
 */
package com.velvorix.poi_xml_display;

import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;
import com.velvorix.rdf_psf_lite.util.ImageLoader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * renders guided tours, or the viewpoints, waypoints and alert points of the current tour onto the map
 */
public class MapRenderer implements MDWorkflowElement
{
   private static final Color  COLOR_ALERTPOINT = Color.RED;
   private static final Color  COLOR_WAYPOINT_IMPORTANT = Color.MAGENTA;
   private static final Color  COLOR_WAYPOINT = Color.BLUE;
   private static final Color  COLOR_VIEWPOINT = Color.CYAN;
   private static final Stroke STROKE_ALERTPOINT = new BasicStroke( 7.0f );
   private static final Stroke STROKE_WAYPOINT_IMPORTANT = new BasicStroke( 5.0f );
   private static final Stroke STROKE_WAYPOINT = new BasicStroke( 3.0f );
   private static final Stroke STROKE_VIEWPOINT = new BasicStroke( 1.0f );
   private static final Color FONT_COLOR = Color.BLUE;
   
   private Model    model;
   private BufferedImage tourIcon;
   
   public MapRenderer( RDFViewerComponent mainComponent, Model model ) throws IOException
   {
      this.model = model;
      tourIcon = ImageLoader.readImage( "icons/photo.png" ); 
      // Registering last means the element is only added once the model and icon are set, which
      // render needs.
      mainComponent.getMapComponent().addWorkflowElement( this, 300 );
   }
   
   @Override
   public void render( MDContext context ) throws Exception
   {
      if ( model.guidedTours == null || model.guidedTours.size() == 0 )
         return;
      
      // Above 100 meters per pixel, tour title images are replaced by the generic icon, so that
      // large images do not crowd the zoomed-out map.
      boolean zoomOut = context.getScaleYMeterPerPixel() > 100.0;
      
      if ( model.currentTour == null )
      {
         for ( GuidedTour t : model.guidedTours )
         {
            // Title text and icon are passed without a point color, so each tour appears as a
            // labelled image rather than a colored dot.
            context.renderPoint( t.lat,  t.lon, null, FONT_COLOR, STROKE_VIEWPOINT, t.name, 2200, 
                  ( !zoomOut && t.titleImage != null ? t.titleImage : tourIcon ) );
         }
      }
      else
      {
         // Flat array of alternating lat, lon values, walked in steps of two; for example [48.1,
         // 11.5, 48.2, 11.6] yields two viewpoints.
         double[] vp = model.currentTour.viewPointLatLons;
         for ( int i = 0; i < vp.length; i+= 2 )
            context.renderPoint( vp[ i ], vp[ i + 1 ], COLOR_VIEWPOINT, null, STROKE_VIEWPOINT, null, 2200, null);

         // Important waypoints get both the magenta color and the wider 5.0 stroke, while others
         // get blue with a 3.0 stroke.
         for ( WayPoint w : model.currentTour.wayPoints )
            context.renderPoint( w.lat, w.lon, w.important ? COLOR_WAYPOINT_IMPORTANT : COLOR_WAYPOINT, null, w.important ? STROKE_WAYPOINT_IMPORTANT : STROKE_WAYPOINT, null, 2200, null);
         
         for ( AlertPoint a : model.currentTour.alertPoints )
            context.renderPoint( a.lat, a.lon, COLOR_ALERTPOINT, null, STROKE_ALERTPOINT, null, 2200, null);
      }
   }
}
