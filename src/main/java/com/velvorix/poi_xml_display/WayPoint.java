/*
 * Holds one tour waypoint's position and whether it is drawn with the stronger "important" style.
 */
package com.velvorix.poi_xml_display;

public class WayPoint
{
   double   lat;
   double   lon;
   boolean  important;
   
   public WayPoint( double lat, double lon, boolean important )
   {
      this.lat = lat;
      this.lon = lon;
      this.important = important;
   }

}
