/*
 * A directed segment from Origin to Destination, used to find the foot of a perpendicular from a
 * point and the segment's bounding box.
 */
package es.valmera.alertlt.GEO;

public class Vector2D
{
    public Point2D Origin;
    public Point2D Destination;
    

    public Vector2D(Point2D origin, Point2D destination)
    {
        Origin = origin;
        Destination = destination;
    }
    
    /**
     * Returns the length of this vector's projection onto v2, the dot product divided by v2's
     * length; (0,0)→(3,4) onto (0,0)→(1,0) gives 3.
     */
    public double ProyeccionEscalar(Vector2D v2)
    {
        double Ux = v2.Destination.X - v2.Origin.X;
        double Uy = v2.Destination.Y - v2.Origin.Y;

        double Vx = Destination.X - Origin.X;
        double Vy = Destination.Y - Origin.Y;

        double VU = Vx * Ux + Vy * Uy;

        double normaU = Math.sqrt(Ux * Ux + Uy * Uy);

        return VU / normaU;
    }

    public Point2D Perpendicular(Point2D p)
    {
        double a, b;

        Point2D reply = new Point2D();


        // Lines within Precision.Epsilon of vertical or horizontal are treated as exactly so,
        // which keeps the slope division away from a near-zero dx.
        if (Precision.IsEqual(Origin.X, Destination.X))
        {
            reply.X = Origin.X;
            reply.Y = p.Y;
        }
        else if (Precision.IsEqual(Origin.Y, Destination.Y))
        {
            reply.X = p.X;
            reply.Y = Origin.Y;
        }
        else
        {
        	double mRecta = (Destination.Y - Origin.Y) / (Destination.X - Origin.X);
        	double mPerpendicular = -1 / mRecta;

            // Solves Oy + m(x−Ox) = py + m'(x−px) for x. For the segment (0,0)→(1,1) and p =
            // (2,0), m = 1 and m' = −1 give b = 2, a = 2, so the foot is (1,1).
            b = -Origin.Y + p.Y + Origin.X * mRecta - p.X * mPerpendicular;
            a = mRecta - mPerpendicular;

            reply.X = b / a;
            reply.Y = ((reply.X - Origin.X) * (Destination.Y - Origin.Y)) / (Destination.X - Origin.X) + Origin.Y;
        }
        
        return reply;
    }

    public Window2D Window2D()
    {
    	Window2D reply = new Window2D(Origin);
    	reply.Union(Destination);
    	
    	return reply;
    }
}
