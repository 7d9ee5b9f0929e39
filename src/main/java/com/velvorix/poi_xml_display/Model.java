/*
 * Holds the guided-tour state that the renderer and controller share, and answers map queries from
 * screen clicks. loadTours starts a background thread running run(), which searches the first
 * layer's file root for tour files, builds the tour list and reports to the controller.
 * tourSelected fully reads one tour and makes it current; selectNearestAlertPoints depends on that
 * having happened. getXmlPart extracts one element's text from a possibly gzipped file at a byte
 * offset.
 */
package com.velvorix.poi_xml_display;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.util.DistanceUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * contains the data model
 * reads XML tiles
 * reads directories to find guided tours
 */
public class Model implements Runnable
{
   /**
    * Used to decode both tag names and element content as bytes are turned into strings.
    */
   private static final String CHARSET = "UTF-8";
   
   Map   map;
   
   Controller controller;
   
   LayerTileLoaderMapDisplay[] layers;
   
   public java.util.Map<String, File[]> directoryCache; 

   boolean isGuidedTourPoiXml;
   
   /**
    * Null means the tours are not loaded yet, which lets loadTours know whether a scan is needed.
    */
   List<GuidedTour> guidedTours;
   /**
    * Null means no tour is selected, which makes MapRenderer draw the tour overview.
    */
   GuidedTour currentTour;
   
   public Model( Controller controller, LayerTileLoaderMapDisplay[] layers, Map map, boolean isGuidedTourPoiXml ) throws Exception
   {
      this.controller = controller;
      this.layers   = layers;
      this.map      = map;
      this.isGuidedTourPoiXml = isGuidedTourPoiXml;
      directoryCache = new HashMap<String, File[]>();
   }

   /**
    * find given max. similarDistanceToleranceNTU nearest Xml tile objects
    * 
    * @return xml tile objects (result)
    */
   public List<MapDisplayObject> findNearestXmlPois( int screenX, int screenY, double similarDistanceToleranceNTU ) throws Exception
   {
      // The click is turned into map coordinates, and the search is then limited to the current
      // view rectangle across all layers.
      MDContext mdContext = controller.getMainComponent().getMapComponent().getCurrentMDContext();
      
      // calculate mouse map coords
      double[] lonLat = new double[2];
      mdContext.screenToMap( screenX, screenY, lonLat );


      return map.findNearestVisiblePointObjects(  lonLat[0], lonLat[1], 
            mdContext.getCurrentMapViewRect().left, mdContext.getCurrentMapViewRect().right, mdContext.getCurrentMapViewRect().bottom, mdContext.getCurrentMapViewRect().top, 
            similarDistanceToleranceNTU, layers ); 
   }

   /**
    * The offset counts bytes of the uncompressed data, because a path ending in ".gz" (in any
    * case) is read through a GZIPInputStream. The method returns null if the file does not exist.
    */
   public String getXmlPart( String filepath, long filePos ) throws IOException
   {
      File file = new File( filepath );
      if ( ! file.exists() )
         return  null;
      
      try ( FileInputStream fis = new FileInputStream( file ) )
      {
         try ( BufferedInputStream in = file.getAbsolutePath().toLowerCase().endsWith( ".gz" ) ?
                      new BufferedInputStream( new GZIPInputStream( fis )  ) :
                         new BufferedInputStream( fis ) )
         {
            // skip() may skip fewer bytes than requested, so repeat until done
            long toSkip = filePos;
            while ( toSkip > 0 )
            {
               long skipped = in.skip( toSkip );
               // skip can return 0 without having reached the end, so one byte is read to tell the
               // two apart; only a real end of stream stops the loop.
               if ( skipped <= 0 )
               {
                  if ( in.read() < 0 )
                     break;
                  skipped = 1;
               }
               toSkip -= skipped;
            }
            
            // skip until next "<"
            int     value = 0;
            // If the offset lands inside text, everything up to the next '<' is thrown away.
            do
            {
               value = in.read();
            }
            while ( value >= 0 && value != '<' );
   
            // read tag name
            byte[] startTagB = new byte[100];
            int startTagSize = 0;
            // The tag name ends at '>' or whitespace, so "<poi id=\"3\">" yields "poi".
            while ( true )
            {
               value = in.read();
               if ( value < 0 || value == '>' || value == ' ' || value == '\t' || value == '\n' || value == '\r' )
                  break;
               startTagB[ startTagSize++ ] = (byte) value;
            }
            String startTag = new String( startTagB, 0, startTagSize, CHARSET );
            
            // read content until "</" + tag name
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // Because the start tag name stops at the first space, any attributes and the start
            // tag's '>' become part of the content; "<poi id=\"3\">x</poi>" returns "id=\"3\">x".
            // The first matching closing tag ends the element, and there is no depth counting for
            // nested elements with the same name.
            while ( true )
            {
               value = in.read();
               if ( value < 0 )
                  break;
               
               if ( value != '<' )
               {
                  content.write( value );
                  continue;
               }

               // value == '<'
               byte[] buf = new byte[ 1000 ];
               int tagLength = 0;
               while ( true )
               {
                  value = in.read();
                  if ( value < 0 || value == '>' || value == ' ' || value == '\t' || value == '\n' || value == '\r' )
                     break;
                  
                  buf[ tagLength++ ] = (byte) value;
               }
               
               String tag = new String( buf, 0, tagLength, CHARSET );
               
               if ( tag.equals( "/" + startTag ) )
               {
                  break;
               }
               
               // not the closing tag, copy it into the content
               content.write( '<' );
               for ( int i = 0; i < tagLength; i++ )
                  content.write( buf[ i ] );
               
               content.write( value );
            }
            
            return content.toString( CHARSET );
         }
      }
   }

   /**
    * starts a thread to load all guided tours, unless they are already loaded
    */
  public void loadTours()
  {
     // Tours already loaded are not scanned again. Clearing the selection and notifying right away
     // returns the view to the overview.
     if ( guidedTours != null )
     {
        currentTour = null;
        controller.notifyToursLoaded( null );
        return;
     }
     
      // The scan runs off the caller's thread, so the controller is notified from this thread.
      Thread t = new Thread( this );
      t.setName( "GuideToursLoader" );
      t.start();
   }

   @Override
   public void run()
   {
      // Reset while scanning so that the renderer draws nothing until the new list is published.
      guidedTours = null;
      currentTour = null;

      List<GuidedTour> guidedToursTemp = new ArrayList<>();
      LinkedList<File> guidedTourSearchToDo= new LinkedList<File>();
      try
      {
         // Without a root directory the method returns after the message, leaving guidedTours null
         // and sending no notification.
         if ( layers[ 0 ].getFileRootDir() == null )
         {
            controller.showMessageBox( "Layer is not yet compiled, or file root directory is no longer specified", null  );
            return;
         }
         
         guidedTourSearchToDo.add( new File( layers[ 0 ].getFileRootDir() ) );
      }
      catch ( Exception ex )
      {
         ex.printStackTrace();
         controller.logger.error( "Error searching Guided Tours", ex );
         return;
      }
      
      // Breadth-first walk, removing from the front and adding children at the back. Directories
      // whose listFiles returns null are skipped.
      while ( ! guidedTourSearchToDo.isEmpty() )
      {
         File file = guidedTourSearchToDo.removeFirst();
         String name = file.getName();
         
         if ( file.isDirectory() )
         {
            File[] children = file.listFiles();
            if ( children != null )
               for ( File child : children )
                  guidedTourSearchToDo.addLast( child );
         }
         else
         {
            // The prefix and suffix checks ignore case, and any "_POI" in the name excludes the
            // file. "POIXML_city.xml.gz" is accepted, while "POIXML_POINTS.xml.gz" is rejected.
            if ( name.toUpperCase().startsWith( "POIXML_" ) && name.toLowerCase().endsWith( ".xml.gz" ) && ! name.toUpperCase().contains( "_POI" ) )
            {
               try
               {
                  GuidedTour tour = new GuidedTour( file );
                  guidedToursTemp.add( tour );
                  controller.logger.info( "Found tour " + tour.rootDir );
               }
               catch ( Exception e )
               {
                  // A tour that fails to load publishes a copy of the tours found so far and
                  // passes the exception to the controller. The scan then continues, and the
                  // assignment after the loop replaces this list.
                  guidedTours = new ArrayList<>( guidedToursTemp );
                  controller.notifyToursLoaded( e );
               }
            }
            
         }
      }
      
      guidedTours = guidedToursTemp;
      controller.notifyToursLoaded( null );
   }
   
   /**
    * Works in two passes: find the smallest distance from the click, then keep every tour within
    * 50000 m of that distance. With tours at 10, 40 and 70 km, the smallest is 10 km, so 10 and 40
    * km are kept and 70 km (60 km off) is dropped. An empty list leaves closestDist at MAX_VALUE
    * and gives an empty result. guidedTours must already be loaded.
    */
   public List<GuidedTour> selectNearestTours( int screenX, int screenY )
   {
      List<GuidedTour> resultTours = new ArrayList<GuidedTour>();
      MDContext mdContext = controller.getMainComponent().getMapComponent().getCurrentMDContext();
      double[] lonLat = new double[2];
      
      // calculate mouse map coords
      mdContext.screenToMap( screenX, screenY, lonLat );

      double closestDist = Double.MAX_VALUE;
      
      for ( GuidedTour t : guidedTours )
      {
         double dist = DistanceUtils.getKartesianDistanceInMeter( lonLat[0], lonLat[1], t.lon, t.lat );
         if ( dist < closestDist )
            closestDist = dist;
      }
      
      if ( closestDist == Double.MAX_VALUE )
         return resultTours;
      
      for ( GuidedTour t : guidedTours )
      {
         double dist = DistanceUtils.getKartesianDistanceInMeter( lonLat[0], lonLat[1], t.lon, t.lat );
         if ( Math.abs( dist - closestDist ) <= 50000 )
            resultTours.add( t );
      }
      
      return resultTours;
   }
   
   /**
    * If readComplete throws, currentTour keeps its previous value.
    */
   public void tourSelected( GuidedTour t ) throws IOException
   {
      t.readComplete();
      currentTour = t;
   }
   
   /**
    * Uses the same two-pass, 50000 m rule as selectNearestTours, applied to the current tour's
    * alert points, so tourSelected must have run first.
    */
   public List<AlertPoint> selectNearestAlertPoints( int screenX, int screenY )
   {
      List<AlertPoint> resultAlertPoints = new ArrayList<AlertPoint>();
      MDContext mdContext = controller.getMainComponent().getMapComponent().getCurrentMDContext();
      double[] lonLat = new double[2];
      
      // calculate mouse map coords
      mdContext.screenToMap( screenX, screenY, lonLat );

      double closestDist = Double.MAX_VALUE;
      
      for ( AlertPoint p : currentTour.alertPoints )
      {
         double dist = DistanceUtils.getKartesianDistanceInMeter( lonLat[0], lonLat[1], p.lon, p.lat );
         if ( dist < closestDist )
            closestDist = dist;
      }
      
      if ( closestDist == Double.MAX_VALUE )
         return resultAlertPoints;
      
      for ( AlertPoint p : currentTour.alertPoints )
      {
         double dist = DistanceUtils.getKartesianDistanceInMeter( lonLat[0], lonLat[1], p.lon, p.lat );
         if ( Math.abs( dist - closestDist ) <= 50000 )
            resultAlertPoints.add( p );
      }
      
      return resultAlertPoints;
   }
}
