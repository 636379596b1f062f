/*
 * Converts geographic positions in degrees to planar metres around an origin point and back, using
 * an oblique stereographic projection on an ellipsoid through a conformal sphere. The constructor
 * sets the origin and runs CalculaConstantes once; Geo2Proj and Proj2Geo then reuse those
 * constants. Location objects act as carriers: after projection the longitude slot holds X
 * (easting) and the latitude slot holds Y (northing), while time and the other fields are copied
 * unchanged. In spherical mode both directions use a simple linear approximation with earthRadius
 * instead.
 */
package es.valmera.alertlt.GEO;

import android.location.Location;

public class OblicuaStereografica
{
     /**
      * These derived constants hold valid values only after CalculaConstantes has run; changing
      * scaleFactor or the origin afterwards leaves them stale until it is run again.
      */
     double eccentricity;
     double meridianRadius;
     double primeVerticalRadius;
     double meanRadius;
     double conformalRatioNorth;
     double conformalRatioSouth;
     double conformalPowerOrigin;
     double coneExponent;
     double conformalLatitude0;
     double conformalTerm;
     double scaleConstant;
     double polarDistanceA;
     double polarDistanceB;
     double centralMeridian;

     double flattening;
     double earthRadius = 6376500.0;
     double semiMinorAxis = 6356752.314;
     double semiMajorAxis = 6378137.0;

     double scaleFactor = 1.0;
     double originLongitude;
     double originLatitude;
     double falseEasting = 0.0;
     double falseNorthing = 0.0;

     double radiansPerDegree = (Math.PI / 180.0);
     boolean spherical = false;
    
    /**
     * Derives the ellipsoid's flattening and eccentricity, the radii of curvature at the origin
     * latitude and their geometric mean as the conformal sphere's radius, the longitude exponent
     * coneExponent, and scaleConstant, chosen so that the origin's conformal latitude comes out as
     * conformalLatitude0. For an origin on the equator, sin is 0, so both ratios and
     * conformalPowerOrigin are 1, scaleConstant is 1, conformalLatitude0 is 0 and polarDistanceA
     * is 2·meanRadius·scaleFactor.
     */
    void CalculaConstantes()
    {
        flattening = (semiMajorAxis - semiMinorAxis) / semiMajorAxis;
        eccentricity = Math.sqrt(2 * flattening - Math.pow(flattening, 2) );
        meridianRadius =  semiMajorAxis * (1 - Math.pow(eccentricity, 2))/(Math.pow((1 - Math.pow(eccentricity, 2) * Math.pow(Math.sin(originLatitude), 2)), 1.5));
        primeVerticalRadius = semiMajorAxis / Math.sqrt(1 - Math.pow(eccentricity, 2) * Math.pow(Math.sin(originLatitude), 2));
        meanRadius = Math.sqrt(meridianRadius * primeVerticalRadius);
        coneExponent = Math.sqrt(1 + (Math.pow(eccentricity, 2) * Math.pow(Math.cos(originLatitude), 4)) / (1 - Math.pow(eccentricity, 2)));
        conformalRatioNorth = (1 + Math.sin(originLatitude)) / (1 - Math.sin(originLatitude));
        conformalRatioSouth = (1 - eccentricity * Math.sin(originLatitude))/ (1 + eccentricity * Math.sin(originLatitude));
        conformalPowerOrigin = ( Math.pow( (conformalRatioNorth * Math.pow( conformalRatioSouth, eccentricity))  , coneExponent) );
        scaleConstant = (coneExponent + Math.sin(originLatitude)) * (1 - (conformalPowerOrigin - 1) / (conformalPowerOrigin + 1)) / ((coneExponent - Math.sin(originLatitude)) * ((conformalPowerOrigin - 1) / (conformalPowerOrigin + 1) + 1));
        conformalTerm = scaleConstant * conformalPowerOrigin;
        conformalLatitude0 = Math.asin((conformalTerm - 1) / (conformalTerm + 1));
        centralMeridian = originLongitude;
        // polarDistanceA and polarDistanceB are the offsets along the Y axis that Proj2Geo
        // measures its two angles from.
        polarDistanceA = 2 * meanRadius * scaleFactor * Math.tan(Math.PI / 4 - conformalLatitude0 / 2);
        polarDistanceB = 4 * meanRadius * scaleFactor * Math.tan(conformalLatitude0) + polarDistanceA;  
    }
    

	/**
	 * radioAuto selects the linear spherical mode; the centre is given in degrees and stored in
	 * radians.
	 */
	public OblicuaStereografica(Location center,boolean radioAuto)
    {
		originLongitude = center.getLongitude() * radiansPerDegree;
		originLatitude = center.getLatitude() * radiansPerDegree;
		spherical=radioAuto;
		CalculaConstantes();    
	}

	public OblicuaStereografica(Location center)
    {
		originLongitude = center.getLongitude()* radiansPerDegree;
		originLatitude = center.getLatitude()* radiansPerDegree;
		spherical=false;
		CalculaConstantes();    
	}
	

    public Location Geo2Proj(Location p)
    {
        Location reply = new Location(p);

    	double InX; 	    
        double InX1;		
        double InY;		
        double E;		

        double dt1;  
        double dt2;
        double dt3;

        double N;
    	
        // The input is read as degrees: longitude as X and latitude as Y.
        double X = p.getLongitude();
        double Y = p.getLatitude();
   
        double Lon = X * radiansPerDegree;
        double Lat = Y * radiansPerDegree;

        if (spherical)
        {
            // Example: a point 0.001° east of an origin on the equator gives X =
            // 0.001·π/180·6376500 ≈ 111.3 m.
            X = (Lon - originLongitude) * earthRadius * Math.cos(originLatitude);
            Y = (Lat - originLatitude) * earthRadius;

            reply.setLongitude(X);
            reply.setLatitude(Y);
        }
        else
        {
            InX = Lon;
            InX1 = meanRadius * 2 * scaleFactor;
            InY = Lat;
            E = Math.sin(InY);
            // dt1 is the longitude scaled by coneExponent about the central meridian, dt2 is the
            // scaled conformal ratio, and dt3 is the resulting conformal latitude on the sphere.
            dt1 = coneExponent * (InX - centralMeridian) + centralMeridian;
            dt2 = scaleConstant * Math.pow((1 + E) / (1 - E) * Math.pow((1 - eccentricity * E) / (1 + eccentricity * E), eccentricity), coneExponent);
            dt3 = Math.asin((dt2 - 1) / (dt2 + 1));

            // At the origin itself, dt3 equals conformalLatitude0 and the longitude difference is
            // 0, so N is 2 and both X and Y reduce to the false origin.
            N = Math.sin(dt3) * Math.sin(conformalLatitude0) + 1 + Math.cos(dt3) * Math.cos(conformalLatitude0) * Math.cos(dt1 - centralMeridian);

            X = falseEasting + InX1 * Math.cos(dt3) * Math.sin (dt1 - centralMeridian) / N;
            Y = falseNorthing + InX1 * (Math.sin(dt3) * Math.cos(conformalLatitude0) - (Math.cos(dt3) * Math.sin(conformalLatitude0) * Math.cos(dt1 - centralMeridian)) ) / N;

            reply.setLongitude(X);
            reply.setLatitude(Y);
        }

        return reply;        
    }
    	    
    /**
     * Expects the longitude and latitude slots to hold X and Y in metres, as produced by Geo2Proj,
     * and returns degrees.
     */
    public Location Proj2Geo(Location p)
    {
        Location reply = new Location(p);

        double X =p.getLongitude();
        double Y = p.getLatitude();

        if(spherical)
        {
        	X /= earthRadius;
            X = originLongitude + X / Math.cos (originLatitude);

            X /= (radiansPerDegree); 
            reply.setLongitude( X);

            Y = (originLatitude + Y / earthRadius) / radiansPerDegree;
            reply.setLatitude( Y);
        }
        else
        {
            double InX;
            double InX1;
            double InY;

            double dt1 ;
            double dt2 ;
            double dt3;

            double tmp;
            double lat;
            double lat0;
            double latAnterior;

            double a; 
            double b;
            double tanMitadB;

            // a and b are angles to the point measured from the two offsets on the Y axis;
            // together they give the conformal longitude and, through tanMitadB, the conformal
            // latitude offset.
            a = Math.atan((X-falseEasting)/(polarDistanceB + (Y-falseNorthing)));
            b = Math.atan((X-falseEasting)/(polarDistanceA - (Y-falseNorthing))) - a;           
    		tanMitadB = Math.tan(b / 2);

            // The two centralMeridian terms inside the bracket cancel, so this is (b + 2a) /
            // coneExponent + centralMeridian, which undoes the longitude scaling in Geo2Proj.
            InX = (b + a * 2 + centralMeridian - centralMeridian) / coneExponent + centralMeridian;        

            InX1 = Math.atan ((Y - falseNorthing - (X - falseEasting) * tanMitadB) / (meanRadius * 2 * scaleFactor)) * 2;

            lat0 = conformalLatitude0 + InX1;

            // The conformal latitude is turned into an isometric latitude, with scaleConstant and
            // coneExponent removed.
            InY = Math.log( (1 + Math.sin(lat0)) / (scaleConstant * (1- Math.sin(lat0))) ) * 0.5 / coneExponent;

            // The first estimate is the spherical inverse of the isometric latitude; because
            // latAnterior starts at 0, an estimate already within 1e-8 rad of zero skips the loop
            // entirely.
            lat = Math.atan (Math.pow(Math.E, InY))* 2 - Math.PI / 2 ;
            latAnterior = 0;

            // The loop stops when two estimates differ by under 1e-8 rad, about 6 cm on the ground.
            while (Math.abs(latAnterior - lat) > 0.00000001)
            {
                dt1 = lat;
                dt2 = Math.pow( (1 - eccentricity * Math.sin(lat)) / (1 + eccentricity * Math.sin(lat)), eccentricity / 2);
                dt3 =  Math.tan(dt1 / 2 + Math.PI / 4) * dt2;

                tmp = (Math.log(dt3) - InY);
                
                latAnterior = lat;
                // tmp is the error in isometric latitude at the current estimate, and multiplying
                // it by cosφ·(1−e²sin²φ)/(1−e²) converts that error into a latitude correction.
                lat = lat - tmp * Math.cos(lat) * (1 - Math.pow(eccentricity, 2) * Math.pow(Math.sin(lat), 2)) / (1 - Math.pow(eccentricity, 2));
            }

            InX     /= radiansPerDegree;
            InY     = lat / radiansPerDegree;
            reply.setLongitude(InX);
            reply.setLatitude(InY);
        }

        return reply;
    } 
}
